/*
 * Moves a physics body that walks sideways in one facing direction, turns at walls and rocks, and
 * carries it through a pair of portals. Each frame, act caps the speed, then either runs or flies,
 * then advances teleporting, applies any pending size change and applies gravity. Running scans
 * the world contacts to find ground, sticky ground, moving platforms, treadmills, buttons and
 * blocked rocks, and merges what it finds into one horizontal velocity. Teleporting is a state
 * machine: a portal contact moves NORMAL to TELETRANSPORT_START, then the body glides into portal
 * 1 (TELETRANSPORT_1), out of portal 2 (TELETRANSPORT_2) and back to NORMAL through
 * TELETRANSPORT_FINISH. Size changes and new teleports wait until the state is NORMAL again.
 */
package com.velledex.sokos.elements;

import com.velledex.sokos.Constants;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;

/**
 * Holds the walking, size and teleport state of one body. act is the per-frame entry point, and
 * its handlers are public so they can also be called one at a time.
 */
public abstract class WalkingBodyElement extends AnimatedBodyElement implements BodyElement {

    /**
     * handleMaxSpeed rescales the whole velocity vector to this length and keeps its heading, so
     * (60, 80), of length 100, becomes (42, 56).
     */
    private static final float MAX_SPEED = 70f;

    // Direction of the element
    public enum Direction {
        /**
         * getDirectionValue maps LEFT to -1 and RIGHT to 1. A null direction maps to 0, which
         * makes the running target speed zero.
         */
        LEFT, RIGHT
    }

    public enum BodyState {
        NORMAL, // Not in any transition
        TELETRANSPORT_START, // Starting teletransport
        TELETRANSPORT_1, // animating teletransport out.
        TELETRANSPORT_2, // animating teletransport in.
        TELETRANSPORT_FINISH, FINISHED // Finished the current transition.
    }

    // Current direction
    private Direction direction;

    // Current state
    private BodyState bodyState = BodyState.NORMAL;

    // Teletransport constants
    protected float teletransportSpeed = 0; // Teletransport speed gained from teletransport
    /**
     * Used by both teleport legs. For leg 1 the origin is the body's position at contact and the
     * target is the portal's position. For leg 2 both are replaced by points on either side of
     * portal 2.
     */
    protected Vector2 targetPositionTeletransport;
    protected Vector2 originPositionTeletransport;
    /**
     * The angle the body ends up with. It starts as the body's own angle and is replaced by portal
     * 2's angle when leg 1 ends.
     */
    protected float targetAngleTeletransport;
    /**
     * The rectangle height when the teleport started, kept so that the finish step can restore it
     * after the shrinking.
     */
    protected float teletransportHeight = 0;
    /**
     * The share of the stored height taken away at the portal end of a leg, through h - h * (1 -
     * alpha) * scale. With h = 3 and alpha = 0.5, that gives 3 - 0.495 = 2.505.
     */
    public float TELETRANSPORT_SCALE = 0.33f;

    // Physics and movement constants
    private static final float BOUNCING_FRICTION = 0.5f;
    /**
     * Above x_speed, each frame closes 10% of the gap to the target. For example, vx 20, x_speed
     * 10 and facing right give delta (20 - 10) * 0.1 = 1, so vx becomes 19.
     */
    private static final float LINEAR_FRICTION = 0.1f;
    /**
     * Width and height are divided by 2.66 to shrink and multiplied by 2.66 to grow. Density
     * changes by 2.66², about 7.08, the same factor as the area, so the mass stays the same.
     */
    private static final float SIZE_CHANGE_RATIO = 2.66f;

    // Everything that can be done or applied.
    private boolean isSpawning = false;
    private boolean canRun = true;
    private boolean canTeletransport = true;
    private boolean canFall = true;
    /**
     * A pending size change, toggled by setIsSmall and used up by handleChangeSize.
     */
    private boolean changeSize;
    private boolean canChangeSize = true;

    // Audio
    private Music soundTeletransportStart = ResourceManager.getSound(ResourceManager.SOUND_TELETRANSPORT_START);
    private Music soundTeletransportFinish = ResourceManager.getSound(ResourceManager.SOUND_TELETRANSPORT_FINISH);

