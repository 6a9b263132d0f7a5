/*
 * Holds the game's assets in static fields on top of a libGDX AssetManager. One of the two storage
 * setters must run first, because they create the resolver and the manager. After that, load
 * followed by updateLoading/getProgress or finishLoading brings in the main texture atlas. Getters
 * either cut regions from an atlas or lazily load single files (textures, fonts, tile maps,
 * particle effects, music): they check whether the manager already holds the key and, if not,
 * queue the file and block until it is loaded. clear releases everything the manager owns, and
 * loadLoadingScreen then rebuilds the cached skin and the loading atlas.
 */
package com.velledex.sokos.io;

import com.velledex.sokos.SizingHelper;
import com.velledex.sokos.model.StageLevel;
import com.velledex.sokos.stories.StoryType;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.MusicLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.net.URI;
import java.util.Iterator;

public class ResourceManager {
    /**
     * Plain file names and paths (with extension), unlike the extension-less region names below;
     * WORLD_BG is joined onto a world folder by getWorldBackground.
     */
    public static final String WORLD_BG = "world_bg.png";
    public static final String TITLE_SCREEN_BG = "bg_logo.png";
    public static final String TITLE_SCREEN_LOGO = "logo.png";
    public static final String LOADING_SCREEN = "loading/title_sokos_loading.png";

    /** helper for shared files through platforms */
    public enum StorageType {
        /** root is in the external storage */
    	EXTERNAL,
    	/** root is in the internal storage */
    	INTERNAL
    }
    
    // sprites
    public static final String TEXTURE_CHECKPOINT = "checkpoint";
    /**
     * Region names looked up in the game atlas, not file paths; the part before a slash is kept as
     * part of the region name.
     */
    public static final String TEXTURE_CHECKPOINT_INACTIVE = "checkpoint-inactive";
    public static final String TEXTURE_DOOR = "door";
    public static final String TEXTURE_MOVING_GROUND = "moving-platform";
    public static final String TEXTURE_MOVING_TREADMILL = "treadmill_animation/moving-treadmill";
    public static final String TEXTURE_STICKY_GROUND = "sticky-ground";
    public static final String TEXTURE_STICKY_SPAWNING = "sticky-spawning";
    public static final String TEXTURE_MUSHROOM_BLUE = "mushroom-blue";
    public static final String TEXTURE_MUSHROOM_RED = "mushroom-red";
    public static final String TEXTURE_PORTAL_PLACEHOLDER = "portal_placeholder";
    public static final String TEXTURE_PORTAL_PLACEHOLDER_NOT = "portal_placeholder_not";
    public static final String TEXTURE_PORTAL_1 = "portal1";
    public static final String TEXTURE_PORTAL_2 = "portal2";
    public static final String TEXTURE_ROCK = "rock";
    public static final String TEXTURE_KING_PHORG_STANDING = "phorg_animation/king-phorg-standing";
    public static final String TEXTURE_KING_PHORG_SHOOTING = "phorg_animation/king-phorg-shooting";
    public static final String TEXTURE_KING_PHORG_HIT = "phorg_animation/king-phorg-hit";
    
    // animations
    public static final String ANIMATION_PHORG_WALKING = "phorg_animation/phorg";
    public static final String ANIMATION_SOKO_WALKING_1 = "soko_animation/soko-1";
    public static final String ANIMATION_SOKO_WALKING_1_KEY = "soko_animation/soko-1-key";
    public static final String ANIMATION_SOKO_WALKING_2 = "soko_animation/soko-2";
    public static final String ANIMATION_SOKO_WALKING_2_KEY = "soko_animation/soko-2-key";
    public static final String ANIMATION_PHORG_DYING = "phorg_animation/phorg_dying";
    public static final String ANIMATION_WORM_WALKING = "worm_animation/worm";
    public static final String ANIMATION_SOKO_DYING_FIRE = "soko_animation_dying/soko-dying-fire";
    public static final String ANIMATION_SOKO_DYING_WORM = "soko_animation_dying/soko-dying-worm";
    public static final String ANIMATION_SOKO_DYING_PHORG = "soko_animation_dying/soko-dying-phorg";
    public static final String ANIMATION_SOKO_DYING_STOPPED = "soko_animation/stopped";

