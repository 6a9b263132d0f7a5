/*
 * A timed, lit sticky surface. The constructor builds a sensor box at the given rectangle, picks a
 * left, middle or right sprite from the edge argument, and adds a reddish point light at the
 * rectangle's centre. Each act call adds one time step to the piece's age. Unless the piece is
 * permanent, act queues its body for destruction once that age passes the lifetime given as
 * spawningPeriod. Contacts are ignored by this class.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;
import box2dLight.PointLight;

import com.velledex.sokos.Constants;
import com.velledex.sokos.AnimationHelper;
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
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

/**
 * A piece of ground left by a {@link StickyDrop} when it lands, that lasts for a certain time
 * and then is removed again. The time is controlled by {@link StickyGround#spawningPeriod}.
 */
public class StickyGround implements BodyElement {

  /**
   * This piece's lifetime, as passed to the constructor.
   */
  private float spawningPeriod = -1f;
  /**
   * Simulated time since creation; it advances only for pieces that are not permanent.
   */
  private float stateTime = 0;
  private boolean removed = false;

  private final World world;
  private GameStage stage;
  private final GameScreen screen;
  private final Body body;
  private Sprite sprite;
  private BodyData bodyData;

  /**
   * When true, act does nothing and the piece never expires.
   */
  private boolean permanent;

  private final PointLight light;


  public StickyGround(World world, GameStage stage, GameScreen screen, Rectangle coordinates,
      boolean permanent, int edge, float spawningPeriod) {
    this.world = world;
    this.stage = stage;
    this.screen = screen;
    this.spawningPeriod = spawningPeriod;

    // create box
    BodyDef bodyDef = new BodyDef();
    bodyDef.type = BodyDef.BodyType.DynamicBody;
    bodyDef.position
        .set(new Vector2(coordinates.x + coordinates.width / 2, coordinates.y + coordinates.height / 2));

    PolygonShape boxPoly = new PolygonShape();
    boxPoly.setAsBox(coordinates.width / 2, coordinates.height / 2);

    body = world.createBody(bodyDef);
    Fixture fix = body.createFixture(boxPoly, 0f);
    // Sensor only, so contacts are reported without a physical collision
    fix.setSensor(true);

    boxPoly.dispose();


    // An edge of -1, 0 or 1 selects the left, middle or right sprite; any other value leaves
    // sprite null.
    if (edge == -1) {
      sprite = ResourceManager.getSpriteFromAtlas("sticky-ground-left");
    }
    if (edge == 0) {
      sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_STICKY_GROUND);
    }
    if (edge == 1) {
      sprite = ResourceManager.getSpriteFromAtlas("sticky-ground-right");
    }

    bodyData = new BodyData(BodyData.BodyType.STICKY_GROUND, coordinates, this);
    body.setUserData(bodyData);
    stage.addBodyData(body, bodyData);
    this.permanent = permanent;

    // Generate light
    light = new PointLight(stage.getRayHandler(), 100, new Color(1f, .25f, .25f, 0.8f), 15,
        coordinates.x + coordinates.width / 2,
        coordinates.y + coordinates.height / 2);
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
  public void handleContact(Contact contact, final BodyData otherData) {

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
    if (!permanent && !removed) {
      stateTime += Constants.TIME_STEP;

      // The test is strict, so with a lifetime of 1 the piece is removed on the first step where
      // the age exceeds 1, not on the step where it equals 1.
      if (stateTime > spawningPeriod) {
        // The sprite is handed to AnimationHelper, with the value 15, only when the piece is on
        // screen.
        if (stage.isInScreen(getBodyData().getRectangle())) {
          AnimationHelper.addSprite(getSprite(), 15);
        }
        stage.queueDestruction(getBody());
        // Stops further ageing and a second destruction request while the body waits in the
        // stage's queue.
        removed = true;
      }
    }
  }
}