    /**
     * Recomputed from scratch on each handleRunning call.
     */
    private boolean isStanding;

    private boolean isSmall = false;

    /**
     * The target horizontal running speed. handleFlying also uses it as the speed along the
     * current heading.
     */
    private float x_speed = Constants.X_SPEED;

    /**
     * Set by sticky ground or an opposing treadmill. It stops the running speed corrections for
     * this frame.
     */
    private boolean isStuck = false;

    public boolean isSmall() {
        return isSmall;
    }

    public void setIsSmall(boolean isSmall) {
        // Only marks the change; handleChangeSize applies it on a later act. The size the element
        // already has marks nothing, and a change back before that act cancels the mark.
        if (this.isSmall != isSmall) {
            this.changeSize = !this.changeSize;
        }
        this.isSmall = isSmall;
    }

    public boolean isStanding() {
        return isStanding;
    }

    public boolean isStuck() { return isStuck; }

    public float getX_speed() {
        return x_speed;
    }

    public void setX_speed(float x_speed) { this.x_speed = x_speed; }

    /**
     * Ignored outside NORMAL, so a body already teleporting is not restarted by another portal
     * contact.
     */
    @Override
    public void handleContact(Contact contact, BodyData bodyData) {
        if (bodyState == BodyState.NORMAL) {
            if (bodyData.getType() == BodyData.BodyType.PORTAL_1) {
                if (getStage().isTeletransportPossible()) {
                    startTeletransport(bodyData);
                }
            }

            if (bodyData.getType() == BodyData.BodyType.GROUND || bodyData.getType() == BodyData.BodyType.BUTTONDOOR) {
                float expectedNormal;
                // The world manifold normal points from fixture A to fixture B. If this body is A,
                // a wall ahead in the facing direction gives a normal with x near the direction
                // value. If this body is B, the sign is reversed.
                if (contact.getFixtureA().getBody() == getBody()) {
                    expectedNormal = 1f;
                } else {
                    expectedNormal = -1f;
                }
                // Turns only when the normal is within 0.25 of horizontal and points the way the
                // body is walking. Walking right into a wall as fixture A gives x ≈ 1 and |1 - 1|
                // = 0, so the body turns. A floor's normal has x ≈ 0 and never triggers a turn.
                if (Math.abs(contact.getWorldManifold().getNormal().x - getDirectionValue() * expectedNormal) < 0.25) {
                    changeDirection();
                }
            }
        }
    }
    
    /**
     * Has no effect unless the state is NORMAL. The speed is at least X_SPEED so that a slow or
     * resting body still glides through.
     */
    public void startTeletransport(BodyData bodyData) {
        if (bodyState == BodyState.NORMAL) {
            bodyState = BodyState.TELETRANSPORT_START;
            teletransportSpeed = Math.max(getBody().getLinearVelocity().len(), Constants.X_SPEED);
            teletransportHeight = getBodyData().getRectangle().getHeight();
            // The positions are copied so the stored points do not follow the body or the portal
            // as they move.
            originPositionTeletransport = getBody().getPosition().cpy();
            // The target is the position of the element that owns the contacted portal's body
            // data.
            targetPositionTeletransport = bodyData.getBodyElement().getBody().getPosition().cpy();
            targetAngleTeletransport = getBody().getAngle();
        }
    }

    /**
     * Sets the state directly, without the NORMAL check that startTeletransport makes.
     */
    public void setState(BodyState state) {
        this.bodyState = state;
    }

    public void setIsSpawning(boolean isSpawning) {
        this.isSpawning = isSpawning;
    }

    public void setCanFall(boolean canFall) {
        this.canFall = canFall;
    }

    public void setCanChangeSize(boolean canChangeSize) {
        this.canChangeSize = canChangeSize;
    }

    public void setCanRun(boolean canRun) {
        this.canRun = canRun;
    }

    public BodyState getState() {
        return bodyState;
    }