    // story
    public static final String TEXTURE_PAGE = "page";
    
    // menu
    public static final String TEXTURE_PAUSE_BUTTON = "pause-button";
    
    // Intermediate menu
    public static final String TEXTURE_BACK_BUTTON = "back-button";
    public static final String TEXTURE_ZOOM = "zoom";
    
    
    // particles
    public static final String PARTICLE_SPAWNING_PORTAL = "spawning_portal.p";
    public static final String PARTICLE_PORTAL_1 = "portal_1.p";
    public static final String PARTICLE_PORTAL_2 = "portal_2.p";
    public static final String PARTICLE_FIRE = "fire.p";
    public static final String PARTICLE_WORM_DIRT = "worm-dirt.p";
    public static final String PARTICLE_SMOKE = "smoke.p";
    
    // DIED SCREEN
    public static final String DIED_SCREEN = "died.png";
    public static final String TEXTURE_CURSOR = "cursor.png";
    
    // stages
    public static final String STAGE_VISITED = "stage_visited";
    public static final String STAGE_UNVISITED = "stage_unvisited";
    public static final String STAGE_LOCKED = "stage_locked";
    
    // keys
    public static final String TEXTURE_KEY = "key";
    public static final String TEXTURE_DROP = "drop";

    // loading
    public static final String TEXTURE_BG_LIGHT_LOADING = "bg_light";
    
    // buttons
    public static final String TEXTURE_BUTTON_PRESSED = "button_pressed";
    public static final String TEXTURE_BUTTON = "button";
    /**
     * Real file paths, not atlas regions: getSkin reads them through getDrawableFromFile to build
     * the slider knob.
     */
    public static final String TEXTURE_KNOB = "skins/slider-knob.png";
    public static final String TEXTURE_KNOB_BEFORE = "skins/slider-knob-before.png";
    public static final String BUTTON_ARROW = "arrow-right";
    public static final String BUTTON_PLAY = "play";
    
    // sounds
    public static final String SOUND_SOKO_WALKING = "steps";
    public static final String SOUND_SOKO_WALKING_WET = "steps_wet";
    public static final String SOUND_PORTAL_CREATION = "portalCreation";
    public static final String SOUND_TELETRANSPORT_START = "teletransportStart";
    public static final String SOUND_TELETRANSPORT_FINISH = "teletransportFinish";
    public static final String SOUND_WORM_WALKING = "worm";
    public static final String SOUND_PHORG_WALKING = "phorg";
    public static final String SOUND_MUSH_RED = "mush-red";
    public static final String SOUND_MUSH_BLUE = "mush-blue";
    public static final String SOUND_FIRE = "fire";
    public static final String SOUND_MOVING_PLATFORM = "moving_platform";
    public static final String SOUND_REWIND = "rewind";
    public static final String SOUND_BUTTON = "button";
    public static final String SOUND_KEY = "key";
    public static final String SOUND_DOOR = "door";
    public static final String SOUND_PAGE = "page";
    public static final String SOUND_DEATH_MUSIC = "dead";

