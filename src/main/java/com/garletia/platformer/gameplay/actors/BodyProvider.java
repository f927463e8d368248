package com.garletia.platformer.gameplay.actors;

import com.badlogic.gdx.physics.box2d.Body;

// gives access to the physics body of an object
public interface BodyProvider {
	public Body getBody();
}
