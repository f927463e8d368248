/*
 * Forwards each Box2D contact callback to the CollisionHandler stored as user data on the two
 * fixtures, so each side of a contact reacts on its own.
 */
package com.garletia.platformer.physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

/**
 * MyContactListener; hands every Box2D callback to the CollisionHandler
 * attached to both fixtures of the contact
 *
 */
public class MyContactListener implements ContactListener {

	@Override
	public void beginContact(Contact contact) {
		// Each side is told the other fixture; every fixture in the world must carry a
		// CollisionHandler as user data, or the cast fails.
		Fixture a = contact.getFixtureA(), b = contact.getFixtureB();
		((CollisionHandler) a.getUserData()).beginContact(b);
		((CollisionHandler) b.getUserData()).beginContact(a);
	}

	@Override
	public void endContact(Contact contact) {
		Fixture a = contact.getFixtureA(), b = contact.getFixtureB();
		((CollisionHandler) a.getUserData()).endContact(b);
		((CollisionHandler) b.getUserData()).endContact(a);
	}

	/**
	 * Both handlers get the same Contact object, so a change the first one makes to it is already
	 * visible to the second.
	 */
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		((CollisionHandler) contact.getFixtureA().getUserData()).preSolve(contact, oldManifold);
		((CollisionHandler) contact.getFixtureB().getUserData()).preSolve(contact, oldManifold);
	}

	/**
	 * In each of the four callbacks, fixture A's handler runs before fixture B's.
	 */
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		((CollisionHandler) contact.getFixtureA().getUserData()).postSolve(contact, impulse);
		((CollisionHandler) contact.getFixtureB().getUserData()).postSolve(contact, impulse);
	}
}
