package com.garletia.platformer.physics;

/**
 * Enumerative ColliderType object; it lists all the major collider types
 *
 */
public enum ColliderType {
    // by default
    NONE, 
    
    // animated dynamic objects/their sensors
    PLAYER, OBSTACLE_DETECTOR, PLAYER_DETECTOR, 
    
    // sensor objects (i.e.: pressure plates)
    DETECTOR,   
    // obstacle object
    OBSTACLE,  
    // every chain ring  
    CHAIN,        
}
