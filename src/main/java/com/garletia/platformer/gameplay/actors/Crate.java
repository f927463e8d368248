/*
 * Physics-driven box obstacle: a dynamic Box2D box with a randomly chosen crate texture, whose
 * sprite follows the body's position and angle when drawn.
 */
package com.garletia.platformer.gameplay.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.garletia.platformer.core.Constants;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.physics.ColliderData;
import com.garletia.platformer.physics.ColliderType;

public class Crate extends Actor {

	private Sprite sprite;
	private Body body;

	public Crate(Vector2 pos, Vector2 size) {
		// Math.random() * 3 + 1 lies in [1, 4), so the cast picks crate1, crate2 or crate3.
		sprite = new Sprite((Texture) MyGame.assets.get("sprites/crate" + (int) (Math.random() * 3.0 + 1.0) + ".png"));
		sprite.setSize(size.x, size.y);
		sprite.setOriginCenter();
		sprite.setPosition(pos.x, pos.y);
		PolygonShape shape = new PolygonShape();
		// setAsBox takes half extents, and dividing by twice boxScale gives them directly: a 32
		// pixel crate spans 1.6 units on each side of its center, 3.2 in all.
		shape.setAsBox(sprite.getWidth() / Constants.doubleBoxScale, sprite.getHeight() / Constants.doubleBoxScale);
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.DynamicBody;
		bd.linearDamping = 5;
		bd.position.set(sprite.getX() / Constants.boxScale, sprite.getY() / Constants.boxScale);
		body = MyGame.world.createBody(bd);
		FixtureDef fd = new FixtureDef();
		fd.shape = shape;
		// Friction 1 and density 0.5, so the mass comes from 0.5 times the box area.
		fd.friction = 1.0f;
		fd.density = 0.5f;
		body.createFixture(fd).setUserData(new ColliderData(ColliderType.OBSTACLE));
		shape.dispose();
	}

	@Override
	public void act(float delta) {
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Converts the body center back to pixels and offsets it by half the sprite size, with the
		// angle turned from radians to degrees.
		sprite.setPosition(body.getPosition().x * Constants.boxScale - sprite.getWidth() / 2, body.getPosition().y * Constants.boxScale - sprite.getHeight() / 2);
		sprite.setRotation((float) (body.getAngle() * 180.0f / Math.PI));
		sprite.draw(batch);
	}
}
