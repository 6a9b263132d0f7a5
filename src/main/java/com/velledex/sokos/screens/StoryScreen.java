/*
 * Plays one page of a story cutscene that is laid out as a Tiled map: the constructor turns the
 * map's objects, properties and files into timed elements, backgrounds, particle effects and layer
 * lists, and render advances a clock and draws whatever is active at that time. A camera element's
 * instances move the view; when its last instance ends, render asks the game to play the page with
 * the next index and hands over the running music and its position. A page whose folder does not
 * exist ends the story at once through the listener, which makes the chain stop after the last
 * existing page. Disposal waits until the current render call has finished.
 */
package com.velledex.sokos.screens;

import com.velledex.sokos.Constants;
import com.velledex.sokos.SizingHelper;
import com.velledex.sokos.SokosGame;
import com.velledex.sokos.io.LocaleHelper;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.model.StageLevel;
import com.velledex.sokos.stories.StoryElement;
import com.velledex.sokos.stories.StoryElementInstance;
import com.velledex.sokos.stories.StoryType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapImageLayer;
import com.badlogic.gdx.maps.tiled.TiledMapRenderer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

public class StoryScreen implements Screen {

    /**
     * Called from the constructor when this page's folder is missing, which is how a chain of
     * pages started by playStory with increasing indexes reaches its end.
     */
    public interface StoryListener {
        /**
         * It's called when the story ends
         */
        void storyEnded(StageLevel level);
    }

    //point per meters for this story (larger value makes all the objects look smaller)
    private static final float MAP_PPM = 32f;

    /**
     * The map must have an object layer of this name; each of its objects named with a "_1" suffix
     * starts one story element.
     */
    private static final String ELEMENTS_LAYER_NAME = "Elements";
    /**
     * Used both as a map property key prefix ("bg_0", "bg_1", ...) and as a file name prefix in
     * the story folder ("bg_0.png", "bg_1.png", ...).
     */
    private static final String BG_LAYER_NAME = "bg_";
    private static final String FG_LAYER_NAME = "fg_";
    /**
     * Screen pixels per world unit, set by setupCamera from the fitted viewport width; for example
     * a 1920-pixel-wide screen and a 50-unit viewport give 38.4. Text placement multiplies world
     * offsets by it.
     */
    private static float PPM;

    private SpriteBatch batch;
    /**
     * Shares the screen's batch and draws map pixels at 1/MAP_PPM, so the map is rendered in the
     * same world units as the elements.
     */
    private TiledMapRenderer tiledMapRenderer;
    private TiledMap tiledMap;

    /**
     * Created only when the first instance of the camera element is read in createAllElements.
     */
    private OrthographicCamera camera;
    /**
     * Replaced for every particle file found, so after loading it refers to the pool built from
     * the last file.
     */
    private ParticleEffectPool bgEffectPool;
    /**
     * Holds the element whose object name contains "camera"; with several such objects it ends up
     * holding the last one read.
     */
    private StoryElement cameraElement;

    /**
     * Seconds since this page started. act adds the frame delta and fast-forward adds four times
     * more, and every begin_at and end_at is compared with it.
     */
    private float stateTime = 0;

    /**
     * Parsed from the map's "width" and "height" properties and used as the world-unit bounds for
     * camera clamping, viewport capping and background scaling.
     */
    private float tiledMap_w;
    private float tiledMap_h;

    private BitmapFont font;
    /**
     * Screen-pixel camera with its origin at the screen centre, used for text and the fast-forward
     * icon so they do not move with the world camera.
     */
    private OrthographicCamera textCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    private Sprite ffSprite = ResourceManager.getSpriteFromAtlas("fast_forward");
    private int currentPage = 1;
    private ImageButton prevButton;
    private ImageButton nextButton;
    /**
     * Made the input processor in the constructor, then acted before and drawn after the batch
     * each frame.
     */
    private Stage stage = new Stage();
    private float BUTTON_WIDTH = 250f;
    /**
     * Stays false on the first page while the touch that started the story is still held, so that
     * touch does not fast-forward; once true it is never reset.
     */
    private boolean ffEnabled = false;
    private final float textX = 1280;
    private final float textY = 640;
    private final float textW = 480;
    /**
     * Tile and image layers with a "flayer" property go to the front list, drawn over the non-text
     * elements; all others go to the back list.
     */
    private ArrayList<MapLayer> tiledMapFLayers = new ArrayList<MapLayer>();
    private ArrayList<MapLayer> tiledMapBLayers = new ArrayList<MapLayer>();
    /**
     * Holds the property backgrounds, the bg_ files and the fg_ files in that order, and all of
     * them are drawn before the map layers.
     */
    private ArrayList<Sprite> bgSprites = new ArrayList<Sprite>();
    private ArrayList<Sprite> fgSprites = new ArrayList<Sprite>();

    /**
     * World-space camera rectangle whose x and y are its centre, not its corner; width and height
     * come from setupCamera.
     */
    private Rectangle viewport = new Rectangle();

