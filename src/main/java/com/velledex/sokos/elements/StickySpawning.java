/*
 * A spawner that drops a StickyDrop below itself at a fixed interval. act accumulates the time
 * step and, each time the total passes the shared period, calls spawnDrops and carries the
 * remainder forward. The same period is passed to every drop and from there to the StickyGround it
 * leaves, so each ground piece lasts as long as the gap between drops. The spawner's own body is a
 * sensor box registered with the stage as a lit element.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

import com.velledex.sokos.Constants;
import com.velledex.sokos.GameStage;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.audio.Music;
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
 * A spawning portal that periodically spawns a {@link StickyDrop} just below itself.
 */
public class StickySpawning implements BodyElement {
  /**
   * This field is static, so every spawner shares one period; changing it changes the spawn rate
   * of all spawners and the lifetime of every ground piece their drops leave.
   */
  private static float spawningPeriod = 1f;
  private Sprite sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_STICKY_SPAWNING);
  private float stateTime = 0;

  private World world;
  private final GameStage stage;
  private final GameScreen screen;
  private BodyData bodyData;
  private Body body;

  public StickySpawning(World world, GameStage stage, GameScreen screen, Rectangle coordinates) {
    this.world = world;
    this.stage = stage;
    this.screen = screen;

    bodyData = new BodyData(BodyData.BodyType.SPAWNINGPORTAL_ACTIVATOR, coordinates, this);
    bodyData.setLightened(true);

    // create bodyDef
    BodyDef bodyDef = new BodyDef();
    bodyDef.type = BodyDef.BodyType.DynamicBody;
    bodyDef.position
        .set(new Vector2(coordinates.x + coordinates.width / 2, coordinates.y + coordinates.height / 2));

    PolygonShape boxPoly = new PolygonShape();
    // The half-height is a quarter of the rectangle's height, so the sensor covers only the middle
    // half of the rectangle vertically.
    boxPoly.setAsBox(coordinates.width / 2, coordinates.height / 4);

    body = world.createBody(bodyDef);
    Fixture fix = body.createFixture(boxPoly, 0f);
    fix.setSensor(true);

    body.resetMassData();
    boxPoly.dispose();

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
    return world;
  }

  @Override
  public void act() {
    stateTime += Constants.TIME_STEP;
    if (stateTime > spawningPeriod) {
      spawnDrops(this);
      // Subtracting instead of resetting keeps the leftover time, so an age of 1.01 becomes 0.01
      // and the interval does not drift.
      stateTime -= spawningPeriod;
    }
  }

  public void spawnDrops(StickySpawning spawningPortal) {
    // The location comes from the argument, but the offsets use this spawner's own size; act
    // always passes this spawner.
    Rectangle dropLocation = spawningPortal.getBodyData().getRectangle();
    // The 1 by 1 drop's left edge is at the portal's horizontal centre, and its centre sits half
    // the portal's height below the portal's bottom: for a 2 by 2 portal at (4, 10), the drop
    // rectangle starts at (5, 8.5) and is centred at (5.5, 9).
    new StickyDrop(world, stage, screen,
        new Rectangle(dropLocation.x + getBodyData().getRectangle().width / 2,
            dropLocation.y - getBodyData().getRectangle().height / 2 - .5f, 1f, 1f),
        stage.getPortalManager(), spawningPeriod);
  }


}
