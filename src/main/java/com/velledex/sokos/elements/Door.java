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
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

/**
 * This is the body element for a door of a level
 */
public class Door implements BodyElement {

    private final World world;
    private final GameStage stage;

    // The screen the door belongs to.
    private final GameScreen screen;

    // The door's graphics.

    private Sprite sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_DOOR);

    private final Body body;

    private BodyData bodyData;

    /**
     * A door is a hard static {@link Body} in the game {@link World}.
     *
     * @param world         The game {@link World}
     * @param stage         All the bodies of the level.
     * @param screen        The {@link GameScreen} the door belongs to.
     * @param rectangle     The {@link Rectangle} with which rectangle it is created.
     */
    public Door(World world, GameStage stage, GameScreen screen, Rectangle rectangle) {

        // Set the stage family attribute
        this.world = world;
        this.stage = stage;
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
        // A non-sensor fixture with density 0 on a static body makes a fixed, solid obstacle.
        body.createFixture(shape, 0);
        // The fixture keeps its own copy of the shape, so disposing it here is fine.
        shape.dispose();
        bodyData = new BodyData(BodyData.BodyType.DOOR, rectangle, this);
        // Marked hard, and it stays at the spot given by the rectangle.
        bodyData.setHard(true);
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

    /**
     * Does nothing, so a plain door never moves, unlike a ButtonDoor.
     */
    @Override
    public void act() {
    }
}
