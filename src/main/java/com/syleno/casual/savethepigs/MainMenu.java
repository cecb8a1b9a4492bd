package com.syleno.casual.savethepigs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * The launcher. New Game starts a fresh MainGame; Resume, shown only when the game sent the menu
 * "resume" = true, brings the running game back to the front.
 */
public class MainMenu extends Activity {
	private Button m_btnResume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		findViewById(R.id.btnNewGame).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears a paused game below the menu, so only the new one runs.
				startActivity(new Intent(MainMenu.this, MainGame.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		m_btnResume = (Button) findViewById(R.id.btnResume);
		m_btnResume.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainMenu.this, MainGame.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		});
		showResume();
	}

	/** The game brings the menu to the front, so its later intents arrive here. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showResume();
	}

	private void showResume() {
		m_btnResume.setVisibility(getIntent().getBooleanExtra("resume", false) ? View.VISIBLE : View.GONE);
	}
}
