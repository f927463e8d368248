/*
 * Opens a 1368 by 768 desktop window titled Platformer and runs MyGame in it through the LWJGL3
 * backend.
 */
package com.garletia.platformer;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.garletia.platformer.core.MyGame;

// starts the game in a desktop window
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Platformer");
		config.setWindowedMode(1368, 768);
		// The application constructor runs the game loop here until the window is closed.
		new Lwjgl3Application(new MyGame(), config);
	}
}
