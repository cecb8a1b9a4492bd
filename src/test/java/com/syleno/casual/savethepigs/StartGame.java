package com.syleno.casual.savethepigs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a device would, under Robolectric: the menu from the manifest, New Game, a
 * few seconds of the game's own loop, and the last frame written to target/screen.png. Not part of
 * the default test run: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

	@Test
	public void play() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, launch).setup().get();
		menu.findViewById(R.id.btnNewGame).performClick();
		MainGame game = GameDriver.start(shadowOf(menu).getNextStartedActivity());

		Bitmap screen = Bitmap.createBitmap(game.gView.getWidth(), game.gView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		for (long end = System.currentTimeMillis() + 7000; System.currentTimeMillis() < end; Thread.sleep(33)) {
			synchronized (game.gView.getHolder()) {
				game.gView.onDraw(canvas);
			}
		}
		game.gView.pause();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("score: " + game.score + ", pigs on screen: " + GameDriver.pigs(game).size());
	}
}
