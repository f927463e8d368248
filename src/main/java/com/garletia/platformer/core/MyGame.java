/*
 * Starts the game. It builds the shared sprite batch, loads every texture and the UI skin, and
 * creates the physics world, a static anchor body and the lighting system. It then registers the
 * screens and shows the game screen. The world, assets, skin and lights are public static fields
 * that other classes read directly, so they must exist before any actor or screen that uses them
 * is built, which fixes the order in create. dispose releases the screens first, then the batch
 * and assets.
 */
package com.garletia.platformer.core;

import box2dLight.Light;
import box2dLight.RayHandler;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.garletia.gdx.MyScreen;
import com.garletia.platformer.physics.MyContactListener;
import com.garletia.platformer.screens.GameScreen;
import com.garletia.platformer.screens.MenuScreen;
import com.garletia.platformer.utils.Box2DHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyGame extends Game {

	private SpriteBatch batch;

	public static AssetManager assets;
	public static World world;
	public static Body staticBody;
	public static RayHandler lights;
	public static Skin uiSkin;
	public static Stage uiStage;
	
	private HashMap<String, MyScreen> screens;

	@Override
	public void create() {  
		batch = new SpriteBatch();

		// loads all textures here
		assets = new AssetManager();
		// Textures loaded through the manager can then be reloaded by it if the graphics context
		// is lost.
		Texture.setAssetManager(assets);
		TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
		// Nearest filtering keeps pixel art sharp when scaled.
		textureParameter.minFilter = Texture.TextureFilter.Nearest;
		textureParameter.magFilter = Texture.TextureFilter.Nearest;

		assets.load("sprites/player.png", Texture.class, textureParameter);
		assets.load("sprites/crate1.png", Texture.class, textureParameter);
		assets.load("sprites/crate2.png", Texture.class, textureParameter);
		assets.load("sprites/crate3.png", Texture.class, textureParameter);
		assets.load("sprites/crate4.png", Texture.class, textureParameter);
		assets.load("sprites/boulder.png", Texture.class, textureParameter);
		assets.load("sprites/chain.png", Texture.class, textureParameter);
		assets.load("sprites/rope.png", Texture.class, textureParameter);
		assets.load("sprites/grapplingHook.png", Texture.class, textureParameter);
		assets.load("sprites/lever.png", Texture.class, textureParameter);
		assets.load("sprites/pressurePlate.png", Texture.class, textureParameter);

		assets.load("sprites/heart.png", Texture.class, textureParameter);

		// Blocks until every queued texture is loaded, so actors can call assets.get synchronously
		// from their constructors.
		assets.finishLoading();

		final int fontSize = 32;
		FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("ui/default.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		fontParameter.size = fontSize;
		BitmapFont font = fontGenerator.generateFont(fontParameter);
		// The generated font keeps its own texture, so the generator can be released right away.
		fontGenerator.dispose();
		uiSkin = new Skin();
		// The font is registered before the skin file is read so that styles in it can refer to
		// "default-font" by name.
		uiSkin.add("default-font", font);
		uiSkin.load(Gdx.files.internal("ui/uiskin.json"));

		// setup world
		world = new World(new Vector2(0, -250), true);
		world.setContactListener(new MyContactListener());

		// shared static body for joints
		staticBody = Box2DHelper.createStaticBody();

		// run before creating lights
		RayHandler.useDiffuseLight(true);
		// Must come after the world exists, since the lights cast rays against its fixtures.
		lights = new RayHandler(world);
		// Light rays filter against fixtures with category 1, group -1 and mask 1.
		Light.setGlobalContactFilter((short) 1, (short) -1, (short) 1);

		// automatically starts playing screen
		screens = new HashMap<String, MyScreen>();
		screens.put("menu", new MenuScreen(this, batch));
		screens.put("game", new GameScreen(this, batch));
		// Both screens are built up front and share the batch, and the game screen is shown first.
		setScreen("game");
	}

	public void setScreen(String key) {
		setScreen(screens.get(key));
	}

	@Override
	public void dispose() {
		// Entries are removed as each screen is disposed, leaving the map empty.
		Iterator<Map.Entry<String, MyScreen>> it = screens.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, MyScreen> pair = it.next();
			pair.getValue().dispose();
			it.remove();
		}

		// The batch is released after the screens that were given it.
		batch.dispose();
		assets.dispose();
	}
}
