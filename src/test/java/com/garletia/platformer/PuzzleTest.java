/*
 * Checks the map's puzzle pieces end to end: the lever, the pressure plate, and the joints they
 * release through observer links built from the map. The tests subscribe to an actor's observable
 * and compare the list of values it publishes, then check which joints are gone from the world.
 */
package com.garletia.platformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.physics.box2d.Body;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.gameplay.actors.Crate;
import com.garletia.platformer.gameplay.actors.ObservableProvider;
import com.garletia.platformer.gameplay.actors.Plank;
import com.garletia.platformer.utils.MapBuilder;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PuzzleTest extends GameTestBase {
	/**
	 * Collects every value published by the observables a test listens to, in order.
	 */
	private final List<Object> heard = new ArrayList<>();

	/**
	 * Subscribes to the actor found by name, which must provide an observable.
	 */
	private void listen(String observable) {
		((ObservableProvider) actor(observable)).getObservable().addObserver((o, arg) -> heard.add(arg));
	}

	private Body crate(int i) {
		return body(all(Crate.class).get(i));
	}

	@Test
	void leverFlipsWhenTheTouchingPlayerPressesE() {
		listen("lever1");
		int joints = MyGame.world.getJointCount();
		tap(Keys.E);
		// At the start position the lever is out of reach, so E publishes nothing.
		assertEquals(List.of(), heard, "out of reach");

		// At x 495 the player touches the lever.
		place(body(player()), 495, 142);
		frames(2);
		tap(Keys.E);
		frames(1);
		assertEquals(List.of(true), heard);
		// The lever's true value makes the boulder's joint actor destroy its joint, one fewer in
		// the world.
		assertNull(get(actor("jointBoulder"), "joint"));
		assertEquals(joints - 1, MyGame.world.getJointCount());
		Sprite sprite = get(actor("lever1"), "sprite");
		// The flipped lever is drawn mirrored.
		assertEquals(-1f, sprite.getScaleX());

		tap(Keys.E);
		// A second press flips it back and publishes false.
		assertEquals(List.of(true, false), heard);
	}

	@Test
	void connectionsAfterAnUnknownNameAreStillWired() {
		// A map with only a connections layer; the first link names an observer that does not
		// exist.
		TiledMap map = new TiledMap();
		MapLayer connections = new MapLayer();
		connections.setName("connections");
		map.getLayers().add(connections);
		for (String observer : new String[] {"nobody", "jointGate"}) {
			MapObject link = new MapObject();
			link.setName("observer");
			link.getProperties().put("observer", observer);
			link.getProperties().put("observable", "lever1");
			connections.getObjects().add(link);
		}
		MapBuilder.buildConnections(map, stage());

		place(body(player()), 495, 142);
		frames(2);
		tap(Keys.E);
		frames(1);
		// The gate link after the unknown name was still wired, so the lever now also frees the
		// gate.
		assertNull(get(actor("jointGate"), "joint"), "the lever also releases the gate");
	}

	@Test
	void plateSinksWhilePressedAndReleasesTheGate() {
		listen("plate1");
		Sprite sprite = get(actor("plate1"), "sprite");
		float up = sprite.getY();
		int joints = MyGame.world.getJointCount();
		// Drops a crate onto the plate at x 1272.
		place(crate(0), 1272, 150);
		frames(3);
		assertEquals(List.of(true), heard);
		// The pressed plate's sprite sinks by a quarter of its height.
		assertEquals(up - sprite.getHeight() / 4f, sprite.getY(), 1e-3f);
		assertNull(get(actor("jointGate"), "joint"));
		assertEquals(joints - 1, MyGame.world.getJointCount());
	}

	@Test
	void plateStaysPressedUntilTheLastBodyLeaves() {
		listen("plate1");
		// Both crates stand on the plate, at x 1218 and 1318.
		place(crate(0), 1218, 150);
		place(crate(1), 1318, 150);
		frames(5);
		place(crate(0), 500, 150);
		frames(5);
		// Removing one crate publishes nothing while the other stays on the plate.
		assertEquals(List.of(true), heard, "the second crate keeps it down");
		place(crate(1), 700, 150);
		frames(5);
		// Only when the last crate leaves is false published, once.
		assertEquals(List.of(true, false), heard);
	}

	@Test
	void hingedPlankHangsUntilReleased() {
		Plank gate = actor("plankGate");
		assertNotNull(get(actor("jointGate"), "joint"));
		float y = gate.getBody().getPosition().y;
		frames(120);
		// Over 120 frames the gate stays within 0.5 world units of where it hung.
		assertEquals(y, gate.getBody().getPosition().y, 0.5f, "hangs on its joint");

		place(crate(0), 1272, 150);
		frames(60);
		assertTrue(gate.getBody().getPosition().y < y - 1, "falls once the plate releases it");
	}
}