    // general constants
    public static final String ATLAS_FILE = "atlas/game.atlas";
    public static final String LOADING_ATLAS_FILE = "loading/loading.atlas";
    public static final String SOUNDS_FOLDER = "sounds/";
    public static final String SKIN_FILE = "skins/sokosSkin.json";
    public static final String SKIN_ATLAS_FILE = "skins/sokosSkin.atlas";
    public static final String ANDROID_ROOT = ".com.velledex.sokos";
    public static final String ANDROID_ROOT_OLD = "com.velledex.sokos";
    /**
     * Main resolver for every asset key; in internal mode it is the same object as
     * internalResolver, in external mode it points at external storage.
     */
    private static FileHandleResolver resolver;
    /**
     * Always an internal resolver, used only for sound and music files so audio is read from
     * packaged files in either mode.
     */
    private static InternalFileHandleResolver internalResolver;
    private static String PARTICLES_FOLDER = "particles/";
    /**
     * Prefix for every asset-manager key built here, so a key for the same file must always be
     * built with it to hit the cache.
     */
    private static String rootPath = "";
    public static Skin skin;
    public static AssetManager assetManager;
    /**
     * Prefixes and folder names combined by getLevelFolder, getWorldFolder and getStoryFolder,
     * e.g. world 2 level 3 gives "levels/w_2/l_3".
     */
    public static final String WORLD_PREFIX = "w_";
    public static final String LEVEL_PREFIX = "l_";
    public static final String STORY_PREFIX = "st_";
    public static final String LEVELS_FOLDER = "levels";
    public static final String MAP_FOLDER = "map";
    public static final String MAP_TMX_FILE = "stage.tmx";
    public static final String STORY_FOLDER = "story";
    public static final String ENDING_FOLDER = "end";
    public static boolean isIOS = false;
    /**
     * Set only by the two storage setters; null until one of them runs.
     */
    private static StorageType type;


    /** Load atlas to the asset manager */
    public static void load() {
    	// Only queues the atlas; nothing is loaded until updateLoading or finishLoading drives the
    	// manager.
    	assetManager.load(rootPath + ATLAS_FILE, TextureAtlas.class);
    }

    /** Update asset manager */
    public static boolean updateLoading() {
        // Each call advances the queue a step and returns true once every queued asset, including
        // the atlas pages, is loaded.
        return assetManager.update();
    }

    /** Get loading progress */
    public static float getProgress() {
	    // Progress counts how many of the atlas's dependencies (its page textures) the manager
	    // already reports by name, e.g. 2 of 4 pages loaded gives 2 / 4 = 0.5.
	    Array<String> dependencies = assetManager.getDependencies(rootPath + ATLAS_FILE);
        float totalLoaded = 0;
        for (String n : dependencies) {
            if (assetManager.getAssetNames().contains(n, false)) {
                totalLoaded++;
            }
        }
        // totalLoaded is a float, so this is a real division rather than integer truncation.
        return totalLoaded / dependencies.size;
    }

    /** Finishes loading */
    public static boolean finishLoading() {
    	// Blocks until the whole queue is loaded; the return value is always true.
    	assetManager.finishLoading();
	    return true;
    }

