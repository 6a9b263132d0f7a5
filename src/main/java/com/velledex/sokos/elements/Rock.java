/*
 * Makes a dynamic box body of type ROCK from a rectangle and registers its BodyData with the
 * stage. Each act applies a gravity force and then runs WalkingBodyElement's act with the portal
 * manager. The particle effect, light and sound getters return null, and contacts go to the
 * superclass unchanged.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

import com.velledex.sokos.Constants;
import com.velledex.sokos.GameStage;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Rock extends WalkingBodyElement implements BodyElement {
    private final World world;
    private final Body body;
    private final GameScreen screen;
    private BodyData bodyData;
    private Sprite sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_ROCK);
    private boolean createDrop = false;
    private Rectangle groundRectangle = null;
    private boolean removed = false;
    private GameStage stage;
    private PortalManager portalManager;

    public Rock(World world, GameStage stage, GameScreen screen,
                Rectangle rectangle, PortalManager portalManager) {
        this.world = world;
        this.stage = stage;
        this.screen = screen;
        this.portalManager = portalManager;

        // Box2D places bodies by their centre, and setAsBox takes half extents. A rectangle
        // (2,4,1,1) gives centre (2.5,4.5) and half extents 0.5.
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2));
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2,
                rectangle.height / 2);
        body = world.createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = Constants.SOKO_DENSITY;
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef);
        // The fixture already holds the shape data, so the shape can be disposed.
        shape.dispose();
        bodyData = new BodyData(BodyData.BodyType.ROCK, rectangle, this);
        // The BodyData is stored both on the body and in the stage map, so lookups through
        // gameStage.getBodyData(body) find it.
        body.setUserData(bodyData);
        stage.addBodyData(body, bodyData);
        // The rock starts with no horizontal speed.
        setX_speed(0);
    }

    @Override
    public BodyData getBodyData() {
        return bodyData;
    }

    @Override
    public Body getBody() {
        return body;
    }

    @Override
    public Sprite getSprite() {
        // The flip is cleared on each call, so the rock is always drawn unflipped.
        sprite.setFlip(false, false);
        return sprite;
    }

    @Override
    public ParticleEffect getParticleEffect() {
        return null;
    }

    @Override
    public Light getLight() {
        return null;
    }

    @Override
    public Music getSound() {
        return null;
    }

    @Override
    public void handleContact(Contact contact, BodyData bodyData) {
        super.handleContact(contact, bodyData);
    }

    @Override
    public GameStage getStage() {
        return stage;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public void act() {
        // Gravity is applied before the superclass act runs.
        applyGravity();
        super.act(portalManager);
    }

    @Override
    public void applyGravity() {
        // A fresh copy of REAL_GRAVITY is passed, and the true flag wakes the body.
        getBody().applyForceToCenter(Constants.REAL_GRAVITY.cpy(), true);
    }


}
