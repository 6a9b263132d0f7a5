/*
 * Holds the shared tuning values of the game: the physics step and densities, the names matched
 * against Tiled map objects, frame timing limits and screen sizes. All are static, and every one
 * but SOKO_DENSITY is final, so that one alone can be reassigned at runtime.
 */
package com.velledex.sokos;

import com.badlogic.gdx.math.Vector2;

public class Constants {

    /**
     * A single bit value, since Box2D collision categories are bit flags held in a short.
     */
    public static final short CATEGORY_DROP_CONTACT = 2;

    // Box2d properties
    public static final float TIME_STEP = 1/300f;

    // Box2d densities
    public static final float GROUND_DENSITY = 0;
    public static final float PORTAL_DENSITY = 0;
    public static float SOKO_DENSITY = 0.0075f;

    // names of Tiled objects!
    public static final String MAP_OBJECT_KEY = "key";
	public static final String MAP_OBJECT_DYNAMIC_KEY = "dynamic_key";
    public static final String MAP_OBJECT_GROUND = "ground";
    public static final String MAP_OBJECT_DOOR = "door";
    public static final String MAP_OBJECT_SPAWNINGPORTAL = "spawning_portal";
    public static final String MAP_OBJECT_SOKO = "soko";
    public static final String MAP_OBJECT_KING_PHORG = "king-phorg";
    public static final String MAP_OBJECT_PHORG = "phorg";
    public static final String MAP_OBJECT_KING_PHORG_CANDIDATE = "kp_";
    public static final String MAP_OBJECT_ROCK = "rock";
    public static final String MAP_OBJECT_WORM_ACTIVATOR = "worm";
    public static final String MAP_OBJECT_STICKY_GROUND = "sticky_ground";
    public static final String MAP_OBJECT_BUTTON = "button_";
    public static final String MAP_OBJECT_EXIT = "exit";
    public static final String MAP_OBJECT_CHECKPOINT = "checkpoint";
    public static final String MAP_OBJECT_STICKY_SPAWNING = "sticky_spawning";
    public static final String MAP_OBJECT_CAMERA = "camera";
    public static final String MAP_OBJECT_MOVING_GROUND = "moving_ground_";
	public static final String MAP_OBJECT_MUSHROOM = "mushroom";
	public static final String MAP_OBJECT_HARD_GROUND = "hard_ground";
	public static final String MAP_OBJECT_PHORG_LIMIT = "phorg_limit";
	public static final String MAP_OBJECT_MOVING_TREADMILL = "moving_treadmill_";
	public static final CharSequence MAP_OBJECT_PAGE = "page";
	public static final String MAP_OBJECT_FIRE = "fire";
	public static final String MAP_OBJECT_SMOKE = "smoke";

	public static final float WORM_SCALE_FACTOR = 1.3f;
    public static final float PORTAL_HEIGHT_FACTOR = 0.75f;
    public static final float WORM_ASPECT_RATIO = 5f;
public static final float MOVING_GROUND_TIME_LENGTH = 10f;

	public static final float MIN_PORTAL_ANGLE_VECTOR = 0.50f;
    public static final float ERROR_MINIMUM_TRANSLATION_VECTOR = 1.0075f;

    /**
     * Box2dWorldUtils.createWorld builds the world with this zero vector, so the world applies no
     * gravity by itself; REAL_GRAVITY points down at 10 units per second squared.
     */
    public static final Vector2 WORLD_GRAVITY = new Vector2(0f, 0f);
    public static final Vector2 REAL_GRAVITY = new Vector2(0f, -10);

	public static final float X_SPEED = 11f;

	public static final int WORLD_DESATURATION_FACTOR = 3;

	/**
	 * Seconds per frame, since 1/30 is about 0.033.
	 */
	public static final float FRAME_RATE = 0.033f; // 30fps
	public static final float MAX_FRAME_TIME_LENGTH = 0.25f;
	public static final float MINIMUM_FRAME_RATE_FACTOR = 4f; // 4 * 30 fps -> 120fps
	public static final int WORLD_DECELERATION_MAX = 16;

	public static final int DESKTOP_HEIGHT = 1080;
	public static final int DESKTOP_WIDTH = 1920;
	/**
	 * SizingHelper.toRelativePosition scales sizes by screen height over this value, so on a
	 * 1080-high screen a size of 40 becomes 40 × 1.35 = 54.
	 */
	public static final int REAL_DESKTOP_HEIGHT = 800;
	public static final int REAL_DESKTOP_WIDTH = 1200;
	public static final String DIRECTION_RIGHT = "right";
	public static final String DIRECTION_LEFT = "left";

}
