/*
 * Runs a platform that shuttles between its starting centre and a second point by setting the
 * velocity of a kinematic body. Each act advances a timer over a cycle of
 * MOVING_GROUND_TIME_LENGTH seconds. The body heads toward positionB in the first half of the
 * cycle and back in the second half, and it is snapped to the start whenever the cycle wraps.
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
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class MovingGround implements BodyElement{
    public MovingGround(World world, GameStage stage, GameScreen screen, Rectangle rectangle, Vector2 position2) {
        this.stage=stage;
        this.world = world;
        this.screen = screen;

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        bodyDef.position.set(
                new Vector2(rectangle.x + (rectangle.width) / 2, rectangle.y + (rectangle.height) / 2));
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);
        this.body = world.createBody(bodyDef);
        body.createFixture(shape, 0f);
        // Copied so the stored start stays fixed while the body moves.
        this.positionA=body.getPosition().cpy();
        this.positionB=position2;
        shape.dispose();

        this.bodyData = new BodyData(BodyData.BodyType.MOVING_GROUND, rectangle, this);
        body.setUserData(bodyData);
        stage.addBodyData(body, bodyData);
    }
    
    private GameStage stage;
    private final World world;
    private final GameScreen screen;
    private final Body body;
    private Vector2 positionA;
    private Vector2 positionB;
    private BodyData bodyData;
    private Sprite sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_MOVING_GROUND);
    private float timeState = 0;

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
    public void handleContact(Contact contact, BodyData thisBodyData) {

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
        // move the platform
        timeState+=Constants.TIME_STEP;
        // Subtracting rather than zeroing keeps the time left over, and the reset to positionA
        // removes drift built up from moving by velocity.
        if(timeState>Constants.MOVING_GROUND_TIME_LENGTH){
            timeState-=Constants.MOVING_GROUND_TIME_LENGTH;
            body.setTransform(positionA, body.getAngle());
        }

        // factor runs from 0 to 2 over one cycle, and above 1 is the return half. Covering B - A
        // in half a cycle needs a speed of (B - A) * 2 / T: with A (0,0), B (4,0) and T 2, the
        // body moves right at 4 units per second for one second, then left.
        float factor = (timeState)/Constants.MOVING_GROUND_TIME_LENGTH*2;
        int sign=1;
        if(factor>1){
            sign=-1;
        }
        Vector2 vect= positionB.cpy().sub(positionA);
        body.setLinearVelocity(vect.scl(sign*2/Constants.MOVING_GROUND_TIME_LENGTH));
    }
        /**
         * Horizontal speed the physics body currently has, positive while it moves right.
         */
        public float getXSpeed() {
        return body.getLinearVelocity().x;
    }

}
