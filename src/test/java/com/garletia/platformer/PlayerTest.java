/*
 * Drives the player through the mocked keys and mouse and checks walking, facing, jumping,
 * crouching, carrying crates, climbing the rope, the grappling hook and damage. Positions are read
 * from the player's body in world units, which are pixels divided by 10.
 */
package com.garletia.platformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garletia.gdx.MyAnimation;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.gameplay.actors.Boulder;
import com.garletia.platformer.gameplay.actors.Chain;
import com.garletia.platformer.gameplay.actors.Crate;
import org.junit.jupiter.api.Test;

class PlayerTest extends GameTestBase {

	private Body me() {
		return body(player());
	}

	private MyAnimation animation() {
		return get(player(), "animation");
	}

	@Test
	void walksBothWaysAndFacesTheWayItGoes() {
		float x = me().getPosition().x;
		hold(Keys.D, 30);
		assertTrue(me().getPosition().x > x + 5);
		// The animation's x scale gives the facing: 1 for right, -1 for left.
		assertEquals(1f, animation().getScaleX());
		x = me().getPosition().x;
		hold(Keys.A, 30);
		assertTrue(me().getPosition().x < x - 5);
		assertEquals(-1f, animation().getScaleX());
	}

	@Test
	void jumpsFromTheGroundOnly() {
		float ground = me().getPosition().y;
		tap(Keys.SPACE);
		frames(8);
		assertTrue(me().getPosition().y > ground + 5, "jumped from the ground");

		frames(120);
		// Places the player at 60 world units high, in the air, so sinking below 60 shows that
		// Space added no lift.
		place(me(), 144, 600);
		frames(2);
		tap(Keys.SPACE);
		frames(8);
		assertTrue(me().getPosition().y < 60, "no jump in the air");
	}

	@Test
	void crouchesHalfHeightSlowerAndStandsUpAgain() {
		float height = animation().getHeight();
		held.add(Keys.S);
		hold(Keys.D, 60);
		assertEquals(0.5f, animation().getScaleY());
		// Crouched walking speed stays at most 20 world units per second.
		assertTrue(me().getLinearVelocity().x <= 20f + 1e-3f);
		// The body must end below the standing height of 14.2 by at least height / 40, a quarter
		// of the sprite's height in world units, within a 0.2 tolerance.
		assertTrue(me().getPosition().y < 14.2f - height / 40f + 0.2f);
		held.clear();
		frames(2);
		assertEquals(1f, animation().getScaleY());
	}

	@Test
	void staysCrouchedUnderAnOverhang() {
		// The player crouches first so it fits under the overhang at x 1900.
		hold(Keys.S, 2);
		place(me(), 1900, 119);
		hold(Keys.S, 5);
		frames(10);
		assertEquals(0.5f, animation().getScaleY(), "the overhang keeps the player down");
		// Moving out to open ground at x 1300 lets it stand up by itself.
		place(me(), 1300, 119);
		frames(10);
		assertEquals(1f, animation().getScaleY());
	}

	@Test
	void grabsDragsTurnsAndDropsACrate() {
		Crate crate = all(Crate.class).first();
		Body box = body(crate);
		// Puts the player 68 pixels to the left of the crate, close enough to grab.
		place(me(), box.getPosition().x * 10 - 68, 142);
		frames(5);
		int joints = MyGame.world.getJointCount();
		tap(Keys.E);
		// Grabbing adds exactly one joint to the world.
		assertEquals(joints + 1, MyGame.world.getJointCount(), "grabbed");

		float crateX = box.getPosition().x;
		hold(Keys.A, 60);
		assertTrue(box.getPosition().x < crateX - 3, "dragged along");
		// Walking left keeps the player facing right, towards the crate it holds.
		assertEquals(1f, animation().getScaleX(), "still faces what it holds");

		// Q swings the held crate over to the player's other side.
		tap(Keys.Q);
		frames(5);
		assertTrue(box.getPosition().x < me().getPosition().x, "turned to the other side");
		assertEquals(-1f, animation().getScaleX());

		frames(10);
		tap(Keys.E);
		// Dropping removes the grab joint again.
		assertEquals(joints, MyGame.world.getJointCount(), "dropped");
	}

	@Test
	void climbsTheRopeAndJumpsOff() {
		Body top = all(Chain.class).first().bodies.get(0);
		// 26 frames of walking right bring the player under the rope, and 30 more let it settle.
		hold(Keys.D, 26);
		frames(30);
		hold(Keys.W, 1);
		assertTrue((Boolean) get(player(), "grabChain"), "hangs on the rope");

		hold(Keys.W, 120);
		// Climbing for 120 frames ends on the first fixture of the top link.
		assertSame(top.getFixtureList().get(0), get(player(), "grabFixture"), "climbed to the top link");
		float up = me().getPosition().y;
		hold(Keys.S, 30);
		assertTrue(me().getPosition().y < up - 1, "climbed down");

		// Jumping lets go of the rope and removes the joint that held the player.
		tap(Keys.SPACE);
		assertFalse((Boolean) get(player(), "grabChain"));
		assertNull(get(player(), "grabJoint"));
	}

	@Test
	void grapplingHookFormsAChainOnAnObstacleInReach() {
		// Stands the player under a ledge and aims straight above it.
		place(me(), 960, 142);
		frames(5);
		int joints = MyGame.world.getJointCount();
		aim(960, 400);
		tap(Keys.C);
		frames(30);
		Object hook = get(player(), "hook");
		Chain chain = get(hook, "chain");
		assertNotNull(chain, "the hook caught the ledge");
		assertTrue(chain.hasFixture(get(player(), "grabFixture")), "hangs on the chain");
		// The hook's chain adds several joints, more than two beyond those present before.
		assertTrue(MyGame.world.getJointCount() > joints + 2);

		tap(Keys.C);
		// Pressing C while hanging lets go and launches the hook again.
		assertNull(get(player(), "grabJoint"), "C lets go");
		assertTrue((Boolean) get(hook, "launched"), "and throws again");
	}

	@Test
	void grapplingHookVanishesPast250Pixels() {
		int bodies = MyGame.world.getBodyCount();
		aim(144, 1000);
		tap(Keys.C);
		// Throwing the hook adds exactly one body to the world.
		assertEquals(bodies + 1, MyGame.world.getBodyCount(), "the hook flies");
		frames(40);
		Object hook = get(player(), "hook");
		assertFalse((Boolean) get(hook, "launched"));
		assertNull(get(hook, "chain"));
		// Once past its reach the hook is removed: it is no longer launched, has no chain, and its
		// body is gone.
		assertEquals(bodies, MyGame.world.getBodyCount());
	}

	@Test
	void aHardHitCostsHearts() {
		Body boulder = body(all(Boulder.class).first());
		// Drops the boulder from 400 pixels high at the player's x.
		place(boulder, 144, 400);
		frames(60);
		int hp = get(player(), "hp");
		assertTrue(hp < 3);
		Table hearts = get(get(player(), "ui"), "group");
		// The heart row shows one heart per remaining hit point, and none once hp is zero or
		// below.
		assertEquals(Math.max(hp, 0), hearts.getChildren().size);
	}

	@Test
	void walkingAndLandingDoNotHurt() {
		hold(Keys.D, 60);
		tap(Keys.SPACE);
		frames(60);
		// Walking 60 frames and landing from a jump leave all 3 hit points.
		assertEquals(3, (int) get(player(), "hp"));
	}
}
