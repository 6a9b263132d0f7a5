/*
 * Drives a walking worm: a dynamic Box2D sensor box that slides sideways at a fixed speed, drawn
 * with a looping walk animation and a dirt particle effect taken from a pool shared by all worms.
 * The constructor builds the body, registers its BodyData with the stage and takes one effect from
 * the pool. After that the stage calls act each step, and getSprite and getParticleEffect when
 * drawing. act starts the looping walk sound on its first call, re-applies the velocity on every
 * call, and queues the body for destruction once it is far enough outside the viewport.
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
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Worm extends AnimatedBodyElement implements BodyElement {

    private static ParticleEffect particleEffectBase;
    private static ParticleEffectPool particleEffectPool;
    static {
        particleEffectBase = ResourceManager.getParticleEffectFromFile(ResourceManager.PARTICLE_WORM_DIRT);
        // The pool is built from the dirt effect, which is loaded once when the class is first
        // used; it starts with room for one free effect and keeps at most 100 freed ones.
        particleEffectPool = new ParticleEffectPool(particleEffectBase, 1, 100);
    }

    private Music walkingSound;
    private Animation<TextureRegion> walkingAnimation;
    private float stateTime = 0;
    private World world;
    private GameScreen screen;
    private GameStage stage;
    private Body body;
    private BodyData bodyData;

    private final WalkingBodyElement.Direction direction;
    private float speed;
    private ParticleEffect particleEffect;

    public Worm(World world,
                GameScreen screen,
                GameStage stage,
                Rectangle rectangle,
                WalkingBodyElement.Direction direction,
                float speed)  {

        this.walkingAnimation = new Animation(Constants.FRAME_RATE, ResourceManager.getSpritesFromAtlas(ResourceManager.ANIMATION_WORM_WALKING));

        this.world = world;
        this.screen = screen;
        this.stage = stage;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // Box2D positions a body by its centre, so the rectangle's corner is shifted by half its
        // size; a 40×20 rectangle at (100, 0) gives the centre (120, 10).
        bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2));

        // Create our body in the world using our body definition
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);
        body = world.createBody(bodyDef);
        // A sensor fixture reports contacts but gets no collision response, so the worm passes
        // through other bodies.
        body.createFixture(shape, Constants.SOKO_DENSITY).setSensor(true);
        body.setFixedRotation(true);

        // Done with the shape
        shape.dispose();

        bodyData = new BodyData(BodyData.BodyType.WORM, rectangle, this);
        bodyData.scale = Constants.WORM_SCALE_FACTOR;
        bodyData.setHard(false);
        bodyData.setLightened(false);
        body.setUserData(bodyData);

        stage.addBodyData(body, bodyData);

        this.direction = direction;
        this.speed = speed;
        particleEffect = particleEffectPool.obtain();
        // Scales the effect against a 40-unit-wide worm: width 40 gives scale 1, and width 20
        // gives 0.5.
        particleEffect.scaleEffect(rectangle.getWidth() / 40);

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
        // Dividing by the deceleration factor slows the animation: with a delta of 0.016 and a
        // factor of 2, the clock advances by 0.008.
        stateTime += stage.getGraphicDelta() / getCurrentDecelerationFactor();
        Sprite sprite = new Sprite(walkingAnimation.getKeyFrame(stateTime, true));
        if (direction == WalkingBodyElement.Direction.LEFT) sprite.flip(true, false);
        return sprite;
    }

    @Override
    public ParticleEffect getParticleEffect() {
        final Rectangle rectangle = getBodyData().getRectangle();
        // Centres the spawn area on the body by shifting it left by half of the first emitter's
        // minimum spawn width, and sets it at the worm's bottom edge, which is the centre minus
        // half the height.
        particleEffect.setPosition(
                getBody().getPosition().x - particleEffect.getEmitters().get(0).getSpawnWidth().getLowMin() / 2,
                getBody().getPosition().y - rectangle.height / 2f);

        return particleEffect;
    }

    @Override
    public Light getLight() {
        return null;
    }

    @Override
    public Music getSound() {
        return walkingSound;
    }

    @Override
    public void handleContact(Contact contact, BodyData which) {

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
        // The sound is fetched on the first act only; later calls find the field set and never
        // reload or restart it.
        if (walkingSound == null) {
            walkingSound = ResourceManager.getSound(ResourceManager.SOUND_WORM_WALKING);
            walkingSound.setLooping(true);
            walkingSound.play();
        }

        // Set on every step, so vertical velocity is forced to zero; any direction other than LEFT
        // or RIGHT gives zero velocity.
        getBody().setLinearVelocity(speed * getDirectionValue(), 0);

        // Kill worm when outside of view
        if (body.getPosition().x < getStage().getViewport().getScreenX() - getStage().getViewport().getScreenWidth() - getBodyData().getRectangle().width * 2
                || body.getPosition().x > getStage().getViewport().getScreenX() + getStage().getViewport().getScreenWidth() + getBodyData().getRectangle().width * 2) {
            // Fires when x is more than two worm widths beyond one screen width on either side of
            // screenX: with screenX 0, width 800 and a worm 10 wide, that means below -820 or
            // above 820.
            stage.queueDestruction(body);
        }
    }

    public int getDirectionValue() {
        // LEFT maps to -1, RIGHT to 1, and any other value, including null, to 0; the result is
        // the sign of the velocity.
        return direction == WalkingBodyElement.Direction.LEFT ? -1 : (direction == WalkingBodyElement.Direction.RIGHT ? 1 : 0);
    }
}
