package com.garletia.platformer.gameplay.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.garletia.platformer.core.Constants;
import com.garletia.platformer.core.MyGame;

import java.util.Observable;
import java.util.Observer;

// wraps a box2D joint in a scene2d actor
public class JointActor extends Actor implements Observer {

	Joint joint = null;

	public JointActor(String name, JointDef.JointType jointType, Body bodyA, Body bodyB, Vector2 anchorA) {
		// setName is used to identify what object/controller it belongs to
		setName(name);
		anchorA.scl(1.0f / Constants.boxScale);
		if (jointType == JointDef.JointType.RevoluteJoint) {
			RevoluteJointDef jd = new RevoluteJointDef();
			jd.initialize(bodyA, bodyB, anchorA);
			joint = MyGame.world.createJoint(jd);
		}
	}

	// set up as observer so joint can react to external events
	@Override
	public void update(Observable o, Object arg) {
		// destroy joint once the observed state becomes true
		if (arg instanceof Boolean) {
			if ((boolean) arg) {
				addAction(new Action() {
					@Override
					public boolean act(float delta) {
						if (joint != null) {
							MyGame.world.destroyJoint(joint);
							joint = null;
						}
						return true;
					}
				});
			}
		}
	}
}
