/*
 * Builds and drives the player character: a dynamic, rotation-locked Box2D box that walks under
 * the inherited WalkingBodyElement logic and reacts to whatever it touches. handleContact is the
 * hub: pickups (key, page, mushrooms), checkpoints, exits and doors change stage or character
 * state, and hazards call setFinalAnimation, which switches the character to FINISHED. act runs
 * each tick: it manages the looping footstep sounds, moves the body only while both portals exist,
 * and ends the stage on a fall or once the death animation nears its end. getSprite advances
 * stateTime, so the death check in act depends on frames being drawn.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

import com.velledex.sokos.AnimationHelper;
import com.velledex.sokos.Constants;
import com.velledex.sokos.GameStage;
import com.velledex.sokos.GameStage.StageResult;
import com.velledex.sokos.elements.BodyData.BodyType;
import com.velledex.sokos.elements.Mushroom.MushroomType;
import com.velledex.sokos.io.LocaleHelper;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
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
 * Player element whose current walking animation is chosen by carried key and active portal, and
 * which is swapped for a one-shot death animation on fatal contact.
 */
public class Soko extends WalkingBodyElement implements BodyElement {
	private World world;
	private GameScreen screen;
	private GameStage stage;

	private Body body;
	private BodyData bodyData;

	/**
	 * Upper bound on the length of the linear velocity vector, enforced in handleMaxSpeed.
	 */
	private static final float MAX_SPEED = 70f;

	// Animations
	private Sprite stoppedSprite = ResourceManager.getSpriteFromAtlas(ResourceManager.ANIMATION_SOKO_DYING_STOPPED);
	private Animation<TextureRegion> walkingAnimation1 = new Animation(Constants.FRAME_RATE, ResourceManager.getSpritesFromAtlas(ResourceManager.ANIMATION_SOKO_WALKING_1));
	private Animation<TextureRegion> walkingAnimation2 = new Animation(Constants.FRAME_RATE, ResourceManager.getSpritesFromAtlas(ResourceManager.ANIMATION_SOKO_WALKING_2));
	private Animation<TextureRegion> walkingAnimation1_key = new Animation(Constants.FRAME_RATE, ResourceManager.getSpritesFromAtlas(ResourceManager.ANIMATION_SOKO_WALKING_1_KEY));
	private Animation<TextureRegion> walkingAnimation2_key = new Animation(Constants.FRAME_RATE, ResourceManager.getSpritesFromAtlas(ResourceManager.ANIMATION_SOKO_WALKING_2_KEY));
	/**
	 * Animation currently drawn; reassigned by updateAnimation and replaced outright by
	 * setFinalAnimation.
	 */
	private Animation<TextureRegion> walkingAnimation = walkingAnimation1;
	/**
	 * Last portal type passed to updateAnimation, reused when the key is picked up or spent so the
	 * animation keeps the same portal variant.
	 */
	private BodyType currentPortal = BodyType.PORTAL_1;

	/**
	 * Most recently started footstep loop, exposed through getSound.
	 */
	private Music sound;
	private Music walkingSound;
	private Music walkingWetSound;

	private boolean isCarryingKey = false;

	/**
	 * Playback time of walkingAnimation; advanced in getSprite and reset to 0 when the death
	 * animation starts.
	 */
	private float stateTime = 0;

