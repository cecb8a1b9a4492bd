package com.syleno.casual.savethepigs;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** Sparks rising from the top of the oven, animated like its fire. */
public class SpriteSpark extends SpriteFire {

	public SpriteSpark(MainGame game, Bitmap bmp, int columns, int rows) {
		super(game, bmp, columns, rows);
	}

	@Override
	protected Rect place() {
		Rect r = super.place();
		r.offset(0, -m_game.gView.bmpFire2.getHeight());
		return r;
	}
}
