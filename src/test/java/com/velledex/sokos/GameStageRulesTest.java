/*
 * Tests game rules by building small TiledMaps in code and handing them to ResourceManager's
 * AssetManager under one map path, then starting the shared level through SokosGame.playLevel.
 * Each test drives the GameStage that holds the input with touches made up in code and rendered
 * frames. It then checks Soko's x, the portals, saved preferences or the screen the game reaches.
 * One game and one level are shared by all tests: startGame must run first, each play call
 * replaces the served map and restarts the level, and the map is unloaded after every test.
 */
package com.velledex.sokos;

import com.velledex.sokos.elements.BodyElement;
import com.velledex.sokos.elements.Fireball;
import com.velledex.sokos.elements.MovingTreadmill;
import com.velledex.sokos.elements.Portal;
import com.velledex.sokos.elements.Smoke;
import com.velledex.sokos.elements.Soko;
import com.velledex.sokos.elements.StickyGround;
import com.velledex.sokos.elements.WalkingBodyElement;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.model.StageLevel;
import com.velledex.sokos.model.StageWorld;
import com.velledex.sokos.screens.EndScreen;
import com.velledex.sokos.screens.GameScreen;
import com.velledex.sokos.screens.WorldMenuScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules a level rests on, each played on a small map built here and served in place of level 2
 * of world 2. The map is as large as the view (32 x 18 units at 40 pixels a unit), so the camera
 * stays put and a world point has a fixed screen point.
 */
public class GameStageRulesTest {
    /**
     * The path the maps made here are registered under, which the level reads in place of its own
     * map.
     */
    private static final String MAP_FILE = "levels/w_2/l_2/map/stage.tmx";
    private static SokosGame game;
    private static StageLevel level;

    /**
     * Progress is set to world 1, level 1 before create; the level played is always built here as
     * level 2 of world 2.
     */
    @BeforeClass
    public static void startGame() {
        GdxTestSupport.start();
        PreferencesHelper.setWorld(1);
        PreferencesHelper.setLevel(1);
        game = new SokosGame();
        game.create();
        ResourceManager.finishLoading();
        level = new StageLevel(2, new StageWorld(2));
    }

    /**
     * Puts the level's own map back for whatever runs next.
     */
    @After
    public void dropMapAfterTest() {
        dropMap();
    }

    /**
     * The containment check keeps unload from being called for a map that is not registered, as on
     * the first play of a test.
     */
    private static void dropMap() {
        if (ResourceManager.assetManager.containsAsset(MAP_FILE)) {
            ResourceManager.assetManager.unload(MAP_FILE);
        }
    }

    /**
     * Arguments are in map units and are scaled by the 32-pixel tile size: SOKO at (3, 3), 2 x 3,
     * becomes the rectangle 96, 96, 64, 96. Properties come as key, value pairs, so an odd count
     * fails with an index out of bounds.
     */
    private static RectangleMapObject object(String name, float x, float y, float width, float height,
                                             String... properties) {
        RectangleMapObject object = new RectangleMapObject(x * 32, y * 32, width * 32, height * 32);
        object.setName(name);
        for (int i = 0; i < properties.length; i += 2) {
            object.getProperties().put(properties[i], properties[i + 1]);
        }
        return object;
    }

    /**
     * The floor spans the map's bottom with its top at y 3. Soko stands on it from x 3 to 5, so
     * his starting x is 4.
     */
    private static final RectangleMapObject FLOOR = object("ground", 0, 0, 32, 3);
    private static final RectangleMapObject SOKO = object("soko", 3, 3, 2, 3, "direction", "right");

