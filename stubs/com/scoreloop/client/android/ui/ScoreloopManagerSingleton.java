/*
 * Stand-in for the score service SDK, which no registry serves and whose service is gone: only
 * what the game calls. Scores are kept in memory for as long as the process lives.
 */
package com.scoreloop.client.android.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the scores handed in and answers the registered observer on the main thread. */
public final class ScoreloopManagerSingleton {
	private static final ScoreloopManagerSingleton INSTANCE = new ScoreloopManagerSingleton();

	private final List<Integer> m_scores = new ArrayList<Integer>();
	private volatile OnScoreSubmitObserver m_observer;
	private int m_lastScore;

	public static ScoreloopManagerSingleton get() {
		return INSTANCE;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		m_observer = observer;
	}

	/** Holds the score; the observer registered when the answer comes hears it on the main thread: 1 if it is the best held, else 2. */
	public synchronized void submitScore(int score) {
		final int status = m_scores.isEmpty() || score >= Collections.max(m_scores) ? 1 : 2;
		m_scores.add(score);
		m_lastScore = score;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				OnScoreSubmitObserver observer = m_observer;
				if (observer != null) {
					observer.onScoreSubmit(status, null);
				}
			}
		});
	}

	/** The scores held, best first. */
	public synchronized List<Integer> getScores() {
		List<Integer> scores = new ArrayList<Integer>(m_scores);
		Collections.sort(scores, Collections.reverseOrder());
		return scores;
	}

	public synchronized int getLastScore() {
		return m_lastScore;
	}
}
