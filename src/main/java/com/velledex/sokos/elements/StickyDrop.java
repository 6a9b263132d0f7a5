/*
 * A falling drop body that turns into a piece of sticky ground when it lands. The constructor
 * builds a dynamic box at the given rectangle and registers it with the stage. handleContact
 * records the ground surface the drop has landed on. The next act call turns that record into a
 * StickyGround piece and queues the drop's own body for destruction. The landing flag and ground
 * rectangle are shared between the contact callback and act, so the ground piece is built outside
 * the contact callback.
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
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

/**
 * The drop spawned by {@link StickySpawning}. It falls until it lands on ground
 * and then destroys itself, leaving a {@link StickyGround} behind.
 */
public class StickyDrop extends WalkingBodyElement implements BodyElement {

  private Sprite sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_DROP);

  /**
   * Set by handleContact on landing and cleared by act once the ground piece is built;
   * groundRectangle is only read while this is true, so its null start value is never used.
   */
  private boolean createDrop = false;
  private Rectangle groundRectangle = null;
  /**
   * Keeps act from building a second ground piece or queueing destruction twice, since the body
   * stays in the world until the stage handles the queued destruction.
   */
  private boolean removed = false;

  private final World world;
  private GameStage stage;
  private final GameScreen screen;
  private float spawningPeriod;

  private PortalManager portalManager;

  private final Body body;
  private BodyData bodyData;

  public StickyDrop(World world, GameStage stage, GameScreen screen, Rectangle coordinates,
      PortalManager portalManager,
      float spawningPeriod) {
    this.world = world;
    this.stage = stage;
    this.screen = screen;
    this.spawningPeriod = spawningPeriod;
    this.portalManager = portalManager;


    // create box
    BodyDef bodyDef = new BodyDef();
    bodyDef.type = BodyDef.BodyType.DynamicBody;
    bodyDef.position
        .set(new Vector2(coordinates.x + coordinates.width / 2, coordinates.y + coordinates.height / 2));


    PolygonShape boxPoly = new PolygonShape();
    boxPoly.setAsBox(coordinates.width / 2, coordinates.height / 2);

    body = world.createBody(bodyDef);

    FixtureDef fixtureDef = new FixtureDef();

    // The fixture only collides with the categories in this mask.
    fixtureDef.filter.maskBits = Constants.CATEGORY_DROP_CONTACT;
    fixtureDef.density = Constants.SOKO_DENSITY * 5;
    fixtureDef.shape = boxPoly;
    body.createFixture(fixtureDef);

    boxPoly.dispose();

    bodyData = new BodyData(BodyData.BodyType.DROP, coordinates, this);
    body.setUserData(bodyData);
    stage.addBodyData(body, bodyData);

    this.setX_speed(0f);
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
    if (otherData.getType() == BodyData.BodyType.GROUND) {
      float distance = 1;
      // Box2D's world normal points from fixture A to fixture B; flipping the sign when the drop
      // is A makes a positive y mean the ground lies below the drop.
      if (contact.getFixtureA().getBody().equals(getBody())) {
        distance = -1;
      }

      // Only contacts whose normal is within 60 degrees of straight up count as a landing; a side
      // hit with normal (1, 0) gives 0 and is ignored.
      if (contact.getWorldManifold().getNormal().y * distance > .5) {
        createDrop = true;
        groundRectangle = otherData.getRectangle();
      }
    }

    super.handleContact(contact, otherData);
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
    applyGravity();

    if (createDrop && !removed) {

      // Picks the piece by where the drop sits on the surface: for a 1-wide drop at x = 10 on
      // ground spanning 0 to 20, neither 0 > 6 nor 20 < 12 holds, so a middle piece is placed at x
      // = 6 and spans 6 to 12.
      if (groundRectangle.x > body.getPosition().x - bodyData.getRectangle().width - 3) {
        // Near the surface's left end, a left-edge piece starts 0.66 left of the ground's edge;
        // every piece is 6 by 2 and vertically centred on the drop's bottom edge.
        new StickyGround(world, stage, screen,
            new Rectangle(groundRectangle.x - 0.66f,
                body.getPosition().y - bodyData.getRectangle().height / 2 - 1,
                6,
                2), false, -1,
            spawningPeriod);
      } else if (groundRectangle.x + groundRectangle.width
          < body.getPosition().x - bodyData.getRectangle().width + 3) {

        // Near the right end, a right-edge piece is placed so that it reaches 0.6 past the
        // ground's right edge.
        new StickyGround(world, stage, screen,
            new Rectangle(groundRectangle.x + groundRectangle.width - 5.4f,
                body.getPosition().y - bodyData.getRectangle().height / 2 - 1, 6,
                2), false, 1,
            spawningPeriod);
      } else {
        new StickyGround(world, stage, screen,
            new Rectangle(body.getPosition().x - bodyData.getRectangle().width - 3,
                body.getPosition().y - bodyData.getRectangle().height / 2 - 1,
                6,
                2), false, 0, spawningPeriod);
      }

      createDrop = false;

      stage.queueDestruction(getBody());
      removed = true;
    }

    // Runs on every call, including after the drop has been marked removed.
    super.act(portalManager);

  }

  @Override
  public void applyGravity() {
    // A copy of the shared gravity vector is applied each step, and the true argument wakes the
    // body if it sleeps.
    getBody().applyForceToCenter(Constants.REAL_GRAVITY.cpy(), true);
  }
}
