package com.velledex.sokos;

import com.velledex.sokos.io.LocaleHelper;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Builds the main menu as a column of three text buttons and leaves what each click does to a
 * subclass, which must implement the three click methods. The constructor flag only picks the
 * label of the top button, either start or continue.
 */
public abstract class MainMenu extends Table {

	private TextButton buttonSettings, buttonIllustratedStory, buttonContinue;

	public MainMenu(boolean newGame) {
		// initialize the button styles
		TextButton.TextButtonStyle mainButtonStyle = new TextButton.TextButtonStyle();
		// Font sizes scale with screen height from an 800-pixel reference, so 70 becomes 94.5 on a
		// 1080-high screen and the int cast makes it 94.
		mainButtonStyle.font = ResourceManager.getFont((int)SizingHelper.toRelativePosition(70f));
		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
		buttonStyle.font = ResourceManager.getFont((int)SizingHelper.toRelativePosition(60f));

		// Text is white and turns cyan while the pointer hovers over it.
		mainButtonStyle.fontColor = Color.WHITE;
		mainButtonStyle.overFontColor = Color.CYAN;

		buttonStyle.fontColor = Color.WHITE;
		buttonStyle.overFontColor = Color.CYAN;


		// initialize the textbuttons
		buttonSettings = new TextButton(LocaleHelper.getLocale("settings"), ResourceManager.getSkin());
		buttonIllustratedStory = new TextButton(LocaleHelper.getLocale("illustrated_story"),
		                                        ResourceManager.getSkin());
		if (newGame)
			buttonContinue = new TextButton(LocaleHelper.getLocale("start_game"), ResourceManager.getSkin());
		else
			buttonContinue = new TextButton(LocaleHelper.getLocale("continue_game"), ResourceManager.getSkin());

		// set the textbuttons
		buttonContinue.setStyle(mainButtonStyle);
		buttonSettings.setStyle(buttonStyle);
		buttonIllustratedStory.setStyle(buttonStyle);

		// add listeners to button
		buttonContinue.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				continueClick();
			}
		});
		buttonSettings.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				settingsClick();
			}
		});
		buttonIllustratedStory.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				illustratedStoryClick();
			}
		});

		// Each row() ends the current row, so the buttons stack top to bottom in this order.
		add(buttonContinue).row();
		add(buttonIllustratedStory).row();
		add(buttonSettings).row();
	}

	public abstract void continueClick();

	public abstract void settingsClick();

	public abstract void illustratedStoryClick();
}
