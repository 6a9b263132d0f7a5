package com.velledex.sokos;

import com.velledex.sokos.io.LocaleHelper;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Builds the pause menu as a column of text buttons whose clicks call abstract methods supplied by
 * a subclass. Four buttons are created, styled and given listeners, and three of them (continue,
 * restart and back to menu) are added to the table.
 */
public abstract class PauseMenu extends Table {

	private TextButton buttonContinue, buttonRestartLevel, buttonSettings, buttonBackToLevelSelection;
	enum ButtonType {
		CONTINUE, RESTART, SETTINGS, BACK_TO_MENU
	}

	/**
	 * One style instance is shared by all four buttons, so a later change to it shows on each of
	 * them; the field is set before the constructor body runs.
	 */
	TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();

	public PauseMenu() {
		// initialize the textbuttons
		buttonContinue = new TextButton(LocaleHelper.getLocale("continue_level"),
		                                ResourceManager.getSkin());
		buttonRestartLevel = new TextButton(LocaleHelper.getLocale("restart_level"),
		                                    ResourceManager.getSkin());
		buttonSettings = new TextButton(LocaleHelper.getLocale("settings"), ResourceManager.getSkin());
		buttonBackToLevelSelection = new TextButton(LocaleHelper.getLocale("back_to_menu"), ResourceManager.getSkin());

		// set the textbuttons
		buttonStyle.font = ResourceManager.getFont(Gdx.graphics.getHeight() / 16);
		buttonStyle.fontColor = Color.WHITE;
		buttonStyle.overFontColor = Color.CYAN;

		// Checked buttons also show cyan text, whether or not the pointer is over them.
		buttonStyle.checkedOverFontColor = Color.CYAN;
		buttonStyle.checkedFontColor = Color.CYAN;

		buttonContinue.setStyle(buttonStyle);
		buttonRestartLevel.setStyle(buttonStyle);
		buttonSettings.setStyle(buttonStyle);
		buttonBackToLevelSelection.setStyle(buttonStyle);

		// add listeners to button
		buttonContinue.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				continueClick();
			}
		});
		buttonRestartLevel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				restartClick();
			}
		});
		buttonSettings.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				settingsClick();
			}
		});
		buttonBackToLevelSelection.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				backToLevelClick();
			}
		});

		// Rows run top to bottom in this order, with one button per row.
		add(buttonContinue).row();
		add(buttonRestartLevel).row();
		add(buttonBackToLevelSelection).row();
	}

	public abstract void continueClick();

	public abstract void restartClick();

	public abstract void settingsClick();

	public abstract void backToLevelClick();

}