    /**
     * A null direction stays null, but the velocity is still reflected and the sprite still
     * flipped.
     */
    protected void changeDirection() {
        if (direction == Direction.LEFT) {
            direction = Direction.RIGHT;
        } else if (direction == Direction.RIGHT){
            direction = Direction.LEFT;
        }
        // Reverses and halves the horizontal speed and keeps the vertical one, so vx 10 becomes
        // -5.
        getBody().setLinearVelocity(new Vector2(-getBody().getLinearVelocity().x * BOUNCING_FRICTION, getBody().getLinearVelocity().y));
        getSprite().flip(true, false);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }
    public Direction getDirection() { return direction; }

    /**
     * Rebuilds isStanding and isStuck from the world's contact list on every call. It then sets
     * the horizontal velocity from the facing direction, x_speed and any speed added by a platform
     * or rock.
     */
    public void handleRunning() {
        // Overwritten below for every contact that involves this body before it is read.
        float expectedNormal = 1f;
        isStanding = false;
        isStuck = false;
        float addedSpeed = 0;

        Array<Contact> allContacts = getWorld().getContactList();
        for (int i = 0; i < allContacts.size; i++) {
            Contact contact = allContacts.get(i);

            Body contactedBody = null;
            boolean thisBodyContact = false;
            // Contact with this object
            if (contact.getFixtureA().getBody() == getBody()) {
                expectedNormal = -1f;
                thisBodyContact = true;
                contactedBody = contact.getFixtureB().getBody();
            } else if (contact.getFixtureB().getBody() == getBody()) {
                expectedNormal = 1f;
                thisBodyContact = true;
                contactedBody = contact.getFixtureA().getBody();
            }

            if (thisBodyContact) {
                // Every body in contact with this one is expected to carry BodyData as its user
                // data.
                BodyData.BodyType contactedBodyType = ((BodyData) contactedBody.getUserData()).getType();

                if (contactedBodyType == BodyData.BodyType.STICKY_GROUND) {
                    isStuck = true;
                }

                if (contactedBodyType == BodyData.BodyType.MOVING_GROUND) {
                    // When several platforms touch the body, the last matching contact decides
                    // addedSpeed.
                    addedSpeed = ((MovingGround) ((BodyData) contactedBody.getUserData()).getBodyElement()).getXSpeed();
                }
                if (contactedBodyType == BodyData.BodyType.MOVING_TREADMILL) {
                    MovingTreadmill tm = (MovingTreadmill) ((BodyData) contactedBody.getUserData()).getBodyElement();

                    // A treadmill sliding against the facing direction pins the body to the
                    // treadmill's velocity and marks it stuck. A treadmill sliding the same way
                    // adds the current vx plus a third of X_SPEED in the facing direction.
                    if (!this.getDirection().equals(tm.getSlidingDirection())) {
                        isStuck = true;
                        getBody().setFixedRotation(true);
                        getBody().setLinearVelocity(tm.getVelocity());
                    } else {
                        addedSpeed = getBody().getLinearVelocity().x + getDirectionValue() * Constants.X_SPEED / 3;
                    }
                }
                // If it's ground, check that the contact actually has the
                // body on top (normal up)
                if (contactedBodyType == BodyData.BodyType.GROUND || contactedBodyType == BodyData.BodyType.MOVING_GROUND || contactedBodyType == BodyData.BodyType.MOVING_TREADMILL) {
                    // Any contact with these ground types resets the rotation to 0, even a side
                    // contact that does not count as standing.
                    getBody().setTransform(getBody().getPosition(), 0);
                    // The normal, oriented toward this body, must have y above 0.5, that is, point
                    // within 60° of straight up.
                    if (contact.getWorldManifold().getNormal().y * expectedNormal > 0.5) {
                        isStanding = true;
                    }
                }
                // Only a big body presses a button. Each frame the contact lasts, it marks the
                // linked door touched and plays the button sound again.
                if (contactedBodyType == BodyData.BodyType.BUTTON & !isSmall) {
                    Button button = (Button) ((BodyData) contactedBody.getUserData()).getBodyElement();
                    button.getButtonDoor().setTouched(true);
                    ResourceManager.getSound(ResourceManager.SOUND_BUTTON).play();
                }
                if (contactedBodyType == BodyData.BodyType.ROCK) {
                    Body rockCollider;
                    if (contact.getFixtureA().getBody() == this.getBody()) {
                        rockCollider = contact.getFixtureB().getBody();
                    } else {
                        rockCollider = contact.getFixtureA().getBody();
                    }
                    // Looks for contacts between the touched rock and ground to tell whether the
                    // rock is blocked in the walking direction.
                    for (int j = 0; j < allContacts.size; j++) {
                        Contact contactRock = allContacts.get(j);
                        // The rock is fixture A, so the normal points from the rock toward the
                        // ground. A normal x above 0.5 while walking right means ground lies on
                        // the rock's right.
                        if (contactRock.getFixtureA().getBody() == contactedBody && getStage().getBodyData(contactRock.getFixtureB().getBody()).getType() == BodyData.BodyType.GROUND) {
                            if (this.getDirection() == Direction.RIGHT && contactRock.getWorldManifold().getNormal().x > 0.5f) {
                                changeDirection();
                                // changeDirection has already reflected and halved vx. With vx 10,
                                // it is now -5, so addedSpeed becomes 10.
                                addedSpeed = -getBody().getLinearVelocity().x * 2;
                            }
                            if (this.getDirection() == Direction.LEFT && contactRock.getWorldManifold().getNormal().x < -0.5f) {
                                changeDirection();
                                addedSpeed = -getBody().getLinearVelocity().x * 2;
                            }
                        } else if (contactRock.getFixtureB().getBody() == contactedBody && getStage().getBodyData(contactRock.getFixtureA().getBody()).getType() == BodyData.BodyType.GROUND) {
                            if (this.getDirection() == Direction.LEFT && contactRock.getWorldManifold().getNormal().x > 0.5f) {
                                changeDirection();
                                addedSpeed = -getBody().getLinearVelocity().x * 2;
                            }
                            if (this.getDirection() == Direction.RIGHT && contactRock.getWorldManifold().getNormal().x < -0.5f) {
                                changeDirection();
                                addedSpeed = -getBody().getLinearVelocity().x * 2;
                            }
                        }

                    }

                }
            }
        }

        // Fixes rotation and moves vx toward x_speed in the facing direction. A slower body is
        // snapped to the target speed, and a faster one decays by LINEAR_FRICTION.
        if (isStanding && !isStuck) {
            getBody().setFixedRotation(true);
            Vector2 vel = getBody().getLinearVelocity();
            if (Math.abs(getBody().getLinearVelocity().x) < x_speed) {
                getBody().setLinearVelocity(x_speed * getDirectionValue(), vel.y);
            } else {
                float deltaSpeed = (getBody().getLinearVelocity().x - x_speed * getDirectionValue()) * LINEAR_FRICTION;
                getBody().setLinearVelocity(getBody().getLinearVelocity().x - deltaSpeed, vel.y);
            }

            // Merges in addedSpeed. vx 10 with added 4 or -4 keeps 10, and vx 2 with added 5
            // becomes 5. vx 10 with added -15 sums to -5, and vx 0 takes the added value.
            if (Math.abs(getBody().getLinearVelocity().x + addedSpeed) > Math.abs(addedSpeed)) {
                if (Math.abs(addedSpeed) > Math.abs(getBody().getLinearVelocity().x)) {
                    getBody().setLinearVelocity(addedSpeed, getBody().getLinearVelocity().y);
                } else {
                    getBody().setLinearVelocity(getBody().getLinearVelocity().x, getBody().getLinearVelocity().y);
                }
            } else {
                getBody().setLinearVelocity(getBody().getLinearVelocity().x + addedSpeed, getBody().getLinearVelocity().y);
            }
        } else {
            // Allow rotation when in the air
            getBody().setFixedRotation(false);
        }
    }

