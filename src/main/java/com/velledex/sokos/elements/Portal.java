/*
 * One end of a portal pair, or a placeholder shown while a portal is being placed, modelled as a
 * rotated Box2D sensor. The constructor draws a particle effect from a shared pool by portal type
 * and wraps its emitters so their spawn ellipse follows the portal angle. It then builds a thin
 * sensor box sized by PORTAL_HEIGHT_FACTOR and registers the body data with the stage. getSprite
 * chooses the image by type. For placeholders it asks the PortalManager whether a portal can be
 * created there.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

import com.velledex.sokos.Constants;
import com.velledex.sokos.GameStage;
import com.velledex.sokos.io.ResourceManager;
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
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Portal implements BodyElement {

	/**
	 * Each pool is static and shared by every portal of its type, starting with 1 effect and
	 * keeping at most 3 free ones.
	 */
	private static ParticleEffect particleEffectBase1 = ResourceManager.getParticleEffectFromFile(ResourceManager.PARTICLE_PORTAL_1);
	private static ParticleEffectPool particleEffectPool1 = new ParticleEffectPool(particleEffectBase1,1,3);
	private static ParticleEffect particleEffectBase2 = ResourceManager.getParticleEffectFromFile(ResourceManager.PARTICLE_PORTAL_2);
	private static ParticleEffectPool particleEffectPool2 = new ParticleEffectPool(particleEffectBase2,1,3);


	private Sprite currentSprite;
	private ParticleEffect particleEffect = null;
	private Sprite portal1Sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_PORTAL_1);
	private Sprite portal2Sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_PORTAL_2);

	private final PortalManager portalManager;
	private World world;
	private final GameStage stage;

	private Body body;
	private BodyData bodyData;

	public Portal(World world, GameStage stage, Rectangle rectangle, float angle, BodyData.BodyType portalType, PortalManager portalManager) {
		this.portalManager = portalManager;
		this.world = world;
		this.stage = stage;

		this.bodyData = new BodyData(portalType, rectangle, this);
		this.bodyData.scale = 1.5238096f;

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2));

		// Only PORTAL_1 and PORTAL_2 obtain an effect, so a placeholder keeps particleEffect null.
		if(portalType.equals(BodyData.BodyType.PORTAL_1)){
			particleEffect = particleEffectPool1.obtain();
		}
		if(portalType.equals(BodyData.BodyType.PORTAL_2)){
			particleEffect = particleEffectPool2.obtain();
		}

		if(particleEffect != null) {
			// The scale makes the first emitter's spawn height match the rectangle height divided
			// by PORTAL_HEIGHT_FACTOR. A height of 3, a spawn high of 1.5 and a factor of 2 give a
			// scale of 1.
			particleEffect.scaleEffect(rectangle.height / particleEffect.getEmitters().get(0).getSpawnHeight().getHighMin() / Constants.PORTAL_HEIGHT_FACTOR);
			// Each emitter is replaced by a rotatable copy so its spawn ellipse turns by the
			// portal angle, which is converted from radians to degrees.
			for(int i = 0; i < particleEffect.getEmitters().size; i++){
				ParticleEmitter particleEmitter = particleEffect.getEmitters().get(i);
				RotatableParticleEmitter rotatableParticleEmitter = new RotatableParticleEmitter(particleEmitter);
				rotatableParticleEmitter.setEllipseRotation((float) Math.toDegrees(angle));
				particleEffect.getEmitters().set(i,rotatableParticleEmitter);
			}
			particleEffect.setPosition(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2);
			particleEffect.reset(false);
		}

		PolygonShape shape = new PolygonShape();
		// The box is shortened by the same PORTAL_HEIGHT_FACTOR used for the particles.
		shape.setAsBox(rectangle.width / 2, rectangle.height / 2 / Constants.PORTAL_HEIGHT_FACTOR);

		this.body = world.createBody(bodyDef);
		Fixture fixture = body.createFixture(shape, Constants.PORTAL_DENSITY);
		Filter filter = new Filter();
		// The category of ground, the one sticky drops collide with.
		filter.categoryBits = Constants.CATEGORY_DROP_CONTACT;
		fixture.setFilterData(filter);
		// As a sensor, the portal reports contacts but never blocks bodies.
		fixture.setSensor(true);

		shape.dispose();

		this.body.setUserData(this.bodyData);
		stage.addBodyData(this.body, this.bodyData);

		// The angle is applied after the body exists and rotates it about its centre.
		this.body.setTransform(this.body.getPosition(),angle);

		// init sprite
		initSprite();
	}

    /**
     * A placeholder gets no currentSprite; getSprite picks its texture separately on each call.
     */
    private void initSprite() {
        if (getBodyData().getType() == BodyData.BodyType.PORTAL_1) currentSprite = portal1Sprite;
        else if (getBodyData().getType() == BodyData.BodyType.PORTAL_2) currentSprite = portal2Sprite;
        if (getBodyData().getType() == BodyData.BodyType.PORTAL_PLACEHOLDER) {}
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

    }

    public void destroy() {
        // Box2D does not allow destroying a body during a world step or contact callback, so this
        // must be called outside them.
        this.world.destroyBody(body);
    }

	@Override
	public Sprite getSprite() {
		// A placeholder shows its normal texture when the manager allows a portal there, and its
		// "not" texture otherwise.
		return getBodyData().getType() == BodyData.BodyType.PORTAL_PLACEHOLDER ? (portalManager.canCreate(this) ? ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_PORTAL_PLACEHOLDER) : ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_PORTAL_PLACEHOLDER_NOT)) : currentSprite;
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
