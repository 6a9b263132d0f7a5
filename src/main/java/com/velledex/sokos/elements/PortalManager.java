/*
 * Builds a pair of portals from a pointer drag. setPortalStartVector records the press point,
 * startCreatingPortal puts a square placeholder body there, setPortalEndVector follows the drag,
 * and the public finishCreatingPortal() marks the release. Each handlePortalCreation call turns
 * the placeholder toward the drag target. After a release, it checks the spot, may nudge it out of
 * a shallow overlap, and replaces portal1 or portal2 in turn. The boolean flags are shared state
 * between the public setters and handlePortalCreation, so the calls must come in that order.
 * Listener callbacks report each placeholder and portal.
 */
package com.velledex.sokos.elements;

import com.velledex.sokos.AnimationHelper;
import com.velledex.sokos.Box2dWorldUtils;
import com.velledex.sokos.Constants;
import com.velledex.sokos.GameStage;
import com.velledex.sokos.elements.BodyData.BodyType;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

public class PortalManager {
    /**
     * getAllPortals rebuilds this same list on every call, so a list a caller holds is replaced in
     * place by the next call.
     */
    ArrayList<Portal> allPortals = new ArrayList<Portal>();
    /**
     * Side of the square placeholder, and one third of it is the deepest overlap that may still be
     * nudged away. It stays 0 until setDefaultPortalHeight is called.
     */
    private float defaultPortalHeight;
    private Portal portal1, portal2, portalPlaceholder;
    /**
     * True from startCreatingPortal until release; isCreatingPortalFinished is set on release and
     * consumed by the next handlePortalCreation.
     */
    private boolean isCreatingPortal = false;
    private boolean isCreatingPortalFinished = false;
    private Vector2 creatingPortalOrigin = null;
    private Vector2 creatingPortalTarget = null;
    /**
     * Switches between PORTAL_1 and PORTAL_2 after each portal that is placed.
     */
    private BodyType currentPortalType = BodyType.PORTAL_1;
    private World world;
    private Music soundCreation = ResourceManager.getSound(ResourceManager.SOUND_PORTAL_CREATION);
    private PortalListener portalListener;
    private final GameStage gameStage;

    public PortalManager(World world, GameStage gameStage, PortalListener portalListener) {
        this.portalListener = portalListener;
        this.world = world;
        this.gameStage = gameStage;
    }

    public boolean isCreatingPortal() {
        return isCreatingPortal;
    }

    /**
     * Returns a square of side defaultPortalHeight centred on the placeholder body, or on the
     * unprojected press point if there is no placeholder yet. For example, height 2 and centre
     * (5,3) give the rectangle (4,2,2,2).
     */
    private Rectangle getPlaceholderRectangle(OrthographicCamera cameraPhysics) {
        float w = defaultPortalHeight;
        float h = defaultPortalHeight;
        float x, y;

        if (portalPlaceholder == null) {
            // The press point's y is flipped against the screen height before unprojecting into
            // physics coordinates.
            Vector3 worldCoords3D = cameraPhysics.unproject(new Vector3(
                    creatingPortalOrigin.x,
                    Gdx.graphics.getHeight() - creatingPortalOrigin.y,
                    0));
            x = worldCoords3D.x;
            y = worldCoords3D.y;
        } else {
            x = portalPlaceholder.getBody().getPosition().x;
            y = portalPlaceholder.getBody().getPosition().y;
        }

        return new Rectangle(x - w / 2, y - h / 2, w, h);
    }

    /**
     * Projects the rectangle centre back to the screen and measures the drag from there. A drag of
     * (0,100) gives π/2 radians. A drag no longer than MIN_PORTAL_ANGLE_VECTOR * PPM keeps the
     * angle at 0.
     */
    private float getPlaceholderAngle(OrthographicCamera cameraPhysics,
                                      Rectangle placeholderRectangle) {
        Vector3 scrCoords3D = cameraPhysics.project(
                new Vector3(
                        placeholderRectangle.x + placeholderRectangle.width / 2,
                        placeholderRectangle.y + placeholderRectangle.height / 2,
                        0));
        Vector2 scrCoords = new Vector2(scrCoords3D.x, scrCoords3D.y);
        float angle = 0;
        Vector2 draggedVector = creatingPortalTarget.cpy().sub(scrCoords);
        if (draggedVector.len() > Constants.MIN_PORTAL_ANGLE_VECTOR * GameStage.PPM) {
            angle = draggedVector.angleRad();
        }
        return angle;
    }

