/*
 * Runs an animated treadmill platform: a kinematic body placed directly on each act along a
 * back-and-forth path between its start and positionB. Meanwhile the belt animation plays and a
 * looping sound runs. The belt is drawn facing slidingDirection, which callers read through
 * getSlidingDirection, and getVelocity works out the speed of that path from the same timer.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

import com.velledex.sokos.Constants;
import com.velledex.sokos.GameStage;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class MovingTreadmill extends AnimatedBodyElement implements BodyElement{
    
    /**
     * The collision box is the drawn width divided by this ratio, so a 10-unit rectangle gets an
     * 8-unit box while bodyData keeps the full rectangle.
     */
    private static final float TREADMILL_SIZE_CONTACT_RATIO = 1.25f;

    private WalkingBodyElement.Direction slidingDirection;

    private Music sound;

    public MovingTreadmill(World world, GameStage stage, GameScreen screen, Rectangle rectangle, Vector2 position2, WalkingBodyElement.Direction slidingDirection) {
        this.slidingDirection = slidingDirection;
        this.stage=stage;
        this.world = world;
        this.screen = screen;

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        bodyDef.position.set(
                new Vector2(rectangle.x + (rectangle.width) / 2, rectangle.y + (rectangle.height) / 2));
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / TREADMILL_SIZE_CONTACT_RATIO / 2, rectangle.height / 2);
        this.body = world.createBody(bodyDef);
        body.createFixture(shape, 0f);
        this.positionA=body.getPosition().cpy();
        this.positionB=position2;
        shape.dispose();

    
        this.bodyData = new BodyData(BodyData.BodyType.MOVING_TREADMILL, rectangle, this);
        body.setUserData(bodyData);
        stage.addBodyData(body, bodyData);
    }
    
    private GameStage stage;
    private final World world;
    private final GameScreen screen;
    private final Body body;
    private Vector2 positionA;
    private Vector2 positionB;
    private BodyData bodyData;
    private Animation<TextureRegion> walkingAnimation = new Animation(Constants.FRAME_RATE,
            ResourceManager.getSpritesFromAtlas(ResourceManager.TEXTURE_MOVING_TREADMILL));
    private float timeState = 0;
    private float stateTime = 0;

    public WalkingBodyElement.Direction getSlidingDirection() {
        return slidingDirection;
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
        // Time advances here, so each call steps the belt. Dividing by the inherited deceleration
        // factor slows it: a factor of 2 plays the belt at half speed.
        stateTime += stage.getGraphicDelta()/getCurrentDecelerationFactor();
        Sprite sprite = new Sprite(walkingAnimation.getKeyFrame(stateTime, true));
        // The unflipped frames are used for LEFT; RIGHT mirrors them horizontally.
        if (slidingDirection == WalkingBodyElement.Direction.RIGHT) {
            sprite.flip(true, false);
        }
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
        return sound;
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
        return world;
    }

    @Override
    public void act() {
        // move the platform
        timeState += Constants.TIME_STEP;
        // The sound is fetched and started on the first act only, and getSound returns null until
        // then.
        if (sound == null) {
            sound = ResourceManager.getSound(ResourceManager.SOUND_MOVING_PLATFORM);
            sound.play();
            sound.setLooping(true);
        }
        if (timeState > Constants.MOVING_GROUND_TIME_LENGTH) {
            timeState -= Constants.MOVING_GROUND_TIME_LENGTH;
            body.setTransform(positionA, body.getAngle());
        }
        // Triangle wave from 0 up to 1 and back down. With T at 4: t = 1 gives 0.5 (the midpoint),
        // t = 2 gives 1 (at positionB), and t = 3 gives 0.5 again.
        float factor = timeState / Constants.MOVING_GROUND_TIME_LENGTH * 2;
        Vector2 position = positionA.cpy();
        if (factor > 1) {
            factor = 2 - factor;
        }
        Vector2 vect = positionB.cpy().sub(positionA);
        // The position is computed from the start on every tick, so no drift builds up.
        body.setTransform(position.add(vect.scl(factor)), body.getAngle());
    }

    /**
     * Same slope as the path in act: (B - A) * 2 / T toward positionB in the first half of the
     * cycle, and its negative in the second half.
     */
    public Vector2 getVelocity() {
        float factor = (timeState) / Constants.MOVING_GROUND_TIME_LENGTH * 2;
        int sign = 1;
        if (factor > 1) {
            sign = -1;
        }
        Vector2 vect = positionB.cpy().sub(positionA);
        return vect.scl(sign * 2 / Constants.MOVING_GROUND_TIME_LENGTH);
    }

    public float getXSpeed() {
        return body.getLinearVelocity().x;
    }

}