    /** Set texture filters */
    public static void setFilters() {
	    // getAtlas needs the atlas to be fully loaded, so call this only after loading has
	    // finished.
	    Iterator<Texture> iterator = getAtlas().getTextures().iterator();
	    while (iterator.hasNext()) {
		    iterator.next().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    /** Clears stuff and frees memory */
    public static void clear() {
	    // Disposes every asset the manager owns, including the atlas, fonts, maps and music, so
	    // later getters reload them; the skin still refers to its old font until loadLoadingScreen
	    // rebuilds it.
	    assetManager.clear();
    }

    /**
     * Returns a sprite from a file
     */
    public static Sprite getSpriteFromFile(String name) {
        // Normalizing folds "." and ".." segments so one file always maps to one key, e.g.
        // "skins/./slider-knob.png" becomes "skins/slider-knob.png"; the name must be valid URI
        // syntax, and this key carries no rootPath prefix.
        String path = URI.create(name).normalize().getPath();

	    if (!assetManager.containsAsset(path)) {
		    // A missing file yields null rather than a failed load, so callers must handle null.
		    if (!fileHandle(path).exists()) {
			    return null;
		    }
	        assetManager.load(path, Texture.class);
	        assetManager.finishLoading();
            // The filter is set once, when the texture is first loaded; later calls reuse the
            // cached, already-filtered texture.
            assetManager.get(path, Texture.class).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
	    // Each call wraps the shared texture in a new Sprite, so callers can change position or
	    // tint without affecting one another.
	    return new Sprite(assetManager.get(path, Texture.class));
    }

    /**
     * Returns a sprite from the texture atlas
     */
    public static Sprite getSpriteFromAtlas(String name) {
	    // findRegion matches the region name exactly; the next overload also matches the index of
	    // a frame in a sequence.
	    return new Sprite(getAtlas().findRegion(name));
    }
    
    /**
     * Returns the regions with the given name from the texture atlas
     */
    public static Array<? extends TextureRegion> getSpritesFromAtlas(String name) {
	    return getAtlas().findRegions(name);
    }

    /** Returns a sprite from the sprite sheet */
    public static Sprite getSpriteFromAtlas(String name, int index) {
	    return new Sprite(getAtlas().findRegion(name, index));
    }

	/** Returns a drawable */
	public static Drawable getDrawableFromAtlas(String name) {
		return new TextureRegionDrawable(getAtlas().findRegion(name));
	}

	/** Returns a drawable of a sprite from the given file */
	public static Drawable getDrawableFromFile(String name) {
		// Inherits getSpriteFromFile's null return when the file is missing.
		return new TextureRegionDrawable(getSpriteFromFile(name));
	}

	/** Returns a font (created on the fly and buffered) */
	public static BitmapFont getFont(final Integer size, boolean shadow) {
		String shadowStr = "";
		if (shadow) {
			shadowStr = "_shadow";
		}
		// The key only identifies the size and shadow combination for caching, e.g. size 45 with
		// shadow gives "size45_shadow.ttf"; the glyphs always come from the fontFileName set
		// below.
		String filename = "size" + size + shadowStr + ".ttf";
	    if (!assetManager.containsAsset(rootPath + filename)) {
            // Both loaders are bound to the current resolver so the TTF is found in whichever
            // storage is active.
            assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
            assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
            FreetypeFontLoader.FreeTypeFontLoaderParameter sizeParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		    sizeParams.fontFileName = rootPath + "fonts/moshkasokos.ttf";
		    sizeParams.fontParameters.size = size;
		    if (shadow) {
			    sizeParams.fontParameters.shadowColor = new Color(0f, 0f, 0f, 0.75f);
			    // Integer division: size 45 gives an offset of 3 pixels, while any size below 15
			    // gives 0, so small fonts get no visible shadow.
			    sizeParams.fontParameters.shadowOffsetX = size / 15;
			    sizeParams.fontParameters.shadowOffsetY = size / 15;
		    }
	        assetManager.load(rootPath + filename, BitmapFont.class, sizeParams);
		    // Fonts are generated synchronously, so the first request for a new size pauses until
		    // it is ready.
		    assetManager.finishLoading();
	    }
 	    return assetManager.get(rootPath + filename);
	}

	/** Returns a scene 2D TiledMap object */
	public static TiledMap getMap(StageLevel.LevelInfo levelInfo) {
		// For world 2, level 3 this is "levels/w_2/l_3/map/stage.tmx".
		String filename = getLevelFolder(levelInfo) + "/" + MAP_FOLDER + "/" + MAP_TMX_FILE;

		if (!assetManager.containsAsset(rootPath + filename)) {
			// The TMX loader is re-registered with the current resolver before each new load, so
			// maps and their tilesets resolve from the active storage.
			assetManager.setLoader(TiledMap.class, new TmxMapLoader(resolver));
			assetManager.load(rootPath + filename, TiledMap.class);
			assetManager.finishLoading();
		}
		return assetManager.get(rootPath + filename, TiledMap.class);
	}

	/** Returns the story folder */
	public static String getStoryFolder(StageLevel.LevelInfo levelInfo, StoryType storyType) {
		// Only INTRO and ENDING have folders; any other story type returns null.
		if (storyType == StoryType.INTRO) {
			return getLevelFolder(levelInfo) + "/" + STORY_FOLDER;
		}
		if (storyType == StoryType.ENDING) {
			return getLevelFolder(levelInfo) + "/" + ENDING_FOLDER;
		}
		return null;
	}

	/** Returns the level folder */
	public static String getLevelFolder(StageLevel.LevelInfo levelInfo) {
		return LEVELS_FOLDER + "/" + WORLD_PREFIX + levelInfo.getWorld() + "/" + LEVEL_PREFIX + levelInfo.getLevel();
	}

	/** Returns the path to the file of the world background */
	public static String getWorldBackground(StageLevel.LevelInfo levelInfo) {
		return LEVELS_FOLDER + "/" + WORLD_PREFIX + levelInfo.getWorld() + "/" + WORLD_BG;
	}

	/** Returns the world folder */
	public static String getWorldFolder(int world) {
		return LEVELS_FOLDER + "/" + WORLD_PREFIX + world;
	}

	/** Returns a Skin */
	public static Skin getSkin() {
		// The skin is built once and cached in the static field; loadLoadingScreen clears it to
		// force a rebuild.
		if (skin == null) {
			final TextureAtlas atlas = new TextureAtlas(fileHandle(rootPath + SKIN_ATLAS_FILE));
			skin = new Skin(atlas);
			final TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
			textButtonStyle.font = getFont((int) SizingHelper.toRelativePosition(90));
			textButtonStyle.checkedOverFontColor = Color.CYAN;
			// The font is registered under both names before skin.load so that styles in the JSON
			// which name these fonts can find them.
			skin.add("default-font", textButtonStyle.font, BitmapFont.class);
			skin.add("normal-font", textButtonStyle.font, BitmapFont.class);
			skin.load(fileHandle(rootPath + SKIN_FILE));
			// After loading, the JSON slider style gets its knob drawables replaced with ones from
			// separate files and is stored again under the same name.
			Slider.SliderStyle sliderStyle = skin.get("default-horizontal", Slider.SliderStyle.class);
			sliderStyle.knob = getDrawableFromFile(TEXTURE_KNOB);
			sliderStyle.knobBefore = getDrawableFromFile(TEXTURE_KNOB_BEFORE);
			skin.add("default-horizontal", sliderStyle, Slider.SliderStyle.class);
		}
		return skin;
	}

	/** Returns a drawable 9patch */
	private static Drawable get9patchFromAtlas(String name) {
		NinePatch ninePatch = new NinePatch(getAtlas().findRegion(name));
		return new NinePatchDrawable(ninePatch);
	}

	/** Returns the assets atlas */
	public static TextureAtlas getAtlas() {
		// Throws if the atlas has not been loaded yet, so load plus finishLoading (or
		// updateLoading until it returns true) must come first.
		return assetManager.get(rootPath + ATLAS_FILE);
	}

	/** Returns the loading atlas */
	private static TextureAtlas getLoadingAtlas() {
		return assetManager.get(rootPath + LOADING_ATLAS_FILE);
	}

	/** Reloads the skin and loads the loading atlas */
	public static void loadLoadingScreen() {
		// Dropping the cached skin makes getSkin fetch its font again from assetManager, e.g.
		// after clear() released the old one. Its own atlas is released here; the fonts belong to
		// assetManager.
		if (skin != null) {
			skin.getAtlas().dispose();
		}
		skin = null;
		getSkin();
		// Loaded synchronously so that getLoadingAtlas and the loading-atlas getters work as soon
		// as this returns.
		assetManager.load(rootPath + LOADING_ATLAS_FILE, TextureAtlas.class);
		assetManager.finishLoading();
	}

	/** Returns particle effect */
	public static ParticleEffect getParticleEffectFromFile(String name) {
		String path = PARTICLES_FOLDER + name;
		// The existence check resolves the path without rootPath, while the asset key includes it.
		if (!assetManager.containsAsset(rootPath + path)) {
			if (!fileHandle(path).exists()) {
				return null;
			}
			assetManager.load(rootPath + path, ParticleEffect.class);
			assetManager.finishLoading();
		}
		return assetManager.get(rootPath + path, ParticleEffect.class);
	}

	/** Returns a story map */
	public static TiledMap getStoryMap(StageLevel.LevelInfo levelInfo, int storyLevel, StoryType storyType) {
		// For the INTRO story 1 of world 2, level 3 this is "levels/w_2/l_3/story/st_1/story.tmx".
		String filename = getStoryFolder(levelInfo, storyType) + "/" + STORY_PREFIX + storyLevel + "/" + "story.tmx";
		if (!assetManager.containsAsset(rootPath + filename)) {
			assetManager.setLoader(TiledMap.class, new TmxMapLoader(resolver));
			assetManager.load(rootPath + filename, TiledMap.class);
			assetManager.finishLoading();
		}
		return assetManager.get(rootPath + filename, TiledMap.class);
	}

	/** Returns a bitmap font */
	public static BitmapFont getFont(int fontSize) {
		return getFont(fontSize, false);
	}

	/** Sets internal storage */
	public static void setInternalStoragePath(String rootPath) {
		type = StorageType.INTERNAL;
		// Both resolvers are the same internal resolver, so fileHandle and soundHandle resolve
		// identically in this mode; the rootPath argument is not read.
		resolver = internalResolver = new InternalFileHandleResolver();
		// Replaces any previous manager, so assets held by an earlier one are no longer reachable
		// through this class.
		assetManager = new AssetManager(resolver);
	}
	
    /** Sets android storage */
    public static void setAndroidStorageFile(FileHandleResolver sokosAndroidFileHandleResolver) {
		type = StorageType.EXTERNAL;
	    resolver = sokosAndroidFileHandleResolver;
	    assetManager = new AssetManager(resolver);
		internalResolver = new InternalFileHandleResolver();
		// Music alone keeps loading from internal storage, so audio ships with the app while the
		// other assets come from the external root.
		assetManager.setLoader(Music.class, new MusicLoader(internalResolver));
    }

    /** Get sounds from the internal file */
    public static Music getSound(String soundFile) {
		String fileName;
		// isIOS selects ".mp3"; every other platform uses ".ogg".
		if (isIOS) {
			fileName = soundFile +  ".mp3";
		} else {
			fileName = soundFile + ".ogg";
		}
	    if (!assetManager.containsAsset(rootPath + SOUNDS_FOLDER + fileName)) {
		    // The existence check uses the internal resolver, matching where the Music loader
		    // reads from in both storage modes.
		    if (!soundHandle(SOUNDS_FOLDER + fileName).exists()) {
			    return null;
		    }
            assetManager.load(rootPath + SOUNDS_FOLDER + fileName, Music.class);
		    assetManager.finishLoading();
	    }
	    // The Music instance is shared through the manager, so every caller of the same name gets
	    // the same object.
	    return assetManager.get(rootPath + SOUNDS_FOLDER + fileName, Music.class);
    }

	/** Retrieves a file handle resource by using the proper resolver */
	public static FileHandle fileHandle(String path) {
		return resolver.resolve(path);
	}
	
	/** Retrieves a file handle resource by using the proper resolver */
	public static FileHandle soundHandle(String path) {
		return internalResolver.resolve(path);
	}

	/** Current storage type */
	public static StorageType getStorageType() {
		return type;
	}

    /** Gets the music directly from internal storage */
    public static Music getMusic(String music) {
    	String fileName;
		if (isIOS) {
			fileName = music +  ".mp3";
		} else {
			fileName = music + ".ogg";
		}
		Music sound;
		// Unlike getSound, the name is looked up at the root of internal storage, with no
		// SOUNDS_FOLDER or rootPath.
		if (soundHandle(fileName).exists()) {
		    // Queued even if the asset is already loaded, in which case the manager only records
		    // another reference to the existing one.
		    assetManager.load(fileName, Music.class);
		    assetManager.finishLoading();
		    sound = assetManager.get(fileName);
		} else {
			sound = null;
		}
		return sound;
    }
    
    /** Returns sprites from the loading atlas */
    public static Array<? extends TextureRegion> getSpritesFromLoadingAtlas(String name) {
	    return getLoadingAtlas().findRegions(name);
    }


    /** Returns a sprite from the loading atlas */
    public static Sprite getSpriteFromLoadingAtlas(String name) {
	    return new Sprite(getLoadingAtlas().findRegion(name));
    }
}
