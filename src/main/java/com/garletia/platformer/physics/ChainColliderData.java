/*
 * Holds the collider data for one chain ring, linking it to its owning Chain and to the bodies of
 * the rings before and after it, with the type fixed to CHAIN.
 */
package com.garletia.platformer.physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.garletia.platformer.gameplay.actors.Chain;

/**
 * ChainColliderData class; collider data attached to each chain ring, linking
 * it to its Chain and to the neighbouring rings
 *
 */
public class ChainColliderData extends ColliderData {

	public Chain chain; // reference to the Chain containing this body
	// two bodies that represent the previous and next ring
	public Body prev, next;

	public ChainColliderData(Chain _chain, Body _prev, Body _next) {
		chain = _chain;
		prev = _prev;
		next = _next;
		// The implicit super() set the type to NONE, so it is overwritten here.
		type = ColliderType.CHAIN;
	}
}
