/*
 * Checks the end of a game: the game-over dialog and its score, the stopped loop and sounds, the
 * progress dialog, which overlay opens once the score is answered, and the dialog's buttons. Each
 * case runs a game to its end through GameDriver. Whether a score counts as the best depends on
 * the scores the manager already holds, so a case that needs a lower score ends a game at a higher
 * one first.
 */
package com.syleno.casual.savethepigs;

import static com.syleno.casual.savethepigs.GameDriver.endGame;
import static com.syleno.casual.savethepigs.GameDriver.field;
import static com.syleno.casual.savethepigs.GameDriver.gameOverDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

	/**
	 * Runs a game at the given score to its end, with the three hops that carry the game-over
	 * tasks to the main thread.
	 */
	private static MainGame playTo(int score) {
		MainGame game = GameDriver.start();
		game.score = score;
		endGame(game);
		return game;
	}

	/**
	 * The first ProgressDialog shown, or null if none was.
	 */
	private static ProgressDialog progressDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				return (ProgressDialog) dialog;
			}
		}
		return null;
	}

	/**
	 * Each call takes the intent off the shadow's queue of started activities.
	 */
	private static String startedBy(MainGame game) {
		return shadowOf(game).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void zeroScoreShowsGameOverWithoutProgress() {
		MainGame game = playTo(0);
		Dialog dialog = gameOverDialog();
		assertTrue(dialog.isShowing());
		assertEquals("0", ((TextView) dialog.findViewById(R.id.txtScore)).getText().toString());
		assertNull(progressDialog());
		assertNull(game.gameLoopThread);
		assertTrue(shadowOf((SoundPool) field(game, "m_spGameOver")).wasResourcePlayed(R.raw.gameover));
		assertFalse(((MediaPlayer) field(game, "m_mpBackground")).isPlaying());
	}

	@Test
	public void bestScoreClosesProgressAndOpensPostScoreOverlay() {
		// A million is above any score these cases hand in, so it is answered as a new best
		// (status 1).
		MainGame game = playTo(1000000);
		assertEquals("1000000", ((TextView) gameOverDialog().findViewById(R.id.txtScore)).getText().toString());
		assertFalse(progressDialog().isShowing());
		assertEquals(PostScoreOverlayActivity.class.getName(), startedBy(game));
	}

	@Test
	public void failedSubmissionClosesProgress() {
		final MainGame game = GameDriver.start();
		game.score = 200;
		// One hop leaves the rest of the game-over work queued, so the observer set below is in
		// place when the answer runs; the manager reads its observer only then.
		endGame(game, 1);
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(new OnScoreSubmitObserver() {
			@Override
			public void onScoreSubmit(int status, Exception error) {
				// Answers with status 3 and an error, as a failed submission would.
				game.onScoreSubmit(3, new IOException("network down"));
			}
		});
		GameDriver.hop();
		assertFalse(progressDialog().isShowing());
		assertTrue(gameOverDialog().isShowing());
	}

	@Test
	public void lowerScoreOpensShowResultOverlay() {
		// 400 is below the 500 held first, so it is answered with status 2 and the result overlay.
		playTo(500);
		MainGame game = playTo(400);
		assertFalse(progressDialog().isShowing());
		assertEquals(ShowResultOverlayActivity.class.getName(), startedBy(game));
	}

	@Test
	public void localAndGlobalListTheScoresBestFirst() {
		playTo(300);
		MainGame game = playTo(700);
		// Drops the overlay started at game over, so the next intents read are the ones the two
		// buttons start.
		shadowOf(game).clearNextStartedActivities();
		gameOverDialog().findViewById(R.id.btnGameOverLocal).performClick();
		Intent local = shadowOf(game).getNextStartedActivity();
		assertEquals(3, local.getIntExtra("leaderboard", 0));
		gameOverDialog().findViewById(R.id.btnGameOverGlobal).performClick();
		Intent global = shadowOf(game).getNextStartedActivity();
		assertFalse(global.hasExtra("leaderboard"));
		for (Intent intent : new Intent[] { local, global }) {
			assertEquals(LeaderboardsScreenActivity.class.getName(), intent.getComponent().getClassName());
			LeaderboardsScreenActivity board = Robolectric.buildActivity(LeaderboardsScreenActivity.class, intent).setup().get();
			String list = ((TextView) ((ScrollView) shadowOf(board).getContentView()).getChildAt(0)).getText().toString();
			// Lines read "rank. score", so the 700 line, matched with its line break, must come
			// before the 300 line; if 300 is absent indexOf gives -1 and this fails.
			int best = list.indexOf(". 700\n");
			assertTrue(list, best >= 0 && best < list.indexOf(". 300"));
		}
	}

	@Test
	public void retryStartsANewGame() {
		MainGame game = playTo(0);
		gameOverDialog().findViewById(R.id.btnGameOverRetry).performClick();
		assertEquals(MainGame.class.getName(), startedBy(game));
	}

	@Test
	public void exitFinishes() {
		MainGame game = playTo(0);
		gameOverDialog().findViewById(R.id.btnGameOverExit).performClick();
		assertTrue(game.isFinishing());
	}
}
