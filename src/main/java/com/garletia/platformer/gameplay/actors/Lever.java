/*
 * An interactive switch. A static sensor body records whether the player's fixture overlaps it,
 * and while it does, pressing E toggles a boolean state. Changes are published through a private
 * Observable handed out by getObservable, so other objects, such as a JointActor that destroys its
 * joint on true, can react to the new state.
 */
package com.garletia.platformer.gameplay.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.garletia.platformer.core.Constants;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.physics.ColliderData;
import com.garletia.platformer.physics.ColliderType;

import java.util.Observable;

public class Lever extends Actor implements ObservableProvider {
	private Sprite sprite;
	private Body body;
	
	/**
	 * Set and cleared by the sensor's contact callbacks, and read in act.
	 */
	private boolean playerDetected = false;
	
	private class MyObservable extends Observable {
		private boolean state = false;

		/**
		 * Only a real change notifies observers, passing the new state as a Boolean.
		 */
		public void setState(boolean s) {
			if (state != s) {
				state = s;
				setChanged();
				notifyObservers(state);
			}
		}

		public boolean getState() {
			return state;
		}
	}

	// notifies observers when the lever state changes
	private MyObservable observable = new MyObservable();
	
	public Lever(String name, Vector2 pos) {
		setName(name); // so owner can identify which lever is doing something

		sprite = new Sprite((Texture) MyGame.assets.get("sprites/lever.png"));
		sprite.setSize(32, 32);
		sprite.setOriginCenter();
		sprite.setPosition(pos.x, pos.y);
		PolygonShape shape = new PolygonShape();
		// Half extents, so the 32 pixel sprite becomes a sensor 3.2 units square.
		shape.setAsBox(sprite.getWidth() / Constants.doubleBoxScale, sprite.getHeight() / Constants.doubleBoxScale);
				
		// The default body type is static, so the lever never moves, and pos becomes the body
		// center.
		BodyDef bd = new BodyDef();
		bd.position.set(pos.x / Constants.boxScale, pos.y / Constants.boxScale);
		body = MyGame.world.createBody(bd);
		FixtureDef fd = new FixtureDef();
		fd.density = 0.0f;
		fd.shape = shape;
		// A sensor reports contacts without any collision response.
		fd.isSensor = true;
		body.createFixture(fd).setUserData(new ColliderData(ColliderType.PLAYER_DETECTOR) {
			// override with custom action on contact
			@Override
			public void beginContact(Fixture fixtureB) {
				// Assumes every fixture touching the lever carries ColliderData user data.
				ColliderData cd = (ColliderData) fixtureB.getUserData();
				
				if (cd.getType() == ColliderType.PLAYER) {
					playerDetected = true;
				}
			}
			
			@Override
			public void endContact(Fixture fixtureB) {
				ColliderData cd = (ColliderData) fixtureB.getUserData();
				
				if (cd.getType() == ColliderType.PLAYER) {
					playerDetected = false;
				}
			}
		});
		
		shape.dispose();
		
		// initialize observable
		observable.setState(false);
	}
	
	@Override
	public void act(float delta) {
		// check state of lever
		if (playerDetected && Gdx.input.isKeyJustPressed(Input.Keys.E)) {
			// Toggles only on the frame E is first pressed, so holding the key does not repeat it.
			observable.setState(!observable.getState());
			
			// Mirrors the sprite horizontally while the state is on.
			if (observable.getState())
				sprite.setScale(-1, 1);
			else
				sprite.setScale(1, 1);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// No rotation is applied, since the body is static.
		sprite.setPosition(body.getPosition().x * Constants.boxScale - sprite.getWidth() / 2, body.getPosition().y * Constants.boxScale - sprite.getHeight() / 2);
		sprite.draw(batch);
	}

	// returns the observable instance
	@Override
	public Observable getObservable() {
		return observable;
	}
}
