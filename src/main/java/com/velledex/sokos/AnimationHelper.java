package com.velledex.sokos;

import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;

// steps the alpha of sprites over a number of frames
public class AnimationHelper {

	// how many seconds per fadeframe
	private final static float FADE_SPEED = 0.03f;
	private final static float NOTIFICATION_LENGTH = 20f;

	private static HashMap<Sprite, AnimationHelperProperties> allSprites = new HashMap<Sprite,
                                                                                      AnimationHelperProperties>();
	private static float stateTime = 0;
	private static float lastStateTime = 0;
	private static AnimationHelperProperties notificationState;
	private static String notificationText;

	public static class AnimationHelperProperties {
		private int opacityIndex;
		private int opacityTotal;

		/**
		 * Create new properties
		 *
		 * @param opacityIndex index of fadeFrame at the time
		 * @param opacityTotal maximum number of fadeFrames
		 */
		public AnimationHelperProperties(int opacityIndex, int opacityTotal) {
			this.opacityIndex = opacityIndex;
			this.opacityTotal = opacityTotal;
		}
	}

	/**
	 * Add a sprite to animation helper. Its alpha will be animated after this.
	 *
	 * @param sprite sprite
	 * @param length length of animation (amount of frames)
	 */
	public static void addSprite(Sprite sprite, int length) {
		// add properties to sprite
		allSprites.put(sprite, new AnimationHelperProperties(0, length));
	}

	/**
	 * Get array of all sprites that have properties set
	 *
	 * @return all sprites
	 */
	public static Sprite[] getAllSprites() {
		// Returns a copy of the key set, so callers such as step() can remove and re-add entries
		// while looping over it without a ConcurrentModificationException.
		return allSprites.keySet().toArray(new Sprite[0]);
	}

	/**
	 * Will step if step is needed based on stateTime. Resets lastStateTime so that next step is after
	 * FADE_SPEED
	 */
	public static void tryStep() {
		stateTime += Gdx.graphics.getDeltaTime();
		// Strictly greater, and at most one step per call, even if several FADE_SPEED intervals
		// have passed since the last step.
		if (stateTime - lastStateTime > FADE_SPEED) {
			lastStateTime = stateTime;
			step();
		}
	}

	/**
	 * Will step all sprites that have state
	 */
	private static void step() {
		for (Sprite sprite : AnimationHelper.getAllSprites()) {
			AnimationHelperProperties props = allSprites.get(sprite);
			// update index
			int currentOpacityIndex = props.opacityIndex;
			// A sprite stays registered while its index is at most opacityTotal. With length 10 it
			// keeps indices 0..10 and is dropped on the 11th step.
			currentOpacityIndex++;
			// remove old properties
			allSprites.remove(sprite);
			// if sprite should still be animated
			if (currentOpacityIndex <= props.opacityTotal) {
				// add sprite with new index
				allSprites.put(sprite, new AnimationHelperProperties(currentOpacityIndex,
				                                                     props.opacityTotal));
			}
		}
	}

	/**
	 * Get the alpha value for a sprite
	 *
	 * @param sprite sprite to be looked up
	 * @return alpha of sprite
	 */
	public static float getAlpha(Sprite sprite) {
		AnimationHelperProperties props = allSprites.get(sprite);
		// The sprite must be registered, or props is null. Example: total 10, index 3 gives 0.7.
		// Index equal to total gives 0, and a length of 0 gives 0/0, which is NaN.
		return (float) (props.opacityTotal - props.opacityIndex) / props.opacityTotal;
	}

	public static void setNotification(String string) {
		notificationText = string;
		// The index is raised once per drawNotification call, so the text is drawn on 224 calls
		// and cleared on the 225th.
		notificationState = new AnimationHelperProperties(0, 225);
	}

	public static void drawNotification(Batch batch) {
		if (notificationState != null) {
			// This method opens and closes the batch itself, so it must be called while the batch
			// is not already drawing.
			batch.begin();
			notificationState.opacityIndex++;
			if (notificationState.opacityIndex < notificationState.opacityTotal) {
				// Opaque until the last NOTIFICATION_LENGTH calls, then fading out to the last one.
				float alpha = (notificationState.opacityTotal - notificationState.opacityIndex) /
						NOTIFICATION_LENGTH;
				alpha = Math.min(1, alpha);
				BitmapFont font = ResourceManager.getFont((int)SizingHelper.toRelativePosition(40f), true);
				font.setColor(1f, 1f, 1f, alpha);
				// Places the text in a box inset 100 scaled units from the left edge and 150 from
				// the bottom, with width of screen width minus 200. The lines are centred and
				// wrapping is on. Coordinates assume (0,0) is the screen centre.
				font.draw(batch, notificationText, -Gdx.graphics.getWidth() / 2 + SizingHelper.toRelativePosition(100f), -Gdx.graphics.getHeight() / 2 + SizingHelper.toRelativePosition(150f), Gdx.graphics.getWidth() - SizingHelper.toRelativePosition(200f), Align.center, true);
			} else {
				// Both are cleared, so later calls do nothing until setNotification is called
				// again.
				notificationText = null;
				notificationState = null;
			}
			batch.end();
		}
	}


}
