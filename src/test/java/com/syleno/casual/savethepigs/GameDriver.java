package com.syleno.casual.savethepigs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Does the device's part for the tests: surface callbacks, frames, touches and AsyncTask hops. */
final class GameDriver {
	static PausedExecutorService executor;
	static ActivityController<MainGame> controller;

	/** Builds the game from the intent that started it and creates its surface, which starts the loop. */
	static MainGame start(Intent intent) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		if (controller != null && controller.get().gameLoopThread != null) {
			controller.get().gameLoopThread.running = false;
		}
		controller = Robolectric.buildActivity(MainGame.class, intent).setup();
		surfaceCreated(controller.get());
		return controller.get();
	}

	/** What a device does when the game's surface is (re)created: it starts the loop. */
	static void surfaceCreated(MainGame game) {
		for (SurfaceHolder.Callback callback : shadowOf(game.gView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(game.gView.getHolder());
		}
	}

	static MainGame start() {
		return start(null);
	}

	/** Draws one frame of the game view, under the holder's lock as the loop does. */
	static Bitmap frame(MainGame game) {
		Bitmap screen = Bitmap.createBitmap(game.gView.getWidth(), game.gView.getHeight(), Bitmap.Config.ARGB_8888);
		synchronized (game.gView.getHolder()) {
			game.gView.onDraw(new Canvas(screen));
		}
		return screen;
	}

	/** Touches the pig and moves onto the point (x, y), as a finger drags it. */
	static void drag(MainGame game, SpritePigs pig, float x, float y) {
		long now = SystemClock.uptimeMillis();
		game.gView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pig.x + 5, pig.y + 20, 0));
		game.gView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
	}

	/** Draws frames until the pig has landed on a crate or the frames run out. */
	static void land(MainGame game, SpritePigs pig) {
		for (int i = 0; i < 60 && pigs(game).contains(pig); i++) {
			frame(game);
		}
	}

	/** Puts a walking pig just before the oven and draws frames until it is in, then runs the game-over tasks. */
	static void endGame(MainGame game) {
		endGame(game, 3);
	}

	/** Ends the game and lets its tasks hand on the given number of times. */
	static void endGame(MainGame game, int hops) {
		SpritePigs pig = newPig(game, 1);
		pig.x = game.gView.getWidth() - 60;
		for (int i = 0; i < 30 && game.gView.execute; i++) {
			frame(game);
		}
		for (int i = 0; i < hops; i++) {
			hop();
		}
	}

	/** Runs the queued background tasks, then what they handed to the main thread. */
	static void hop() {
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new pig of the given kind (1-5), brought as the loop brings one. */
	static SpritePigs newPig(MainGame game, int kind) {
		switch (kind) {
		case 1: game.gView.createSpritesPig1(); break;
		case 4: game.gView.createSpritesPig4(); break;
		default: game.gView.createSpritesPig5(); break;
		}
		List<SpritePigs> pigs = pigs(game);
		return pigs.get(pigs.size() - 1);
	}

	/** The latest game-over dialog: the last shown dialog that holds txtScore. */
	static Dialog gameOverDialog() {
		Dialog gameOver = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.txtScore) != null) {
				gameOver = dialog;
			}
		}
		return gameOver;
	}

	@SuppressWarnings("unchecked")
	static List<SpritePigs> pigs(MainGame game) {
		return (List<SpritePigs>) field(game.gView, "m_sprites");
	}

	static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
