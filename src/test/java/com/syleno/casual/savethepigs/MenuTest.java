/*
 * Checks the menu: New Game leads to a running game, and Resume follows the "resume" extra of the
 * latest intent and brings an existing game forward.
 */
package com.syleno.casual.savethepigs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void newGameStartsTheGame() {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		// A plain launch carries no "resume" extra, so Resume stays hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.btnResume).getVisibility());
		menu.findViewById(R.id.btnNewGame).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainGame.class.getName(), started.getComponent().getClassName());
		// Starts the game from the menu's own intent, as a device would.
		MainGame game = GameDriver.start(started);
		assertNotNull(game.gameLoopThread);
		assertTrue(game.gameLoopThread.isAlive());
		game.gView.pause();
	}

	@Test
	public void resumeShowsOnlyWhenSentAndBringsTheGameBack() {
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		MainMenu menu = controller.get();
		View resume = menu.findViewById(R.id.btnResume);
		// newIntent reaches onNewIntent, which swaps in the new intent, so each call resets the
		// button from its extra.
		controller.newIntent(new Intent(menu, MainMenu.class).putExtra("resume", false));
		assertEquals(View.GONE, resume.getVisibility());
		controller.newIntent(new Intent(menu, MainMenu.class).putExtra("resume", true));
		assertEquals(View.VISIBLE, resume.getVisibility());
		resume.performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainGame.class.getName(), started.getComponent().getClassName());
		// The reorder flag brings a running game forward instead of starting another.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}
}
