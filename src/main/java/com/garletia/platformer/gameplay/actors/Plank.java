/*
 * Builds a textured rectangle backed by a dynamic Box2D body and keeps the sprite following that
 * body when drawn. The constructor sizes the sprite in pixel units, creates the body in world
 * units at one tenth of the sprite position, and tags its fixture as an OBSTACLE. Each draw
 * converts the body's position and angle back to pixels. MyGame.assets and MyGame.world must be
 * ready before a plank is built.
 */
package com.garletia.platformer.gameplay.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.garletia.platformer.core.Constants;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.physics.ColliderData;
import com.garletia.platformer.physics.ColliderType;

/**
 * Plank actor allows you to add a dynamic polygon (rectangular representative
 * as for now)
 *
 */
public class Plank extends Actor implements BodyProvider {

	private Sprite sprite;

	private Body body;

	/**
	 * Plank constructor; it creates a dynamic rectangle depending on
	 * sprites/crate2.png
	 * 
	 * @param _name
	 *            String that identifies the plank object
	 * @param _pos
	 *            Vector2 that indicates its original x,y position
	 * @param _size
	 *            Vector2 that indicates its width and height
	 */
	public Plank(String _name, Vector2 _pos, Vector2 _size) {
		setName(_name);

		// using a crate as a substitute until there's something else
		sprite = new Sprite((Texture) (MyGame.assets.get("sprites/crate2.png")));
		sprite.setSize(_size.x, _size.y);
		// Centring the origin makes the rotation set in draw turn the sprite around its middle,
		// matching the body's rotation about its centre.
		sprite.setOriginCenter();
		sprite.setPosition(_pos.x, _pos.y);

		// physical shape
		PolygonShape shape = new PolygonShape();
		// The box half-extents come from the sprite size divided by Constants.doubleBoxScale.
		shape.setAsBox(sprite.getWidth() / Constants.doubleBoxScale,
				sprite.getHeight() / Constants.doubleBoxScale);

		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.DynamicBody;
		// High damping makes a pushed plank slow down quickly instead of sliding on.
		bd.linearDamping = 5f;

		// Pixel to world conversion: a sprite at (300, 150) gives a body at (30, 15).
		bd.position.set(sprite.getX() / Constants.boxScale,
				sprite.getY() / Constants.boxScale);
		body = MyGame.world.createBody(bd);
		// density 1.5
		Fixture fixture = body.createFixture(shape, 1.5f);
                 // marks the new body as an obstacle
		fixture.setUserData(new ColliderData(ColliderType.OBSTACLE));

		// createFixture copies the shape, so the native shape can be freed right away.
		shape.dispose();
	}

	@Override
	public void act(float delta) { 
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// World to pixel conversion, minus half the size to get the lower-left corner: body (30,
		// 15) with a 40x20 sprite gives (280, 140).
		sprite.setPosition(
				body.getPosition().x * Constants.boxScale - sprite.getWidth()
						/ 2,
				body.getPosition().y * Constants.boxScale - sprite.getHeight()
						/ 2);
		// Box2D angles are radians and Sprite rotation is degrees.
		sprite.setRotation((float) (body.getAngle() * 180 / Math.PI));
		sprite.draw(batch);
	}

	/**
	 * Returns the plank physical body
	 */
	public Body getBody() { 
		return body;
	}

}
