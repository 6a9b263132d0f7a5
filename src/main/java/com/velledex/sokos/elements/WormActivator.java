/*
 * Marks a fixed zone for worms: a static Box2D sensor box covering the given rectangle, registered
 * with the stage under the WORM_ACTIVATOR body type. It has no sprite, particle effect, light or
 * sound, and its act and contact handler do nothing. Its only data for other code is the walking
 * direction and the permanent flag, both set in the constructor.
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

public class WormActivator implements BodyElement {

    private final World world;
    private GameStage stage;
    private final GameScreen screen;
    private WalkingBodyElement.Direction direction;
    /**
     * Read through isPermanent; nothing in this class changes it after construction.
     */
    private boolean permanent;
    private final Body body;
    private BodyData bodyData;

    public boolean isPermanent() {
        return permanent;
    }

    public WormActivator(World world,
                         GameStage stage,
                         GameScreen screen,
                         Rectangle rectangle,
                         WalkingBodyElement.Direction direction,
                         boolean permanent)  {

        this.world = world;
        this.stage = stage;
        this.screen = screen;
        this.direction = direction;
        this.permanent = permanent;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        // Box2D places bodies by their centre, so the body is centred on the rectangle rather than
        // on its corner.
        bodyDef.position.set(new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2));

        // Create our body in the world using our body definition
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);
        body = world.createBody(bodyDef);
        // Zero density is enough for a static body, which never moves; as a sensor it detects
        // overlaps without pushing anything.
        body.createFixture(shape, 0f).setSensor(true);
        shape.dispose();

        bodyData = new BodyData(BodyData.BodyType.WORM_ACTIVATOR, rectangle, this);
        bodyData.setHard(false);
        body.setUserData(bodyData);

        stage.addBodyData(body, bodyData);

    }

    public BodyData getBodyData() {
        return bodyData;
    }

    public Body getBody() {
        return body;

    }

    public Sprite getSprite() {
        return null;
    }

    public ParticleEffect getParticleEffect() {
        return null;
    }

    public Light getLight() {
        return null;
    }

    public Music getSound() {
        return null;
    }

    public void handleContact(Contact contact, BodyData which) {

    }

    public GameStage getStage() {
        return stage;
    }

    @Override
    public World getWorld() {
        return null;
    }

    public void act() {

    }

    /**
     * No setter exists, so this always returns the direction given to the constructor.
     */
    public WalkingBodyElement.Direction getDirection() {
        return direction;
    }
}
