package com.velledex.sokos;

import box2dLight.Light;
import box2dLight.RayHandler;

import com.velledex.sokos.elements.AnimatedBodyElement;
import com.velledex.sokos.elements.BodyData;
import com.velledex.sokos.elements.BodyElement;
import com.velledex.sokos.elements.Button;
import com.velledex.sokos.elements.ButtonDoor;
import com.velledex.sokos.elements.Checkpoint;
import com.velledex.sokos.elements.Door;
import com.velledex.sokos.elements.DynamicKey;
import com.velledex.sokos.elements.Exit;
import com.velledex.sokos.elements.Fire;
import com.velledex.sokos.elements.FocusIndicator;
import com.velledex.sokos.elements.Ground;
import com.velledex.sokos.elements.Key;
import com.velledex.sokos.elements.KingPhorg;
import com.velledex.sokos.elements.MovingGround;
import com.velledex.sokos.elements.MovingTreadmill;
import com.velledex.sokos.elements.Mushroom;
import com.velledex.sokos.elements.Page;
import com.velledex.sokos.elements.Phorg;
import com.velledex.sokos.elements.PhorgLimit;
import com.velledex.sokos.elements.Portal;
import com.velledex.sokos.elements.PortalListener;
import com.velledex.sokos.elements.PortalManager;
import com.velledex.sokos.elements.Rock;
import com.velledex.sokos.elements.Smoke;
import com.velledex.sokos.elements.Soko;
import com.velledex.sokos.elements.SpawningPortal;
import com.velledex.sokos.elements.StickyGround;
import com.velledex.sokos.elements.StickySpawning;
import com.velledex.sokos.elements.WalkingBodyElement;
import com.velledex.sokos.elements.Worm;
import com.velledex.sokos.elements.WormActivator;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.model.StageLevel;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * One level being played: the Box2D world with every element built from the level's Tiled map, the
 * lights, the portals the player drags, the fixed-step loop, the camera that follows Soko, and the
 * pause button and menu (the scene2d part of this stage, in screen pixels).
 * <p>
 * The map vocabulary ({@code levels/w_N/l_M/map/stage.tmx}):
 * <ul>
 * <li>32 map pixels are one world unit; object rectangles are read in world units, lower-left corner,
 * y up. Tile and image layers are drawn behind the elements, in layer order.</li>
 * <li>Every element is an object of the one object layer {@code Elements}, named by a
 * {@code Constants.MAP_OBJECT_*} value. Names ending in {@code _} are prefixes ({@code button_N},
 * {@code moving_ground_X}, {@code moving_treadmill_X}, {@code kp_X}), {@code page} is matched by
 * {@code contains}, all others exactly ({@code ground} is not {@code hard_ground}, {@code phorg} is not
 * {@code phorg_limit}).</li>
 * <li>Custom properties: {@code direction} {@code right}/{@code left} (soko, phorg, worm,
 * spawning_portal, moving_treadmill_, kp_; missing means right); {@code permanent} (worm);
 * {@code type} {@code red}/{@code blue} (mushroom) or {@code phorg}/{@code fireball}
 * (spawning_portal); {@code period} in seconds (spawning_portal, sticky_ground; missing means 1);
 * {@code edge} -1/0/1 (sticky_ground); {@code index} (page 1-10, checkpoint from 1).</li>
 * <li>Pairs share one name; the second object has the Tiled object type {@code door} (the door that
 * {@code button_N} opens, N picks the sprites {@code buttonN}/{@code doorN}) or {@code end}
 * ({@code moving_ground_X}, {@code moving_treadmill_X}: its centre is where the platform's centre
 * goes).</li>
 * <li>{@code camera}: exactly one; its size in world units is the view, fitted to the screen width.
 * {@code soko}: exactly one; the default portal height is his height. {@code king-phorg}: at most one,
 * spawning at its {@code kp_X} candidates (centre, direction) in layer order.</li>
 * <li>A worm activator sends a worm as high as the activator and {@code WORM_ASPECT_RATIO} times as
 * long, at Soko's speed; it starts just outside the activator on the side opposite its direction
 * and crosses it.</li>
 * </ul>
 */
