/*
 * Stand-in for the score service SDK, which no registry serves and whose service is gone: a
 * plain listing of the scores handed in on this device.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/** Lists the scores the manager holds, best first. */
public class LeaderboardsScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder text = new StringBuilder("High scores");
		int rank = 1;
		for (int score : ScoreloopManagerSingleton.get().getScores()) {
			text.append('\n').append(rank++).append(". ").append(score);
		}
		TextView list = new TextView(this);
		list.setText(text);
		list.setTextSize(20);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}
}
