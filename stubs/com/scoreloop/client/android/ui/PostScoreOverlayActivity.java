/*
 * Stand-in for the score service SDK, which no registry serves and whose service is gone: shows
 * the score just handed in.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Opened for a score that is the best held. */
public class PostScoreOverlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(caption() + ScoreloopManagerSingleton.get().getLastScore());
		text.setTextSize(24);
		setContentView(text);
	}

	protected String caption() {
		return "New best score: ";
	}
}