public class GameStage extends Stage {

    /**
     * Screen pixels per world unit, set from the map's camera object.
     */
    public static float PPM;

    private static final float MAP_PPM = 32f;
    private static final String ELEMENTS_LAYER_NAME = "Elements";
    private static final String PAIR_DOOR_TYPE = "door";
    private static final String PAIR_END_TYPE = "end";
    private static final float PAUSE_BUTTON_SIZE = 64f;
    private static final float PAUSE_BUTTON_MARGIN = 16f;

    public StageLevel.LevelInfo levelInfo;

    public enum StageResult {DEATH, VICTORY, CANCELED}

    private final GameScreen screen;
    private final World world;
    private final RayHandler rayHandler;
    private final PortalManager portalManager;
    private final FocusIndicator focusIndicator = new FocusIndicator();
    private final OrthographicCamera camera = new OrthographicCamera();
    private final SpriteBatch batch;
    private final ShapeRenderer shapeRenderer = new ShapeRenderer();
    private final OrthogonalTiledMapRenderer mapRenderer;
    private final Matrix4 notificationProjection = new Matrix4();
    private final float mapWidth;
    private final float mapHeight;

    /**
     * Box2D reuses Body objects, so a put overwrites whatever a destroyed body left behind.
     */
    private final HashMap<Body, BodyData> bodyDataByBody = new HashMap<Body, BodyData>();
    private final LinkedHashSet<Body> destructionQueue = new LinkedHashSet<Body>();
    private final ArrayList<QueuedWorm> wormQueue = new ArrayList<QueuedWorm>();
    private final Array<Body> bodies = new Array<Body>();

    private Soko soko;
    private Body sokoBody;
    private final Vector2 playersEye = new Vector2();
    private KingPhorg kingPhorg;

    private float accumulator = 0;
    private float graphicDelta = 0;
    private float deceleration = 1;
    private boolean draggingPortal = false;
    private PauseMenu pauseMenu;
    private boolean disposed = false;

    /**
     * A worm waiting to be built after the step: its activator may be destroyed before then.
     */
    private static class QueuedWorm {
        private final Rectangle rectangle;
        private final WalkingBodyElement.Direction direction;

        private QueuedWorm(Rectangle rectangle, WalkingBodyElement.Direction direction) {
            this.rectangle = rectangle;
            this.direction = direction;
        }
    }

    public GameStage(GameScreen screen, StageLevel.LevelInfo levelInfo) {
        super(new ScreenViewport(), new SpriteBatch());
        this.screen = screen;
        this.levelInfo = levelInfo;
        this.batch = (SpriteBatch) getBatch();
        getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        world = Box2dWorldUtils.createWorld();
        world.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {
                BodyData dataA = getBodyData(contact.getFixtureA().getBody());
                BodyData dataB = getBodyData(contact.getFixtureB().getBody());
                dataA.getBodyElement().handleContact(contact, dataB);
                dataB.getBodyElement().handleContact(contact, dataA);
            }

            // Ongoing contacts are polled from world.getContactList() by the elements.
            @Override
            public void endContact(Contact contact) {
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {
            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {
            }
        });
        // Elements add their lights while they are built, so both exist before the map is read.
        rayHandler = new RayHandler(world);
        rayHandler.setAmbientLight(0.6f, 0.6f, 0.6f, 0.6f);
        portalManager = new PortalManager(world, this, new PortalListener() {
            @Override
            public void portalCreated(BodyData.BodyType portalType, Portal portal1, Portal portal2) {
                // The type handed over is the one the next portal will have.
                soko.updateAnimation(portalType);
            }

            @Override
            public void placeholderCreated(Portal portal, Rectangle viewportLoc) {
            }
        });

        TiledMap map = ResourceManager.getMap(levelInfo);
        MapProperties mapProperties = map.getProperties();
        mapWidth = mapProperties.get("width", Integer.class)
                * mapProperties.get("tilewidth", Integer.class) / MAP_PPM;
        mapHeight = mapProperties.get("height", Integer.class)
                * mapProperties.get("tileheight", Integer.class) / MAP_PPM;
        mapRenderer = new OrthogonalTiledMapRenderer(map, 1 / MAP_PPM, batch);
        buildElements(map.getLayers().get(ELEMENTS_LAYER_NAME));
        updateCamera();

        addPauseButton();
        Gdx.input.setInputProcessor(this);
    }

