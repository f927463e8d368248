package com.garletia.gdx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.garletia.platformer.GameTestBase;
import com.garletia.platformer.core.MyGame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MyAnimationTest extends GameTestBase {
	private MyAnimation animation;

	@BeforeEach
	void cutThePlayerSheet() {
		// as Player does: 6x16 frames, five columns and three rows
		animation = new MyAnimation((Texture) MyGame.assets.get("sprites/player.png"), 6, 16);
		animation.addAnimation("walk", 0, 1, 4, 1);
		animation.addAnimation("jump", 0, 2, 4, 2);
		animation.setAnimation("walk");
	}

	private void frameIs(int column, int row) {
		TextureRegion frame = get(animation, "currentFrame");
		assertEquals(column * 6, frame.getRegionX());
		assertEquals(row * 16, frame.getRegionY());
	}

	@Test
	void namedLoopsPlayTheirRowAtTheGivenSpeed() {
		animation.act(1f, 1f);
		frameIs(1, 1);
		animation.act(0.5f, 6f);
		frameIs(4, 1);
		animation.act(0.1f, 6f);
		frameIs(4, 1); // the last frame shows for its whole step
		animation.act(1f, 1f);
		frameIs(0, 1); // past the end it starts over
		animation.act(1f, -1f);
		frameIs(4, 1); // backwards it wraps to the end

		animation.setAnimation("jump");
		animation.act(1f, 2f);
		frameIs(2, 2);
	}

	@Test
	void rangesOutsideTheSheetAreClamped() {
		animation.addAnimation("beyond", 3, 2, 9, 9);
		animation.setAnimation("beyond");
		animation.act(0.5f, 1f);
		frameIs(3, 2);
		animation.act(0.5f, 1f);
		frameIs(4, 2); // the last frame of the sheet
	}
}
