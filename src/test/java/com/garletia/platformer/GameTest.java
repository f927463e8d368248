/*
 * Runs the whole game headless and checks its start-up: loaded assets, the level built from the
 * map, camera follow, lights, debug and quit keys, and the menu button. Every test starts from the
 * state GameTestBase leaves after 30 frames, with the game screen open.
 */
package com.garletia.platformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import box2dLight.Light;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.gameplay.actors.Boulder;
import com.garletia.platformer.gameplay.actors.Chain;
import com.garletia.platformer.gameplay.actors.Crate;
import com.garletia.platformer.gameplay.actors.JointActor;
import com.garletia.platformer.gameplay.actors.Lever;
import com.garletia.platformer.gameplay.actors.Plank;
import com.garletia.platformer.gameplay.actors.PressurePlate;
import com.garletia.platformer.physics.ColliderData;
import com.garletia.platformer.physics.ColliderType;
import com.garletia.platformer.screens.GameScreen;
import com.garletia.platformer.screens.MenuScreen;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class GameTest extends GameTestBase {

	@Test
	void startLoadsEverythingAndOpensTheGame() {
		assertInstanceOf(GameScreen.class, game.getScreen());
		// Counts everything the asset manager holds once start-up is over, so adding or dropping a
		// single asset changes this number.
		assertEquals(12, MyGame.assets.getLoadedAssets());
		assertNotNull(MyGame.uiSkin.getFont("default-font"));
		assertTrue(MyGame.uiSkin.has("default", TextButton.TextButtonStyle.class));
	}

	@Test
	void levelBuildsObstaclesActorsAndConnections() {
		Array<Body> bodies = new Array<>();
		MyGame.world.getBodies(bodies);
		Set<Shape.Type> shapes = new HashSet<>();
		int obstacles = 0;
		for (Body b : bodies)
			for (Fixture f : b.getFixtureList())
				if (b.getType() == BodyDef.BodyType.StaticBody && ((ColliderData) f.getUserData()).getType() == ColliderType.OBSTACLE) {
					obstacles++;
					shapes.add(f.getType());
				}
		assertEquals(9, obstacles);
		assertEquals(Set.of(Shape.Type.Polygon, Shape.Type.Chain), shapes);

		assertEquals(2, all(Crate.class).size);
		assertEquals(1, all(Boulder.class).size);
		assertEquals(2, all(Plank.class).size);
		assertEquals(1, all(Lever.class).size);
		assertEquals(1, all(PressurePlate.class).size);
		for (JointActor hinge : all(JointActor.class))
			assertNotNull(get(hinge, "joint"));
		assertEquals(3, ((Table) get(get(player(), "ui"), "group")).getChildren().size);

		// The first link of the first chain hangs from the shared static body through its first
		// joint, which is a revolute joint.
		RevoluteJoint top = (RevoluteJoint) all(Chain.class).first().bodies.get(0).getJointList().get(0).joint;
		assertSame(MyGame.staticBody, top.getBodyB());
		// The anchor is in world units; at the /10 scale used by place it is the pixel point (286,
		// 338).
		assertEquals(new Vector2(28.6f, 33.8f).dst(top.getAnchorA()), 0, 0.1f, "rope hangs up-right of the player");
	}

	@Test
	void cameraEasesAfterThePlayer() {
		float camera = stage().getCamera().position.x;
		assertEquals(player().getPosition().x, camera, 1f);
		// Teleports the player 2000 pixels across, far from where the camera stands.
		place(body(player()), 2000, 142);
		frames(1);
		float target = player().getPosition().x;
		// Each frame closes a third of the gap: with the camera at 100 and the player at 400, one
		// frame moves it to 100 + 300 / 3 = 200.
		assertEquals(camera + (target - camera) / 3f, stage().getCamera().position.x, 1f);
		frames(60);
		// After 60 frames only (2/3)^60 of the gap is left, far below the 1 pixel tolerance.
		assertEquals(target, stage().getCamera().position.x, 1f);
	}

	@Test
	void mapAndPlayerLightsShineAndF2TogglesThem() {
		// Reads the light handler's private list by reflection.
		Array<Light> lights = get(MyGame.lights, "lightList");
		assertEquals(3, lights.size);
		// At least one light has this warm colour and a distance of exactly 50.
		assertTrue(lights.select(l -> l.getColor().equals(new Color(1, 0.8f, 0.5f, 1)) && l.getDistance() == 50).iterator().hasNext());
		tap(Keys.F2);
		assertFalse((Boolean) get(game.getScreen(), "drawLights"));
		tap(Keys.F2);
		assertTrue((Boolean) get(game.getScreen(), "drawLights"));
	}

	@Test
	void f1TogglesPhysicsDebug() {
		tap(Keys.F1);
		assertTrue((Boolean) get(game.getScreen(), "drawWorldDebug"));
		frames(2);
		tap(Keys.F1);
		assertFalse((Boolean) get(game.getScreen(), "drawWorldDebug"));
	}

	@Test
	void escapeQuitsAndDisposeFreesTheAssets() {
		// Gdx.app.exit queues a runnable on the headless application instead of stopping it, so
		// the queue is cleared first to count only the one Escape adds.
		Array<Runnable> pending = get(app, "runnables");
		pending.clear();
		tap(Keys.ESCAPE);
		assertEquals(1, pending.size, "Gdx.app.exit was asked");
		// The queued exit is dropped so it cannot run later.
		pending.clear();
		game.dispose();
		assertEquals(0, MyGame.assets.getLoadedAssets());
		// Keeps stopGame from disposing the game a second time.
		game = null;
	}

	@Test
	void menuButtonStartsTheGame() {
		game.setScreen("menu");
		assertInstanceOf(MenuScreen.class, game.getScreen());
		// The true argument centres the camera, which the game's own resize does not do for a
		// screen opened later.
		stage().getViewport().update(1368, 768, true); // as the Stage is set up in a real window
		frames(1);
		TextButton play = (TextButton) all(Table.class).first().getChildren().first();
		// Aims at the button's centre, converted from stage to screen coordinates.
		Vector2 at = screen(play.localToStageCoordinates(new Vector2(play.getWidth() / 2, play.getHeight() / 2)));
		processor.touchDown((int) at.x, (int) at.y, 0, 0);
		processor.touchUp((int) at.x, (int) at.y, 0, 0);
		assertInstanceOf(GameScreen.class, game.getScreen());
		// MyScreen.hide released the input because the menu stage still held it, and the captured
		// processor shows that.
		assertNull(processor, "the menu no longer takes input");
	}
}
