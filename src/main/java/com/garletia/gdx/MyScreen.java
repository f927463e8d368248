package com.garletia.gdx;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

// base screen: a scene2d stage drawn with the batch shared by all screens
public class MyScreen extends ScreenAdapter {
	protected Game game;
	protected Batch batch;
	protected Stage stage;

	public MyScreen(Game _game, Batch _batch) {
		game = _game;
		batch = _batch;
		stage = new Stage(new ScreenViewport(new OrthographicCamera()), batch);
	}

	@Override
	public void render(float delta) {
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
	}

	@Override
	public void hide() {
		if (Gdx.input.getInputProcessor() == stage)
			Gdx.input.setInputProcessor(null);
	}

	// frees the stage; the shared batch belongs to the game
	@Override
	public void dispose() {
		stage.dispose();
	}
}
