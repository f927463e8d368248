/*
 * A rope or chain made of physics link bodies built by Box2DHelper.buildChain. It is drawn by
 * stamping one shared sprite at each link's position and angle. The first and last bodies in the
 * list are treated as head and tail.
 */
package com.garletia.platformer.gameplay.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.garletia.platformer.core.Constants;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.utils.Box2DHelper;

import java.util.ArrayList;

public class Chain extends Actor {

	public enum ChainType {
		CHAIN, ROPE
	}

	public ArrayList<Body> bodies;
	private Sprite sprite;

	public Chain(Vector2[] p, Body staticBody, float w, float h, ChainType type) {
		Texture t = null;

		if (type == ChainType.ROPE)
			t = MyGame.assets.get("sprites/rope.png");
		else if (type == ChainType.CHAIN)
			t = MyGame.assets.get("sprites/chain.png");

		// One sprite serves every link, and draw repositions it for each body.
		sprite = new Sprite(t);
		sprite.setSize(w, h);
		sprite.setOriginCenter();
		bodies = Box2DHelper.buildChain(p, staticBody, w, h, this);
	}

	public void destroy() {
		// Removes every link body from the world, but the list still holds them afterwards.
		for (Body b : bodies)
			MyGame.world.destroyBody(b);
	}

	// finds if a fixture is attached directly to a link in the chain
	public boolean hasFixture(Fixture f) {
		for (Body b : bodies) {
			// Only the first fixture of each link is compared.
			if (b.getFixtureList().get(0) == f)
				return true;
		}
		return false;
	}

	// check if head or tail of chain are attached to a static body
	public boolean connectedToStatic() {
		Body head = bodies.get(0);
		Body tail = bodies.get(bodies.size() - 1);

		// Needs the head and the tail each to have at least one joint. Only their first joint is
		// checked, so the result is true if either end's first joint leads to a static body such
		// as MyGame.staticBody.
		JointEdge headEdge = head.getJointList().get(0);

		if (headEdge.other.getType() == BodyDef.BodyType.StaticBody)
			return true;

		JointEdge tailEdge = tail.getJointList().get(0);

		if (tailEdge.other.getType() == BodyDef.BodyType.StaticBody)
			return true;

		return false;
	}

	@Override
	public void act(float delta) {
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		for (Body b : bodies) {
			// Converts each link center from world units back to pixels and offsets it by half the
			// sprite size.
			sprite.setPosition(b.getPosition().x * Constants.boxScale - sprite.getWidth() / 2, b.getPosition().y * Constants.boxScale - sprite.getHeight() / 2);
			sprite.setRotation((float) Math.toDegrees(b.getAngle()));
			sprite.draw(batch);
		}
	}
}
