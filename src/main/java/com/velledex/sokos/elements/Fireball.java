/*
 * Builds a fireball that flies sideways: a dynamic circular sensor body with a fixed velocity of
 * direction times speed, with falling, size changes and running switched off in the
 * WalkingBodyElement base. Each act runs the base act with the stage's portal manager, then queues
 * the body for destruction once it leaves a band around the viewport. Hitting ground, a door or a
 * button door also queues destruction; any other contact goes to the base class. A pooled fire
 * particle effect and a looping sound travel with it.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

import com.velledex.sokos.Constants;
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
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.World;

public class Fireball extends WalkingBodyElement implements BodyElement {
	/**
	 * Like Fire, this class loads the effect once and pools copies, starting with room for 1 and
	 * keeping at most 100 free.
	 */
	private static ParticleEffect particleEffectBase = ResourceManager.getParticleEffectFromFile(ResourceManager.PARTICLE_FIRE);
	private static ParticleEffectPool particleEffectPool = new ParticleEffectPool(particleEffectBase, 1, 100);

	private float stateTime = 0;
	private World world;
	private GameScreen screen;
	private GameStage stage;
	private Body body;
	private BodyData bodyData;
	private final Direction direction;
	private float speed;
	private ParticleEffect particleEffect;
	private Music soundFire;

	public Fireball(World world, GameScreen screen, GameStage stage, Rectangle rectangle, Direction direction, float speed) {
		this.world = world;
		this.screen = screen;
		this.stage = stage;


		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		// Centre of the rectangle, since Box2D positions bodies by their centre.
		bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2));

		CircleShape shape = new CircleShape();
		// The radius comes from the width alone; the rectangle's height does not shape the body.
		shape.setRadius(rectangle.width/2);

		body = world.createBody(bodyDef);
		body.createFixture(shape, Constants.SOKO_DENSITY).setSensor(true);
		// Fixed rotation keeps the ball from spinning.
		body.setFixedRotation(true);
		shape.dispose();

		bodyData = new BodyData(BodyData.BodyType.FIREBALL, rectangle, this);
		// The fireball is flagged as neither hard nor lightened in its BodyData.
		bodyData.setHard(false);
		bodyData.setLightened(false);
		body.setUserData(bodyData);
		stage.addBodyData(body, bodyData);

		this.direction = direction;
		this.speed = speed;

		particleEffect = particleEffectPool.obtain();
		// The effect is scaled by the ball's radius, so a width of 2 leaves it at scale 1.
		particleEffect.scaleEffect(rectangle.getWidth()/2);

		setCanFall(false);
		setCanChangeSize(false);
		setCanRun(false);
		// A LEFT fireball with speed 3 starts at velocity (-3, 0); any other direction than LEFT
		// or RIGHT gives 0.
		getBody().setLinearVelocity(getDirectionValue() * speed, 0);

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
		Rectangle rectangle = getBodyData().getRectangle();
		// x is centred like Fire's; y sits at the bottom of the rectangle (centre minus half
		// height), so flames rise from the ball's base.
		particleEffect.setPosition(
			getBody().getPosition().x - particleEffect.getEmitters().get(0).getSpawnWidth().getLowMin() / 2,
			getBody().getPosition().y - rectangle.height/2
		);


		return particleEffect;
	}

	@Override
	public Light getLight() {
		return null;
	}

	@Override
	public Music getSound() {
		return soundFire;
	}

	@Override
	public void handleContact(Contact contact, BodyData contactBodyData) {
		// Destruction is only queued on the stage here, not done during the contact callback.
		if (contactBodyData.getType() == BodyData.BodyType.GROUND || contactBodyData.getType() == BodyData.BodyType.DOOR || contactBodyData.getType() == BodyData.BodyType.BUTTONDOOR) {
			stage.queueDestruction(getBody());
		} else {
			super.handleContact(contact, contactBodyData);
		}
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
		// Runs the base movement logic first, then the range check.
		super.act(stage.getPortalManager());

		// With screenX 0, screen width 800 and a rectangle width of 1, the ball is queued for
		// destruction when x < -802 or x > 802.
		if (body.getPosition().x < getStage().getViewport().getScreenX() - getStage().getViewport().getScreenWidth() - getBodyData().getRectangle().width * 2 ||
			body.getPosition().x > getStage().getViewport().getScreenX() + getStage().getViewport().getScreenWidth() + getBodyData().getRectangle().width * 2) {
			stage.queueDestruction(body);
		}
	}

	@Override
	public int getDirectionValue() {
		// Maps the direction to a sign for the velocity: LEFT is -1, RIGHT is 1, and any other
		// value is 0.
		return direction == Direction.LEFT ? -1 : direction == Direction.RIGHT ? 1 : 0;
	}
}
