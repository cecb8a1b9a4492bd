package com.syleno.casual.savethepigs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * The oven's fire, animated through the frames of its sheet in the oven's mouth. The view's size
 * is read when drawing, as the view is built before MainGame.gView is set. Sparks and pigs are
 * animated the same way, each at its own place().
 */
public class SpriteFire {
	protected final MainGame m_game;
	private final Bitmap m_bmp;
	private final int m_columns;
	private final int m_frames;
	protected final int m_width;
	protected final int m_height;
	private int m_frame = 0;

	public SpriteFire(MainGame game, Bitmap bmp, int columns, int rows) {
		m_game = game;
		m_bmp = bmp;
		m_columns = columns;
		m_frames = columns * rows;
		m_width = bmp.getWidth() / columns;
		m_height = bmp.getHeight() / rows;
	}

	/** Centred on the oven, which onDraw puts at the right edge above the middle line. */
	protected Rect place() {
		MainGame.GameView view = m_game.gView;
		int left = view.getWidth() - view.bmpFire2.getWidth() / 2 - m_width / 2;
		int top = view.getHeight() / 2 - m_height;
		return new Rect(left, top, left + m_width, top + m_height);
	}

	public void onDraw(Canvas canvas) {
		int srcX = (m_frame % m_columns) * m_width;
		int srcY = (m_frame / m_columns) * m_height;
		canvas.drawBitmap(m_bmp, new Rect(srcX, srcY, srcX + m_width, srcY + m_height), place(), null);
		m_frame = (m_frame + 1) % m_frames;
	}

	public boolean isCollition(float x, float y) {
		Rect r = place();
		return x >= r.left && x < r.right && y >= r.top && y < r.bottom;
	}
}