    private Array<ParticleEffectPool.PooledEffect> bgParticleEffects = new Array<ParticleEffectPool.PooledEffect>();
    private boolean isReal = true;
    /**
     * True while render runs. A last page's listener disposes this screen half way through render,
     * so dispose then leaves the batch and stage to the end of the frame.
     */
    private boolean rendering = false;

    private ArrayList<StoryElement> allStoryElements = new ArrayList<StoryElement>();
    private ArrayList<StoryElement> allStoryTexts = new ArrayList<StoryElement>();
    /**
     * Guards against calling playStory more than once after the camera's last instance ends, since
     * render keeps running afterwards.
     */
    private boolean transitionStarted = false;

    private Music soundRewind = ResourceManager.getSound(ResourceManager.SOUND_REWIND);
    /**
     * Set while fast-forward is held, so that on release render can seek the music once to its
     * synced position.
     */
    private boolean ffWorking = false;

    private final SokosGame game;
    private StoryListener storyListener;
    private final StageLevel level;
    private Screen screen;

    private final int storyIndex;

    private final String storyFolder;
    private final StoryType storyType;
    private Music soundtrack;
    /**
     * Music position in seconds when this page began; the expected music position is always
     * musicState plus stateTime.
     */
    private Float musicState;

    /**
     * A null music means this is the first page, so the folder's own "music" file is loaded and
     * started; later pages receive the running music instead. A page whose folder is missing calls
     * the listener at once and leaves isReal false, so render returns without drawing.
     */
    public StoryScreen(SokosGame game, StoryListener storyListener, StageLevel level, int storyIndex, StoryType storyType, Music music, float currentMusicState) {
        this.game = game;
        this.storyListener = storyListener;
        this.level = level;
        this.screen = this;
        this.storyIndex = storyIndex;
        this.storyType = storyType;
        this.musicState = currentMusicState;
        storyFolder = ResourceManager.getStoryFolder(level.getLevelInfo(), storyType) + "/" + ResourceManager.STORY_PREFIX + storyIndex;
        if (music==null){
            soundtrack = ResourceManager.getMusic(storyFolder+ "/music");
            if (soundtrack!=null) soundtrack.play();
        }
        else soundtrack = music;
        if (!ResourceManager.fileHandle(storyFolder).exists()) {
            hide();
            storyListener.storyEnded(level);
            isReal = false;
            if (soundtrack!=null) soundtrack.stop();
        } else {
            // Replaces any earlier input processor, so input reaches this page's stage.
            Gdx.input.setInputProcessor(stage);
            batch = new SpriteBatch();
            tiledMap = ResourceManager.getStoryMap(level.getLevelInfo(), storyIndex, storyType);
            // Map properties are read as strings and parsed; a map without width or height
            // properties fails here.
            tiledMap_h = Float.parseFloat(tiledMap.getProperties().get("height").toString());
            tiledMap_w = Float.parseFloat(tiledMap.getProperties().get("width").toString());

            tiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap, 1 / MAP_PPM, batch);

            MapLayer elementsLayer = tiledMap.getLayers().get(ELEMENTS_LAYER_NAME);
            // Elements must be built before the backgrounds: reading the camera element sets the
            // viewport size, and the fg_ sprites are scaled against that size.
            createAllElements(elementsLayer.getObjects());
            createAllBackgrounds();
            createAllMapLayers(tiledMap);

            font = ResourceManager.getFont(Math.round(SizingHelper.toRelativePosition(40)),true);
            font.setColor(Color.BLACK);
        }

    }

    /**
     * Object layers, such as the elements layer, are skipped. A layer counts as front when it has
     * any "flayer" value at all.
     */
    private void createAllMapLayers(TiledMap tiledMap){
        for (MapLayer layer : tiledMap.getLayers()){
            if ((layer instanceof TiledMapTileLayer || layer instanceof  TiledMapImageLayer)){
                if (layer.getProperties().get("flayer")!=null){
                    tiledMapFLayers.add(layer);
                } else tiledMapBLayers.add(layer);
            }
        }
    }

    /**
     * Loads in five steps, each stopping at the first missing index: images named by map
     * properties bg_0, bg_1 and so on; the fast-forward icon size; files bg_N.png; particle files
     * pt_N.p; and files fg_N.png.
     */
    private void createAllBackgrounds(){
        int i = 0;
        Object backgroundProperty = tiledMap.getProperties().get(BG_LAYER_NAME + i);
        Sprite bgSprite;
        float scale;
        while (backgroundProperty!=null){
                bgSprite = ResourceManager.getSpriteFromFile(storyFolder + "/" + backgroundProperty.toString());
                scale = 1 / MAP_PPM;
                // Scale starts at map pixel size and is raised to cover the map width, then
                // replaced if the height is still short. A 1024x512 image on a 40x30 map gets
                // 40/1024, giving a height of 20, then 30/512, so it ends up 60x30.
                if (bgSprite.getWidth()*scale<tiledMap_w) scale= tiledMap_w/bgSprite.getWidth();
                if (bgSprite.getHeight()*scale<tiledMap_h) scale= tiledMap_h/bgSprite.getHeight();
                bgSprite.setScale(scale);
                bgSprites.add(bgSprite);
            i++;
            backgroundProperty = tiledMap.getProperties().get(BG_LAYER_NAME+i);
        }
        // The icon is about 400 relative units wide with its aspect kept, and it is centred on the
        // text camera's origin, which is the screen centre.
        float fastForwardPreferredWidth = SizingHelper.toRelativePosition(400);
        float fastForwardPreferredHeight = fastForwardPreferredWidth*ffSprite.getHeight()/ffSprite.getWidth();
        ffSprite.setSize(fastForwardPreferredWidth,fastForwardPreferredHeight);
        ffSprite.setPosition(-fastForwardPreferredWidth/2,-fastForwardPreferredHeight/2);

        i=0;
        String basefilename= storyFolder + "/" + BG_LAYER_NAME;
        while (ResourceManager.fileHandle(basefilename+i+".png").exists()){
            bgSprite = ResourceManager.getSpriteFromFile(basefilename+i+".png");
            scale = 1 / MAP_PPM;
            if (bgSprite.getWidth()*scale<tiledMap_w) scale= tiledMap_w/bgSprite.getWidth();
            if (bgSprite.getHeight()*scale<tiledMap_h) scale= tiledMap_h/bgSprite.getHeight();
            bgSprite.setScale(scale);
            bgSprites.add(bgSprite);
            i++;
        }
        i=0;
        while (ResourceManager.fileHandle(storyFolder + "/" + "pt_" + i + ".p").exists()) {
            ParticleEffect bg_effect = new ParticleEffect();
            bg_effect.load(ResourceManager.fileHandle(storyFolder + "/" + "pt_" + i + ".p"), ResourceManager.getAtlas());
            bgEffectPool = new ParticleEffectPool(bg_effect, 2, 1000);
            float x, y;
            // Places one effect per 20x20-unit cell at a random point inside the cell. A 40x30 map
            // gives cells at x 0 and 20 and y 0 and 20, so four effects for each particle file.
            for (x = 0; x < tiledMap_w; x += 20f) {
                for (y = 0; y < tiledMap_h; y += 20f) {
                    ParticleEffectPool.PooledEffect bgParticleEffect = bgEffectPool.obtain();
                    bgParticleEffect.setPosition((float) Math.random() * 20f + x, (float) Math.random() * 20f + y);
                    bgParticleEffects.add(bgParticleEffect);
                }
            }
            i++;
        }
        i = 0;
        basefilename= storyFolder + "/" + FG_LAYER_NAME;
        while (ResourceManager.fileHandle(basefilename+i+".png").exists()){
            bgSprite = ResourceManager.getSpriteFromFile(basefilename + i + ".png");
            scale = 1 / MAP_PPM;
            // Foreground images are fitted to the viewport, not the map, and the height check only
            // ever raises the scale, so both viewport dimensions end up covered.
            if (bgSprite.getWidth()*scale<viewport.getWidth()) scale= viewport.getWidth()/bgSprite.getWidth();
            if (bgSprite.getHeight()*scale<viewport.getHeight()) {
                float heightScale = viewport.getHeight()/bgSprite.getHeight();
                if (heightScale>scale) scale = heightScale;
            }
            bgSprite.setScale(scale);
            bgSprites.add(bgSprite);
            i++;
        }
    }

    /**
     * Each sprite's scaled bounds are measured from its origin and moved by the parallax offset
     * before drawing, so the position is recomputed from the camera every frame.
     */
    private void drawBackgrounds(ArrayList<Sprite> bgSprites){
        Rectangle rec;
        for (Sprite bgSprite : bgSprites){
            float scale = bgSprite.getScaleX();
            rec = new Rectangle(bgSprite.getOriginX(),bgSprite.getOriginY(), bgSprite.getWidth()*scale, bgSprite.getHeight()*scale);
            Vector2 newPosition = getFakeParallaxPosition(rec, viewport);
            bgSprite.setPosition(newPosition.x,newPosition.y);
            drawSprite(bgSprite);
        }
    }

    /**
     * Moves a background by the camera's left and bottom edges times (background size minus map
     * size) divided by (map size minus view size), with map sizes raised to at least 240. A
     * 300-unit background on a 240-unit map with a 60-unit view gives a ratio of 1/3, so a camera
     * left edge at 90 shifts it by -30. When the sprite's origin is its centre, the scaled image's
     * lower-left corner lands exactly at that offset.
     */
    private Vector2 getFakeParallaxPosition(Rectangle recBg, Rectangle recCam){

        float tiledMap_w_min = 240;
        float fakeTiledMap_w = Math.max(tiledMap_w,tiledMap_w_min);
        float tiledMap_h_min = 240;
        float fakeTiledMap_h = Math.max(tiledMap_h,tiledMap_h_min);

        // If the map and view are the same size the ratio is zero, so the background stays still
        // instead of dividing by zero.
        float ratioX = fakeTiledMap_w-recCam.getWidth() == 0 ? 0 : (recBg.getWidth() - fakeTiledMap_w) / (fakeTiledMap_w-recCam.getWidth());
        float ratioY = fakeTiledMap_h-recCam.getHeight() == 0 ? 0 : (recBg.getHeight() - fakeTiledMap_h) / (fakeTiledMap_h-recCam.getHeight());

        float bg_x = -(recCam.getX() - recCam.getWidth()/2)* ratioX;
        float bg_y = -(recCam.getY() - recCam.getHeight()/2)* ratioY;

        return new Vector2(bg_x+recBg.getWidth()/2-recBg.getX(),bg_y+recBg.getHeight()/2-recBg.getY());
    }

    /**
     * An object named "name_1" starts an element; its instances are "name_1", "name_2", and so on,
     * looked up until one is missing. Objects without the "_1" suffix are reached only through
     * that lookup.
     */
    private void createAllElements(MapObjects storyObjects) {
        StoryElementInstance storyElementInstance;
        for (MapObject mapObject : storyObjects) {
            if (mapObject.getName() != null) {
               StoryElement storyElement = null;
                if (mapObject.getName().endsWith("_1")) {
                     int i = 1;
                    String objectName = mapObject.getName().replace("_1", "");
                    storyElement = new StoryElement(objectName);
                    if (mapObject.getProperties().get("tranIn")!=null) storyElement.tranIn= StoryElement.getTransitionType(mapObject.getProperties().get("tranIn").toString());
                    if (mapObject.getProperties().get("tranOut")!=null) storyElement.tranOut= StoryElement.getTransitionType(mapObject.getProperties().get("tranOut").toString());
                    // Flags such as flipped and noRatio are on when the property is present,
                    // whatever its value.
                    if (mapObject.getProperties().get("flipped")!=null) storyElement.flipped = true;
                    if (mapObject.getProperties().get("noRatio")!=null) storyElement.noRatio = true;
                    if (mapObject.getProperties().get("color")!=null) storyElement.color= StoryElement.getColor(mapObject.getProperties().get("color").toString());
                    // A camera element gets no sprite, particle, animation, text or shake, even if
                    // those properties are set.
                    if (mapObject.getName().contains("camera")) {
                        storyElement.isCamera = true;
                        cameraElement = storyElement;
                    } else {
                        if (mapObject.getProperties().get("sprite") != null) {
                            // A sprite file in the story folder is preferred; otherwise the name
                            // is looked up in the atlas, and if that throws, the path is logged
                            // and the element has no sprite.
                            String route = ResourceManager.getStoryFolder(level.getLevelInfo(), storyType) + "/" + ResourceManager.STORY_PREFIX + storyIndex + "/" + mapObject.getProperties().get("sprite").toString();
                            if (ResourceManager.fileHandle(route).exists())
                                storyElement.sprite = ResourceManager.getSpriteFromFile(route);
                            else try {
                                storyElement.sprite = ResourceManager.getSpriteFromAtlas(mapObject.getProperties().get("sprite").toString());
                            } catch (Exception e){
                                Gdx.app.log("filename", route);
                            }
                        }
                        if (mapObject.getProperties().get("particle") != null) {
                            // Scales the effect so that it matches the object's height. Ellipse
                            // spawns divide by the spawn height and by 1.25, square spawns by the
                            // spawn height, and other shapes by the top speed. For example, a
                            // 64-pixel object is 2 units, and an ellipse spawn height of 8 gives a
                            // scale of 0.2.
                            storyElement.particleEffect = new ParticleEffectPool(ResourceManager.getParticleEffectFromFile(mapObject.getProperties().get("particle").toString()), 1, 1).obtain();
                            float h = Float.parseFloat(mapObject.getProperties().get("height").toString())/MAP_PPM ;
                            if (storyElement.particleEffect.getEmitters().get(0).getSpawnShape().getShape().equals(ParticleEmitter.SpawnShape.ellipse)) {
	                            storyElement.particleEffect.scaleEffect(h/ storyElement.particleEffect.getEmitters().get(0).getSpawnHeight().getHighMin() / 1.25f);
                            } else if (storyElement.particleEffect.getEmitters().get(0).getSpawnShape().getShape().equals(ParticleEmitter.SpawnShape.square)) {
                                storyElement.particleEffect.scaleEffect(h/ storyElement.particleEffect.getEmitters().get(0).getSpawnHeight().getHighMin());
                            } else {
	                            storyElement.particleEffect.scaleEffect(h/ Math.abs(storyElement.particleEffect.getEmitters().get(0).getVelocity().getHighMax()));
                            }
                            // Emitters are reset after scaling so the effect restarts with the new
                            // scale.
                            for (ParticleEmitter emitter : storyElement.particleEffect.getEmitters()) emitter.reset();
                            storyElement.particleEffect.reset();

                        }
                        if (mapObject.getProperties().get("animation") != null) {
                            storyElement.animation =  new Animation(Constants.FRAME_RATE, ResourceManager.getSpritesFromAtlas(mapObject.getProperties().get("animation").toString()));
                            storyElement.animation.setPlayMode(Animation.PlayMode.LOOP);
                        }
                        if (mapObject.getProperties().get("text") != null) {
                            String localeId = mapObject.getProperties().get("text").toString();
                            // The property holds a locale id that is resolved in the level's
                            // locale bundle, not the displayed text itself.
                            storyElement.text = LocaleHelper.getLevelLocale(this.level.getLevelInfo()).get(localeId);
                        }
                        if (mapObject.getProperties().get("shake") != null) {
                            storyElement.shake = Float.parseFloat(mapObject.getProperties().get("shake").toString());
                        }
                    }
                    while (mapObject != null) {
                        // Tiled pixel coordinates and sizes are divided by MAP_PPM to get world
                        // units.
                        float x = Float.parseFloat(mapObject.getProperties().get("x").toString()) / MAP_PPM;
                        float y = Float.parseFloat(mapObject.getProperties().get("y").toString()) / MAP_PPM;
                        float w = Float.parseFloat(mapObject.getProperties().get("width").toString()) / MAP_PPM;
                        float h = Float.parseFloat(mapObject.getProperties().get("height").toString()) / MAP_PPM;
                        Rectangle rectangle = new Rectangle(x, y, w, h);
                        // Only the camera's first instance creates the camera and sizes the
                        // viewport; later instances only move it while rendering.
                        if (i == 1 && storyElement.isCamera) {
                            camera = new OrthographicCamera();
                            updateCamera(camera, rectangle);
                        }
                        // Begin and end times are optional and stay null when absent.
                        Float begins_at = null;
                        if (mapObject.getProperties().get("begins_at") != null)
                            begins_at = Float.parseFloat(mapObject.getProperties().get("begins_at").toString());
                        Float ends_at = null;
                        if (mapObject.getProperties().get("ends_at") != null)
                            ends_at = Float.parseFloat(mapObject.getProperties().get("ends_at").toString());

                        storyElementInstance = new StoryElementInstance(i, rectangle, begins_at, ends_at);
                        storyElement.instances.add(storyElementInstance);
                        i++;
                        // MapObjects.get returns null for a missing name, which ends the loop
                        // after the last numbered instance.
                        mapObject = storyObjects.get(objectName + "_" + i);
                    }
                    // Each element starts on its first instance; render then moves it forward by
                    // instanceIndex.
                    storyElement.currentInstance = storyElement.instances.get(0);
                }
                if (storyElement != null) {
                    allStoryElements.add(storyElement);
                }
            }
        }
    }

    /**
     * Fits the camera object to the screen's aspect ratio, then shrinks it to the map. On a
     * 1920x1080 screen a 40x30 object becomes 53.3x30, and on a 50-wide map it is then cut to
     * 50x28.1. Each dimension is capped in turn while the screen ratio is kept.
     */
    private void setupCamera(float camObj_w, float camObj_h){
        float camObjAR = camObj_w/camObj_h;
        float scrAR = (float) Gdx.graphics.getWidth()/Gdx.graphics.getHeight();

        if (scrAR>camObjAR) {
            viewport.setHeight(camObj_h);
            viewport.setWidth(viewport.getHeight()*scrAR);
        } else {
            viewport.setWidth(camObj_w);
            viewport.setHeight(viewport.getWidth()/scrAR);
        }

        if (viewport.getHeight()> tiledMap_h) {
            viewport.setHeight(tiledMap_h);
            viewport.setWidth(viewport.getHeight() * scrAR);
        }

        if (viewport.getWidth()>tiledMap_w){
            viewport.setWidth(tiledMap_w);
            viewport.setHeight(viewport.getWidth()/scrAR);
        }

        PPM = Gdx.graphics.getWidth()/viewport.getWidth();

        camera.viewportWidth = viewport.getWidth();
        camera.viewportHeight = viewport.getHeight();
    }

    private void updateCamera(OrthographicCamera camera, Rectangle rectangle) {
        setupCamera(rectangle.getWidth(),rectangle.getHeight());
        updateCamera(camera,rectangle.x + rectangle.width/2,rectangle.y + rectangle.height/2);
    }

    private void updateCamera(OrthographicCamera camera, float preferred_x, float preferred_y){
        updateCamera(camera,preferred_x,preferred_y,1f);
    }

    /**
     * A lerp of 1 jumps straight to the target centre. The clamps keep the whole view inside the
     * map, which works because setupCamera never makes the view larger than the map.
     */
    private void updateCamera(OrthographicCamera camera, float preferred_x, float preferred_y, float lerp){
        viewport.x += (preferred_x - viewport.x) * lerp;
        viewport.y += (preferred_y - viewport.y) * lerp;
        // clamping the camera if it goes to far to the left or right
        if (viewport.x - viewport.getWidth() / 2 < 0) viewport.x = viewport.getWidth() / 2;
        if (viewport.x + viewport.getWidth() / 2 > tiledMap_w) viewport.x = tiledMap_w - viewport.getWidth() / 2;
        // clamping the camera if it goes to far to top or bottom
        if (viewport.y - viewport.getHeight() / 2 < 0) viewport.y = viewport.getHeight() / 2;
        if (viewport.y + viewport.getHeight() / 2 > tiledMap_h) viewport.y = tiledMap_h - viewport.getHeight() / 2;

        camera.position.set(viewport.x, viewport.y, 0);
    }

    /**
     * stateTime here is measured from the first instance's begin_at, not from the page start. A
     * FADE in sets alpha to t divided by the first instance's duration, so an instance running
     * from 2 to 4 gives 0.5 at t=1. A FADE out on the last instance gives one minus the elapsed
     * fraction of that instance, so 6 to 8 at page time 7 gives 0.5. With one instance, the
     * fade-out is applied last and wins.
     */
    private void drawStoryElement(StoryElement storyElement, Rectangle rectangle, float stateTime){

        if (storyElement.tranIn!=null && storyElement.tranIn.equals(StoryElement.TransitionType.FADE) && storyElement.currentInstance==storyElement.instances.get(0)){
            batch.setColor(1f,1f,1f,stateTime/(storyElement.currentInstance.end_at - storyElement.currentInstance.begin_at));
        }

        if (storyElement.tranOut!=null && storyElement.tranOut.equals(StoryElement.TransitionType.FADE) && storyElement.currentInstance==storyElement.instances.get(storyElement.instances.size() - 1)){
            batch.setColor(1f,1f,1f,1f-(storyElement.instances.get(0).begin_at+stateTime - storyElement.currentInstance.begin_at)/(storyElement.currentInstance.end_at - storyElement.currentInstance.begin_at));
        }

        if (storyElement.sprite != null) {
            if (storyElement.flipped) storyElement.sprite.setFlip(true,false);

            float width;
            // The width follows the sprite's aspect ratio at the rectangle height unless noRatio
            // is set, and the sprite is centred in the rectangle.
            if (!storyElement.noRatio) width = rectangle.height*storyElement.sprite.getWidth()/storyElement.sprite.getHeight();
            else width = rectangle.width;
            storyElement.sprite.setSize(width, rectangle.height);
            storyElement.sprite.setPosition(rectangle.x+rectangle.width/2-storyElement.sprite.getWidth()/2,rectangle.y+rectangle.height/2-storyElement.sprite.getHeight()/2);
            drawSprite(storyElement.sprite);
        }

        if (storyElement.animation != null) {
            // Built from the key frame on every call and bottom-aligned in the rectangle, unlike
            // plain sprites, which are centred.
            Sprite sprite = new Sprite(storyElement.animation.getKeyFrame(stateTime));
            if (storyElement.flipped) sprite.setFlip(true,false);
            sprite.setSize(rectangle.height*sprite.getWidth()/sprite.getHeight(), rectangle.height);
            sprite.setPosition(rectangle.x+rectangle.width/2-sprite.getWidth()/2, rectangle.y);
            drawSprite(sprite);
        }

        if (storyElement.particleEffect != null) {
            // The effect is rescaled from the current rectangle every frame, so it grows and
            // shrinks with the rectangle while it moves between instances.
            storyElement.particleEffect.setPosition(rectangle.x + rectangle.width/2 , rectangle.y+rectangle.height/2);
            if (storyElement.particleEffect.getEmitters().get(0).getSpawnShape().getShape().equals(ParticleEmitter.SpawnShape.ellipse)) {
	            storyElement.particleEffect.scaleEffect(rectangle.height/ storyElement.particleEffect.getEmitters().get(0).getSpawnHeight().getHighMin() / 1.25f);
            } else if (storyElement.particleEffect.getEmitters().get(0).getSpawnShape().getShape().equals(ParticleEmitter.SpawnShape.square)) {
                storyElement.particleEffect.scaleEffect(rectangle.height/ storyElement.particleEffect.getEmitters().get(0).getSpawnHeight().getHighMin());
            } else {
	            storyElement.particleEffect.scaleEffect(rectangle.height/ Math.abs(storyElement.particleEffect.getEmitters().get(0).getVelocity().getHighMax()));
            }

            storyElement.particleEffect.draw(batch, Gdx.graphics.getDeltaTime());
        }

        if (storyElement.text != null) {

            String text = storyElement.text;
            if (storyElement.tranIn!=null && storyElement.tranIn==StoryElement.TransitionType.TYPEWRITER) {
                // For example, t=0.73 shows the first 14 characters.
                int length = (int) (stateTime / 0.05f);   // show one letter every 0.05 seconds
                length = Math.min(length, storyElement.text.length());
                text = storyElement.text.substring(0, length);
            }

            // Text is drawn in screen pixels relative to the viewport centre. The position and
            // wrap width are computed on the first draw and cached on the element, so later camera
            // moves do not move the text.
            batch.setProjectionMatrix(textCamera.combined);

            if (storyElement.color!=null) font.setColor(storyElement.color);
            if (storyElement.textPosition==null || storyElement.textSize==null){
                storyElement.textPosition = new Vector2((rectangle.x - viewport.x)*PPM,(rectangle.y + rectangle.height - viewport.y)*PPM);
                storyElement.textSize = new Vector2(rectangle.width*PPM,rectangle.height*PPM);
            }

                    font.draw(batch, text, storyElement.textPosition.x, storyElement.textPosition.y, storyElement.textSize.x, Align.left, true);
            batch.setProjectionMatrix(camera.combined);
        }
        // Resets the tint so that a fade does not carry over to the next draw.
        batch.setColor(1f,1f,1f,1f);
    }

    /**
     * Draws the sprite as a region with its size, origin, scale and rotation; the batch colour,
     * not the sprite's own colour, sets the tint, which lets the fades work.
     */
    private void drawSprite(Sprite sprite) {
        batch.draw(sprite,sprite.getX(),sprite.getY(),sprite.getOriginX(),sprite.getOriginY(),sprite.getWidth(),sprite.getHeight(),sprite.getScaleX(),sprite.getScaleY(),sprite.getRotation());
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
        // Pages built without a folder do nothing.
        if (this.isReal==false) return;
        rendering = true;

        stage.act(delta);
        act();
        // When fast-forward has just been released, the music is seeked once to match stateTime
        // and the rewind sound is stopped.
        if (soundtrack !=null){
            if (!Gdx.input.isTouched() && ffWorking==true) {
                ffWorking = false;
                soundtrack.setPosition(musicState + stateTime);
                if (soundRewind.isPlaying()) soundRewind.stop();
            }
        }

        Gdx.gl.glEnable(GL20.GL_BLEND);
        // OpenGL clamps clear values to 1, so this clears to white.
        Gdx.gl.glClearColor(255f, 255f, 255f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The camera follows its current instance while stateTime is within its window. After that
        // instance ends, it either switches to the next instance or interpolates toward it, and
        // after the last one it starts the next page once. instanceIndex is 1-based, so
        // get(instanceIndex) is the next instance: with instances at 0–3 and 5–8, at time 4 the
        // camera is between the two rectangles.
        for(StoryElement storyElement : allStoryElements) {
            StoryElementInstance instance = storyElement.currentInstance;
            if (!storyElement.isCamera || instance==null) continue;
            if (instance.begin_at < stateTime && stateTime <= instance.end_at) {
                updateCamera(camera, instance.rectangle);
            } else if (stateTime > instance.end_at) {
                if (storyElement.currentInstance.instanceIndex < storyElement.instances.size()) {
                    StoryElementInstance newInstance = storyElement.instances.get(storyElement.currentInstance.instanceIndex);
                    if (newInstance.begin_at < stateTime) {
                        storyElement.currentInstance = newInstance;
                        updateCamera(camera, newInstance.rectangle);
                    } else {
                        Rectangle rectangle = StoryElement.calculateTransitionRectangle(instance, newInstance, stateTime);
                        updateCamera(camera, rectangle);
                    }
                } else if (transitionStarted==false){
                    transitionStarted = true;
                    // finalTime ends up as the camera's last end_at, so the next page's music
                    // offset is musicState plus that time.
                    float finalTime = 0;
                    for (StoryElement se : allStoryElements){
                        StoryElementInstance cameraInstance = storyElement.currentInstance;
                        if (storyElement.isCamera) finalTime = cameraInstance.end_at;
                    }

                    // The current soundtrack is passed on so the music continues across pages;
                    // this frame still finishes drawing.
                    game.playStory(level,storyIndex+1,storyType,storyListener, soundtrack, musicState + finalTime);
                }
            }
        }

        // Adds a random vertical offset between minus and plus the shake amount while the shaking
        // element is active. It is applied after the camera is placed and before the camera is
        // updated.
        for(StoryElement storyElementShake : this.allStoryElements){
            if (storyElementShake.shake!=null && storyElementShake.currentInstance!=null && storyElementShake.currentInstance.begin_at < stateTime && stateTime <= storyElementShake.currentInstance.end_at){
                camera.position.y = (float) (camera.position.y + storyElementShake.shake * (1 - Math.random() * 2));
            }
        }

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        batch.begin();

        // Draw order: backgrounds, background particles, back map layers, non-text elements, front
        // map layers, text elements, then the fast-forward icon, and after the batch ends the
        // stage.
        drawBackgrounds(bgSprites);
        for (ParticleEffectPool.PooledEffect bgParticleEffect : bgParticleEffects) bgParticleEffect.draw(batch, Gdx.graphics.getDeltaTime());

        tiledMapRenderer.setView(camera);
        for (MapLayer layer : tiledMapBLayers){
            if (layer instanceof TiledMapImageLayer) {
                Texture texture = ((TiledMapImageLayer) layer).getTextureRegion().getTexture();
                // Linear filtering is set on every frame for each back image layer.
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                tiledMapRenderer.renderImageLayer((TiledMapImageLayer) layer);
            }
            if (layer instanceof TiledMapTileLayer) tiledMapRenderer.renderTileLayer((TiledMapTileLayer) layer);

        }

        // Non-text elements follow the same instance stepping as the camera. An instance without
        // end_at stays visible from its begin onwards; one with end_at is visible within its
        // window, ends included. An element whose last instance has ended is no longer drawn.
        for(StoryElement storyElement : allStoryElements){
            StoryElementInstance instance = storyElement.currentInstance;
            if(!storyElement.isCamera && storyElement.text==null && storyElement.currentInstance!=null) {
                if (instance.begin_at < stateTime && instance.end_at == null || instance.begin_at <= stateTime && instance.end_at!=null && stateTime <= instance.end_at) {
                    Rectangle rectangle = instance.rectangle;
                    drawStoryElement(storyElement,rectangle,stateTime-storyElement.instances.get(0).begin_at);

                }
                if (instance.begin_at > stateTime) {

                }
                if (instance.end_at!=null && stateTime > instance.end_at) {
                    if (storyElement.currentInstance.instanceIndex < storyElement.instances.size()) {
                        StoryElementInstance newInstance = storyElement.instances.get(storyElement.currentInstance.instanceIndex);
                        if (newInstance.begin_at < stateTime) {
                            storyElement.currentInstance = newInstance;
                            drawStoryElement(storyElement,newInstance.rectangle,stateTime-storyElement.instances.get(0).begin_at);

                        } else {
                            Rectangle rectangle = StoryElement.calculateTransitionRectangle(instance, newInstance, stateTime);
                            drawStoryElement(storyElement,rectangle,stateTime-storyElement.instances.get(0).begin_at);
                        }
                    }
                }

            }
        }

        tiledMapRenderer.setView(camera);
        for (MapLayer layer : tiledMapFLayers){
            if (layer instanceof TiledMapImageLayer) tiledMapRenderer.renderImageLayer((TiledMapImageLayer) layer);
            if (layer instanceof TiledMapTileLayer) tiledMapRenderer.renderTileLayer((TiledMapTileLayer) layer);
        }

        // Text elements get their own pass after the front layers, so text is never covered by the
        // map.
        for(StoryElement storyElement : allStoryElements){
            StoryElementInstance instance = storyElement.currentInstance;
            if(storyElement.text!=null && storyElement.currentInstance!=null) {
                if (instance.begin_at < stateTime && instance.end_at == null || instance.begin_at <= stateTime && instance.end_at!=null && stateTime <= instance.end_at) {
                    Rectangle rectangle = instance.rectangle;
                    drawStoryElement(storyElement,rectangle,stateTime-storyElement.instances.get(0).begin_at);
                }
                if (instance.begin_at > stateTime) {

                }
                if (instance.end_at!=null && stateTime > instance.end_at) {
                    if (storyElement.currentInstance.instanceIndex < storyElement.instances.size()) {
                        StoryElementInstance newInstance = storyElement.instances.get(storyElement.currentInstance.instanceIndex);
                        if (newInstance.begin_at < stateTime) {
                            storyElement.currentInstance = newInstance;
                            drawStoryElement(storyElement,newInstance.rectangle,stateTime-storyElement.instances.get(0).begin_at);

                        } else {
                            Rectangle rectangle = StoryElement.calculateTransitionRectangle(instance, newInstance, stateTime);
                            drawStoryElement(storyElement,rectangle,stateTime-storyElement.instances.get(0).begin_at);
                        }
                    }
                }

            }
        }

        // Holding a touch or DEL runs time at five times the normal speed (one delta from act plus
        // four here), shows the icon at the screen centre, keeps the music in step and loops the
        // rewind sound.
        if ((Gdx.input.isTouched() || Gdx.input.isKeyPressed(Input.Keys.DEL)) && ffEnabled && isReal) {
            ffWorking = true;
            batch.setProjectionMatrix(textCamera.combined);
            stateTime += Gdx.graphics.getDeltaTime()*4;
            ffSprite.draw(batch);
            if (soundtrack !=null) soundtrack.setPosition(musicState + stateTime);
            if (!soundRewind.isPlaying()) soundRewind.play();
        }


        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.end();
        stage.draw();
        // If the listener disposed this screen during the frame, isReal is now false and the
        // deferred disposal runs here.
        rendering = false;
        if (this.isReal==false) dispose();

    }

    /**
     * Fast-forward is enabled at once on later pages; on page 0 it waits for the first frame with
     * no touch.
     */
    private void act() {
        stateTime += Gdx.graphics.getDeltaTime();
        if (!Gdx.input.isTouched() || storyIndex > 0) ffEnabled=true;

    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    /**
     * The tiled map belongs to ResourceManager, and the map renderer draws with this batch
     * without owning it.
     */
    @Override
    public void dispose() {
        isReal = false;
        // A call made while rendering only marks the screen; render's end calls dispose again once
        // rendering is false.
        if (rendering) return;
        stage.dispose();
        batch.dispose();
    }

    /**
     * Builds the same folder path as the constructor, so callers can check whether a page exists
     * before creating it.
     */
    public static boolean storyExists(StageLevel level, int storyIndex, StoryType storyType){
        return ResourceManager.fileHandle(ResourceManager.getStoryFolder(level.getLevelInfo(), storyType) + "/" + ResourceManager.STORY_PREFIX + storyIndex).exists();
    }
}