	/**
	 * Centres the body on the rectangle with half-extents equal to half its size, so the box
	 * covers exactly the rectangle; bodyData is registered with the stage and set as user data so
	 * contacts can map back to this element.
	 */
	public Soko(World world, GameScreen screen, GameStage stage, Rectangle rectangle, Direction direction) {
		this.world = world;
		this.screen = screen;
		this.stage = stage;

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2));

		PolygonShape shape = new PolygonShape();
		shape.setAsBox(rectangle.width / 2, rectangle.height / 2);

		// Create Body
		body = world.createBody(bodyDef);
		body.createFixture(shape, Constants.SOKO_DENSITY);
		body.setFixedRotation(true);
		shape.dispose();

		// Set Body data
		bodyData = new BodyData(BodyType.SOKO, rectangle, this);
		bodyData.setLightened(false);
		stage.addBodyData(body, bodyData);

		body.setUserData(bodyData);

		setDirection(direction);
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
	public void handleContact(Contact contact, BodyData bodyData) {
		super.handleContact(contact, bodyData);
		// Contacts are ignored unless the character is NORMAL, so nothing further happens once a
		// death animation is running.
		if (getState() == BodyState.NORMAL) {
			if (bodyData.getType() == BodyType.EXIT) {
				stage.queueDestruction(body);
				screen.endStage(StageResult.VICTORY);
			}
			// A checkpoint is only saved while playing the level stored as current in preferences,
			// and only once, because it is marked activated afterwards.
			if (bodyData.getType() == BodyType.CHECKPOINT
					&& this.getStage().levelInfo.getWorld() == PreferencesHelper.getCurrentLevelInfo().getWorld()
					&& this.getStage().levelInfo.getLevel() == PreferencesHelper.getCurrentLevelInfo().getLevel()) {
				Checkpoint checkpoint = (Checkpoint) bodyData.getBodyElement();
				if (!checkpoint.isActivated()) {
					stage.saveCheckpoint(checkpoint.getCheckpointIndex());
					AnimationHelper.setNotification(LocaleHelper.getLocale("progress_saved"));
					checkpoint.setActivated();
				}
			}
			if (bodyData.getType() == BodyType.PAGE) {
				Page page = (Page) bodyData.getBodyElement();
				stage.saveStory(page.getPageIndex());
				AnimationHelper.setNotification(LocaleHelper.getLocale("page_found", page.getPageIndex()));
				ResourceManager.getSound(ResourceManager.SOUND_PAGE).play();
				stage.queueDestruction(bodyData.getBodyElement().getBody());
			}
			if (bodyData.getType() == BodyType.PHORG
					&& ((Phorg) bodyData.getBodyElement()).getState() == BodyState.NORMAL) {
				setFinalAnimation(ResourceManager.ANIMATION_SOKO_DYING_PHORG);
			}
			if (bodyData.getType() == BodyType.WORM) {
				setFinalAnimation(ResourceManager.ANIMATION_SOKO_DYING_WORM);
			}
			if (bodyData.getType() == BodyType.FIRE) {
				setFinalAnimation(ResourceManager.ANIMATION_SOKO_DYING_FIRE);
			}
			if (bodyData.getType() == BodyType.FIREBALL
					&& ((Fireball) bodyData.getBodyElement()).getState() == BodyState.NORMAL) {
				setFinalAnimation(ResourceManager.ANIMATION_SOKO_DYING_FIRE);
			}
			// A second key is left in place while one is already carried.
			if (bodyData.getType() == BodyType.KEY && !isCarryingKey) {
				isCarryingKey = true;
				updateAnimation(getCurrentPortal());
				ResourceManager.getSound(ResourceManager.SOUND_KEY).play();
				stage.queueDestruction(bodyData.getBodyElement().getBody());
			}
			if (bodyData.getType() == BodyType.WORM_ACTIVATOR) {
				stage.queueWormCreation((WormActivator) bodyData.getBodyElement());
				if (!((WormActivator) bodyData.getBodyElement()).isPermanent())
					stage.queueDestruction(bodyData.getBodyElement().getBody());
			}
			if (bodyData.getType() == BodyType.MUSHROOM) {
				Mushroom mushroom = (Mushroom) bodyData.getBodyElement();
				// Blue shrinks only a full-size character and red restores only a small one; in
				// the other cases the mushroom is not consumed.
				if (mushroom.getType() == MushroomType.BLUE && !isSmall()) {
					ResourceManager.getSound(ResourceManager.SOUND_MUSH_BLUE).play();
					setIsSmall(true);
					stage.queueDestruction(bodyData.getBodyElement().getBody());
				}
				if (mushroom.getType() == MushroomType.RED && isSmall()) {
					ResourceManager.getSound(ResourceManager.SOUND_MUSH_RED).play();
					setIsSmall(false);
					stage.queueDestruction(bodyData.getBodyElement().getBody());
				}
			}
			// Carrying a key opens the door and spends the key; without one the character turns
			// back.
			if (bodyData.getType() == BodyType.DOOR) {
				if (isCarryingKey) {
					AnimationHelper.addSprite(bodyData.getBodyElement().getSprite(), 15);
					stage.queueDestruction(bodyData.getBodyElement().getBody());
					ResourceManager.getSound(ResourceManager.SOUND_DOOR).play();
					isCarryingKey = false;
					updateAnimation(getCurrentPortal());
				} else {
					changeDirection();
				}
			}
		}
	}

	@Override
	public Sprite getSprite() {
		// Three display modes: with a second portal (or in world 4, level 10) the animation runs
		// at graphic delta divided by the current deceleration factor; with no portal at all a
		// fixed stopped sprite is shown; with only the first portal it runs at a quarter of the
		// graphic delta.
		Sprite sprite;
		if (this.getStage().getPortalManager().getPortal2() != null
				|| (stage.levelInfo.getLevel() == 10 && stage.levelInfo.getWorld() == 4)) {
			stateTime += stage.getGraphicDelta() / getCurrentDecelerationFactor();
			sprite = new Sprite(walkingAnimation.getKeyFrame(stateTime, true));

			if (getDirection() == Direction.LEFT)
				sprite.flip(true, false);
		} else if (this.getStage().getPortalManager().getPortal1() == null) {
			// Freezes stateTime while no portal exists, so animation resumes from the same point.
			stateTime = 0.231f;
			stoppedSprite.setFlip(getDirection() == Direction.LEFT, false);

			sprite = stoppedSprite;
		} else {
			stateTime += stage.getGraphicDelta() / 4;
			sprite = new Sprite(walkingAnimation.getKeyFrame(stateTime, true));

			if (getDirection() == Direction.LEFT)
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
	public GameStage getStage() {
		return stage;
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public void act() {
		// Wet footsteps loop while standing and stuck, normal footsteps while standing and not
		// stuck; each loop starts once and is stopped and cleared as soon as its condition ends.
		if (isStanding() && isStuck()) {
			if (walkingWetSound == null) {
				sound = walkingWetSound = ResourceManager.getSound(ResourceManager.SOUND_SOKO_WALKING_WET);
				sound.setLooping(true);
				sound.play();
			}
		} else if (walkingWetSound != null) {
			walkingWetSound.stop();
			walkingWetSound = null;
		}
		if (isStanding() && !isStuck()) {
			if (walkingSound == null) {
				sound = walkingSound = ResourceManager.getSound(ResourceManager.SOUND_SOKO_WALKING);
				sound.setLooping(true);
				sound.play();
			}
		} else if (walkingSound != null) {
			walkingSound.stop();
			walkingSound = null;
		}
		if (this.getState() != BodyState.FINISHED) {
			act(stage.getPortalManager());
		} else {
			// Death ends the stage when the final animation is within 0.25 s of finishing;
			// stateTime only grows through getSprite.
			if (walkingAnimation.isAnimationFinished(stateTime + 0.25f)) {
				screen.endStage(StageResult.DEATH);
			}
		}
	}

	/**
	 * Picks one of four walking animations from key state and portal type; other portal types
	 * record currentPortal but keep the present animation.
	 */
	public void updateAnimation(BodyType currentPortalType) {
		currentPortal = currentPortalType;
		if (isCarryingKey) {
			if (currentPortalType == BodyType.PORTAL_1) {
				walkingAnimation = walkingAnimation1_key;
			} else if (currentPortalType == BodyType.PORTAL_2) {
				walkingAnimation = walkingAnimation2_key;
			}
		} else {
			if (currentPortalType == BodyType.PORTAL_1) {
				walkingAnimation = walkingAnimation1;
			} else if (currentPortalType == BodyType.PORTAL_2) {
				walkingAnimation = walkingAnimation2;
			}
		}
	}

	@Override
	public void handleMaxSpeed() {
		Vector2 vel = body.getLinearVelocity();
		if (vel.len() > MAX_SPEED)
			body.setLinearVelocity(body.getLinearVelocity().scl(MAX_SPEED / vel.len()));
	}

	public BodyType getCurrentPortal() {
		return currentPortal;
	}

	@Override
	public void act(PortalManager portalManager) {
		// The inherited walking step only runs while both portals are placed.
		if (portalManager.getPortal1() != null && portalManager.getPortal2() != null)
			super.act(portalManager);
		// Falling below y = -10 counts as death.
		if (body.getPosition().y < -10) {
			stage.queueDestruction(body);
			screen.endStage(StageResult.DEATH);
		}
	}

	/**
	 * Makes the first fixture a sensor and stops the body so the corpse no longer collides, then
	 * plays the given animation once from the start; act watches it to end the stage.
	 */
	public void setFinalAnimation(String animation) {
		setState(BodyState.FINISHED);
		getBody().getFixtureList().get(0).setSensor(true);
		getBody().setLinearVelocity(0, 0);
		walkingAnimation = new Animation(Constants.FRAME_RATE, ResourceManager.getSpritesFromAtlas(animation));
		walkingAnimation.setPlayMode(PlayMode.NORMAL);
		stateTime = 0;
	}
}
