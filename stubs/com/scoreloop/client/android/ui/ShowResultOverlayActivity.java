/*
 * Stand-in for the score service SDK, which no registry serves and whose service is gone: shows
 * the score just handed in.
 */
package com.scoreloop.client.android.ui;

/** Opened for a score below the best held. */
public class ShowResultOverlayActivity extends PostScoreOverlayActivity {

	@Override
	protected String caption() {
		return "Your score: ";
	}
}
