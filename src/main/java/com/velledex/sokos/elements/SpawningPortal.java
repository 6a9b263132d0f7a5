/*
 * Builds a sensor body that periodically spawns enemies at a level rectangle, with a pooled
 * particle effect mirrored to match its facing. act adds a fixed time step per tick and, each time
 * the spawning period is passed, calls spawnEnemies. That call creates either a Phorg placed in a
 * portal-exit teleport state or a straight-moving Fireball, depending on spawningPortalType.
 * setDirection rebuilds the particle rotation only when the facing changes, and moveToPosition
 * moves body and effect together.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

import com.velledex.sokos.Constants;
import com.velledex.sokos.GameStage;
import com.velledex.sokos.elements.BodyData.BodyType;
import com.velledex.sokos.elements.WalkingBodyElement.BodyState;
import com.velledex.sokos.elements.WalkingBodyElement.Direction;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.RotatableParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Level element that emits enemies of one type in its facing direction at a fixed period.
 */
public class SpawningPortal implements BodyElement {
	private World world;
	private final GameStage stage;
	private final GameScreen screen;
	private Direction direction;

	/* Body */
	private Body body;
	private BodyData bodyData;
	private SpawningPortalType spawningPortalType;

	/* Settings, custom per instance */
	private float spawningPeriod = 0.35f; // Seconds.