    /**
     * Builds every element of the map. Pairs, the king's candidates, the camera and a saved checkpoint
     * are looked up first, so that layer order only matters for the candidates.
     */
    private void buildElements(MapLayer elementsLayer) {
        HashMap<String, Rectangle> pairSeconds = new HashMap<String, Rectangle>();
        ArrayList<KingPhorg.KingPhorgSpawningCandidate> candidates =
                new ArrayList<KingPhorg.KingPhorgSpawningCandidate>();
        int savedCheckpoint = getSavedCheckpoint();
        Rectangle checkpointRectangle = null;
        for (MapObject object : elementsLayer.getObjects()) {
            String name = object.getName();
            if (name == null || !(object instanceof RectangleMapObject)) {
                continue;
            }
            Rectangle rectangle = toWorldRectangle((RectangleMapObject) object);
            String type = getString(object, "type", "");
            if (type.equals(PAIR_DOOR_TYPE) || type.equals(PAIR_END_TYPE)) {
                pairSeconds.put(name, rectangle);
            } else if (name.startsWith(Constants.MAP_OBJECT_KING_PHORG_CANDIDATE)) {
                KingPhorg.KingPhorgSpawningCandidate candidate = new KingPhorg.KingPhorgSpawningCandidate();
                candidate.position = rectangle.getCenter(new Vector2());
                candidate.direction = getDirection(object);
                candidates.add(candidate);
            } else if (name.equals(Constants.MAP_OBJECT_CAMERA)) {
                setupCamera(rectangle);
            } else if (name.equals(Constants.MAP_OBJECT_CHECKPOINT) && savedCheckpoint > 0
                    && getInt(object, "index", 0) == savedCheckpoint) {
                checkpointRectangle = rectangle;
            }
        }

        for (MapObject object : elementsLayer.getObjects()) {
            String name = object.getName();
            if (name == null || !(object instanceof RectangleMapObject)) {
                continue;
            }
            String type = getString(object, "type", "");
            if (type.equals(PAIR_DOOR_TYPE) || type.equals(PAIR_END_TYPE)) {
                continue;
            }
            Rectangle rectangle = toWorldRectangle((RectangleMapObject) object);
            if (name.equals(Constants.MAP_OBJECT_GROUND)) {
                new Ground(world, this, screen, rectangle, false);
            } else if (name.equals(Constants.MAP_OBJECT_HARD_GROUND)) {
                new Ground(world, this, screen, rectangle, true);
            } else if (name.equals(Constants.MAP_OBJECT_DOOR)) {
                new Door(world, this, screen, rectangle);
            } else if (name.equals(Constants.MAP_OBJECT_KEY)) {
                new Key(world, this, screen, rectangle);
            } else if (name.equals(Constants.MAP_OBJECT_DYNAMIC_KEY)) {
                new DynamicKey(world, this, portalManager, screen, rectangle);
            } else if (name.equals(Constants.MAP_OBJECT_EXIT)) {
                new Exit(world, this, screen, rectangle, false);
            } else if (name.equals(Constants.MAP_OBJECT_SOKO)) {
                portalManager.setDefaultPortalHeight(rectangle.height);
                if (checkpointRectangle != null) {
                    // Restarting from a checkpoint: Soko stands on its bottom, centred on it.
                    rectangle.setPosition(
                            checkpointRectangle.x + checkpointRectangle.width / 2 - rectangle.width / 2,
                            checkpointRectangle.y);
                }
                soko = new Soko(world, screen, this, rectangle, getDirection(object));
                sokoBody = soko.getBody();
            } else if (name.equals(Constants.MAP_OBJECT_PHORG)) {
                new Phorg(world, screen, this, rectangle, getDirection(object));
            } else if (name.equals(Constants.MAP_OBJECT_PHORG_LIMIT)) {
                new PhorgLimit(world, this, screen, rectangle);
            } else if (name.equals(Constants.MAP_OBJECT_FIRE)) {
                new Fire(world, this, screen, rectangle);
            } else if (name.equals(Constants.MAP_OBJECT_SMOKE)) {
                new Smoke(world, this, screen, rectangle);
            } else if (name.equals(Constants.MAP_OBJECT_STICKY_SPAWNING)) {
                new StickySpawning(world, this, screen, rectangle);
            } else if (name.equals(Constants.MAP_OBJECT_ROCK)) {
                new Rock(world, this, screen, rectangle, portalManager);
            } else if (name.equals(Constants.MAP_OBJECT_WORM_ACTIVATOR)) {
                new WormActivator(world, this, screen, rectangle, getDirection(object),
                        getBoolean(object, "permanent"));
            } else if (name.equals(Constants.MAP_OBJECT_STICKY_GROUND)) {
                new StickyGround(world, this, screen, rectangle, true, getInt(object, "edge", 0),
                        getFloat(object, "period", 1f));
            } else if (name.equals(Constants.MAP_OBJECT_MUSHROOM)) {
                new Mushroom(world, this, screen, rectangle, getString(object, "type", "").equals("blue")
                        ? Mushroom.MushroomType.BLUE : Mushroom.MushroomType.RED);
            } else if (name.equals(Constants.MAP_OBJECT_CHECKPOINT)) {
                Checkpoint checkpoint = new Checkpoint(world, this, screen, rectangle, getInt(object, "index", 0));
                if (savedCheckpoint > 0 && checkpoint.getCheckpointIndex() == savedCheckpoint) {
                    checkpoint.setActivated();
                }
            } else if (name.equals(Constants.MAP_OBJECT_SPAWNINGPORTAL)) {
                new SpawningPortal(world, this, screen, rectangle, getFloat(object, "period", 1f), getDirection(object),
                        getString(object, "type", "").equals("fireball")
                                ? SpawningPortal.SpawningPortalType.FIREBALL : SpawningPortal.SpawningPortalType.PHORG);
            } else if (name.startsWith(Constants.MAP_OBJECT_BUTTON)) {
                int index = Integer.parseInt(name.substring(Constants.MAP_OBJECT_BUTTON.length()));
                ButtonDoor buttonDoor = new ButtonDoor(world, this, screen, pairSeconds.get(name), index);
                new Button(world, this, screen, rectangle, buttonDoor, index);
            } else if (name.startsWith(Constants.MAP_OBJECT_MOVING_GROUND)) {
                new MovingGround(world, this, screen, rectangle, getEndCentre(pairSeconds.get(name), rectangle));
            } else if (name.startsWith(Constants.MAP_OBJECT_MOVING_TREADMILL)) {
                new MovingTreadmill(world, this, screen, rectangle, getEndCentre(pairSeconds.get(name), rectangle),
                        getDirection(object));
            } else if (name.equals(Constants.MAP_OBJECT_KING_PHORG)) {
                kingPhorg = new KingPhorg(world, this, screen, rectangle, candidates);
            } else if (name.contains(Constants.MAP_OBJECT_PAGE)) {
                new Page(world, this, screen, rectangle, getInt(object, "index", 0));
            }
        }
    }

