/*
 * Serves as per-fixture user data that tags a fixture with a ColliderType and supplies contact
 * callbacks that do nothing by default. Subclasses override only the callbacks they need, as the
 * pressure plate does with its contact counter.
 */
package com.garletia.platformer.physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

/**
 * ColliderData class; this sort of object can be attached to each collidable
 * fixture; it can be associated with an enum.
 *
 */ 
public class ColliderData implements CollisionHandler {

	/**
	 * Protected so subclasses such as ChainColliderData can assign it after the no-argument
	 * constructor.
	 */
	protected ColliderType type; 

	public ColliderData(ColliderType _type) { //class constructor
		type = _type;
	}
	
        /**
         * Creates collider data with the NONE collider type
         */
	public ColliderData() {
		type = ColliderType.NONE;
	}

        /**
         * Returns the collider type, used to identify the fixture in collisions
         */
	public ColliderType getType() {
		return type;
	}

	@Override
	public void beginContact(Fixture fixtureB) {  
	}

	@Override
	public void endContact(Fixture fixtureB) {
	}

	@Override
	public void preSolve(Contact _contact, Manifold _manifold) {
	}

	@Override
	public void postSolve(Contact _contact, ContactImpulse _impulse) {
	}
}
