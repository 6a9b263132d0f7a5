package com.velledex.sokos;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;

public class SizingHelper {

	public final static int CROP = 1;
    public final static int FIT = 2;

	/**
	 * Example: a 1000×500 image on 1920×1080 fits the width at 960 high. CROP raises the height
	 * to 1080 (2160 wide), and FIT leaves it, since 960 < 1080.
	 */
	public static void spriteToFullScreen(Sprite sprite, int style) {
		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();

		float imageWidth = sprite.getWidth();
		float imageHeight = sprite.getHeight();
		float imageRatio = imageWidth / imageHeight;
		float scaledHeight = screenWidth / imageRatio;

		switch (style) {
			case CROP: // Change size to fill the screen
				if (scaledHeight < screenHeight) {
					scaledHeight = screenHeight;
				}
				break;
			case FIT: // Retain ratio, but adjust size. Side bars may occur.
				if (scaledHeight > screenHeight) {
					scaledHeight = screenHeight;
				}
				break;
			default: // Keep the size fitted to the screen width
				break;
		}
		// Uniform scale is the target height over the sprite's unscaled height.
		sprite.setScale(scaledHeight / sprite.getHeight());
		sprite.setPosition(Gdx.graphics.getWidth()/2 - sprite.getWidth()/2,
		                   Gdx.graphics.getHeight()/2 - sprite.getHeight()/2);
	}

	public static float toRelativePosition(float original) {
		// Ratio of screen height to 800, e.g. 1.35 on a 1080 px screen.
		float screenRatio = Gdx.graphics.getHeight() / (float) Constants.REAL_DESKTOP_HEIGHT;
		return original * screenRatio;
	}
}
