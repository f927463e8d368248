/*
 * Declares the contact callbacks a ColliderData answers to. begin and end receive a fixture, while
 * preSolve and postSolve receive Box2D's contact along with its manifold or impulse.
 */
package com.garletia.platformer.physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

/**
 * CollisionHandler; it lists the main collider handling methods
 *
 */
public interface CollisionHandler { 
    public void beginContact(Fixture fixtureB);
    public void endContact(Fixture fixtureB); 
    public void preSolve(Contact _contact, Manifold _manifold);
    public void postSolve(Contact _contact, ContactImpulse _impulse);
}
