/*
 * An enemy that walks as a dynamic Box2D box, turns around when it touches a limit or another of
 * its kind, and grows or shrinks when it touches mushrooms. The constructor builds the body,
 * registers its BodyData with the stage and adds a green point light. Each frame, act() drives the
 * walking sound, hands movement to the inherited act(PortalManager), and moves the light to the
 * body's rectangle. Touching fire calls setFinalAnimation, which ends the phorg. After that, act()
 * queues the body for destruction once the dying animation is nearly over.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;
import box2dLight.PointLight;

import com.velledex.sokos.Constants;
import com.velledex.sokos.GameStage;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Phorg extends WalkingBodyElement implements BodyElement {

    private Music walkingSound;
	private Animation<TextureRegion> walkingAnimation;

	private float stateTime;

	private boolean isStanding;
    private World world;
    private GameScreen screen;
    private GameStage stage;

    private Body body;
	private BodyData bodyData;

	private final PointLight light;

	public Phorg(World world, GameScreen screen, GameStage stage, Rectangle rectangle, Direction direction) {
		// Frames come from the atlas and advance at Constants.FRAME_RATE; getSprite drives them
		// through stateTime.
		this.walkingAnimation = new Animation(Constants.FRAME_RATE, ResourceManager.getSpritesFromAtlas(ResourceManager.ANIMATION_PHORG_WALKING));
		this.stateTime = 0;
		this.isStanding = false;

		this.world = world;
		this.screen = screen;
		this.stage = stage;

		// Stores 0.66 in the inherited TELETRANSPORT_SCALE field.
		setTELETRANSPORT_SCALE(0.66f);

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		// Box2D places a body by its centre, so the rectangle corner is shifted by half its size:
		// x 2, width 1 gives a centre x of 2.5.
		bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2));
		PolygonShape shape = new PolygonShape();
		// setAsBox takes half extents, so the box covers exactly the given rectangle.
		shape.setAsBox(rectangle.width / 2, rectangle.height / 2);

		this.body = world.createBody(bodyDef);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		// The density is 1.25 times the soko density, so a phorg of the same size is heavier.
		fixtureDef.density = Constants.SOKO_DENSITY * 1.25f;
		this.body.createFixture(fixtureDef);
		// Fixed rotation keeps the walker upright when it hits corners.
		this.body.setFixedRotation(true);

		// The fixture keeps its own copy of the shape, so the native shape can be freed here.
		shape.dispose();

		this.bodyData = new BodyData(BodyData.BodyType.PHORG, rectangle, this);
		this.bodyData.setLightened(false);

		// Contact handling reads this user data to learn which element was hit.
		this.body.setUserData(this.bodyData);
		stage.addBodyData(this.body, this.bodyData);

		this.setDirection(direction);

		this.setX_speed(5.5f);

		// The light uses 100 rays, is green at 0.75 alpha with a distance of 10, and starts at the
		// rectangle centre; act() moves it after that.
		this.light = new PointLight(stage.getRayHandler(), 100, new Color(0f, 1f, 0f, 0.75f), 10f, rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2);
	}

	public void setOriginPositionTeletransport(Vector2 originPositionTeletransport) {
		this.originPositionTeletransport = originPositionTeletransport;
	}

	public void setTargetPositionTeletransport(Vector2 targetPositionTeletransport) {
		this.targetPositionTeletransport = targetPositionTeletransport;
	}

	public void setTeletransportSpeed(float teletransportSpeed) {
		this.teletransportSpeed = teletransportSpeed;
	}

	public void setTeletransportHeight(float teletransportHeight) {
		this.teletransportHeight = teletransportHeight;
	}

	@Override
    public BodyData getBodyData() {
        return this.bodyData;
    }

    @Override
    public Body getBody() {
        return this.body;
    }

	@Override
	public void handleContact(Contact contact, BodyData bodyData) {
		// Inherited contact handling runs first, then the phorg-specific reactions.
		super.handleContact(contact, bodyData);

		// Contacts are only acted on in the NORMAL state, so a dying phorg ignores limits,
		// mushrooms and fire.
		if (getState() == BodyState.NORMAL) {

			if (bodyData.getType() == BodyData.BodyType.PHORG_LIMIT || bodyData.getType() == BodyData.BodyType.PHORG) {
				changeDirection();
			}

			// A mushroom is queued for destruction only when it changes the size. A blue one
			// touching an already small phorg, or a red one touching a big phorg, stays in the
			// world.
			if(bodyData.getType() == BodyData.BodyType.MUSHROOM){
				Mushroom mushroom = (Mushroom) bodyData.getBodyElement();
				if(mushroom.getType() == Mushroom.MushroomType.BLUE && !this.isSmall()){
					this.setIsSmall(true);

					stage.queueDestruction(bodyData.getBodyElement().getBody());
				}
				if(mushroom.getType() == Mushroom.MushroomType.RED && this.isSmall()){
					this.setIsSmall(false);

					stage.queueDestruction(bodyData.getBodyElement().getBody());
				}
			}

            if (bodyData.getType() == BodyData.BodyType.FIRE || bodyData.getType() == BodyData.BodyType.FIREBALL) {
                Sprite currentSprite = getSprite();
                currentSprite.setPosition(this.body.getPosition().x - currentSprite.getWidth() / 2,this.body.getPosition().y - currentSprite.getHeight() / 2);
                currentSprite.setRotation((float) Math.toDegrees(this.body.getAngle()));

                // For example, a fire rectangle 2 high, a sprite 1 high and a fire scale of 1.5
                // give a scale of 3.
                float height_scale = (bodyData.getRectangle().getHeight() / currentSprite.getHeight());
                height_scale = height_scale * bodyData.getScale();

                currentSprite.setScale(height_scale);
                setFinalAnimation(ResourceManager.ANIMATION_PHORG_DYING);
            }
		}
	}

    @Override
	public Sprite getSprite() {
		// Each call advances the animation, so it should be called once per rendered frame. With a
		// delta of 0.016 and a deceleration factor of 2, stateTime grows by 0.008.
		stateTime += stage.getGraphicDelta() / getCurrentDecelerationFactor();
		Sprite output_sprite = new Sprite(walkingAnimation.getKeyFrame(stateTime, true));
		// The frame is mirrored horizontally when the phorg faces left.
		if(getDirection() == Direction.LEFT) output_sprite.flip(true,false);
		return output_sprite;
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
		return walkingSound;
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
		// The looping sound is fetched only once, while isStanding() is true, and is stopped and
		// dropped as soon as it is false.
		if (isStanding()) {
			if (walkingSound == null) {
				walkingSound = ResourceManager.getSound(ResourceManager.SOUND_PHORG_WALKING);
				walkingSound.setLooping(true);
				walkingSound.play();
			}
		} else if (walkingSound != null) {
			walkingSound.stop();
			walkingSound = null;
		}

		if (getState() != BodyState.FINISHED) {
			act(stage.getPortalManager());
		} else {
			// The body is queued for destruction while the last 0.25 seconds of the dying
			// animation still remain.
			if (walkingAnimation.isAnimationFinished(stateTime+0.25f)) {
				stage.queueDestruction(body);
			}
		}

        // A normal phorg that has fallen below y = -10 is finished and removed straight away, with
        // no dying animation.
        if (getState() == BodyState.NORMAL && this.body.getPosition().y < -10) {
            this.setState(BodyState.FINISHED);
            stage.queueDestruction(body);
        }

		// The light follows the centre of the body data rectangle.
		Rectangle rectangle = getBodyData().getRectangle();
		light.setPosition(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2);
	}

	public void setTargetAngleTeletransport(float targetAngleTeletransport) {
		this.targetAngleTeletransport = targetAngleTeletransport;
	}

	@Override
	public void changeDirection() {
		super.changeDirection();
	}

	public void setTELETRANSPORT_SCALE(float TELETRANSPORT_SCALE) {
		this.TELETRANSPORT_SCALE = TELETRANSPORT_SCALE;
	}

    public void setFinalAnimation(String animationName) {
        this.setState(BodyState.FINISHED);
        // Turning the first fixture into a sensor and zeroing the velocity stop the dying phorg
        // from pushing or being pushed.
        this.getBody().getFixtureList().get(0).setSensor(true);
        this.getBody().setLinearVelocity(0, 0);
        walkingAnimation = new Animation(Constants.FRAME_RATE, ResourceManager.getSpritesFromAtlas(animationName));
        // NORMAL play mode plays the dying frames once, and resetting stateTime starts them from
        // the first frame.
        walkingAnimation.setPlayMode(Animation.PlayMode.NORMAL);
        stateTime = 0;
    }
}