    /**
     * Needs setPortalStartVector first, because with no placeholder the rectangle is built from
     * creatingPortalOrigin.
     */
    public void startCreatingPortal(OrthographicCamera camera) {
        isCreatingPortal = true;
        Rectangle placeholderRectangle = getPlaceholderRectangle(camera);
        portalPlaceholder = new Portal(world, gameStage, placeholderRectangle, 0,
                BodyType.PORTAL_PLACEHOLDER,
                this);
        portalListener.placeholderCreated(portalPlaceholder, placeholderRectangle);
    }

    public void handlePortalCreation(OrthographicCamera camera) {
        if ((isCreatingPortal || isCreatingPortalFinished) && portalPlaceholder != null) {
            Rectangle placeholderRectangle = portalPlaceholder.getBodyData().getRectangle();
            float angle = getPlaceholderAngle(camera, placeholderRectangle);

            // Only the rotation changes; the placeholder keeps its position.
            portalPlaceholder.getBody().setTransform(
                            portalPlaceholder.getBody().getPosition(),
                            angle);
            if(isCreatingPortalFinished) {
                finishCreatingPortal(placeholderRectangle, angle);
            }
        }
        // Removes a placeholder that remains while neither creating nor finishing.
        if(!isCreatingPortal && portalPlaceholder != null) {
            portalPlaceholder.destroy();
            portalPlaceholder = null;
        }

    }

    /**
     * Both flags are cleared first, so a release is handled only once. On a valid spot, the old
     * portal of the current type is destroyed before its replacement is built.
     */
    private void finishCreatingPortal(Rectangle placeholderRectangle, float angle) {
        isCreatingPortalFinished = false;
        isCreatingPortal = false;
        Rectangle validPortalRectangle = getValidPortalRectangle(placeholderRectangle, angle);
        if (validPortalRectangle != null) {
            Portal currentPortal = null;
            if(currentPortalType == BodyType.PORTAL_1) {
                currentPortal = portal1;
            } else if(currentPortalType == BodyType.PORTAL_2) {
                currentPortal = portal2;
            }
            if(currentPortal != null) {
                currentPortal.destroy();
            }
            Portal newPortal = new Portal(
                    world,
                    gameStage,
                    validPortalRectangle,
                    angle,
                    currentPortalType,
                    this
            );

            if (currentPortalType == BodyType.PORTAL_1) {
                portal1 = newPortal;
                currentPortalType = BodyType.PORTAL_2;
            } else if (currentPortalType == BodyType.PORTAL_2) {
                portal2 = newPortal;
                currentPortalType = BodyType.PORTAL_1;
            }
            // currentPortalType has already been switched here, so the listener gets the next
            // type, the new portal and the destroyed one (or null).
            portalListener.portalCreated(currentPortalType, newPortal, currentPortal);
            soundCreation.setVolume(PreferencesHelper.getVolumeSounds());
            soundCreation.play();
        }
        if(portalPlaceholder != null) {
            // On a rejected spot, the placeholder sprite is synced to its body and handed to
            // AnimationHelper before the body is destroyed.
            if(validPortalRectangle == null) {
                //active animation
                Sprite placeholderSprite = portalPlaceholder.getSprite();
                gameStage.updateSprite(placeholderSprite, portalPlaceholder.getBody());
                AnimationHelper.addSprite(placeholderSprite, 10);
            }
            portalPlaceholder.destroy();
            portalPlaceholder = null;
        }
    }

    public Portal getPortal2() {
        return portal2;
    }

    public Portal getPortal1() {
        return portal1;
    }

    public Portal getPortalPlaceholder() {
        return portalPlaceholder;
    }

    /**
     * Origin and target start as the same vector, so the drag begins at length 0 and angle 0.
     */
    public void setPortalStartVector(Vector2 vector2) {
        this.creatingPortalTarget = vector2;
        this.creatingPortalOrigin = vector2;
    }

    public void setDefaultPortalHeight(float height) {
        defaultPortalHeight = height;
    }

    public void setPortalEndVector(Vector2 currentPointer) {
        creatingPortalTarget = currentPointer;
    }

    /**
     * Only sets flags; the check and placement happen on the next handlePortalCreation.
     */
    public void finishCreatingPortal() {
        isCreatingPortal = false;
        isCreatingPortalFinished = true;
    }

    /**
     * Checks an existing portal's rectangle at its body angle, using the same rules as placement,
     * including the current-type rule for the opposite portal.
     */
    public boolean canCreate(Portal portal) {
        return getValidPortalRectangle(portal.getBodyData().getRectangle(),
                portal.getBody().getAngle()) != null;
    }

