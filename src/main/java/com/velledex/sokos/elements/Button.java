package com.velledex.sokos.elements;

import box2dLight.Light;
import box2dLight.PointLight;

import com.velledex.sokos.GameStage;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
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

public class Button implements BodyElement {
    private final World world;

    // All the bodies of a level.
    private GameStage stage;

    // The screen the button belongs to.
    private final GameScreen screen;

    // The button's graphics.
    private Sprite sprite;
    /**
     * Static, so it is loaded once and shared by every button whatever its colorIndex.
     */
    private static Sprite spritePressed = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_BUTTON_PRESSED);

    private ButtonDoor buttonDoor;

    private final Body body;

    private BodyData bodyData;

    private final PointLight light;

    /**
     * A button is a static sensor {@link Body} in the game {@link World} that is linked to a {@link ButtonDoor}.
     * It shows as pressed while its door is open.
     *
     * @param world           The game {@link World}
     * @param stage           All the bodies of the level.
     * @param screen          The {@link GameScreen} the button belongs to.
     * @param rectangle       The {@link Rectangle} with which rectangle it is created.
     * @param knownButtonDoor The door linked to this button.
     * @param colorIndex      The index of the button sprite.
     */
    public Button(World world, GameStage stage, GameScreen screen, Rectangle rectangle, ButtonDoor knownButtonDoor, int colorIndex) {

        // Set the stage family attribute
        this.world = world;
        this.stage = stage;
        this.screen = screen;
        this.buttonDoor = knownButtonDoor;

        // Get the sprite of a button from the atlas and assign it to the body
        this.sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_BUTTON + colorIndex);

        // Create a body definition and set its type to static (fixed)
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        // Set the position of the body to the position of the rectangle
        bodyDef.position.set(new Vector2(
                rectangle.x + rectangle.width / 2,
                rectangle.y + rectangle.height / 2));

        // Create a shape definition and assign it to the body
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);

        body = world.createBody(bodyDef);
        // Density 0 suits a static body, which has no mass.
        Fixture fixture = body.createFixture(shape, 0);
        // As a sensor it blocks nothing, yet its contacts are still reported.
        fixture.setSensor(true);
        // The fixture keeps its own copy of the shape, so the shape can be disposed right away.
        shape.dispose();

        bodyData = new BodyData(BodyData.BodyType.BUTTON, rectangle, this);
        body.setUserData(bodyData);
        stage.addBodyData(body, bodyData);

        // The light sits at the top centre of the rectangle, with 100 rays and distance 10. A
        // rectangle at (2, 3) sized 1 by 0.5 puts it at (2.5, 3.5).
        light = new PointLight(stage.getRayHandler(), 100, new Color(1f, 1f, 0f, .5f), 10, rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height);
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
        // Needs a non-null door. Shows as pressed for as long as the door counts as open,
        // including while it slides back down.
        if (buttonDoor.isOpen()) {
            return spritePressed;
        } else {
            return sprite;
        }
    }

    @Override
    public ParticleEffect getParticleEffect() {
        return null;
    }

    @Override
    public Light getLight() {
        return light;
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
        return null;
    }

    @Override
    public void act() {
        // Places the light again from the body's current position on every call.
        Rectangle rectangle = getBodyData().getRectangle();
        light.setPosition(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height);
    }

    public ButtonDoor getButtonDoor() {
        return this.buttonDoor;
    }
}
