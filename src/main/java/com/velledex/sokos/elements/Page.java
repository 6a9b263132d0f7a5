/*
 * Creates a static sensor body for a page item that carries a pageIndex, which callers read
 * through getPageIndex. It registers its BodyData with the stage and draws one sprite from the
 * atlas. It has no light, sound or particles, and does nothing itself in act or on contact.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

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
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Page implements BodyElement {

    public Page(World world, GameStage stage, GameScreen screen, Rectangle rectangle, int pageIndex) {
        this.world = world;
        this.stage = stage;
        this.screen = screen;

        BodyDef bodyDef = new BodyDef();
        // A static body never moves, so the rectangle passed in stays the page's placement.
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(new Vector2(rectangle.x + (rectangle.width) / 2, rectangle.y + (rectangle.height) / 2));
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);
        this.body = world.createBody(bodyDef);
        Fixture fix = body.createFixture(shape, 0f);
        // A sensor fixture: overlaps are reported, but nothing collides with the page physically.
        fix.setSensor(true);
        shape.dispose();

        this.bodyData = new BodyData(BodyData.BodyType.PAGE, rectangle, this);
        body.setUserData(bodyData);
        // Registration links this body to its BodyData for the stage; the index is stored
        // afterwards and is only kept and returned here.
        stage.addBodyData(body, bodyData);
        this.pageIndex = pageIndex;
    }

    private final World world;
    private GameStage stage;
    private final GameScreen screen;
    private final Body body;
    private BodyData bodyData;
    private Sprite sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_PAGE);
    private int pageIndex;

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
        return this.sprite;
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
    public void handleContact(Contact contact, BodyData thisBodyData) {
    }

    @Override
    public GameStage getStage() {
        return stage;
    }

    @Override
    public World getWorld() {
        return null;
    }

    @Override
    public void act() {
    }
    
    public int getPageIndex() {
        return this.pageIndex;
    }
}