    /**
     * Serves a map of the camera and the given objects, in this order, and starts the level on it.
     * Box2D reports a contact with the older body as its first side, so an element listed before
     * Soko reaches him as the second side of his contacts.
     */
    private static GameStage play(RectangleMapObject... objects) {
        // The size is given in tiles, 32 x 18 tiles of 32 pixels.
        TiledMap map = new TiledMap();
        map.getProperties().put("width", 32);
        map.getProperties().put("height", 18);
        map.getProperties().put("tilewidth", 32);
        map.getProperties().put("tileheight", 32);
        MapLayer layer = new MapLayer();
        layer.setName("Elements");
        // The camera object comes first and covers the whole map; the given objects follow in
        // their order.
        layer.getObjects().add(object("camera", 0, 0, 32, 18));
        for (RectangleMapObject object : objects) {
            layer.getObjects().add(object);
        }
        map.getLayers().add(layer);
        // Removes the previous map first, so the new one is registered in its place.
        dropMap();
        try {
            // AssetManager offers no public way to hand it a ready asset.
            Method addAsset = AssetManager.class.getDeclaredMethod("addAsset", String.class, Class.class, Object.class);
            addAsset.setAccessible(true);
            addAsset.invoke(ResourceManager.assetManager, MAP_FILE, TiledMap.class, map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // playLevel starts the level on the map just registered; its GameStage is then found as
        // the input processor.
        game.playLevel(level);
        return stage();
    }

    private static GameStage stage() {
        // Fails with a ClassCastException if anything other than a GameStage holds the input.
        return (GameStage) Gdx.input.getInputProcessor();
    }

    /**
     * The first element of the given class in the level being played, found among the bodies of the
     * stage's world.
     */
    private static <T> T element(Class<T> type) {
        Array<Body> bodies = new Array<Body>();
        try {
            // GameStage keeps its world private, so the field is read through reflection.
            Field world = GameStage.class.getDeclaredField("world");
            world.setAccessible(true);
            ((World) world.get(stage())).getBodies(bodies);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Bodies are searched in the order the world returns them, and the first whose element
        // matches wins.
        for (Body body : bodies) {
            BodyElement element = stage().getBodyData(body).getBodyElement();
            if (type.isInstance(element)) {
                return type.cast(element);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.render();
        }
    }

    /**
     * Drags through the stage's input from one world point to another, one frame per event.
     */
    private static void drag(float fromX, float fromY, float toX, float toY) {
        // A frame is rendered after each event, so the stage handles down, drag and up on separate
        // frames.
        GameStage stage = stage();
        stage.touchDown(screenX(fromX), screenY(fromY), 0, 0);
        frames(1);
        stage.touchDragged(screenX(toX), screenY(toY), 0);
        frames(1);
        stage.touchUp(screenX(toX), screenY(toY), 0, 0);
        frames(1);
    }

    private static void tap(float x, float y) {
        drag(x, y, x, y);
    }

    /**
     * Maps world units to screen pixels at 40 a unit, with y flipped because screen y grows
     * downward: world (10, 4.6) becomes x 400 and y HEIGHT - 184.
     */
    private static int screenX(float worldX) {
        return Math.round(worldX * 40);
    }

    private static int screenY(float worldY) {
        return Math.round(GdxTestSupport.HEIGHT - worldY * 40);
    }

    /**
     * Two portals high up behind Soko: he walks right along the floor and never reaches them.
     */
    private static void startWalking() {
        tap(1.5f, 14);
        tap(7, 14);
    }

    private static float sokoX() {
        return stage().getPlayersEye().x;
    }

    private static void renderUntilScreen(Class<?> screenClass, int maxFrames) {
        // Stops at the first frame the wanted screen is shown or after maxFrames. The assertion
        // message then names the screen actually reached.
        for (int i = 0; i < maxFrames && !screenClass.isInstance(game.getScreen()); i++) {
            frames(1);
        }
        assertTrue(game.getScreen().getClass().getSimpleName(), screenClass.isInstance(game.getScreen()));
    }

    private static void assertStillPlayingAfter(int frames) {
        frames(frames);
        assertTrue(game.getScreen() instanceof GameScreen);
        assertEquals(GameScreen.State.RUNNING, ((GameScreen) game.getScreen()).getState());
    }

    @Test
    public void portalsAreRefusedOutOfSightOrDeepInGroundAndPushedOutOfShallowGround() {
        // The hard ground wall at x 14 to 16 reaches the top of the map, so a tap at (24, 6) is
        // out of sight. A tap at (10, 2) lies 1 unit inside the floor, which is too deep.
        GameStage stage = play(FLOOR, SOKO, object("hard_ground", 14, 3, 2, 15));
        tap(24, 6);
        assertNull(stage.getPortalManager().getPortal1());
        tap(10, 2);
        assertNull(stage.getPortalManager().getPortal1());

        // 0.7 of its 3 units in the floor: it is lifted onto it, turned the way it was dragged (down).
        drag(10, 3.8f, 10, 1);
        Portal portal = stage.getPortalManager().getPortal1();
        assertNotNull(portal);
        assertEquals(10, portal.getBody().getPosition().x, 0.05f);
        assertEquals(4.5f, portal.getBody().getPosition().y, 0.05f);
        assertEquals(-Math.PI / 2, portal.getBody().getAngle(), 0.01);
        // Ordinary ground does not block the sight line: this one stands beyond a low wall.
        play(FLOOR, SOKO, object("ground", 14, 3, 2, 2));
        tap(20, 8);
        // play built a new stage, so the portal is read from the current one.
        assertNotNull(stage().getPortalManager().getPortal1());
    }

    @Test
    public void sokoWaitsForTwoPortalsThenComesOutOfTheSecondInItsDirection() {
        play(FLOOR, SOKO);
        // With only one portal placed, Soko keeps his starting x of 4.
        tap(10, 4.6f);
        frames(30);
        assertEquals(4, sokoX(), 0.01f);

        // The second portal is dragged leftwards: Soko leaves it walking left.
        drag(24, 4.6f, 20, 4.6f);
        frames(40);
        float afterTeleport = sokoX();
        // He comes out near the second portal at x 24, before he has walked far from it.
        assertTrue("at " + afterTeleport, afterTeleport > 21 && afterTeleport < 25);
        frames(20);
        assertTrue(sokoX() < afterTeleport - 1);
    }

    @Test
    public void aKeyOpensTheDoorOnTheWayToTheExitAndWithoutOneSokoTurnsBack() {
        RectangleMapObject door = object("door", 16, 3, 2, 6);
        RectangleMapObject exit = object("exit", 24, 3, 2, 4);
        play(FLOOR, SOKO, door, exit);
        startWalking();
        frames(120);
        // The door at x 16 stops him, and he turns back short of it.
        assertTrue(sokoX() < 16);

        // The key is listed before SOKO to follow the contact order described for play; with it he
        // passes the door, and reaching the exit brings the world menu.
        play(FLOOR, object("key", 10, 3, 1, 1), SOKO, door, exit);
        startWalking();
        renderUntilScreen(WorldMenuScreen.class, 300);
    }

    @Test
    public void theButtonOpensItsDoorOnlyWhileSokoStandsOnIt() {
        // Here the button lies beyond the closed door, so he can never stand on it.
        play(FLOOR, SOKO, object("button_1", 20, 3, 4, 0.5f), door(16, 3, 2, 5),
                object("exit", 26, 3, 2, 4));
        startWalking();
        frames(120);
        assertTrue(sokoX() < 16);

        // Here the button spans x 10 to 22 along his path, so it holds the door open while he
        // walks through.
        play(FLOOR, object("button_1", 10, 3, 12, 0.5f), door(16, 3, 2, 5),
                SOKO, object("exit", 26, 3, 2, 4));
        startWalking();
        renderUntilScreen(WorldMenuScreen.class, 300);
    }

    /**
     * Shares the name button_1 with its button; only the type property marks it as the door.
     */
    private static RectangleMapObject door(float x, float y, float width, float height) {
        return object("button_1", x, y, width, height, "type", "door");
    }

    @Test
    public void fireAPhorgAWormAndAFallKillSoko() {
        // Without them he would walk off the floor's right end after about 150 frames.
        RectangleMapObject[][] deaths = {
                {FLOOR, object("fire", 12, 3, 4, 1.5f), SOKO},
                {FLOOR, object("phorg", 20, 3, 2, 2.5f, "direction", "left"), SOKO},
                {FLOOR, object("worm", 12, 3, 4, 1, "direction", "left", "permanent", "false"), SOKO},
                {object("ground", 0, 0, 10, 3), SOKO}};
        // Each case is played afresh and must bring the end screen within 200 frames. The last has
        // a floor only 10 wide, so he walks off it and falls.
        for (RectangleMapObject[] death : deaths) {
            play(death);
            startWalking();
            renderUntilScreen(EndScreen.class, 200);
        }
    }

    @Test
    public void checkpointsAndPagesAreSavedAndTheLevelRestartsAtTheSavedCheckpoint() {
        // World 2, level 2 is made the current one, matching the level played, so the checkpoint
        // is saved for it.
        PreferencesHelper.setWorld(2);
        PreferencesHelper.setLevel(2);
        RectangleMapObject[] level = {FLOOR, object("checkpoint", 10, 3, 2, 3, "index", "2"),
                object("page", 14, 3, 1, 1, "index", "9"), SOKO};
        play(level);
        startWalking();
        // In 90 frames he has walked over the checkpoint at x 10 and the page at x 14.
        frames(90);
        assertEquals(2, PreferencesHelper.getCheckpoint(2, 2));
        assertTrue(PreferencesHelper.getStory(9));

        play(level);
        // The restart puts him at the centre of checkpoint 2, 10 + 2 / 2.
        assertEquals(11, sokoX(), 0.01f);
        // Another level is now the current one: the checkpoint no longer applies.
        PreferencesHelper.setLevel(3);
        play(level);
        // Back at his map start, x 4.
        assertEquals(4, sokoX(), 0.01f);
    }

    @Test
    public void theWorldSlowsWhileAPortalIsDraggedUntilTheFocusIsSpent() {
        play(FLOOR, SOKO);
        startWalking();
        frames(5);
        GameStage stage = stage();
        // The touch is held without a drag for the whole test and released only at the end.
        stage.touchDown(screenX(20), screenY(12), 0, 0);
        float start = sokoX();
        frames(30);
        // Slowed, he covers less than 0.6 units in 30 frames.
        assertTrue(sokoX() - start < 0.6f);
        frames(200);
        start = sokoX();
        frames(30);
        // Once the focus is spent, he covers more than 4 units in the same 30 frames.
        assertTrue(sokoX() - start > 4);
        stage.touchUp(screenX(20), screenY(12), 0, 0);
    }

    @Test
    public void sokoFacesLeftInEveryFrameBeforeThePortalsAndKeepsTheSizeHeAlreadyHas() {
        // He is placed at x 20 facing left, and his sprite is already flipped on the first frame.
        play(FLOOR, object("soko", 20, 3, 2, 3, "direction", "left"));
        Soko soko = element(Soko.class);
        frames(1);
        assertTrue(soko.getSprite().isFlipX());
        assertTrue(soko.getSprite().isFlipX());

        // He is made large before walking; after 10 frames his body is still the 3 units high the
        // map gave him.
        soko.setIsSmall(false);
        startWalking();
        frames(10);
        assertEquals(3, soko.getBodyData().getRectangle().height, 0.001f);
    }

    @Test
    public void aTreadmillSokoWalksOnStaysOnItsTrackAndSmokeIsAsHighAsItsArea() {
        // The treadmill replaces the floor under him. The smoke's spawn height takes the 7 units
        // of its area's height.
        play(object("moving_treadmill_1", 0, 0, 20, 3), object("smoke", 24, 3, 3, 7), SOKO);
        assertEquals(7, element(Smoke.class).getParticleEffect().getEmitters().get(0).getSpawnHeight().getHighMin(),
                0.001f);
        startWalking();
        frames(10);
        // After 10 frames of him walking on it, the treadmill's body still has no velocity.
        assertEquals(0, element(MovingTreadmill.class).getBody().getLinearVelocity().len(), 0.001f);
    }

    @Test
    public void stickyPiecesLastTheirOwnPeriodAndAFireballAtRestStaysPut() {
        GameStage stage = play(FLOOR, SOKO);
        World world = element(Soko.class).getWorld();
        GameScreen screen = (GameScreen) game.getScreen();
        // The last arguments are the periods, 2 s and 0.5 s, so after one second only the brief
        // piece is gone.
        StickyGround lasting = new StickyGround(world, stage, screen, new Rectangle(10, 3, 6, 2), false, 0, 2);
        StickyGround brief = new StickyGround(world, stage, screen, new Rectangle(20, 3, 6, 2), false, 0, 0.5f);
        Fireball fireball = new Fireball(world, screen, stage, new Rectangle(16, 8, 1, 1),
                WalkingBodyElement.Direction.RIGHT, 0);
        // One second of world time.
        frames(60);
        assertNotNull(stage.getBodyData(lasting.getBody()));
        assertNull(stage.getBodyData(brief.getBody()));
        // The 1 x 1 fireball placed at x 16 still has its centre at 16.5.
        assertEquals(16.5f, fireball.getBody().getPosition().x, 0.001f);
    }
}
