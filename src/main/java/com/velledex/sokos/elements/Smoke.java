/*
 * Makes a static sensor box of type SMOKE, marked hard, that is drawn only as a particle effect.
 * Box2D reports contacts with a sensor but applies no collision response, and handleContact and
 * act do nothing here. Each instance takes its effect from a pool shared by all instances. The
 * effect is scaled to the rectangle height and placed at the rectangle centre whenever it is
 * requested.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

import com.velledex.sokos.GameStage;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Smoke implements BodyElement {
    private final World world;
    /**
     * Loaded once and shared by all instances as the template for the pool.
     */
    private static ParticleEffect particleEffectBase =
            ResourceManager.getParticleEffectFromFile(ResourceManager.PARTICLE_SMOKE);
    /**
     * libGDX pool with an initial capacity of 1 and at most 100 free effects.
     */
    private static ParticleEffectPool particleEffectPool = new ParticleEffectPool(particleEffectBase, 1, 100);
    private final Body body;
    private final GameScreen screen;
    private BodyData bodyData;
    private ParticleEffect particleEffect;
    private GameStage stage;

    public Smoke(World world, GameStage stage, GameScreen screen, Rectangle rectangle) {
        this.stage = stage;
        this.world = world;
        this.screen = screen;

        // Create our body definition
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        // Box2D places bodies by their centre, so the position is the rectangle's midpoint, and
        // setAsBox takes half extents.
        bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2,
                rectangle.y + rectangle.height / 2));

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2,
                rectangle.height / 2);

        body = world.createBody(bodyDef);
        // Density 0 is enough, since a static body has no mass.
        Fixture smokeFixture = body.createFixture(shape, 0);
        // As a sensor, the smoke reports overlaps but does not block movement.
        smokeFixture.setSensor(true);
        shape.dispose();

        bodyData = new BodyData(BodyData.BodyType.SMOKE, rectangle, this);
        bodyData.setHard(true);
        body.setUserData(bodyData);
        stage.addBodyData(body, bodyData);

        particleEffect = particleEffectPool.obtain();
        // Scales the effect so the first emitter's spawn height matches the rectangle. For
        // example, height 4 against a highMin of 2 gives a scale of 2.
        particleEffect.scaleEffect(rectangle.height / particleEffect.getEmitters().get(0).getSpawnHeight().getHighMin());
        // reset(false) restarts the effect but keeps the scaling just applied.
        particleEffect.reset(false);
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
        return null;
    }

    @Override
    public ParticleEffect getParticleEffect() {
        // The position is taken from the BodyData rectangle centre on each call, not from the
        // body.
        Rectangle rectangle = getBodyData().getRectangle();
        particleEffect.setPosition(
                rectangle.x + rectangle.width / 2,
                rectangle.y + rectangle.height / 2);
        return particleEffect;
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
    }
}
