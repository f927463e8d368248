/*
 * Shows a hit point count as a row of heart images, held in a nested table inside the given UI
 * table. updateHP stores the new count and rebuilds the row through update.
 */
package com.garletia.platformer.gameplay.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garletia.platformer.core.MyGame;

public class PlayerUI { 
private Table table; private int hp = 3;  
	Table group = null; 
	
	public PlayerUI(Table _table) { //class constructor
		table = _table;
		
		//creating an actor in the element that will contain the HP images
		group = new Table(); //create a group to pack all HP elements inside of it
		// expand with top and left pins the heart row to the top-left corner of the parent table.
		table.add(group).expand().top().left();
		update();
	}
	
	public void updateHP(int _hp) { //update the hp table with a new input
		hp = _hp; 
		update();
	} 
	
	//add sprites 
	public void update() { //update the sprite table
		// Clearing first keeps hearts from piling up over rebuilds; an hp of zero or less leaves
		// the row empty.
		group.clear(); //clear the hp group 
		
		for(int i = 0; i < hp; ++i) { //fill the group with a number of hearts equal to the entity's hp number
			Image heart = null; 
			//create a new image based on the heart sprite
			heart = new Image((Texture) MyGame.assets.get("sprites/heart.png"));
			//  with a specific size
			heart.setSize(48f, 48f);
			//add it to the table
			group.add(heart).size(48f, 48f); 
		}	
	} 
}