    /**
     * The checkpoint to restart from, only while this level is the one saved as current.
     */
    private int getSavedCheckpoint() {
        StageLevel.LevelInfo current = PreferencesHelper.getCurrentLevelInfo();
        if (current.getWorld() != levelInfo.getWorld() || current.getLevel() != levelInfo.getLevel()) {
            return 0;
        }
        return PreferencesHelper.getCheckpoint(levelInfo.getWorld(), levelInfo.getLevel());
    }

    private Vector2 getEndCentre(Rectangle end, Rectangle start) {
        return (end != null ? end : start).getCenter(new Vector2());
    }

    private static Rectangle toWorldRectangle(RectangleMapObject object) {
        Rectangle r = object.getRectangle();
        return new Rectangle(r.x / MAP_PPM, r.y / MAP_PPM, r.width / MAP_PPM, r.height / MAP_PPM);
    }

    // Property values are strings unless the map declares their type, so all are read through text.
    private static String getString(MapObject object, String key, String defaultValue) {
        Object value = object.getProperties().get(key);
        return value == null ? defaultValue : value.toString();
    }

    private static int getInt(MapObject object, String key, int defaultValue) {
        Object value = object.getProperties().get(key);
        return value == null ? defaultValue : (int) Float.parseFloat(value.toString());
    }