	/* Animation */
	private static ParticleEffect particleEffectBase = ResourceManager.getParticleEffectFromFile(ResourceManager.PARTICLE_SPAWNING_PORTAL);
	private static ParticleEffectPool particleEffectPool = new ParticleEffectPool(particleEffectBase, 1, 100);
	private ParticleEffect particleEffect;
	private Sprite portalSprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_PORTAL_2);

	/* Control */
	private float stateTime = 0.f;

	/**
	 * The effect is taken from the pool, its emitters are replaced by rotatable copies turned 180
	 * degrees when facing LEFT, and it is scaled so its spawn height matches the rectangle: with a
	 * rectangle height of 2 and a first-emitter high minimum of 4 the scale is 0.5 times
	 * PORTAL_HEIGHT_FACTOR.
	 */
	public SpawningPortal(World world, final GameStage stage, final GameScreen screen, Rectangle spawningPortalRectangle,
			float spawningPeriod, Direction direction, SpawningPortalType spawningPortalType) {
		this.world = world;
		this.stage = stage;
		this.screen = screen;
		this.spawningPeriod = spawningPeriod;
		this.direction = direction;
		this.bodyData = new BodyData(BodyType.SPAWNINGPORTAL_ACTIVATOR, spawningPortalRectangle, this);
		this.spawningPortalType = spawningPortalType;

		particleEffect = particleEffectPool.obtain();
		if (direction.equals(Direction.LEFT)) {
			for (int i = 0; i < particleEffect.getEmitters().size; i++) {
				ParticleEmitter emitter = particleEffect.getEmitters().get(i);
				RotatableParticleEmitter rotatableEmitter = new RotatableParticleEmitter(emitter);
				rotatableEmitter.setEllipseRotation((float) Math.toDegrees(Math.PI));
				particleEffect.getEmitters().set(i, rotatableEmitter);
			}
		}
		particleEffect.scaleEffect(spawningPortalRectangle.height
				/ particleEffect.getEmitters().get(0).getSpawnHeight().getHighMin() * Constants.PORTAL_HEIGHT_FACTOR);
		particleEffect.setPosition(spawningPortalRectangle.getX() + spawningPortalRectangle.getWidth() / 2, spawningPortalRectangle.getY()
				+ spawningPortalRectangle.getHeight() / 2);
		// reset(false) restarts the effect without undoing the scaling just applied.
		particleEffect.reset(false);

		// Body
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.position.set(new Vector2(spawningPortalRectangle.getX() + spawningPortalRectangle.getWidth() / 2, spawningPortalRectangle.getY()
				+ spawningPortalRectangle.getHeight() / 2));

		PolygonShape shape = new PolygonShape();
		// The sensor box is as wide as the rectangle but half as tall, centred on it.
		shape.setAsBox(spawningPortalRectangle.getWidth() / 2, spawningPortalRectangle.getHeight() / 4);
		body = world.createBody(bodyDef);
		body.createFixture(shape, 0.f).setSensor(true);
		body.resetMassData();

		shape.dispose();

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
		return portalSprite;
	}

	@Override
	public ParticleEffect getParticleEffect() {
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
		// Advances by the fixed physics step rather than frame time; subtracting the period keeps
		// the remainder, so reaching 0.36 with a period of 0.35 spawns and carries 0.01 into the
		// next cycle. At most one spawn occurs per call.
		stateTime += Constants.TIME_STEP;
		if (stateTime > spawningPeriod) {
			// Create Enemy in the spawning portal position.
			spawnEnemies(this);

			stateTime -= spawningPeriod;
		}
	}

	public Direction getDirection() {
		return direction;
	}

	/**
	 * Does nothing when no type is set.
	 */
	public void spawnEnemies(SpawningPortal spawningPortal) {
		if (spawningPortalType != null) {
			switch (spawningPortalType) {
			case PHORG:
				Rectangle phorgLocation = spawningPortal.getBodyData().getRectangle();
				final float transportHeight = spawningPortal.getBodyData().getRectangle().height;
				phorgLocation.setSize(phorgLocation.getWidth(), phorgLocation.getHeight());
				// The new Phorg is made static and put straight into the second teleport phase, so
				// it appears to emerge from this portal rather than walk.
				Phorg phorg = new Phorg(world, screen, stage, phorgLocation, spawningPortal.getDirection());
				phorg.getBody().setType(BodyDef.BodyType.StaticBody);
				phorg.setIsSpawning(true);
				float targetAngleTeletransport = 0.f;
				if (spawningPortal.getDirection().equals(Direction.LEFT)) {
					targetAngleTeletransport = (float) Math.PI;
				}

				phorg.setState(BodyState.TELETRANSPORT_2);
				phorg.setTeletransportHeight(transportHeight);
				phorg.setTeletransportSpeed(Constants.X_SPEED);
				Vector2 separation = new Vector2();
				// Target lies 1.5 default portal heights ahead in the facing direction and the
				// origin 0.3 heights behind: facing LEFT the angle is pi, so (1.5h, 0) becomes
				// (-1.5h, 0).
				separation.set(getStage().getPortalManager().getDefaultPortalHeight() * 1.5f, 0.f);
				separation.rotate((float) Math.toDegrees(targetAngleTeletransport));
				phorg.setTargetAngleTeletransport(targetAngleTeletransport);
				phorg.setTargetPositionTeletransport(spawningPortal.getBody().getPosition().cpy().add(separation));

				Vector2 separationb = new Vector2();
				separationb.set(getStage().getPortalManager().getDefaultPortalHeight() * 0.3f, 0.f);
				separationb.rotate((float) Math.toDegrees(targetAngleTeletransport));
				phorg.setOriginPositionTeletransport(spawningPortal.getBody().getPosition().cpy().sub(separationb));

				float transformAngle = targetAngleTeletransport;
				// Normalises the angle to [0, 2pi); angles pointing left get pi added to the body
				// angle, so facing LEFT gives a body angle of 2pi, equivalent to upright, and
				// RIGHT keeps 0.
				transformAngle = (float) ((transformAngle + 2 * Math.PI) % (2 * Math.PI));

				if (transformAngle > Math.PI / 2 && transformAngle < 3 * Math.PI / 2) {
					phorg.getBody().setTransform(spawningPortal.getBody().getPosition().cpy().sub(separationb),
							(float) (targetAngleTeletransport + Math.PI));
				} else {
					phorg.getBody().setTransform(spawningPortal.getBody().getPosition().cpy().sub(separationb),
							targetAngleTeletransport);
				}
				break;
			case FIREBALL:
				// Fireball is a square half the portal height on each side, at the portal's left
				// edge and vertically centred: height 2 gives size 1 at y + 0.5.
				Rectangle sprec = spawningPortal.getBodyData().getRectangle();
				Rectangle fireballLocation = new Rectangle(sprec.x, sprec.y + sprec.height / 2 - (sprec.height / 2) / 2, sprec.height / 2,
						sprec.height / 2);
				new Fireball(world, screen, stage, fireballLocation, spawningPortal.getDirection(), Constants.X_SPEED);

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rotation is rebuilt only when the facing changes: pi for LEFT, 0 otherwise, followed by the
	 * same rescale, recentre and reset as the constructor.
	 */
	public void setDirection(Direction direction) {
		if (direction != this.direction) {
			double angle = 0;
			if (direction == Direction.LEFT)
				angle = Math.PI;
			for (int i = 0; i < particleEffect.getEmitters().size; i++) {
				ParticleEmitter emitter = particleEffect.getEmitters().get(i);
				RotatableParticleEmitter rotatableEmitter = new RotatableParticleEmitter(emitter);
				rotatableEmitter.setEllipseRotation((float) Math.toDegrees(angle));
				particleEffect.getEmitters().set(i, rotatableEmitter);
			}
			particleEffect.scaleEffect(getBodyData().getRectangle().height
					/ particleEffect.getEmitters().get(0).getSpawnHeight().getHighMin() * Constants.PORTAL_HEIGHT_FACTOR);
			particleEffect.setPosition(getBodyData().getRectangle().getX() + getBodyData().getRectangle().getWidth() / 2, getBodyData()
					.getRectangle().getY()
					+ getBodyData().getRectangle().getHeight() / 2);
			particleEffect.reset(false);
		}

		this.direction = direction;
	}

	public void setType(SpawningPortalType type) {
		this.spawningPortalType = type;
	}

	/**
	 * Teleports the body while keeping its angle and moves the effect to the same point.
	 */
	public void moveToPosition(float x, float y) {
		this.getBody().setTransform(x, y, this.getBody().getAngle());
		particleEffect.setPosition(x, y);
	}

	/**
	 * The two enemy kinds spawnEnemies can create.
	 */
	public static enum SpawningPortalType {
		PHORG, FIREBALL;
	}
}
