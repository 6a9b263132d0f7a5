package com.velledex.sokos.elements;

import box2dLight.Light;

import com.velledex.sokos.GameStage;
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

/**
 * This is the body element for an exit of a level
 */
public class Exit implements BodyElement {
    private final GameStage stage;

    private final World world;

    // The screen the exit belongs to.
    private final GameScreen screen;

    private final Body body;

    private BodyData bodyData;

    /**
     * An exit is a static sensor {@link Body} in the game {@link World}.
     *
     * @param world     The game {@link World}
     * @param stage     All the bodies of the level.
     * @param screen    The {@link GameScreen} the exit belongs to.
     * @param rectangle The {@link Rectangle} with which rectangle it is created.
     */
    public Exit(World world, GameStage stage, GameScreen screen, Rectangle rectangle, boolean hard) {

        // Set the stage family attribute
        this.stage = stage;
        this.world = world;
        this.screen = screen;

        // Create a body definition and set its type to static (fixed)
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        // Set the position of the body to the position of the rectangle
        bodyDef.position.set(new Vector2(
                rectangle.x + rectangle.width / 2,
                rectangle.y + rectangle.height / 2));

        // Create a shape definition and assign it to the body
        PolygonShape shape = new PolygonShape();
        // The shape's dimensions are set to half of the rectangle's dimensions
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);
        body = world.createBody(bodyDef);
        // Density 0 suits a static body, which has no mass.
        Fixture fixture = body.createFixture(shape, 0);

        // The fixture is a sensor. Bodies do not collide with fixtures that are sensors.
        // So, we can move through the fixture. Also, the collision information
        // is still reported by GDX Box2D.
        fixture.setSensor(true);
        // The fixture keeps its own copy of the shape, so it can be disposed here.
        shape.dispose();
        // hard stays at its default of false.
        bodyData = new BodyData(BodyData.BodyType.EXIT, rectangle, this);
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
        // An exit has no sprite of its own, so callers must handle null.
        return null;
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

    /**
     * Does nothing, because a static exit has nothing to update.
     */
    @Override
    public void act() {
    }

}
