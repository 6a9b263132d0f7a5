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
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class DynamicKey implements BodyElement {
    private final World world;

    // All the bodies of a level.
    private GameStage stage;

    // The screen the key belongs to.
    private final GameScreen screen;

    // The key's graphics.
    private Sprite sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_KEY);

    // The PortalManager of the level.
    private final PortalManager portalManager;

    private final Body body;

    private BodyData bodyData;

    /**
     * A dynamic key is a dynamic {@link Body} in the game {@link World} that falls
     * down by gravity.
     *
     * @param world         The game {@link World}
     * @param stage         All the bodies of the level.
     * @param portalManager The {@link PortalManager} of the level.
     * @param screen        The {@link GameScreen} the key belongs to.
     * @param rectangle     The {@link Rectangle} with which rectangle it is created.
     */
    public DynamicKey(World world, GameStage stage, PortalManager portalManager, GameScreen screen, Rectangle rectangle) {

        // Set the stage family attribute
        this.world = world;
        this.stage = stage;
        this.screen = screen;
        this.portalManager = portalManager;

        // Create a body definition and set its type to dynamic
        BodyDef bodyDef = new BodyDef();
        // A dynamic body, so physics moves it and its position changes every step.
        bodyDef.type = BodyDef.BodyType.DynamicBody;

        // Set the position of the body to the position of the rectangle
        bodyDef.position.set(new Vector2(
                rectangle.x + rectangle.width / 2,
                rectangle.y + rectangle.height / 2));

        // Create a shape definition and assign it to the body
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);

        body = world.createBody(bodyDef);
        // The density gives the key a mass that grows with the rectangle's area, and that mass
        // decides how strongly the force in applyGravity accelerates it.
        body.createFixture(shape, Constants.SOKO_DENSITY);
        // The fixture keeps its own copy of the shape, so it can be disposed here.
        shape.dispose();

        bodyData = new BodyData(BodyData.BodyType.KEY, rectangle, this);
        body.setUserData(bodyData);
        stage.addBodyData(body, bodyData);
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
    public void handleContact(Contact contact, BodyData dirFrom) {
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
        // Box2D clears applied forces after each step, so the force must be applied again on every
        // act call.
        applyGravity();
    }

    /**
     * This adds gravity to this dynamic key so that it will fall down
     */
    public void applyGravity() {
        // This is a force, not an acceleration, so the key accelerates at REAL_GRAVITY divided by
        // its mass. A mass of 2 falls at half that rate. The copy leaves the shared constant
        // untouched.
        getBody().applyForceToCenter(Constants.REAL_GRAVITY.cpy(), true);
    }
}