    /**
     * Each state block is checked in turn, so one call can pass through several phases, such as
     * START into leg 1 or leg 2 into FINISH. The body is static while teleporting, so only
     * setTransform moves it.
     */
    public void handleTeletransport(Portal portal1, Portal portal2, float deltaTime) {
        // First step of teletransports.
        if (bodyState == BodyState.TELETRANSPORT_START) {
            getBody().setType(BodyDef.BodyType.StaticBody);
            bodyState = BodyState.TELETRANSPORT_1;
            soundTeletransportStart.setVolume(PreferencesHelper.getVolumeSounds());
            soundTeletransportStart.play();
        }
        // Going to portal 1
        float indexAlphaSize;
        if (bodyState == BodyState.TELETRANSPORT_1) {
            // If portal 1 has moved more than one default portal height from the recorded target,
            // leg 1 is dropped. Leg 2 then repeats the displacement travelled so far, starting
            // from the current position.
            if (portal1.getBody().getPosition().cpy().sub(targetPositionTeletransport).len() > getStage().getPortalManager().getDefaultPortalHeight()) {
                bodyState = BodyState.TELETRANSPORT_2;
                targetPositionTeletransport = getBody().getPosition().cpy().add(getBody().getPosition().cpy().sub(originPositionTeletransport));
                originPositionTeletransport = getBody().getPosition().cpy();
            } else {
                // indexAlphaSize is the remaining distance divided by the whole distance: 1 at the
                // origin and 0 at the portal. At 1 unit left of 4, it is 0.25, and the height
                // becomes h - h * 0.75 * scale.
                float movement = teletransportSpeed * deltaTime;
                Vector2 playerPosition = getBody().getPosition();
                indexAlphaSize = (playerPosition.cpy().sub(targetPositionTeletransport).len()) / (originPositionTeletransport.cpy().sub(targetPositionTeletransport).len());
                Vector2 direction = targetPositionTeletransport.cpy().sub(playerPosition);
                Vector2 newPlayerPosition = null;
                if (direction.len() > 0) {
                    // The unit vector toward the target is scaled to this frame's movement.
                    newPlayerPosition = playerPosition.cpy().add(direction.scl(1 / direction.len()).scl(movement));
                }
                // Ends leg 1 when the body is already on the target, when the step would overshoot
                // it, or when it lands exactly on it. The first check short-circuits before
                // newPlayerPosition is read, because that value is null in that case.
                if (direction.len() == 0 || (newPlayerPosition.cpy().sub(playerPosition).len() > targetPositionTeletransport.cpy().sub(playerPosition).len()) || newPlayerPosition.equals(targetPositionTeletransport)) {
                    // Stop teletransport.
                    soundTeletransportFinish.setVolume(PreferencesHelper.getVolumeSounds());
                    soundTeletransportFinish.play();
                    bodyState = BodyState.TELETRANSPORT_2;
                    targetAngleTeletransport = portal2.getBody().getAngle();
                    // Leg 2 runs from 0.3 portal heights behind portal 2 to 0.3 in front, along
                    // portal 2's angle. With a height of 10 and angle 0, it runs from portal2 -
                    // (3, 0) to portal2 + (3, 0).
                    Vector2 separation = new Vector2();
                    separation.set(getStage().getPortalManager().getDefaultPortalHeight() * 0.3f, 0);
                    separation.rotate((float) Math.toDegrees(targetAngleTeletransport));
                    targetPositionTeletransport = portal2.getBody().getPosition().cpy().add(separation);
                    float transformAngle = targetAngleTeletransport;
                    // Normalises the angle into [0, 2π). An angle between π/2 and 3π/2 points
                    // left, so the body is turned by π to stay upright and made to face LEFT.
                    // Otherwise it is made to face RIGHT.
                    transformAngle = (float) ((transformAngle + Math.PI * 2) % (Math.PI * 2));
                    if (transformAngle > Math.PI / 2 && transformAngle < (3 * Math.PI / 2)) {
                        transformAngle += Math.PI;
                        if (this.direction == Direction.RIGHT){
                            changeDirection();
                        }
                    } else if (this.direction == Direction.LEFT) {
                        changeDirection();
                    }
                    Vector2 separationb = new Vector2();
                    separationb.set(getStage().getPortalManager().getDefaultPortalHeight() * 0.3f, 0);
                    separationb.rotate((float) Math.toDegrees(targetAngleTeletransport));
                    originPositionTeletransport = portal2.getBody().getPosition().cpy().sub(separationb);
                    // The rectangle starts leg 2 at scale times the stored height.
                    getBodyData().setRectangle(getBodyData().getRectangle().setHeight(teletransportHeight * TELETRANSPORT_SCALE));
                    getBody().setTransform(originPositionTeletransport, transformAngle);
                } else {
                    // Teletransport still going.
                    getBodyData().setRectangle(getBodyData().getRectangle().setHeight(teletransportHeight - teletransportHeight * (1 - indexAlphaSize) * TELETRANSPORT_SCALE));
                    float transformAngle = targetAngleTeletransport;
                    transformAngle = (float) ((transformAngle + Math.PI * 2) % (Math.PI * 2));

                    // Applies the same upright rule as the normalisation above while gliding into
                    // portal 1.
                    if (!(transformAngle > Math.PI / 2 && transformAngle < (3 * Math.PI / 2))) {
                        getBody().setTransform(newPlayerPosition, transformAngle);
                    } else {
                        getBody().setTransform(newPlayerPosition, (float) (transformAngle + Math.PI));
                    }
                }
            }
        }
        // Now we move inside the portal to portal 2
        if (bodyState == BodyState.TELETRANSPORT_2) {
            float movement = teletransportSpeed * deltaTime;
            // Here alpha is the distance travelled divided by the leg length, so it goes from 0 to
            // 1. The height grows back toward teletransportHeight.
            indexAlphaSize = (getBody().getPosition().cpy().sub(originPositionTeletransport).len()) / (targetPositionTeletransport.cpy().sub(originPositionTeletransport).len());
            Vector2 newPlayerPosition = null;
            // The heading comes from the fixed origin, not from the current position, so the steps
            // stay on the origin-target line.
            Vector2 direction = targetPositionTeletransport.cpy().sub(originPositionTeletransport);
            if (direction.len() > 0) {
                newPlayerPosition = getBody().getPosition().cpy().add(direction.scl(1 / direction.len()).scl(movement));
            }
            // Finishes once the next step would reach or pass the target.
            if (direction.len() == 0 || (newPlayerPosition.cpy().sub(originPositionTeletransport).len() >= targetPositionTeletransport.cpy().sub(originPositionTeletransport).len())) {
                // Stop teletransport
                bodyState = BodyState.TELETRANSPORT_FINISH;
            } else {
                getBodyData().setRectangle(getBodyData().getRectangle().setHeight(teletransportHeight - teletransportHeight * (1 - indexAlphaSize) * TELETRANSPORT_SCALE));
                getBody().setTransform(newPlayerPosition, getBody().getAngle());
            }
        }
        // The teletransport is over, finish this off.
        if (bodyState == BodyState.TELETRANSPORT_FINISH) {
            // Figure out which direction we exit the portal
            bodyState = BodyState.NORMAL;
            // The state goes back to NORMAL, the body becomes dynamic again and the height is
            // restored. The body leaves along the exit angle at teletransportSpeed: an angle of π
            // gives (-speed, 0).
            isSpawning = false;
            getBody().setType(BodyDef.BodyType.DynamicBody);
            getBodyData().setRectangle(getBodyData().getRectangle().setHeight(teletransportHeight));
            getBody().setTransform(getBody().getPosition(), targetAngleTeletransport);
            Vector2 newDirection = new Vector2(1, 0);
            newDirection = newDirection.rotateRad(targetAngleTeletransport);
            getBody().setLinearVelocity(newDirection.scl(teletransportSpeed));

            float transformAngle = targetAngleTeletransport;
            transformAngle = (float) ((transformAngle + Math.PI * 2) % (Math.PI * 2));
            // The velocity was already set along the true angle. Only the body's orientation is
            // turned by π, to keep it upright on left-facing exits.
            if ((transformAngle > Math.PI / 2 && transformAngle < (3 * Math.PI / 2))) {
                getBody().setTransform(getBody().getPosition(), (float) (transformAngle + Math.PI));
            }
        }
    }

