/*
 * Models a stationary boss: a static sensor body with a glowing light, a life counter and a
 * three-state animation cycle driven by act. While standing, stateTime grows by TIME_STEP on each
 * act. After spawningPeriod the boss switches to the one-shot shooting animation, and when that
 * finishes it goes back to standing and moves spawning portals through changeSpawningPortal. A
 * fireball contact while standing costs life and plays the hit animation, which then leads into
 * shooting. Once life reaches zero, act reports victory to the screen, and drawLifeCounter paints
 * a health bar above the body.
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
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

public class KingPhorg implements BodyElement {

    /**
     * Each status selects one animation: normal loops the standing frames, while shooting and hit
     * play once and are left through the isAnimationFinished checks in act.
     */
    public enum KingPhorgStatus {
        normal,
        shooting,
        hit
    }

    private final World world;
    private GameStage stage;
    private final GameScreen screen;
    /**
     * Fixed spawn points supplied by the caller; changeSpawningPortal picks among them by index.
     */
    private final ArrayList<KingPhorgSpawningCandidate> kingPhorgSpawningCandidateArrayList;
    private final Body body;
    private BodyData bodyData;
    private final PointLight light;

    private KingPhorgStatus status;
    private Animation<TextureRegion> animation;
    private Animation<TextureRegion> kingPhorgStandingAnimation;
    private Animation<TextureRegion> kingPhorgShootingAnimation;
    private Animation<TextureRegion> kingPhorgHitAnimation;
    private WalkingBodyElement.Direction direction = WalkingBodyElement.Direction.LEFT;

    private float spawningPeriod = 5f;
    /**
     * Starts at 100 and drops by LIFE_SUBSTRACTION_STEP for each accepted hit, so 20 fireball hits
     * (100 / 5) bring it to zero.
     */
    private float lifeCounter = 100f;
    private float LIFE_SUBSTRACTION_STEP = 5f;

    /**
     * Seconds into the current animation; it is reset to 0 on every status change, so one-shot
     * animations start from their first frame and the spawning wait starts over.
     */
    private float stateTime = 0;

    /**
     * Parallel queues: entry i of currentSpawningPortal sits at the candidate whose index is entry
     * i of currentCandidateIndex, and index 0 is the oldest portal, the next one to be moved.
     */
    private ArrayList<SpawningPortal> currentSpawningPortal = new ArrayList<>();
    private ArrayList<Integer> currentCandidateIndex = new ArrayList<>();

    public KingPhorg(World world, GameStage stage,GameScreen screen, Rectangle rectangle, ArrayList<KingPhorgSpawningCandidate> kingPhorgSpawningCandidateArrayList) {
        this.world = world;
        this.stage = stage;
        this.screen = screen;

        this.kingPhorgSpawningCandidateArrayList = kingPhorgSpawningCandidateArrayList;
        this.kingPhorgStandingAnimation = new Animation(Constants.FRAME_RATE,
                ResourceManager.getSpritesFromAtlas(ResourceManager.TEXTURE_KING_PHORG_STANDING));
        this.kingPhorgShootingAnimation = new Animation(Constants.FRAME_RATE,
                ResourceManager.getSpritesFromAtlas(ResourceManager.TEXTURE_KING_PHORG_SHOOTING));
        this.kingPhorgHitAnimation = new Animation(Constants.FRAME_RATE,
                ResourceManager.getSpritesFromAtlas(ResourceManager.TEXTURE_KING_PHORG_HIT));

        kingPhorgStandingAnimation.setPlayMode(Animation.PlayMode.LOOP);
        kingPhorgShootingAnimation.setPlayMode(Animation.PlayMode.NORMAL);
        kingPhorgHitAnimation.setPlayMode(Animation.PlayMode.NORMAL);

        // Set animation:
        this.status = KingPhorgStatus.normal;
        this.animation = kingPhorgStandingAnimation;

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        // Box2D positions bodies by their centre, while the rectangle gives its lower-left corner,
        // so half extents are added: a 4 x 6 rectangle at (10, 2) gives a body at (12, 5).
        bodyDef.position.set(new Vector2(rectangle.x + (rectangle.width) / 2, rectangle.y + (rectangle.height) / 2));
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);
        this.body = world.createBody(bodyDef);
        Fixture fix = body.createFixture(shape, 0f);
        // A sensor reports contacts but gives no collision response.
        fix.setSensor(true);
        // The fixture keeps its own copy of the shape, so the shape can be freed right after the
        // fixture is created.
        shape.dispose();

        this.bodyData = new BodyData(BodyData.BodyType.KING_PHORG, rectangle, this);
        body.setUserData(bodyData);
        stage.addBodyData(body, bodyData);

        // Half-transparent yellow point light with 100 rays and distance 10 at the top centre of
        // the rectangle; act sets it to that same point on every tick.
        this.light = new PointLight(stage.getRayHandler(), 100, new Color(1f, 1f, 0f, 0.5f),
                10f, rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height);
        direction = WalkingBodyElement.Direction.LEFT;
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
        // A new Sprite is built on each call from the frame at stateTime, so the flip affects only
        // this sprite.
        Sprite sprite = new Sprite(animation.getKeyFrame(stateTime));
        if (direction == WalkingBodyElement.Direction.RIGHT) {
            //do nothing. Default sprite is right
        } else if (direction == WalkingBodyElement.Direction.LEFT) {
            sprite.setFlip(true, false);
        }
        return sprite;
    }

    @Override
    public ParticleEffect getParticleEffect() {
        return null;
    }

    @Override
    public Light getLight() {
        return this.light;
    }

    @Override
    public Music getSound() {
        return null;
    }

    @Override
    public void handleContact(Contact contact, BodyData bodyData) {
        if (bodyData.getType() == BodyData.BodyType.FIREBALL) {
            // Hits count only while standing, so fireballs that touch the boss during the shooting
            // or hit animation cost no life.
            if (status == KingPhorgStatus.normal) {
                status = KingPhorgStatus.hit;
                animation = kingPhorgHitAnimation;
                lifeCounter -= LIFE_SUBSTRACTION_STEP;
                stateTime = 0;
            }
        }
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
        // The check runs on every act, so endStage is called again on each tick while life stays
        // at or below zero.
        if (lifeCounter <= 0) {
            screen.endStage(GameStage.StageResult.VICTORY);
        }
        Rectangle rectangle = getBodyData().getRectangle();
        light.setPosition(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height);

        stateTime += Constants.TIME_STEP;
        // With spawningPeriod at 5, the boss shoots once 5 seconds of time steps have passed since
        // it last went back to standing.
        if (status == KingPhorgStatus.normal && stateTime > spawningPeriod) {
            animation = kingPhorgShootingAnimation;
            status = KingPhorgStatus.shooting;
            stateTime = 0;
        }
        // Shooting always ends in a portal change, and because a hit leads into shooting, each
        // accepted hit also causes one.
        if (status == KingPhorgStatus.shooting && animation.isAnimationFinished(stateTime)) {
            status = KingPhorgStatus.normal;
            stateTime = 0;
            animation = kingPhorgStandingAnimation;
            changeSpawningPortal();
        }
        // After the hit animation the boss goes straight to shooting and skips the spawning wait.
        if (status == KingPhorgStatus.hit && animation.isAnimationFinished(stateTime)) {
            status = KingPhorgStatus.shooting;
            animation = kingPhorgShootingAnimation;
            stateTime = 0;

        }

    }

    /**
     * Places or moves one of at most two spawning portals and picks what it spawns; with no
     * candidates it does nothing. The first two calls each create a new portal at a random
     * candidate. Later calls take the oldest portal and move it to a candidate that neither
     * current portal holds.
     */
    private void changeSpawningPortal() {
        // Size:
        if (kingPhorgSpawningCandidateArrayList.size() > 0) {
            // Chance:
            float diffFactor = 2;
            float constChCoef = 2;
            // The PHORG chance rises as life falls. At life 100 chCoef is 2, and random * 2 >= 1
            // holds half the time; at life 50 it is 3, a 2/3 chance; at life 0 it is 4, a 3/4
            // chance.
            float chCoef = constChCoef + ((100 - lifeCounter) / 100) * diffFactor;
            SpawningPortal.SpawningPortalType resultType;
            if (Math.random() * chCoef >= 1) {
                resultType = SpawningPortal.SpawningPortalType.PHORG;
            } else {
                resultType = SpawningPortal.SpawningPortalType.FIREBALL;
            }
            // The portal is a square twice the default portal height, centred on the candidate
            // point.
            float size = stage.getPortalManager().getDefaultPortalHeight() * 2;

            if (currentCandidateIndex.size() < 2) {
                int rndIndex = (int) Math.floor(
                        Math.random() * kingPhorgSpawningCandidateArrayList.size());
                // Candidate index 6 always gets a PHORG portal, overriding the random type.
                if (rndIndex == 6) {
                    resultType = SpawningPortal.SpawningPortalType.PHORG;
                }
                currentSpawningPortal.add(new SpawningPortal(world, stage, screen
                        , new Rectangle(kingPhorgSpawningCandidateArrayList.get(rndIndex).position.x - size / 2,
                        kingPhorgSpawningCandidateArrayList.get(rndIndex).position.y - size / 2, size, size)
                        , 3, kingPhorgSpawningCandidateArrayList.get(rndIndex).direction, resultType));
                currentCandidateIndex.add(rndIndex);
            } else {
                // Draws from size - 2 slots, one for each candidate not held by the two current
                // portals.
                int rndIndex1 = (int) Math.floor(
                        Math.random() * (kingPhorgSpawningCandidateArrayList.size() - 2));
                Integer removedIndex = currentCandidateIndex.remove(0);
                SpawningPortal remPortal = currentSpawningPortal.remove(0);
                // Move position, skipping the two taken indices in ascending order:
                if (rndIndex1 >= Math.min(removedIndex, currentCandidateIndex.get(0))) {
                    rndIndex1++;
                }
                if (rndIndex1 >= Math.max(removedIndex, currentCandidateIndex.get(0))) {
                    rndIndex1++;
                }
                if (rndIndex1 == 6) {
                    resultType = SpawningPortal.SpawningPortalType.PHORG;
                }
                remPortal.moveToPosition(kingPhorgSpawningCandidateArrayList.get(rndIndex1).position.x,
                        kingPhorgSpawningCandidateArrayList.get(rndIndex1).position.y);
                remPortal.setDirection(kingPhorgSpawningCandidateArrayList.get(rndIndex1).direction);
                remPortal.setType(resultType);

                // Inserting at position 1 makes the moved portal the newest, so the untouched
                // portal becomes entry 0 and is moved next time, and the two portals take turns.
                currentSpawningPortal.add(1, remPortal);
                currentCandidateIndex.add(1, rndIndex1);
            }
        }
    }

    /**
     * Draws a dark bar 3 units tall, 2 units above the body's top and half a unit wider on each
     * side. It then draws a red bar inside it whose width is rectangle.width * lifeCounter / 100,
     * so at life 50 it covers half the width. It only sets colours and adds rectangles, so
     * shapeRenderer must already be begun.
     */
    public void drawLifeCounter(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        shapeRenderer.setColor(0f, 0f, 0f, 0.66f);
        Rectangle rectangle = getBodyData().getRectangle();
        shapeRenderer.rect(rectangle.x - 0.5f, rectangle.y + rectangle.height + 2,
                rectangle.width + 1, 3);
        shapeRenderer.setColor(1f, 0f, 0f, 0.66f);
        shapeRenderer.rect(rectangle.x, rectangle.y + rectangle.height + 2.5f,
                rectangle.width * lifeCounter / 100, 2);
    }

    /**
     * Plain data for one spawn point: where a portal is centred and which direction it faces.
     */
    public static class KingPhorgSpawningCandidate {
        public Vector2 position;
        public WalkingBodyElement.Direction direction;

    }
}
