/*
 * Sets up and runs the main play screen. The constructor takes the stage camera and shared physics
 * world, builds a UI stage with a full-screen table, and loads the tiled map. It then builds
 * shapes, lights, actors and connections in that order, finds the actor named "player", attaches
 * its UI, centres the camera and adds a rope Chain. Each render handles toggles, advances actors
 * and physics, and draws map layers around the stage. It then draws lights and debug output, eases
 * the camera toward the player, and draws the UI last.
 */
package com.garletia.platformer.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapRenderer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garletia.gdx.MyScreen;
import com.garletia.platformer.core.Constants;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.gameplay.actors.Chain;
import com.garletia.platformer.gameplay.actors.Player;
import com.garletia.platformer.gameplay.actors.PlayerUI;
import com.garletia.platformer.utils.MapBuilder;

/**
 * Main game screen; its constructor calls every static object needed to create
 * a suitable environment
 *
 */
public class GameScreen extends MyScreen {

    private OrthographicCamera camera;
    private Table table;
    private Stage uiStage;
    private World world;
    private Box2DDebugRenderer worldDebug;
    private boolean drawWorldDebug = false;
    private boolean drawLights = true;
  
    private TiledMap tiledMap;  
    private TiledMapRenderer tiledMapRenderer;
 
    
    private Player player = null;

    public GameScreen(MyGame _game, Batch _batch) {
        super(_game, _batch);

        // Create & position camera
        camera = (OrthographicCamera) stage.getCamera();
        // Starting at the origin lets the later translate move the camera by exactly the player's
        // position.
        camera.position.set(0, 0, 0);
        camera.update();

        world = MyGame.world;
        worldDebug = new Box2DDebugRenderer();

        /*
         * UI
         */
        Skin skin = MyGame.uiSkin;
        table = new Table();
        table.setSkin(skin);
        table.setFillParent(true);

        uiStage = new Stage();
        uiStage.addActor(table);
        MyGame.uiStage = uiStage;

        // LOAD MAP & SET MAPRENDERER
        tiledMap = new TmxMapLoader().load("maps/map.tmx");
        // A unit scale of 3 draws each map pixel as three screen units.
        tiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap,
                Constants.tiledScale, batch);
        // adjusts the tilemaprenderer view to the camera
        tiledMapRenderer.setView(camera);

 
        MapBuilder.buildShapes(tiledMap, 3.3333335f, world);
        MapBuilder.buildLights(tiledMap, stage);
        MapBuilder.buildActors(tiledMap, stage);
 
        // Actors must already be on the stage, so this call has to come after buildActors.
        MapBuilder.buildConnections(tiledMap, stage); // needs to have access to
        // PressurePlate
        // observable

        player = (Player) stage.getRoot().findActor("player");
        // creating the player's UI
        PlayerUI playerUI = new PlayerUI(table);
        // The map may hold no actor named "player", so every use of player below is guarded.
        if (player != null)
            player.setUI(playerUI); 

        /**
         * Ensuring the camera position to be consistent with the player's
         * position
         */
        if (player != null) {
            // Translating by player minus camera lands the camera on the player: camera (0, 0) and
            // player (500, 300) give a move of (500, 300).
            camera.translate(player.getPosition().sub(camera.position.x,
                    camera.position.y));
            camera.update();
        }
        // prototype chain
        if (player != null) {
            Vector2 pos1 = player.getPosition();
            // The second end point sits 140 units up and right: a player at (500, 300) gives (640,
            // 440).
            Vector2 pos2 = pos1.cpy().add(140f, 140f);
            stage.addActor(new Chain(new Vector2[]{pos2, pos1}, null, 8f, 32f,
                    Chain.ChainType.ROPE));
        }
    }

    @Override
    public void render(float delta) {
        /*
         * User input
         */

        // Exit the game
        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE))
            Gdx.app.exit();
 

        /*
         * Drawing
         */

        // Clearing with an eerie blue-black color
        Gdx.gl.glClearColor(0.05f, 0.05f, 0.1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
 

        // Debug
        if (Gdx.input.isKeyJustPressed(Input.Keys.F1))
            drawWorldDebug = !drawWorldDebug;

        if (Gdx.input.isKeyJustPressed(Input.Keys.F2))
            drawLights = !drawLights;

        // Actors act before the physics step, and the draw calls below read the bodies after the
        // step.
        stage.act(delta);

        // Advance physics world simulation with a fixed time step
        world.step(1 / 60f, 8, 8); // velocity and position iterations

        tiledMapRenderer.setView(camera);

        // separating tilemap layers
        int[] part1 = new int[]{   tiledMap.getLayers().getIndex("layer6"),
                            tiledMap.getLayers().getIndex("layer5"),
                            tiledMap.getLayers().getIndex("layer4")};
        // Layers 6 to 4 are drawn before the stage and layers 3 to 1 after it, so actors appear
        // above the first group and below the second.
        int[] part2 = new int[]{   tiledMap.getLayers().getIndex("layer3"),
                            tiledMap.getLayers().getIndex("layer2"),
                            tiledMap.getLayers().getIndex("layer1"),
                      };
        tiledMapRenderer.render(part1); //rendering both parts

        stage.draw();

        tiledMapRenderer.render(part2); //rendering both parts

        // Ray handler works in box2d coordinates instead of screen
        // coordinates
        if (drawLights) {
            // Scaling the camera matrix by 10 matches the factor actors use between body and pixel
            // positions: a body at x 30 lines up with pixel 300.
            MyGame.lights.setCombinedMatrix(camera.combined.cpy().scale(
                    Constants.boxScale, Constants.boxScale, 1), 0, 0, 1368,
                    768);
            MyGame.lights.updateAndRender();
        }

        // The debug overlay uses the same scaled matrix so body outlines line up with sprites.
        if (drawWorldDebug)
            worldDebug.render(world,
                    camera.combined.cpy().scale(Constants.boxScale,
                            Constants.boxScale, 1));

        /*
         * Camera controll
         */
        // Interpolating the camera position from its current position to the
        // player's position
        if (player != null) {
            // Each frame closes a fraction delta*20 of the remaining gap: at 60 fps that is about
            // a third per frame.
            camera.position.lerp(
                    new Vector3(player.getPosition().x, player.getPosition().y,
                            0),
                    // Using the actual deltaTime instead of the value
                    // passed to the stage#act
                    Gdx.graphics.getDeltaTime() * 20f);
            camera.update();
        }

        /*
         * User interface
         */
        uiStage.act(delta);
        // The UI stage is drawn last so the hearts stay above the map, actors and lights.
        uiStage.draw();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        super.hide();

        // Removes every actor from the main stage when the screen is hidden.
        stage.clear();
    }

    @Override
    public void dispose() {
        super.dispose();
 
        // Releases the map loaded in the constructor, the UI stage and the debug renderer.
        tiledMap.dispose();
        uiStage.dispose();
        worldDebug.dispose();
    }   
}