    /*
     * Utility method
     */
    public int getDirectionValue() {
        return direction == Direction.LEFT ? -1 : (direction == Direction.RIGHT ? 1 : 0);
    }

    /*
     * This method is run when the body is requested to process the current
     * frame. It limits the speed, handles running or flying, teletransport,
     * size changes and gravity.
     */
    public void act(PortalManager portalManager) {
        // The speed cap runs first, so the running corrections start from a capped velocity.
        // Gravity is applied last.
        handleMaxSpeed();
        if (canRun) {
            handleRunning();
        } else {
            handleFlying();
        }
        if (canTeletransport && (getStage().isTeletransportPossible() || isSpawning)) {
            // Advances by the fixed Constants.TIME_STEP, not by the frame's real duration.
            handleTeletransport(portalManager.getPortal1(), portalManager.getPortal2(), Constants.TIME_STEP);
        }
        if (canChangeSize) {
            handleChangeSize();
        }
        if (canFall) {
            applyGravity();
        }
    }

    private void handleFlying(){
        // Keeps the current heading at constant speed x_speed; a body at rest stays at rest.
        Vector2 angle = getBody().getLinearVelocity().cpy().nor();
        getBody().setLinearVelocity(angle.scl(x_speed));
    }

    /**
     * Has no effect unless a change is pending and the state is NORMAL, so a change made
     * mid-teleport waits until the teleport ends. All fixtures are replaced by one box sized from
     * the rescaled rectangle.
     */
    public void handleChangeSize() {
        if (getState() == BodyState.NORMAL && changeSize) {
            changeSize = false;
            if (isSmall()) {
                // The first fixture's density is read before any fixture is destroyed. For
                // example, a 2.66 × 5.32 rectangle becomes 1 × 2, and density 1 becomes about
                // 7.08.
                Fixture fixture = getBody().getFixtureList().get(0);

                // The new fixture copies only shape and density. Every other setting takes
                // FixtureDef's defaults.
                FixtureDef newFixtureDef = new FixtureDef();
                PolygonShape polygonShape = new PolygonShape();

                getBodyData().setRectangle(new Rectangle(getBodyData().getRectangle().x, getBodyData().getRectangle().y, getBodyData().getRectangle().width / SIZE_CHANGE_RATIO, getBodyData().getRectangle().height / SIZE_CHANGE_RATIO));

                polygonShape.setAsBox(getBodyData().getRectangle().getWidth() / 2, getBodyData().getRectangle().getHeight() / 2);

                newFixtureDef.shape = polygonShape;
                newFixtureDef.density = (float) (fixture.getDensity() * Math.pow(SIZE_CHANGE_RATIO, 2.0));

                for(Fixture fixture1:getBody().getFixtureList()){
                    getBody().destroyFixture(fixture1);
                }
                getBody().createFixture(newFixtureDef);

                // createFixture keeps its own copy of the shape, so the temporary shape can be
                // disposed afterwards.
                polygonShape.dispose();
            } else {
                // Growing is the inverse: the size is multiplied by the ratio and the density
                // divided by 2.66².
                Fixture fixture = getBody().getFixtureList().get(0);

                FixtureDef newFixtureDef = new FixtureDef();
                PolygonShape polygonShape = new PolygonShape();

                getBodyData().setRectangle(new Rectangle(getBodyData().getRectangle().x, getBodyData().getRectangle().y, getBodyData().getRectangle().width * SIZE_CHANGE_RATIO, getBodyData().getRectangle().height * SIZE_CHANGE_RATIO));

                polygonShape.setAsBox(getBodyData().getRectangle().getWidth() / 2, getBodyData().getRectangle().getHeight() / 2);

                newFixtureDef.shape = polygonShape;
                newFixtureDef.density = (float) (fixture.getDensity() / Math.pow(SIZE_CHANGE_RATIO, 2.0));

                for(Fixture fixture1:getBody().getFixtureList()){
                    getBody().destroyFixture(fixture1);
                }
                getBody().createFixture(newFixtureDef);

                polygonShape.dispose();
            }
        }
    }

    public void handleMaxSpeed(){
        Vector2 vel = getBody().getLinearVelocity();
        if (vel.len() > MAX_SPEED) {
            getBody().setLinearVelocity(getBody().getLinearVelocity().scl(MAX_SPEED / vel.len()));
        }
    }

    /**
     * Applied as a force at the centre of mass, so the acceleration it gives is the force divided
     * by the body's mass.
     */
    public void applyGravity() {
        getBody().applyForceToCenter(Constants.REAL_GRAVITY, true);
    }
}
