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
 * This is the body element for a door of a level that is opened by a button
 */
public class ButtonDoor implements BodyElement {

    /**
     * How far the door moves up or down on each act call, in world units.
     */
    private static final float OPENING_DOOR_STEP = .3f;
    private final World world;
    private final GameStage stage;
    // The screen the door belongs to.
    private final GameScreen screen;
    private int type;
    // The door's graphics.
    private Sprite sprite;
    private boolean touched;
    private boolean doorIsOpen;
    /**
     * The centre of the closed door and the point it returns to.
     */
    private Vector2 realPosition;
    private final Body body;
    private BodyData bodyData;

    /**
     * A button door is a static {@link Body} in the game {@link World} that moves up while
     * it is touched and moves back down to its original position afterwards.
     *
     * @param world         The game {@link World}
     * @param stage         All the bodies of the level.
     * @param screen        The {@link GameScreen} the door belongs to.
     * @param rectangle     The {@link Rectangle} with which rectangle it is created.
     * @param typeOfDoor    The index of the door sprite.
     */
    public ButtonDoor(World world, GameStage stage, GameScreen screen, Rectangle rectangle, int typeOfDoor) {

        // Set the stage family attribute
        this.world = world;
        this.stage = stage;
        this.screen = screen;
        this.type = typeOfDoor;

        // Get the sprite of a door from the atlas and assign it to the body
        sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_DOOR + typeOfDoor);

        // Create a body definition and set its type to static (fixed)
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        // Set the position of the body to the position of the rectangle
        realPosition = new Vector2(
                rectangle.x + rectangle.width / 2,
                rectangle.y + rectangle.height / 2);
        bodyDef.position.set(realPosition);

        // Create a shape definition and assign it to the body
        PolygonShape shape = new PolygonShape();
        // The shape's dimensions are set to half of the rectangle's dimensions
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);
        body = world.createBody(bodyDef);
        body.createFixture(shape, 0);
        shape.dispose();
        bodyData = new BodyData(BodyData.BodyType.BUTTONDOOR, rectangle, this);
        // No sensor is set, so the door is a solid obstacle.
        bodyData.setHard(true);
        stage.addBodyData(body, bodyData);
        body.setUserData(bodyData);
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
        // touched works as a one-shot flag and is cleared here. Whatever sets it must do so before
        // every act call to keep the door rising, or the door starts to descend.
        if (touched) {
            touched = false;
            doorIsOpen = true;
            openDoor();
        } else if (doorIsOpen) {
            // Not touched anymore: move back down until the original position is reached
            float newYposition = getBody().getPosition().y - OPENING_DOOR_STEP;
            // Stops at the closed position instead of going past it. At 0.2 above it, the next
            // step would land 0.1 below, so the door snaps to realPosition.y.
            if (newYposition < realPosition.y) {
                getBody().setTransform(getBody().getPosition().x, realPosition.y, getBody().getAngle());
                // The door counts as open until it is fully back down.
                doorIsOpen = false;
            } else {
                getBody().setTransform(getBody().getPosition().x, newYposition, getBody().getAngle());
            }
        }
    }

    private void openDoor() {
        // Rises only while the centre is below realPosition.y plus 1.33 times the height. For a
        // height of 2 the limit is 2.66 above, and the last 0.3 step can go past it by less than
        // one step.
        if(getBody().getPosition().y < realPosition.y + getBodyData().getRectangle().height * 1.33f) {
            getBody().setTransform(getBody().getPosition().x, getBody().getPosition().y + OPENING_DOOR_STEP, getBody().getAngle());
        }
    }

    public void setTouched(boolean t) {
        touched = t;
    }

    public boolean isOpen() {
        return doorIsOpen;
    }
}
