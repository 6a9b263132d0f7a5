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

public class Checkpoint implements BodyElement {

    private final World world;


    // All the bodies of a level.
    private GameStage stage;

    // The screen the checkpoint belongs to.
    private final GameScreen screen;

    // The checkpoint's graphics.
    private Sprite inactiveSprite;

    private Sprite activeSprite;

    /**
     * Starts inactive. Nothing in this class sets it back to false once activated.
     */
    private boolean activated = false;

    // The fixed body.
    private final Body body;

    private BodyData bodyData;

    private final PointLight light;

    private int checkpointIndex;

    /**
     * A checkpoint is a static sensor {@link Body} in the game {@link World} that
     * can be activated.
     *
     * @param world           The game {@link World}.
     * @param stage           All the bodies of the level.
     * @param screen          The {@link GameScreen} the checkpoint belongs to.
     * @param rectangle       The {@link Rectangle} with which rectangle it is created.
     * @param checkpointIndex The index of this checkpoint.
     */
    public Checkpoint(World world, GameStage stage, GameScreen screen, Rectangle rectangle, int checkpointIndex) {

        // Both sprites are looked up for each checkpoint instance.
        this.inactiveSprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_CHECKPOINT_INACTIVE);
        this.activeSprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_CHECKPOINT);

        // Set the stage family attribute
        this.world = world;
        this.stage = stage;
        this.screen = screen;

        // Create a body definition and set its type to static (fixed)
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;


        bodyDef.position.set(new Vector2(
                rectangle.x + rectangle.width / 2,
                rectangle.y + rectangle.height / 2));

        // Create a shape definition and assign it to the body
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);
        body = world.createBody(bodyDef);
        Fixture fixture = body.createFixture(shape, 0);
        // A sensor, so bodies pass through while contacts are still reported.
        fixture.setSensor(true);
        // The fixture keeps its own copy of the shape, so the shape can be disposed here.
        shape.dispose();


        bodyData = new BodyData(BodyData.BodyType.CHECKPOINT, rectangle, this);
        body.setUserData(bodyData);
        stage.addBodyData(body, bodyData);

        // Stored unchanged and only read back through getCheckpointIndex.
        this.checkpointIndex = checkpointIndex;
        // A pinkish light at the top centre of the rectangle, with 100 rays and distance 10.
        light = new PointLight(stage.getRayHandler(), 100, new Color(1f, 0.68f, 0.68f, 0.66f), 10, rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height);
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
        // The sprite changes as soon as setActivated has been called.
        if(activated) {
            return activeSprite;
        } else {
            return inactiveSprite;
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

    /**
     * This returns the index of this checkpoint
     * @return the index
     */
    public int getCheckpointIndex() {
        return checkpointIndex;
    }

    public void setActivated() {
        this.activated = true;
    }

    public boolean isActivated() {
        return this.activated;
    }
}
