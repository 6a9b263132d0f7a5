/*
 * Builds a solid, static block of level terrain from a rectangle: a box body centred on it,
 * carrying the drop-contact collision category and registered with the stage as GROUND body data
 * whose hard flag comes from the caller. It supplies no sprite, particle effect, light or sound,
 * ignores contacts, and act does nothing; other elements, such as Fireball, react when they touch
 * it.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

import com.velledex.sokos.Constants;
import com.velledex.sokos.GameStage;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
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

public class Ground implements BodyElement {
	private final GameStage stage;
	private final World world;
	private final GameScreen screen;
	private final Body body;
	private BodyData bodyData;

	public Ground(World world, GameStage stage, GameScreen screen, Rectangle rectangle, boolean hard) {
		this.stage = stage;
		this.world = world;
		this.screen = screen;

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;
		// Box2D positions bodies by their centre, so half the width and height are added to the
		// rectangle's lower-left corner.
		bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2));

		PolygonShape shape = new PolygonShape();
		shape.setAsBox(rectangle.width / 2, rectangle.height / 2);

		body = world.createBody(bodyDef);
		// Unlike the sensor elements, this fixture is solid and collides physically.
		Fixture fixture = body.createFixture(shape, Constants.GROUND_DENSITY);
		Filter filter = new Filter();
		// Only the category bits are set; the mask and group keep Filter's defaults, so the
		// fixture still collides with every category.
		filter.categoryBits = Constants.CATEGORY_DROP_CONTACT;
		fixture.setFilterData(filter);
		// The shape was copied into the fixture, so it can be released now.
		shape.dispose();

		bodyData = new BodyData(BodyData.BodyType.GROUND, rectangle, this);
		// The caller decides whether this block counts as hard.
		bodyData.setHard(hard);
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
		return null;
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
		return world;
	}

	@Override
	public void act() {

	}
}