    /**
     * Returns null if a ray from the player's eye to the rectangle centre hits a hard body. If the
     * first overlap with ground, door, button door or smoke is deeper than a third of the portal
     * height, it also returns null. If the overlap is shallower, it shifts the polygon and checks
     * again; any overlap still left gives null, and otherwise the shifted rectangle is returned.
     * For example, with height 3, a depth of 0.5 is nudged but 1.2 is rejected.
     */
    private Rectangle getValidPortalRectangle(Rectangle rectangle, float angle) {
        boolean canCreate = true;

        Array<Body> allBodies = Box2dWorldUtils.getAllBodies(world);
        Body[] allHardBodies = Box2dWorldUtils.getAllBodiesByHard(true, allBodies, gameStage);

        Polygon polygonToCreate = Box2dWorldUtils.rectangleToPolygon(rectangle, angle);
        Intersector.MinimumTranslationVector minimumTranslationVector = null;

        //project ray to center
        Vector2 playersEye = gameStage.getPlayersEye();
        Vector2 closestHitpoint = Box2dWorldUtils.myRayCast(playersEye,
                new Vector2(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2),
                allHardBodies, gameStage);

        if (closestHitpoint != null) {
            rectangle = null;
        } else {
            // The loop stops at the first overlap, so only that body's translation vector is used.
            for (int i = 0; i < allBodies.size && canCreate; i++) {
                Body body = allBodies.get(i);
                BodyData bodyData = gameStage.getBodyData(body);
                if (bodyData.getType() == BodyType.GROUND
                        || bodyData.getType() == BodyType.DOOR
                        || bodyData.getType() == BodyType.BUTTONDOOR
                        || bodyData.getType() == BodyType.SMOKE) {
                    Rectangle rectangleToMatch = gameStage.getBodyData(body).getRectangle();
                    Polygon polygonToMatch = Box2dWorldUtils.rectangleToPolygon(rectangleToMatch, body.getAngle());
                    // A new vector for each body, so the one kept belongs to the overlapping body.
                    minimumTranslationVector = new Intersector.MinimumTranslationVector();
                    if (Intersector.overlapConvexPolygons(polygonToCreate,
                            polygonToMatch,
                            minimumTranslationVector)) {
                        canCreate = false;
                        if (minimumTranslationVector.depth > getDefaultPortalHeight() / 3) {
                            return null;
                        }
                    }
                }
            }
            if (!canCreate) {
                Vector2 translationVector = new Vector2(
                        minimumTranslationVector.normal.x * minimumTranslationVector.depth,
                        minimumTranslationVector.normal.y * minimumTranslationVector.depth);
                // The test polygon moves by the vector scaled by ERROR_MINIMUM_TRANSLATION_VECTOR,
                // but the rectangle returned below moves by the unscaled vector.
                polygonToCreate.translate(
                        translationVector.x * Constants.ERROR_MINIMUM_TRANSLATION_VECTOR,
                        translationVector.y * Constants.ERROR_MINIMUM_TRANSLATION_VECTOR);
                for (int i = 0; i < allBodies.size; i++) {
                    Body body = allBodies.get(i);
                    BodyData bodyData = gameStage.getBodyData(body);
                    // The second pass also checks the opposite portal type. The portal of the
                    // current type is left out, since finishCreatingPortal replaces it.
                    if (bodyData.getType() == BodyType.GROUND
                            || bodyData.getType() == BodyType.DOOR
                            || bodyData.getType() == BodyType.BUTTONDOOR
                            || bodyData.getType() == BodyType.SMOKE
                            || (currentPortalType == BodyType.PORTAL_1
                            && bodyData.getType() == BodyType.PORTAL_2)
                            || (currentPortalType == BodyType.PORTAL_2
                            && bodyData.getType() == BodyType.PORTAL_1)) {
                        Rectangle rectangleToMatch = gameStage.getBodyData(body)
                                .getRectangle();
                        Polygon polygonToMatch = Box2dWorldUtils.rectangleToPolygon(rectangleToMatch,
                                body.getAngle());
                        if (Intersector.overlapConvexPolygons(polygonToCreate, polygonToMatch)) {
                            return null;
                        }
                    }
                }
                rectangle = new Rectangle(rectangle.x + translationVector.x,
                        rectangle.y + translationVector.y,
                        rectangle.width,
                        rectangle.height);
            }
        }
        return rectangle;
    }

    /**
     * Holds the portals that exist, in the order portal1, portal2, placeholder; a missing one is
     * skipped.
     */
    public ArrayList<Portal> getAllPortals() {
        allPortals.clear();
        if (portal1 != null) allPortals.add(portal1);
        if (portal2 != null) allPortals.add(portal2);
        if(portalPlaceholder != null) allPortals.add(portalPlaceholder);
        return allPortals;
    }

    public Sprite getExtraSprites() {
        return null;
    }

    public float getDefaultPortalHeight() {
        return defaultPortalHeight;
    }
}
