package com.syleno.casual.savethepigs;

import android.graphics.Bitmap;

/** A crate of one kind: a pig whose pig_flag equals crates_flag scores on it. */
public class BitmapCrates {
	public Bitmap bmpCrate;
	public int crates_flag;

	public BitmapCrates(MainGame game, Bitmap bmp, int crates_flag) {
		bmpCrate = bmp;
		this.crates_flag = crates_flag;
	}

	public void sizedChanged(int w, int h) {
		bmpCrate = Bitmap.createScaledBitmap(bmpCrate, w, h, true);
	}
}
