/*
 * Physics-driven circular obstacle: a dynamic Box2D circle whose sprite is redrawn each frame at
 * the body's position and angle.
 */
package com.garletia.platformer.gameplay.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.garletia.platformer.core.Constants;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.physics.ColliderData;
import com.garletia.platformer.physics.ColliderType;

public class Boulder extends Actor {

	private Sprite sprite;
	private Body body;

	public Boulder(Vector2 pos, float radius) {
		sprite = new Sprite((Texture) MyGame.assets.get("sprites/boulder.png"));
		sprite.setSize(radius * 2, radius * 2);
		sprite.setOriginCenter();
		sprite.setPosition(pos.x, pos.y);
		CircleShape shape = new CircleShape();
		// The pixel radius is divided by boxScale to get world units, so a radius of 16 gives 1.6.
		shape.setRadius(radius / Constants.boxScale);
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.DynamicBody;
		bd.linearDamping = 5;
		bd.position.set(sprite.getX() / Constants.boxScale, sprite.getY() / Constants.boxScale);
		body = MyGame.world.createBody(bd);
		// Density 3, and tagged OBSTACLE for the contact listener.
		body.createFixture(shape, 3.0f).setUserData(new ColliderData(ColliderType.OBSTACLE));
		shape.dispose();
	}

	/**
	 * Nothing to update, since the physics step moves the body.
	 */
	@Override
	public void act(float delta) {
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The body position is the circle center in world units, so scaling it back up and
		// subtracting half the sprite size gives the sprite's bottom-left corner.
		sprite.setPosition(body.getPosition().x * Constants.boxScale - sprite.getWidth() / 2, body.getPosition().y * Constants.boxScale - sprite.getHeight() / 2);
		// Box2D angles are radians, and the sprite expects degrees.
		sprite.setRotation((float) (body.getAngle() * 180.0f / Math.PI));
		sprite.draw(batch);
	}
}
