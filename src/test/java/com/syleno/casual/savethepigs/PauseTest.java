/*
 * Checks the pause dialog, the feedback dialog and leaving with Back: what each stops, what its
 * buttons start, and that going on brings the same game back running. The pause dialog is read
 * from the game by reflection before each case.
 */
package com.syleno.casual.savethepigs;

import static com.syleno.casual.savethepigs.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {
	private MainGame game;
	private Dialog pauseDialog;

	@Before
	public void startGame() {
		game = GameDriver.start();
		pauseDialog = (Dialog) field(game, "m_dialogPause");
	}

	private boolean musicPlaying() {
		return ((MediaPlayer) field(game, "m_mpBackground")).isPlaying();
	}

	/**
	 * The view with id 1 is the pause button; this opens the pause dialog, clicks one of its
	 * buttons and returns what that started.
	 */
	private Intent pauseAndClick(int button) {
		game.findViewById(1).performClick();
		pauseDialog.findViewById(button).performClick();
		return shadowOf(game).getNextStartedActivity();
	}

	private String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void pauseStopsTheGameAndResumeGoesOn() {
		assertTrue(musicPlaying());
		game.findViewById(1).performClick();
		assertTrue(pauseDialog.isShowing());
		// Pausing drops the loop thread, so the resume button must start a new one, checked alive
		// below.
		assertNull(game.gameLoopThread);
		assertFalse(musicPlaying());
		pauseDialog.findViewById(R.id.btnPauseResume).performClick();
		assertFalse(pauseDialog.isShowing());
		assertTrue(game.gameLoopThread.isAlive());
		assertTrue(musicPlaying());
	}

	@Test
	public void pauseRetryStartsANewGame() {
		assertEquals(MainGame.class.getName(), className(pauseAndClick(R.id.btnPauseRetry)));
	}

	@Test
	public void pauseHowToShowsTheInstructions() {
		pauseAndClick(R.id.btnPauseHowTo);
		AlertDialog how = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.instructions), shadowOf(how).getTitle().toString());
		assertEquals(game.getString(R.string.instructMessage1), shadowOf(how).getMessage().toString());
	}

	@Test
	public void pauseExitOpensTheMenuWithResume() {
		Intent menu = pauseAndClick(R.id.btnPauseExit);
		assertEquals(MainMenu.class.getName(), className(menu));
		// The extra is what makes MainMenu show its Resume button, so the paused game can be
		// brought back.
		assertTrue(menu.getBooleanExtra("resume", false));
	}

	/**
	 * The feedback button is the third child of the game view's parent; like pausing, opening it
	 * stops the loop and the music.
	 */
	private AlertDialog askFeedback() {
		((ViewGroup) game.gView.getParent()).getChildAt(2).performClick();
		assertNull(game.gameLoopThread);
		assertFalse(musicPlaying());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void feedbackSendOpensTheMailChooser() {
		AlertDialog ask = askFeedback();
		assertEquals(game.getString(R.string.fdbk_title), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click handed to the main thread before the chooser is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@game-studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Sending is a deliberate hand-off: leaving for the mail app opens no menu.
		GameDriver.controller.pause();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void feedbackCloseGoesOn() {
		// Closing must bring the view back and restart the loop and music that askFeedback saw
		// stopped.
		askFeedback().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, game.gView.getVisibility());
		assertTrue(game.gameLoopThread.isAlive());
		assertTrue(musicPlaying());
	}

	@Test
	public void leavingOpensTheMenuAndResumeBringsTheSameGameBack() {
		game.score = 7;
		// Back does not finish the game: it opens the menu and keeps this game, with its score,
		// below it.
		game.onBackPressed();
		assertFalse(game.isFinishing());
		GameDriver.controller.pause().stop();
		assertNull(game.gameLoopThread);
		Intent toMenu = shadowOf(game).getNextStartedActivity();
		// The menu is built from the intent the game sent, so Resume shows.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, toMenu).setup().get();
		View resume = menu.findViewById(R.id.btnResume);
		assertEquals(View.VISIBLE, resume.getVisibility());
		resume.performClick();
		Intent back = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainGame.class.getName(), className(back));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		// The reorder flag returns the existing activity, so the controller restarts and resumes
		// the same instance.
		assertSame(game, GameDriver.controller.restart().resume().get());
		// A restarted game gets its surface again; the surface callback is what starts the loop,
		// as at the start.
		GameDriver.surfaceCreated(game);
		assertTrue(game.gameLoopThread.isAlive());
		assertTrue(musicPlaying());
		assertEquals(7, game.score);
	}
}
