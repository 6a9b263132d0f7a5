/*
 * Builds a collectible key: a dynamic sensor box centred on the given rectangle, drawn with a
 * sprite from the texture atlas, registered with the stage as KEY body data, and lit by a yellow
 * point light at half alpha. act moves the light from the rectangle stored in BodyData. Contacts
 * are ignored here, and there is no particle effect or sound.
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
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Key implements BodyElement {
	private Sprite sprite;
	private final World world;
	private GameStage stage;
	private final GameScreen screen;
	private final Body body;
	private BodyData bodyData;
	private final PointLight light;

	public Key(World world, GameStage stage, GameScreen screen, Rectangle rectangle) {
		// The sprite is the only visual this element supplies; getSprite returns it to the caller.
		sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_KEY);
		this.world = world;
		this.stage = stage;
		this.screen = screen;

		BodyDef bodyDef = new BodyDef();
		// Unlike Fire, the key body is dynamic, so the physics world can move it.
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2));

		PolygonShape shape = new PolygonShape();
		shape.setAsBox(rectangle.width / 2, rectangle.height / 2);

		body = world.createBody(bodyDef);
		// Zero density on a sensor box, so it detects overlaps without pushing anything.
		body.createFixture(shape, 0.0f).setSensor(true);
		shape.dispose();

		bodyData = new BodyData(BodyData.BodyType.KEY, rectangle, this);
		body.setUserData(bodyData);
		stage.addBodyData(body, bodyData);

		// The same placement as Fire's light, but at 0.5 alpha: 100 rays, reach 10, centred above
		// the top edge.
		light = new PointLight(stage.getRayHandler(), 100, new Color(1f, 1f, 0, 0.5f), 10, rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height);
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
		return light;
	}

	@Override
	public Music getSound() {
		return null;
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
		return null;
	}

	@Override
	public void act() {
		// The light is placed from the rectangle stored in BodyData, not from the body's simulated
		// position.
		Rectangle rectangle = getBodyData().getRectangle();

		light.setPosition(
			rectangle.x + rectangle.width / 2,
			rectangle.y + rectangle.height
		);
	}
}
