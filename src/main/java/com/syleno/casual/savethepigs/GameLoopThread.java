package com.syleno.casual.savethepigs;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Random;

/**
 * Draws the game view at a steady frame rate and brings a new pig at a steady interval, until
 * running goes false.
 */
public class GameLoopThread extends Thread {
	static final long FPS = 30;
	// A new pig joins the path this often.
	static final long PIG_INTERVAL_MS = 2000;

	private final MainGame m_game;
	private final Random m_random = new Random();
	public volatile boolean running = false;

	public GameLoopThread(MainGame game) {
		m_game = game;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	@Override
	public void run() {
		long ticksPS = 1000 / FPS;
		long lastPig = System.currentTimeMillis();
		while (running) {
			long startTime = System.currentTimeMillis();
			SurfaceHolder holder = m_game.gView.getHolder();
			if (startTime - lastPig >= PIG_INTERVAL_MS) {
				lastPig = startTime;
				synchronized (holder) {
					addPig();
					m_game.gView.updateCrates();
				}
			}
			// A null canvas means the surface is not ready: nothing is drawn this frame.
			Canvas c = holder.lockCanvas();
			if (c != null) {
				try {
					synchronized (holder) {
						m_game.gView.onDraw(c);
					}
				} finally {
					holder.unlockCanvasAndPost(c);
				}
			}
			long sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
			try {
				sleep(sleepTime > 0 ? sleepTime : 10);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Picks a pig of a kind whose crate is on screen: kinds 1-3, kind 4 from 30 points and kind
	 * 5 from 50.
	 */
	private void addPig() {
		int kinds = m_game.score >= 50 ? 5 : m_game.score >= 30 ? 4 : 3;
		switch (m_random.nextInt(kinds) + 1) {
		case 1: m_game.gView.createSpritesPig1(); break;
		case 2: m_game.gView.createSpritesPig2(); break;
		case 3: m_game.gView.createSpritesPig3(); break;
		case 4: m_game.gView.createSpritesPig4(); break;
		case 5: m_game.gView.createSpritesPig5(); break;
		}
	}
}
