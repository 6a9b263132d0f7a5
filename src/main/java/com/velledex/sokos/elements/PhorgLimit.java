/*
 * An invisible, static sensor box that marks where phorgs must turn around. Phorg.handleContact
 * reverses direction when the other body's data has the PHORG_LIMIT type. The limit itself has no
 * sprite, effect, light or sound. It ignores contacts and does nothing per frame, so it only needs
 * registering with the stage at construction.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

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
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class PhorgLimit implements BodyElement {

    private final World world;
    private GameStage stage;
    private final GameScreen screen;

    private final Body body;
	private BodyData bodyData;

	public PhorgLimit(World world, GameStage stage, GameScreen screen, Rectangle rectangle) {
        this.world = world;
        this.stage = stage;
        this.screen = screen;

        BodyDef bodyDef = new BodyDef();
		// A static body never moves, so the limit stays where the map rectangle puts it.
		bodyDef.type = BodyDef.BodyType.StaticBody;
		bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2));
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(rectangle.width / 2, rectangle.height / 2);

        this.body = world.createBody(bodyDef);
        // With zero density and sensor set, the fixture reports overlaps without blocking or
        // pushing any body.
        this.body.createFixture(shape, 0.0f).setSensor(true);

		shape.dispose();

		// Phorg matches on this PHORG_LIMIT type to decide when to turn around.
		this.bodyData = new BodyData(BodyData.BodyType.PHORG_LIMIT, rectangle, this);

		this.body.setUserData(this.bodyData);
		stage.addBodyData(this.body, this.bodyData);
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
	public void handleContact(Contact contact, BodyData bodyData) {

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

	}
}
