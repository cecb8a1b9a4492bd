package com.syleno.casual.savethepigs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A pig that walks the path toward the oven through the frames of its sheet, and once thrown
 * heads for the crate that moveFlag names. It is drawn and hit like the fire, at its own x, y.
 */
public class SpritePigs extends SpriteFire {
	// Steps per frame in dp: walking grows with newSpeed, a thrown pig flies at a fixed step.
	private static final int WALK_STEP = 3;
	private static final int THROW_STEP = 10;

	public int x = 0;
	public int y;
	public boolean isUpdating = true;
	public int moveFlag = 0;
	public int pig_flag;

	public SpritePigs(MainGame game, Bitmap bmp, int columns, int rows, int pig_flag) {
		super(game, bmp, columns, rows);
		this.pig_flag = pig_flag;
		y = pathY(game.gView.getHeight());
	}

	/** The y of the path, the same value that onDraw's game-over test compares. */
	private int pathY(int h) {
		return (int) ((h / 2) - (40 * m_game.getResources().getDisplayMetrics().density + 0.5f));
	}

	public void sizedChanged(int w, int h) {
		if (isUpdating) {
			y = pathY(h);
		}
	}

	@Override
	protected Rect place() {
		return new Rect(x, y, x + m_width, y + m_height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		MainGame.GameView view = m_game.gView;
		float density = m_game.getResources().getDisplayMetrics().density;
		if (isUpdating) {
			x += (int) ((WALK_STEP + view.newSpeed / 2) * density + 0.5f);
		} else {
			int step = (int) (THROW_STEP * density + 0.5f);
			int[] centres = { view.x1, view.x2, view.x3, view.x4, view.x5 };
			int targetX = centres[moveFlag - 1] - m_width / 2;
			x += Math.max(-step, Math.min(step, targetX - x));
			if (moveFlag <= 3) {
				y += step;
			}
		}
		super.onDraw(canvas);
		if (!isUpdating) {
			if (moveFlag <= 3) {
				view.lowerCratesValidation();
			} else {
				view.upperCratesValidation();
			}
		}
	}
}
