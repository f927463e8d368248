/*
 * Cuts a sprite sheet texture into equal frames and plays named ranges of them, either looping or
 * once. The constructor builds the frame table and registers a one-frame "none" range.
 * addAnimation stores ranges, setAnimation picks the looping one, and playAnimationOnce overrides
 * it until its range is left. act advances a fractional cursor shared by both modes and truncates
 * it to choose the frame, which draw renders with the stored position, origin, size, scale and
 * rotation.
 */
package com.garletia.gdx;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;

public class MyAnimation {
	private Texture spriteSheet;
	private TextureRegion[] frames;
	private TextureRegion currentFrame;
	private HashMap<String, int[]> animations;
	private int[] currentAnimation;
	private int[] currentAnimationSingle = null;
	private float speed;
	private int frameWidth;
	private int frameHeight;
	private float current;
	private int framesX;
	private int framesY;
	private int framesNumber;
	private float x;
	private float y;
	private float originX;
	private float originY;
	private float width;
	private float height;
	private float scaleX;
	private float scaleY;
	private float rotation;

	public MyAnimation(Texture sprite, int frameW, int frameH) {
		spriteSheet = sprite;
		frameWidth = frameW;
		frameHeight = frameH;

		// Sheet and frame sizes are ints, so the division truncates before ceil and partial frames
		// are dropped: a 100 pixel wide sheet with 32 pixel frames gives 3 columns.
		framesX = (int) Math.ceil(sprite.getWidth() / frameWidth);
		framesY = (int) Math.ceil(sprite.getHeight() / frameHeight);
		framesNumber = framesY * framesX;
		frames = new TextureRegion[framesNumber];

		// Frames are stored row by row at index row * framesX + column, the same numbering
		// addAnimation uses.
		for (int i = 0; i < framesX; i++)
			for (int j = 0; j < framesY; j++)
				frames[j * framesX + i] = new TextureRegion(spriteSheet, i * frameWidth, j * frameHeight, frameWidth, frameHeight);

		y = 0;
		x = 0;
		width = frameWidth;
		height = frameHeight;
		centerOrigin();
		scaleX = scaleY = 1;
		rotation = 0;

		animations = new HashMap<String, int[]>();
		addAnimation("none", 0, 0, 0, 0);
		setAnimation("none");
	}

	/**
	 * Ranges are inclusive linear frame indices: with framesX 4, (1,1) to (3,1) maps to 5..7. Both
	 * ends are clamped into the table, an end before the start is raised to it, and a repeated
	 * name replaces the old range.
	 */
	public void addAnimation(String name, int startX, int startY, int endX, int endY) {
		int start = startY * framesX + startX;
		int end = endY * framesX + endX;

		if (start < 0)
			start = 0;
		if (start >= framesNumber)
			start = framesNumber - 1;
		if (end < 0)
			end = 0;
		if (end >= framesNumber)
			end = framesNumber - 1;
		if (end < start)
			end = start;

		int[] animation = new int[2];

		animation[0] = start;
		animation[1] = end;

		animations.put(name, animation);
	}

	public void setAnimation(String name) {
		int[] anim = animations.get(name);

		if (anim == null)
			return;

		currentAnimation = anim;
		current = anim[0];
		currentFrame = frames[(int) current];
	}

	/**
	 * The range plays once at its own speed, and act returns to the looping animation once the
	 * cursor leaves the range.
	 */
	public void playAnimationOnce(String name, float animSpeed) {
		int[] anim = animations.get(name);

		if (anim == null)
			return;

		currentAnimationSingle = anim;
		current = anim[0];
		currentFrame = frames[(int) current];
		speed = animSpeed;
	}

	public void resetAnimation() {
		current = currentAnimation[0];
	}

	public void setPosition(float newX, float newY) {
		x = newX;
		y = newY;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Vector2 getPosition() {
		return new Vector2(x, y);
	}

	public void setOrigin(float newOriginX, float newOriginY) {
		originX = newOriginX;
		originY = newOriginY;
	}

	public void centerOrigin() {
		originX = width / 2;
		originY = height / 2;
	}

	public float getOriginX() {
		return originX;
	}

	public float getOriginY() {
		return originY;
	}

	public Vector2 getOrigin() {
		return new Vector2(originX, originY);
	}

	public void setSize(float newWidth, float newHeight) {
		width = newWidth;
		height = newHeight;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public Vector2 getSize() {
		return new Vector2(width, height);
	}

	public void setScale(float newScaleX, float newScaleY) {
		scaleX = newScaleX;
		scaleY = newScaleY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public Vector2 getScale() {
		return new Vector2(scaleX, scaleY);
	}

	public void setRotation(float newRotation) {
		rotation = newRotation;
	}

	public float getRotation() {
		return rotation;
	}

	/**
	 * A one-shot animation takes priority, and animSpeed drives only the loop. Wrapping at end + 1
	 * gives the last frame its full time: range 4..7 with delta 0.1 and speed 10 goes from 7.5 to
	 * 8.5, which resets to exactly 4, dropping the fraction. A negative speed runs backwards and
	 * wraps to the end.
	 */
	public void act(float delta, float animSpeed) {
		if (currentAnimationSingle != null) {
			current += delta * speed;

			if (current > currentAnimationSingle[1] || current < currentAnimationSingle[0])
				currentAnimationSingle = null;
		} else {
			current += delta * animSpeed;

			if (current >= currentAnimation[1] + 1)
				current = currentAnimation[0];

			else if (current < currentAnimation[0])
				current = currentAnimation[1];
		}

		currentFrame = frames[(int) current];
	}

	public void draw(Batch batch) {
		batch.draw(currentFrame, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
	}
}