    private static float getFloat(MapObject object, String key, float defaultValue) {
        Object value = object.getProperties().get(key);
        return value == null ? defaultValue : Float.parseFloat(value.toString());
    }

    private static boolean getBoolean(MapObject object, String key) {
        return Boolean.parseBoolean(getString(object, key, "false"));
    }

    private static WalkingBodyElement.Direction getDirection(MapObject object) {
        return getString(object, "direction", Constants.DIRECTION_RIGHT).equals(Constants.DIRECTION_LEFT)
                ? WalkingBodyElement.Direction.LEFT : WalkingBodyElement.Direction.RIGHT;
    }

    /**
     * The camera object's width fills the screen width; the height follows the screen's aspect.
     */
    private void setupCamera(Rectangle view) {
        PPM = Gdx.graphics.getWidth() / view.width;
        camera.setToOrtho(false, view.width, Gdx.graphics.getHeight() / PPM);
        camera.position.set(view.getCenter(new Vector2()), 0);
    }

    /**
     * Follows Soko while his body exists, never showing beyond the map's edges.
     */
    private void updateCamera() {
        if (sokoBody != null) {
            playersEye.set(sokoBody.getPosition());
            camera.position.x = clampToMap(playersEye.x, camera.viewportWidth, mapWidth);
            camera.position.y = clampToMap(playersEye.y, camera.viewportHeight, mapHeight);
        }
        camera.update();
    }

    private static float clampToMap(float centre, float viewSize, float mapSize) {
        if (viewSize >= mapSize) {
            return mapSize / 2;
        }
        return MathUtils.clamp(centre, viewSize / 2, mapSize - viewSize / 2);
    }

