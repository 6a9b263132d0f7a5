/*
 * Builds a fire hazard: a static sensor box in the Box2D world, centred on the given rectangle and
 * registered with the stage as FIRE body data. The constructor also attaches a yellow point light
 * above the box's top edge, takes a particle effect from a pool shared by all fires, and starts a
 * looping fire sound. getParticleEffect moves the effect onto the body each time it is called, so
 * fetch it before drawing. act moves the light from the rectangle stored in BodyData. Contacts are
 * ignored.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;
import box2dLight.PointLight;

import com.velledex.sokos.GameStage;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Fire implements BodyElement {
	/**
	 * The effect file is loaded once for the class; the pool below hands out copies of it,
	 * starting with room for 1 and keeping at most 100 free effects.
	 */
	private static ParticleEffect particleEffectBase = ResourceManager.getParticleEffectFromFile(ResourceManager.PARTICLE_FIRE);
	private static ParticleEffectPool particleEffectPool = new ParticleEffectPool(particleEffectBase, 1, 100);

	private final GameStage stage;
	private final World world;
	private final GameScreen screen;
	private final Body body;
	private BodyData bodyData;
	private PointLight light;
	private ParticleEffect particleEffect;
	private Music soundFire;

	public Fire(World world, GameStage stage, GameScreen screen, Rectangle rectangle) {
		this.stage = stage;
		this.world = world;
		this.screen = screen;

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;
		// Box2D places a body by its centre, while the rectangle gives its lower-left corner; a
		// rectangle at (4, 2) sized 2 by 1 centres at (5, 2.5).
		bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2));

		PolygonShape shape = new PolygonShape();
		// setAsBox takes half extents, so the box matches the rectangle's full size.
		shape.setAsBox(rectangle.width / 2, rectangle.height / 2);

		body = world.createBody(bodyDef);
		// As a sensor the fixture reports contacts but never pushes other bodies.
		body.createFixture(shape, 0.0f).setSensor(true);
		// Box2D copies the shape into the fixture, so the shape can be released once the fixture
		// exists.
		shape.dispose();

		bodyData = new BodyData(BodyData.BodyType.FIRE, rectangle, this);
		body.setUserData(bodyData);
		stage.addBodyData(body, bodyData);

		// 100 rays, yellow at 0.75 alpha, reach 10, placed at the horizontal centre of the
		// rectangle's top edge.
		light = new PointLight(stage.getRayHandler(), 100, new Color(1f, 1f, 0, 0.75f), 10, rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height);
		particleEffect = particleEffectPool.obtain();
		soundFire = ResourceManager.getSound(ResourceManager.SOUND_FIRE);
		soundFire.setLooping(true);
		soundFire.play();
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
		// Shifting left by half the first emitter's minimum spawn width centres the spawn area on
		// the body; y stays at the body centre.
		particleEffect.setPosition(getBody().getPosition().x - particleEffect.getEmitters().get(0).getSpawnWidth().getLowMin() / 2,
			getBody().getPosition().y
		);
		return particleEffect;
	}

	@Override
	public Light getLight() {
		return light;
	}

	@Override
	public Music getSound() {
		return soundFire;
	}

	@Override
	public void handleContact(Contact contact, BodyData contactBodyData) {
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
		// The light follows the rectangle stored in BodyData, not the body's simulated position.
		Rectangle rectangle = getBodyData().getRectangle();

		light.setPosition(
			rectangle.x + rectangle.width / 2,
			rectangle.y + rectangle.height
		);
	}
}
