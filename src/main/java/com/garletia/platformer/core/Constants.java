/*
 * Scale factors converting between sprite pixel units and Box2D world units.
 */
package com.garletia.platformer.core;

public class Constants {
	public static float boxScale = 10.0f;
	public static float doubleBoxScale = 20.0f;
	public static float tiledScale = 3.0f;
}
