/*
 * Stand-in for the score service SDK, which no registry serves and whose service is gone: only
 * what the game calls.
 */
package com.scoreloop.client.android.ui;

/** Told the outcome of a handed-in score: status 1 for a new best, 2 otherwise. */
public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