    private void addPauseButton() {
        ImageButton pauseButton =
                new ImageButton(ResourceManager.getDrawableFromAtlas(ResourceManager.TEXTURE_PAUSE_BUTTON));
        float size = SizingHelper.toRelativePosition(PAUSE_BUTTON_SIZE);
        float margin = SizingHelper.toRelativePosition(PAUSE_BUTTON_MARGIN);
        pauseButton.getImage().setFillParent(true);
        pauseButton.setBounds(getWidth() - size - margin, getHeight() - size - margin, size, size);
        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screen.customPause();
            }
        });
        addActor(pauseButton);
    }

    public void showPauseMenu() {
        if (pauseMenu != null && pauseMenu.getStage() != null) {
            return;
        }
        pauseMenu = new PauseMenu() {
            @Override
            public void continueClick() {
                remove();
                screen.customResume();
            }

            @Override
            public void restartClick() {
                // Resumed first so the music paused with the game plays in the rebuilt level.
                screen.customResume();
                screen.restart();
            }

            @Override
            public void settingsClick() {
            }

            @Override
            public void backToLevelClick() {
                screen.endStage(StageResult.CANCELED);
            }
        };
        pauseMenu.setFillParent(true);
        addActor(pauseMenu);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (super.touchDown(screenX, screenY, pointer, button)) {
            return true;
        }
        Vector2 point = screenToStageCoordinates(new Vector2(screenX, screenY));
        if (pointer != 0 || draggingPortal || screen.getState() != GameScreen.State.RUNNING
                || hit(point.x, point.y, true) != null) {
            return false;
        }
        draggingPortal = true;
        portalManager.setPortalStartVector(point);
        portalManager.startCreatingPortal(camera);
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (draggingPortal && pointer == 0) {
            portalManager.setPortalEndVector(screenToStageCoordinates(new Vector2(screenX, screenY)));
            return true;
        }
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (draggingPortal && pointer == 0) {
            draggingPortal = false;
            portalManager.setPortalEndVector(screenToStageCoordinates(new Vector2(screenX, screenY)));
            portalManager.finishCreatingPortal();
            return true;
        }
        return super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Steps the world in fixed steps of Constants.TIME_STEP, each one acting every element once. While a
     * portal is being dragged the world runs slower, as long as the focus lasts.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        graphicDelta = delta;
        float frameTime = Math.min(delta, Constants.MAX_FRAME_TIME_LENGTH);

        updateDeceleration(frameTime);
        portalManager.handlePortalCreation(camera);

        accumulator += frameTime / deceleration;
        while (accumulator >= Constants.TIME_STEP && screen.getState() != GameScreen.State.FINISHED) {
            accumulator -= Constants.TIME_STEP;
            world.getBodies(bodies);
            // A copy: elements create bodies while they act.
            Body[] snapshot = bodies.toArray(Body.class);
            for (Body body : snapshot) {
                getBodyData(body).getBodyElement().act();
            }
            world.step(Constants.TIME_STEP, 6, 2);
            createQueuedWorms();
            destroyQueuedBodies();
        }
        updateCamera();
    }

    /**
     * The focus is spent in world time, so the slowed world lasts longer than the same focus would
     * unslowed; once spent, slow motion waits until it is full again.
     */
    private void updateDeceleration(float frameTime) {
        if (portalManager.isCreatingPortal() && !focusIndicator.isRecoveryMode()) {
            deceleration = Constants.WORLD_DECELERATION_MAX;
            focusIndicator.consumeFocus(frameTime / deceleration);
        } else {
            deceleration = 1;
            focusIndicator.recoverFocus(frameTime);
        }
        world.getBodies(bodies);
        for (Body body : bodies) {
            BodyElement element = getBodyData(body).getBodyElement();
            if (element instanceof AnimatedBodyElement) {
                ((AnimatedBodyElement) element).setAnimationSpeed(deceleration);
            }
        }
    }

    private void createQueuedWorms() {
        for (QueuedWorm queued : wormQueue) {
            new Worm(world, screen, this, queued.rectangle, queued.direction, Constants.X_SPEED);
        }
        wormQueue.clear();
    }

    private void destroyQueuedBodies() {
        if (destructionQueue.isEmpty()) {
            return;
        }
        world.getBodies(bodies);
        for (Body body : destructionQueue) {
            if (!bodies.contains(body, true)) {
                continue;
            }
            BodyElement element = getBodyData(body).getBodyElement();
            Light light = element.getLight();
            if (light != null) {
                light.remove();
            }
            Music sound = element.getSound();
            if (sound != null) {
                sound.stop();
            }
            world.destroyBody(body);
            bodyDataByBody.remove(body);
            if (body == sokoBody) {
                sokoBody = null;
            }
        }
        destructionQueue.clear();
    }

    /**
     * Draws the map, the elements (lit ones under the light map, the others above it), the boss's
     * life, the lights, the fading sprites, the notification and the pause UI. Runs while paused too.
     */
    @Override
    public void draw() {
        if (disposed) {
            return;
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        mapRenderer.setView(camera);
        mapRenderer.render();

        world.getBodies(bodies);
        ArrayList<BodyElement> unlit = new ArrayList<BodyElement>();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        for (Body body : bodies) {
            BodyData bodyData = getBodyData(body);
            if (bodyData.isLightened()) {
                drawElement(bodyData.getBodyElement());
            } else {
                unlit.add(bodyData.getBodyElement());
            }
        }
        batch.end();

        if (kingPhorg != null) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            shapeRenderer.setProjectionMatrix(camera.combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            kingPhorg.drawLifeCounter(batch, shapeRenderer);
            shapeRenderer.end();
        }

        rayHandler.setCombinedMatrix(camera);
        rayHandler.updateAndRender();

        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        for (BodyElement element : unlit) {
            drawElement(element);
        }
        AnimationHelper.tryStep();
        for (Sprite sprite : AnimationHelper.getAllSprites()) {
            sprite.draw(batch, AnimationHelper.getAlpha(sprite));
        }
        batch.end();

        notificationProjection.setToOrtho2D(-Gdx.graphics.getWidth() / 2f, -Gdx.graphics.getHeight() / 2f,
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.setProjectionMatrix(notificationProjection);
        AnimationHelper.drawNotification(batch);

        super.draw();
        graphicDelta = 0;
    }

    /**
     * getSprite is called exactly once per element and frame: some elements advance their animation
     * there.
     */
    private void drawElement(BodyElement element) {
        Sprite sprite = element.getSprite();
        if (sprite != null) {
            updateSprite(sprite, element.getBody());
            sprite.draw(batch);
        }
        ParticleEffect particleEffect = element.getParticleEffect();
        if (particleEffect != null) {
            particleEffect.draw(batch, graphicDelta / deceleration);
        }
    }

    public void addBodyData(Body body, BodyData bodyData) {
        bodyDataByBody.put(body, bodyData);
    }

    public BodyData getBodyData(Body body) {
        return bodyDataByBody.get(body);
    }

    /**
     * Bodies cannot be destroyed while the world steps; they go after the step, each once.
     */
    public void queueDestruction(Body body) {
        destructionQueue.add(body);
    }

    public void queueWormCreation(WormActivator wormActivator) {
        Rectangle activator = wormActivator.getBodyData().getRectangle();
        float width = activator.height * Constants.WORM_ASPECT_RATIO;
        float x = wormActivator.getDirection() == WalkingBodyElement.Direction.LEFT
                ? activator.x + activator.width : activator.x - width;
        wormQueue.add(new QueuedWorm(new Rectangle(x, activator.y, width, activator.height),
                wormActivator.getDirection()));
    }

    public RayHandler getRayHandler() {
        return rayHandler;
    }

    public PortalManager getPortalManager() {
        return portalManager;
    }

    /**
     * This frame's real time, or 0 when the stage is drawn without acting (paused).
     */
    public float getGraphicDelta() {
        return graphicDelta;
    }

    public boolean isTeletransportPossible() {
        return portalManager.getPortal1() != null && portalManager.getPortal2() != null;
    }

    /**
     * Centres the sprite on the body, turned with it and scaled to the body's height.
     */
    public void updateSprite(Sprite sprite, Body body) {
        BodyData bodyData = getBodyData(body);
        sprite.setOriginCenter();
        sprite.setPosition(body.getPosition().x - sprite.getWidth() / 2, body.getPosition().y - sprite.getHeight() / 2);
        sprite.setRotation((float) Math.toDegrees(body.getAngle()));
        sprite.setScale(bodyData.getRectangle().height / sprite.getHeight() * bodyData.getScale());
    }

    public Vector2 getPlayersEye() {
        return playersEye.cpy();
    }

    public boolean isInScreen(Rectangle rectangle) {
        Rectangle view = new Rectangle(camera.position.x - camera.viewportWidth / 2,
                camera.position.y - camera.viewportHeight / 2, camera.viewportWidth, camera.viewportHeight);
        return view.overlaps(rectangle);
    }

    public void saveCheckpoint(int checkpoint) {
        PreferencesHelper.setCheckpoint(levelInfo.getWorld(), levelInfo.getLevel(), checkpoint);
    }

    public void saveStory(int story) {
        PreferencesHelper.setStory(story);
    }

    public void stopAllSounds() {
        world.getBodies(bodies);
        for (Body body : bodies) {
            Music sound = getBodyData(body).getBodyElement().getSound();
            if (sound != null) {
                sound.stop();
            }
        }
    }

    /**
     * The map stays loaded: ResourceManager keeps it for the next start of the level.
     */
    @Override
    public void dispose() {
        stopAllSounds();
        disposed = true;
        rayHandler.dispose();
        world.dispose();
        mapRenderer.dispose();
        shapeRenderer.dispose();
        super.dispose();
        batch.dispose();
    }
}
