/*
 * Shows a full-screen table holding a single Play button, on a dark background; clicking it
 * switches the game to the screen registered as game.
 */
package com.garletia.platformer.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.garletia.gdx.MyScreen;
import com.garletia.platformer.core.MyGame;

/**
 * Menu screen; one button that starts the game screen
 *
 */
public class MenuScreen extends MyScreen {

	public MenuScreen(MyGame _game, Batch _batch) {
		super(_game, _batch);

		Table table = new Table();
		table.setFillParent(true);
		// The skin comes from the static MyGame.uiSkin, so it must be loaded before this screen is
		// built.
		TextButton play = new TextButton("Play", MyGame.uiSkin);
		play.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				((MyGame) game).setScreen("game");
			}
		});
		table.add(play);
		stage.addActor(table);
	}

	@Override
	public void show() {
		// The stage takes input only while this screen is shown; MyScreen.hide hands it back.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render(float delta) {
		// The stage does not clear the frame, so the colour buffer is cleared before it draws.
		Gdx.gl.glClearColor(0.05f, 0.05f, 0.1f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		super.render(delta);
	}
}
