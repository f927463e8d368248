/*
 * Acts as a static sensor rectangle that counts the bodies touching it and publishes a pressed or
 * released state through a java.util.Observable. Contact callbacks on the fixture's ColliderData
 * change the counter and then push the derived state to the observable. The observable notifies
 * observers only on transitions. Other code attaches observers through getObservable, and draw
 * lowers the sprite while the plate is pressed.
 */
package com.garletia.platformer.gameplay.actors;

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

/**
 * Pressure plate class; it represents a rectangular sensor that supposedly will
 * unlock simple puzzles
 */
public class PressurePlate extends Actor implements ObservableProvider {

	private Sprite sprite;
	private Body body;
	/**
	 * Begin and end contacts must pair up. With two crates on the plate the count is 2, and after
	 * one leaves it is 1, so the plate stays pressed.
	 */
	private int objectsNumber = 0; // stores number of colliding objects, since
									// state is true if and only if there is
									// at least one such object

	/**
	 * observable inner class connected to the pressure plate's behavior
	 */
	private class MyObservable extends Observable {

		private boolean state = false;

		/**
		 * Set the new state; observers are notified only when it changes
		 * 
		 * @param _state
		 *            the new state
		 */
		public void setState(boolean _state) {
			// Only real transitions notify: a second object arriving keeps the state true and
			// sends nothing.
			if (state != _state) {
				state = _state;
				// java.util.Observable ignores notifyObservers unless setChanged was called first.
				setChanged();
				notifyObservers(state);
			}
		}

		public boolean getState() {
			return state;
		}
	};

	private MyObservable observable = new MyObservable();

	/**
	 * Pressure plate constructor
	 * 
	 * @param _name
	 *            String that identifies its originating tmx object
	 */
	public PressurePlate(String _name, Vector2 _pos, Vector2 _size) {
		setName(_name);

		sprite = new Sprite(
				(Texture) (MyGame.assets.get("sprites/pressurePlate.png")));
		sprite.setSize(_size.x, _size.y);
		sprite.setOriginCenter();
		sprite.setPosition(_pos.x, _pos.y);

		PolygonShape shape = new PolygonShape();
		// Pixels divided by 10 give world units, halved again for setAsBox half-extents: a 40x10
		// sprite gives half-extents 2 and 0.5, a 4x1 box.
		shape.setAsBox(sprite.getWidth() / Constants.doubleBoxScale,
				sprite.getHeight() / Constants.doubleBoxScale);

		// BodyDef defaults to a static body, so the plate never moves.
		BodyDef bd = new BodyDef();
		bd.position.set(_pos.x / Constants.boxScale, _pos.y / Constants.boxScale);
		body = MyGame.world.createBody(bd);
		FixtureDef fd = new FixtureDef();
		fd.density = 0f;
		fd.shape = shape;
		fd.isSensor = true; // won't stop other bodies, but will act as
		// an ObservableProvider

		body.createFixture(fd).setUserData(new ColliderData(ColliderType.DETECTOR) {
			@Override
			public void beginContact(Fixture fixtureB) {
				incrementCounter();
				observable.setState(getState());
			}

			@Override
			public void endContact(Fixture fixtureB) {
				decrementCounter();
				observable.setState(getState());
			}
		});

		shape.dispose();

		observable.setState(false); // setState is used as for calling
		// notifyObservers()
	}

	private void incrementCounter() {
		++objectsNumber;
	}

	private void decrementCounter() {
		--objectsNumber;
	}

	private boolean getState() {
		return objectsNumber > 0;
	}

	@Override
	public void act(float delta) {
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
         // follow the physical body
                sprite.setPosition(body.getPosition().x * Constants.boxScale
                        - sprite.getWidth() / 2, body.getPosition().y
                        * Constants.boxScale
                        - sprite.getHeight() / 2);  
         // lowers the sprite while pressed, underlining the pressure plate's state
                if(observable.getState()) {
                    // Pressed plates draw a quarter of their height lower: a 16 pixel high sprite
                    // drops 4 pixels.
                    sprite.setPosition(sprite.getX(), sprite.getY()
                    - sprite.getHeight()/4f); } 
                sprite.draw(batch);
	}

	@Override
	public Observable getObservable() {
		return observable;
	}

}
