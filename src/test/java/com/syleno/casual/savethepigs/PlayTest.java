/*
 * Checks play on the game view: the loop bringing walking pigs, scoring or missing on the crates,
 * the fourth and fifth crates appearing at their scores, and a pig at the oven ending the game.
 * Most cases call view.pause() first and then draw frames by hand through GameDriver.
 */
package com.syleno.casual.savethepigs;

import static com.syleno.casual.savethepigs.GameDriver.drag;
import static com.syleno.casual.savethepigs.GameDriver.field;
import static com.syleno.casual.savethepigs.GameDriver.frame;
import static com.syleno.casual.savethepigs.GameDriver.land;
import static com.syleno.casual.savethepigs.GameDriver.newPig;
import static com.syleno.casual.savethepigs.GameDriver.pigs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private MainGame game;
	private MainGame.GameView view;
	// A point inside the lower crates' row and inside the upper crates' row.
	private int lowerY;
	private int upperY;

	@Before
	public void startStopped() {
		game = GameDriver.start();
		view = game.gView;
		lowerY = view.getHeight() - 75;
		upperY = view.getHeight() / 2 - 95;
	}

	@Test
	public void loopBringsPigsOfTheShownKindsAndTheyWalk() throws Exception {
		// The loop brings a pig every 2000 ms, so up to 50 waits of 100 ms give it one; at score 0
		// its kind is 1 to 3.
		for (int i = 0; i < 50 && pigs(game).isEmpty(); i++) {
			Thread.sleep(100);
		}
		view.pause();
		SpritePigs pig = pigs(game).get(0);
		assertTrue(pig.pig_flag >= 1 && pig.pig_flag <= 3);
		int startX = pig.x;
		frame(game);
		// A walking pig moves right by (3 + newSpeed / 2) dp each frame.
		frame(game);
		assertTrue(pig.x > startX);
	}

	@Test
	public void rightCrateScoresAndPlaysPig02() {
		view.pause();
		SpritePigs pig = newPig(game, 1);
		frame(game);
		// Kind 1 dropped on crate 1 in the lower row is a match.
		drag(game, pig, view.x1, lowerY);
		land(game, pig);
		assertFalse(pigs(game).contains(pig));
		assertEquals(1, game.score);
		assertTrue(shadowOf((SoundPool) field(game, "m_spCorrect")).wasResourcePlayed(R.raw.pig02));
	}

	@Test
	public void wrongCrateSpeedsPigsUpToThirty() {
		view.pause();
		view.newSpeed = 28;
		SpritePigs pig = newPig(game, 1);
		// Crate 2 does not match kind 1; from 28 one wrong landing reaches 30 and a second, on
		// crate 3, leaves it at 30.
		drag(game, pig, view.x2, lowerY);
		land(game, pig);
		assertEquals(30, view.newSpeed);
		pig = newPig(game, 1);
		drag(game, pig, view.x3, lowerY);
		land(game, pig);
		assertFalse(pigs(game).contains(pig));
		assertEquals(30, view.newSpeed);
		assertEquals(0, game.score);
		assertTrue(shadowOf((SoundPool) field(game, "m_spWrong")).wasResourcePlayed(R.raw.wrong));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fourthCrateFromThirtyAndFifthFromFifty() {
		view.pause();
		// Pixels come from a real bitmap here; ground is the colour at crate 4's spot while the
		// score is 0 and that crate is not drawn.
		int ground = frame(game).getPixel(view.x4, upperY);
		game.score = 29;
		SpritePigs pig = newPig(game, 4);
		drag(game, pig, view.x4, upperY);
		Bitmap screen = frame(game);
		// At 29 the fourth crate is not drawn and a drop there leaves the pig walking.
		assertTrue(pig.isUpdating);
		assertEquals(ground, screen.getPixel(view.x4, upperY));
		game.score = 30;
		assertNotEquals(ground, frame(game).getPixel(view.x4, upperY));
		assertEquals(ground, frame(game).getPixel(view.x5, upperY));
		drag(game, pig, view.x4, upperY);
		land(game, pig);
		assertEquals(31, game.score);

		game.score = 49;
		pig = newPig(game, 5);
		drag(game, pig, view.x5, upperY);
		frame(game);
		assertTrue(pig.isUpdating);
		game.score = 50;
		assertNotEquals(ground, frame(game).getPixel(view.x5, upperY));
		drag(game, pig, view.x5, upperY);
		land(game, pig);
		assertEquals(51, game.score);
	}

	@Test
	public void pigReachingTheOvenEndsTheGame() {
		// The loop keeps running here; oven is the x of the oven's centre, and execute turns false
		// once a pig reaches it.
		SpritePigs pig = newPig(game, 1);
		int oven = view.getWidth() - view.bmpFire2.getWidth() / 2;
		pig.x = oven - 10;
		frame(game);
		assertTrue(view.execute);
		while (pig.x < oven) {
			frame(game);
		}
		assertFalse(view.execute);
	}
}
