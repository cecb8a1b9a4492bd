/*
 * Runs one round of a pig-sorting game: a full-screen activity hosts GameView, a SurfaceView that
 * draws the background, score, crates, oven and pig sprites while a GameLoopThread drives it.
 * Touching a pig and dragging over a crate picks the slot it is sent to; when it lands, a matching
 * pig and crate flag adds a point and a mismatch raises newSpeed. When a pig reaches the oven,
 * PostResult registers this activity as score-submit observer and stops the loop and music, then
 * PostScore shows the game-over dialog and, for a non-zero score, submits it. The pause button,
 * the feedback button and the lifecycle callbacks share m_pauseClick, m_pause and m_gameOver to
 * decide whether to stop the loop and whether leaving returns to the menu.
 */
package com.syleno.casual.savethepigs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressLint("WrongCall")
public class MainGame extends Activity implements OnClickListener, OnScoreSubmitObserver  {
	/**
	 * Created once per activity, and an AsyncTask can be executed only once, so it is started by
	 * PostResult only after the one game-over that the execute flag allows.
	 */
	final private PostScore m_pScore = new PostScore();
	// Stats ID
	private static final String FLURRY_STAT_ID = "FLURRY_API_KEY_PLACEHOLDER";
		
	// GUI ITEMCS
	private RelativeLayout.LayoutParams m_rLParams;
	private RelativeLayout.LayoutParams m_buttonParams1;
	private RelativeLayout.LayoutParams m_adparams;
	private RelativeLayout m_rL;

	public GameView gView;
	/**
	 * Never restarted once stopped: pause and pauseGame join it and set it to null, and resume or
	 * resumeOnPause build a fresh thread.
	 */
	public GameLoopThread gameLoopThread;
	/**
	 * Set by onDraw when a pig reaches the oven; it stops onPause and the pause menu's exit from
	 * sending the player back to the menu.
	 */
	private boolean m_gameOver = false;
	private Button m_btnPause,m_btnPauseResume,m_btnPauseExit,m_btnPauseRetry, m_btnPauseHow;
	private Button m_btnFeedback;
	/**
	 * True once the player chose to leave through feedback "send" or retry, so that the onPause
	 * which follows does not also open the menu.
	 */
	private boolean m_pause = false;
	private  Intent intentMenu, intentLocalScore;

	private TextView m_txtScore;
	private Button m_btnlocalScore;
	private Button m_btnGlobalScore;
	private Button m_btnRetry,m_btnExit;
	private Dialog m_dialogPause;
	/**
	 * Gate for the pause and feedback buttons: the first click clears it, and only resume or
	 * resumeOnPause set it again after a new loop thread exists.
	 */
	private boolean m_pauseClick = true;
	private AlertDialog.Builder m_builder, m_builderFeedBack;
	
	// sound
	private SoundPool m_spWrong, m_spCorrect, m_spGameOver;
	private MediaPlayer m_mpBackground;
	/**
	 * Stream ids returned by SoundPool.load; each is played only through the pool that loaded it.
	 */
	private int m_soundoinkC = 0;
	private int m_soundoinkW = 0;
	private int m_soundGameOver = 0;
	
	private float m_adScale;
	public int score = 0;

	private ProgressDialog m_prgDialog;
	/**
	 * Shared by showDialog, dismissDialog and onCreateDialog for the score-upload progress dialog.
	 */
	private final int DIALOG_ID = 1;

	
	
	/**
	 * Converts dp to pixels as dp * density + 0.5, then truncates, so at density 1.5 the 30dp
	 * pause button is 45.5, giving 45 px. It also builds the root layout, places the pause button
	 * at the top right and the feedback button below it.
	 */
	public void initViews () { 
		m_adScale = getResources().getDisplayMetrics().density;
		float adHeight = (50 * m_adScale + 0.5f);
		float dpHeightPause = (30 * m_adScale + 0.5f);
		float dpWidthPause = (30 * m_adScale + 0.5f);
		float fivedp = (5 * m_adScale + 0.5f);

		// Music
		m_mpBackground = MediaPlayer.create(this, R.raw.background);
		try {
			m_mpBackground.prepare();
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		
		m_rL = new RelativeLayout(this);	
		m_rLParams  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.FILL_PARENT);

		m_adparams 	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,(int) adHeight);
		m_adparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		m_buttonParams1 =new RelativeLayout.LayoutParams((int) dpWidthPause,(int) dpHeightPause);
		m_btnPause		= new Button(this);
		m_buttonParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		m_btnPause.setLayoutParams(m_buttonParams1);
		m_btnPause.setBackgroundResource(R.drawable.stpbtn_pause);
		// The id lets the feedback button's BELOW rule refer to the pause button.
		m_btnPause.setId(1);
		
		// A new params object is needed here; the pause button keeps the one it was given above.
		m_buttonParams1 =new RelativeLayout.LayoutParams((int) dpWidthPause,(int) dpHeightPause);
		m_btnFeedback = new Button (this);
		m_buttonParams1.addRule(RelativeLayout.BELOW,m_btnPause.getId());
		m_buttonParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		m_buttonParams1.setMargins((int)fivedp, (int)fivedp, (int)fivedp, (int)fivedp);
		m_btnFeedback.setLayoutParams(m_buttonParams1);
		m_btnFeedback.setBackgroundResource(R.drawable.btn_sendfeedback);
		
		// Two builders: the first serves the feedback dialog and the second the instructions shown
		// from the pause menu.
		m_builder = new AlertDialog.Builder(this);
		m_builderFeedBack = new AlertDialog.Builder(this);
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		gView = new GameView(this);
		// This thread is never started; GameView.resume replaces it once the surface exists.
		gameLoopThread = new GameLoopThread(this);
		
		m_dialogPause		= new Dialog (MainGame.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		initViews ();
		// The game view is added first, so the two buttons added after it are drawn on top of it.
		m_rL.addView(gView);
		m_rL.addView(m_btnPause);
		m_rL.addView(m_btnFeedback);
		setContentView(m_rL);

		// Sound
		m_spCorrect = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
		m_spWrong	= new SoundPool(1,AudioManager.STREAM_MUSIC,0);
		m_spGameOver= new SoundPool(1,AudioManager.STREAM_MUSIC,0);
		m_soundoinkC = m_spCorrect.load(this, R.raw.pig02, 1);
		m_soundoinkW = m_spWrong.load(this, R.raw.wrong, 1);
		m_soundGameOver = m_spGameOver.load(this, R.raw.gameover,1);

		// SINGLE_TOP and REORDER_TO_FRONT bring an existing menu forward instead of stacking a new
		// one; callers set the "resume" extra before each launch.
		intentMenu = new Intent(getApplicationContext(),MainMenu.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentLocalScore = new Intent (this,LeaderboardsScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		

		m_btnPause.setOnClickListener(this);
		
		m_btnFeedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// Same gate as the pause button: it stops and hides the game, pauses the music and
				// shows a non-cancelable dialog, so the player must choose send or close.
				if (m_pauseClick) {
					m_pauseClick = false;
					m_pause 	= false;
					gView.setVisibility(View.INVISIBLE);
					gView.pauseGame();
					m_mpBackground.setLooping(false);
					m_mpBackground.pause();
					m_builder.setTitle(R.string.fdbk_title)
					.setMessage(R.string.fdbk_msg)
					.setCancelable(false)
					.setPositiveButton(R.string.fdbk_send, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Set before the chooser opens, because opening it pauses this
							// activity and onPause would otherwise start the menu.
							m_pause = true;
							Intent fdbk = new Intent(Intent.ACTION_SEND);
							fdbk.setType("plain/text");
							fdbk.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@game-studio.example"});
							fdbk.putExtra(Intent.EXTRA_SUBJECT, "Save The Pigs Support");
							startActivity(Intent.createChooser(fdbk,(null))); 
							
						}
					})
					.setNegativeButton(R.string.fdbk_close, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) { 
							// Close undoes the pause; resumeOnPause starts a loop only if none is
							// running.
							gView.setVisibility(View.VISIBLE);
							gView.resumeOnPause();
							m_mpBackground.start();
							m_mpBackground.setLooping(true);
						}
					})
					.show();

				}
					
				
			}
		});
	}
	
	/**
	 * Draws the game and handles touch input. onSizeChanged loads and scales the bitmaps, and the
	 * surface callback then computes the dp sizes and crate positions and starts the loop. onDraw
	 * walks the pigs with m_it, and the validation methods remove the landed pig through that same
	 * iterator.
	 */
	public class GameView extends SurfaceView {

		public Bitmap bmp;
		public Bitmap bmpBg;
		public Bitmap bmpPath; 
		public Bitmap bmpFire; 
		public Bitmap bmpFire2;
		public Bitmap bmpCrate;
		public Bitmap bmpCrate1;
		public Bitmap bmpSpark;
		private int m_widthView;
		private int m_heightView;
		private int m_x,m_y;
		/**
		 * Top edge of the lower crate row (slots 0 to 2) and of the upper row (slots 3 and 4).
		 */
		private int m_cY1,m_cY2;
		private float m_fireheightdp, m_firewidthdp, m_abovedp, m_tirtdp, m_hundp, m_fortdp;
		private float m_cratesWdp,m_scoreDP,m_cratesHdp;
		public int scoreX;
		public int x1,x2,x3,x4,x5;
		public int cX1, cX2, cX3,cX4, cX5;

		/**
		 * Pigs in play; the createSpritesPig methods add them and the validation methods remove
		 * them through m_it.
		 */
		private List<SpritePigs> m_sprites = new ArrayList<SpritePigs>();
		/**
		 * Five crates whose flags are 1 to 5; list position is the screen slot, so shuffling the
		 * list moves crates between slots.
		 */
		private List<BitmapCrates> m_crateRand  = new ArrayList<BitmapCrates>();
		private boolean m_move = false;
		/**
		 * Lets PostResult run only once, even though the game-over test stays true on later
		 * frames.
		 */
		public boolean execute = true;
		private BitmapCrates m_bCrates;
				
		private SurfaceHolder m_holder;

		/**
		 * A field, because lowerCratesValidation and upperCratesValidation call m_it.remove(),
		 * which removes the pig that onDraw's loop last returned; they only make sense while that
		 * loop is running.
		 */
		private Iterator<SpritePigs> m_it;
		
		// Collition
		private float m_touchX=0,m_touchY=0;
		private  float m_touchX1=0,m_touchY1=0;

	
		
		private float m_adScale;
		private Paint m_paint;
		
		// Movement Flags
		public int newSpeed = 0;
		/**
		 * 0 means no crate is chosen for the held pig; 1 to 5 name the slot that the last drag
		 * passed over.
		 */
		private int m_cMove_flag = 0;
		
		// add Crates;
		private int m_addCrates = 3;
		// Score
		final private PostResult m_pResult = new PostResult();
		
		// OBJECTS
		private SpritePigs m_sprite;
		private MainMenu mMenu;
		private MainGame mGame;
	
		private SpriteFire m_spriteFire;
		private SpriteSpark m_spriteSpark;
		
		// var for loop;
		private int m_i;
		private SpritePigs m_s;
		
		public GameView(Context context) {
			super(context);
			
			m_holder = getHolder(); 
			// surfaceCreated also restarts the loop when the surface comes back after the activity
			// returns. initCratesLoc reads bmpCrate1, which onSizeChanged sets, so this relies on
			// the view being sized before the surface is created.
			m_holder.addCallback(new SurfaceHolder.Callback() {

				public void surfaceDestroyed(SurfaceHolder holder) { 
					
				}

				public void surfaceCreated(SurfaceHolder holder) {
					mMenu = new MainMenu();
					mGame = new MainGame();
					m_paint	= new Paint();
					m_widthView = getWidth();
					m_heightView = getHeight();
					m_adScale = getResources().getDisplayMetrics().density;
					m_abovedp 	=	(130 *	m_adScale + 0.5f);
					m_tirtdp	= 	(30 *	m_adScale + 0.5f);
					m_fortdp	= (40 *	m_adScale + 0.5f);
					m_hundp		=	(110 *	m_adScale + 0.5f);
					m_fireheightdp 	=	(70 * m_adScale + 0.5f);
					m_firewidthdp	=	(80 * m_adScale + 0.5f);
					m_scoreDP	=	(30 * m_adScale + 0.5f); 
					initCratesLoc ();
					resume (); 
				}

				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					
				}
			});  
			
	
			
			bmpFire = BitmapFactory.decodeResource(getResources(), R.drawable.brickoven_a);
			m_spriteFire = new SpriteFire(MainGame.this, bmpFire, 4,2);
			
			bmpSpark = BitmapFactory.decodeResource(getResources(), R.drawable.spark);
			m_spriteSpark = new SpriteSpark(MainGame.this, bmpSpark, 4, 3);
			 
		}
		/**
		 * Lower slots are centred in thirds of the width and upper slots in quarters. For width
		 * 900: x1 = 150, x2 = 600 - 150 = 450, x3 = 750, x4 = 225, x5 = 675. Each cX is a centre
		 * minus half the crate width; with a 195 px crate, cX1 = 150 - 97 + 10 = 63. The oven sits
		 * 80dp from the right edge, 70dp above mid-height.
		 */
		public void initCratesLoc () {		
			scoreX		= 10;
			x1			= m_widthView /3 /2;
			x2		= m_widthView/3*2 - x1; 
			x3		= m_widthView - x1;
			x4       = m_widthView / 4;
			x5        = m_widthView / 2 + x4;
			cX1			= x1 -  (bmpCrate1.getWidth() /2) + 10;
			cX2		= x2 -  (bmpCrate1.getWidth() /2) + 10; 
			cX3		= x3 -  (bmpCrate1.getWidth() /2);
			cX4       = x4 - (bmpCrate1.getWidth() /2);
			cX5      = x5 - (bmpCrate1.getWidth() /2);
			m_cY1		= (int) (m_heightView - m_hundp);
			m_cY2	= (int) (((m_heightView /2) - m_abovedp)); 
			m_x		= (int) (m_widthView -  m_firewidthdp);
			m_y		= (int) ((m_heightView / 2 ) - m_fireheightdp); 
		}
		/**
		 * Clears the running flag and joins, so it returns only after the current frame ends. A
		 * null thread is replaced by an unstarted one, whose join returns at once.
		 */
		public void pause () {
			
			if (gameLoopThread == null) {
				gameLoopThread = new GameLoopThread (MainGame.this);	
			}
			gameLoopThread.running = false;
			try {
				gameLoopThread.join();
			} catch (InterruptedException e) {
			}	 
				gameLoopThread = null;
		} 
		
		/**
		 * Always starts a new thread and reopens the button gate, so the pause and feedback
		 * buttons work again.
		 */
		public void resume () {

			gameLoopThread = null;
			gameLoopThread = new GameLoopThread (MainGame.this);
			gameLoopThread.setRunning(true);
			m_pauseClick = true;
			gameLoopThread.start();
		}
		
		/**
		 * Called only when m_pauseClick was true, which resume sets after a thread exists, so the
		 * thread is not null here.
		 */
		public void pauseGame () {
			
			gameLoopThread.running = false;
			try {
				gameLoopThread.join();
			} catch (InterruptedException e) {
			}
			gameLoopThread = null;
		}
		
		/**
		 * Does nothing if a loop thread already exists, so resuming twice never runs two loops.
		 */
		public void resumeOnPause () {

			if (gameLoopThread == null) {
				gameLoopThread = new GameLoopThread (MainGame.this);
				gameLoopThread.setRunning(true);
				m_pauseClick = true;
				gameLoopThread.start();	
			}
			
		}
		/**
		 * Appends one crate per slot, in flag order 1 to 5, matching the pig flags; each call adds
		 * five more entries.
		 */
		public void  createCrates () {
			m_crateRand.add (createCrates(R.drawable.crates_1,1));
			m_crateRand.add (createCrates(R.drawable.crates_2,2));
			m_crateRand.add (createCrates(R.drawable.crates_3,3));
			m_crateRand.add (createCrates(R.drawable.crates_4,4));
			m_crateRand.add (createCrates(R.drawable.crates_5,5));


		}	
		

		private BitmapCrates createCrates(int resCrate,int crates_flag) {
			// bmpCrate is overwritten on each call; every BitmapCrates gets its own decoded
			// bitmap.
			bmpCrate = BitmapFactory.decodeResource(getResources(), resCrate);
			return new BitmapCrates(MainGame.this,bmpCrate,crates_flag);
		}

		/**
		 * Each createSpritesPig method appends one pig whose pig_flag equals the crate flag it
		 * belongs to.
		 */
		public void createSpritesPig1 () {
			m_sprites.add (createSprite(R.drawable.pigwalk1,1));

		}
		
		public void createSpritesPig2 () {
			m_sprites.add (createSprite(R.drawable.pigwalk2,2));

		}
		
		public void createSpritesPig3 () {
			m_sprites.add (createSprite(R.drawable.pigwalk3,3));

		}
		
		public void createSpritesPig4 () {
			m_sprites.add (createSprite(R.drawable.pigwalk4,4));

		}
		
		public void createSpritesPig5 () {
			m_sprites.add (createSprite(R.drawable.pigwalk5,5));

		}
		private SpritePigs createSprite(int resouce,int pig_flag) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), resouce);
			return new SpritePigs(MainGame.this,bmp,7,4,pig_flag);
			 
		}

		
		/**
		 * Unlocks slots at the same score thresholds that onDraw and onTouchEvent use. Only the
		 * unlocked prefix is shuffled: at score 35 entries 0 to 3 are mixed and entry 4 keeps its
		 * place until 50.
		 */
		public void updateCrates(){
			if (score >= 30)
				m_addCrates = 4;
			if (score >= 50)
				m_addCrates = 5;
			Collections.shuffle(m_crateRand.subList(0, m_addCrates));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			
			// Draw order sets layering: background, score, crates, fire animation, pigs, oven
			// front, spark; later draws cover earlier ones.
			canvas.drawBitmap(bmpBg, 0, 0, null);

			m_paint.setColor(Color.GREEN);
			m_paint.setTypeface( Typeface.defaultFromStyle(Typeface.BOLD));
			m_paint.setAntiAlias(true);
			m_paint.setFakeBoldText(true);
			m_paint.setShadowLayer(5f, 0f, 0f, Color.BLACK);
			m_paint.setTextSize(m_scoreDP);
		
			canvas.drawText("" + score, scoreX, m_tirtdp, m_paint);

			
			
			// Slots 0 to 2 always sit on the lower row; slots 3 and 4 appear on the upper row at
			// scores 30 and 50.
			m_bCrates = m_crateRand.get(0);
			canvas.drawBitmap(m_bCrates.bmpCrate, cX1, m_cY1,null);			
			m_bCrates = m_crateRand.get(1);
			canvas.drawBitmap(m_bCrates.bmpCrate, cX2, m_cY1,null);	
			m_bCrates = m_crateRand.get(2);
			canvas.drawBitmap(m_bCrates.bmpCrate, cX3, m_cY1,null);
			if (score >= 30) {
				m_bCrates = m_crateRand.get(3);
				canvas.drawBitmap(m_bCrates.bmpCrate, cX4, m_cY2,null);
			}
			if (score >= 50) {
				m_bCrates = m_crateRand.get(4);
				canvas.drawBitmap(m_bCrates.bmpCrate, cX5, m_cY2,null);
			}
			m_spriteFire.onDraw(canvas);

			m_it = m_sprites.iterator();
			while (m_it.hasNext()) {
				if (m_it.hasNext()) {
					m_s = m_it.next();
					m_s.onDraw(canvas);
					// Game over needs the pig's x to reach the oven's half width from the right
					// edge and its y to equal exactly height / 2 - 40dp, the path row.
					if (m_s.x >= getWidth() - bmpFire2.getWidth()/ 2 && m_s.y ==  (int) ((getHeight() / 2) - m_fortdp)) {
					
						m_move =false;
						m_gameOver = true;
						if (execute) { 
							execute = false;
							m_pResult.execute(0); 
						}
						
					}
						// Runs for every pig on every frame, but it applies m_cMove_flag to
						// m_sprite, the pig last picked by touch.
						throwSprite ();
				}
			}
			
			// Drawn after the pigs, so pigs entering the oven pass behind its front.
			canvas.drawBitmap(bmpFire2, m_x, m_y, null);
			m_spriteSpark.onDraw(canvas);

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Crates are scaled to 130 x 70 dp; at density 2 that is 260.5 by 140.5, truncated
                // to 260 x 140. Existing pigs and crates get the new sizes through sizedChanged.
                super.onSizeChanged(w, h, oldw, oldh);
            	m_adScale = getResources().getDisplayMetrics().density;
                createCrates();
                bmpBg = BitmapFactory.decodeResource(getResources(), R.drawable.tpp_ground);
                // Stretched to exactly the view size, so the aspect ratio is not kept.
                bmpBg = Bitmap.createScaledBitmap(bmpBg, w, h, true);
                
                bmpFire2 =  BitmapFactory.decodeResource(getResources(), R.drawable.brickoven_b);
                
                
        		for (int sp = m_sprites.size() - 1; sp >= 0; sp--) {
        			m_sprite = m_sprites.get(sp);
        			m_sprite.sizedChanged(w, h);
        		}
        		m_cratesHdp = (70 *	m_adScale + 0.5f);
        		m_cratesWdp = (130 *	m_adScale + 0.5f);
        		int cratesW = (int) m_cratesWdp;
        		int cratesH = (int) m_cratesHdp;
                bmpCrate1 =  BitmapFactory.decodeResource(getResources(), R.drawable.crates_1);
                bmpCrate1 = Bitmap.createScaledBitmap(bmpCrate1, cratesW, cratesH, true);
                
        		for (int c = m_crateRand.size() - 1; c >= 0; c--) {
        			m_bCrates = m_crateRand.get(c);
        			m_bCrates.sizedChanged(cratesW, cratesH);
        		}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			 m_touchX1 =  event.getX();
		     m_touchY1 =  event.getY();
		     
		     // A pig is picked only when none is held and the touch is not on the fire. Searching
		     // from the end favours the most recently added pig, which is also drawn on top.
		     if ((m_move == false) && (m_spriteFire.isCollition(m_touchX1, m_touchY1)== false)) {
		    	 synchronized (getHolder()) { 
			    	 for (m_i = m_sprites.size() - 1; m_i >= 0; m_i--) {
							m_sprite = m_sprites.get(m_i);
							if (m_sprite.isCollition(m_touchX1, m_touchY1) == true) {
							m_move = true;
							break;
						}
		    	 }
		    	 
					
		}
		     }	
		    
				
			// On a move, later crate tests overwrite earlier ones. Upper crates also lift the pig
			// to m_cY2 minus a third of the crate width, for example 195 / 3 = 65 px above the
			// row. Returning true keeps move events coming.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					if (m_move == true) {
						m_touchX = event.getX();
					    m_touchY = event.getY();
					    
					    	if (isCollitionCrate1(m_touchX,m_touchY)) { 
					    		m_cMove_flag = 1;
					    	}
					    	
					    	if (isCollitionCrate2 (m_touchX, m_touchY)) {   
							m_cMove_flag = 2;
						}
					    	if (isCollitionCrate3 (m_touchX, m_touchY)) {
							m_cMove_flag = 3;
					}
					    	if ((score >= 30 ) && (isCollitionCrate4(m_touchX, m_touchY))) {
					    		m_cMove_flag = 4;
					    		m_sprite.y = m_cY2 - ((bmpCrate1.getWidth()) /3);
					    	}
					    	if (score >= 50 && (isCollitionCrate5(m_touchX, m_touchY))) {
					    		m_cMove_flag = 5;
					    		m_sprite.y= m_cY2 - ((bmpCrate1.getWidth()) /3);
					    	}
						}
			}
			return true;
		}

		/**
		 * Half-open box test at a slot's left and top edges; every slot uses bmpCrate1's size,
		 * since all crates share it.
		 */
		private boolean isCollitionCrate1 (float x2, float y2) {
			return x2 >= cX1 &&
			x2 < cX1 + bmpCrate1.getWidth() &&
			y2 >= m_cY1 &&
			y2 < m_cY1 + bmpCrate1.getHeight();
		}
		private boolean isCollitionCrate2 (float x2, float y2) {
			return x2 >= cX2 &&
			x2 < cX2 + bmpCrate1.getWidth() &&
			y2 >= m_cY1 &&
			y2 < m_cY1 + bmpCrate1.getHeight();
		}
		private boolean isCollitionCrate3 (float x2, float y2) {
			return x2 >= cX3 &&
			x2 < cX3 + bmpCrate1.getWidth() &&
			y2 >= m_cY1 &&
			y2 < m_cY1 + bmpCrate1.getHeight();
		}
		
		private boolean isCollitionCrate4 (float x2, float y2) {
			return x2 >= cX4 &&
			x2 < cX4 + bmpCrate1.getWidth() &&
			y2 >= m_cY2 &&
			y2 < m_cY2 + bmpCrate1.getHeight();
		}
		private boolean isCollitionCrate5 (float x2, float y2) {
			return x2 >= cX5 &&
			x2 < cX5 + bmpCrate1.getWidth() &&
			y2 >= m_cY2 &&
			y2 < m_cY2 + bmpCrate1.getHeight();
		}

		/**
		 * Sends the held pig toward the chosen slot and points m_bCrates at the crate now in that
		 * slot. With flag 0 it changes nothing, and m_bCrates keeps whatever onDraw last assigned.
		 */
		private void throwSprite () {
			switch (m_cMove_flag) {

			case 1 : 
				m_sprite.isUpdating = false;
				m_sprite.moveFlag 	= 1;
				m_bCrates  = m_crateRand.get(0);
				break;
			
			case  2 : 
				m_sprite.isUpdating = false;
				m_sprite.moveFlag = 2;
				m_bCrates = m_crateRand.get(1);
				break;
				
			case  3 : 
				m_sprite.isUpdating = false;
				m_sprite.moveFlag = 3;
				m_bCrates = m_crateRand.get(2);
				break;
				
			case 4: 
				m_sprite.isUpdating = false;
				m_sprite.moveFlag   = 4;
				m_bCrates = m_crateRand.get(3);
				break;
			case 5:
				m_sprite.isUpdating = false;
				m_sprite.moveFlag	 = 5;
				m_bCrates = m_crateRand.get(4);
				break;
			}
		}
		
		
		/**
		 * Tests the position of m_s, the pig onDraw is drawing, against half a crate height above
		 * the lower row. It then compares m_sprite's flag with the target crate. A miss adds 2 to
		 * newSpeed while it is below 30, so 28 becomes 30 and it stops there. Either outcome
		 * releases the hold and clears the flag.
		 */
		public void lowerCratesValidation () {
			
			throwSprite();
			
			if (m_s.y >= (m_cY1 - (bmpCrate1.getHeight()/2))) {

				m_it.remove();
				if  (m_sprite.pig_flag == m_bCrates.crates_flag) {	
					score ++;
					m_spCorrect.play(m_soundoinkC,1,1,0,0,1);

					m_move = false;						
				    m_cMove_flag = 0;
				} else if ((m_sprite.pig_flag != m_bCrates.crates_flag)) {
					
					m_spWrong.play(m_soundoinkW,1,1,0,0,1);
					if (newSpeed < 30 ) {
						newSpeed+=2;
					}
					m_move = false;
					m_cMove_flag = 0;
				}
				
				}
		}

		public void upperCratesValidation () {
			
			throwSprite();
			
			// The upper row uses half the crate width as its margin, for example 195 / 2 = 97 px
			// above m_cY2.
			if (m_s.y >= (m_cY2 - (bmpCrate1.getWidth()/2))) {

				m_it.remove();
				// Right
				if  (m_sprite.pig_flag == m_bCrates.crates_flag) {	
					score ++;
					m_spCorrect.play(m_soundoinkC,1,1,0,0,1);

					m_move = false;						
				    m_cMove_flag = 0;
				} else if ((m_sprite.pig_flag != m_bCrates.crates_flag)) {
					
					m_spWrong.play(m_soundoinkW,1,1,0,0,1);
					if (newSpeed < 30 ) {
						newSpeed+=2;
					}
					m_move = false;
					m_cMove_flag = 0;
				}
				
			}
		}
	 }

	/**
	 * Behind the same gate as feedback, it stops the loop and music and then shows the pause
	 * dialog. The layout is set again on each open, so the buttons are looked up and wired anew
	 * each time.
	 */
	@Override 
	public void onClick(View view) {
		if ( m_pauseClick) {
			m_pauseClick = false;
			// Pause
			gView.setVisibility(View.INVISIBLE);
			gView.pauseGame();
			m_mpBackground.setLooping(false);
			m_mpBackground.pause();
			m_dialogPause.setContentView(R.layout.pausegame);
			m_dialogPause.setCancelable(false);
			
			
			
			m_btnPauseResume	= (Button) m_dialogPause.findViewById(R.id.btnPauseResume);
			m_btnPauseResume.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gView.setVisibility(View.VISIBLE);
					gView.resumeOnPause();
					m_mpBackground.start();
					m_mpBackground.setLooping(true);
					m_dialogPause.dismiss();
					
				}
			});
			m_btnPauseExit		= (Button) m_dialogPause.findViewById(R.id.btnPauseExit);
			m_btnPauseExit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Returns to the menu only while the round is still running.
					intentMenu.putExtra("resume", true); 
					if (!m_gameOver)
						startActivity(intentMenu);
					
				}
			});
			
			m_btnPauseRetry		= (Button) m_dialogPause.findViewById(R.id.btnPauseRetry);
			m_btnPauseRetry.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Set so that the onPause caused by relaunching does not also open the menu.
					m_pause = true;
					  startActivity(new Intent (MainGame.this,MainGame.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			});
			
			m_btnPauseHow		= (Button) m_dialogPause.findViewById(R.id.btnPauseHowTo);
			m_btnPauseHow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {                                                         
					m_builderFeedBack.setTitle(R.string.instructions);
					m_builderFeedBack.setMessage(R.string.instructMessage1)
					.setNegativeButton(R.string.fdbk_close, null)
					.show();
					
				}
			});
			m_dialogPause.show();
		}

	}

	/**
	 * Releases the player and all three pools and clears the score observer, so the library no
	 * longer calls back into this activity.
	 */
	@Override
	protected void onDestroy() { 
		super.onDestroy();
        m_mpBackground.stop();
        m_mpBackground.release();
        m_spWrong.release();
        m_spCorrect.release();
        m_spGameOver.release();
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
	}
	
	/**
	 * Joins the loop thread and pauses the music. If the round is still running and the player did
	 * not leave through send or retry, it brings the menu forward with "resume" set.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		gView.pause();
		m_mpBackground.setLooping(false);
		m_mpBackground.pause();

		this.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE); 
		intentMenu.putExtra("resume", true); 
		if (!m_gameOver && !m_pause)
			startActivity(intentMenu);
	}
    
	/**
	 * Does not start the loop; GameView.resume does that from surfaceCreated. After game over
	 * nothing is restored, so the game-over dialog stays on screen.
	 */
	@Override
    protected void onResume() { 
    	super.onResume();
    	if (m_gameOver) {

    	} else {
        	gView.setVisibility(View.VISIBLE);
        	m_dialogPause.dismiss();
    		this.setVolumeControlStream(AudioManager.STREAM_MUSIC); 
    		m_mpBackground.start();
    		m_mpBackground.setLooping(true);

    		}
    		
    }

	/**
	 * Empty, so the back key does nothing during play.
	 */
	@Override
	public void onBackPressed() {

	}
	
	/**
	 * The background step just returns 1. The work happens in onPostExecute on the UI thread,
	 * which builds the game-over dialog with retry, the two leaderboard buttons and exit.
	 */
	private final class PostScore extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}

		@Override protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				Dialog dialog =new Dialog (MainGame.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.gameover);
				dialog.setCancelable(false);

				m_txtScore = (TextView) dialog.findViewById(R.id.txtScore);
				m_txtScore.setText("" + score);
				m_btnRetry	= (Button) dialog.findViewById(R.id.btnGameOverRetry);
				m_btnRetry.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						   startActivity(new Intent (MainGame.this,MainGame.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				});
				m_btnlocalScore		= (Button) dialog.findViewById(R.id.btnGameOverLocal);
				m_btnlocalScore.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						   intentLocalScore.putExtra("leaderboard", 3);
						   startActivity(intentLocalScore);
					}
				});
				m_btnGlobalScore		= (Button) dialog.findViewById(R.id.btnGameOverGlobal);
				m_btnGlobalScore.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent (MainGame.this,LeaderboardsScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				});
				
				m_btnExit		= (Button) dialog.findViewById(R.id.btnGameOverExit);
				m_btnExit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Finishes, then ends the whole process.
						finish();
						android.os.Process.killProcess(android.os.Process.myPid()); 
					}
				});
				dialog.show();
				// The progress dialog appears only for a non-zero score; the score handed in here
				// answers later through onScoreSubmit, which closes it on any status.
				if (score != 0) {
					showDialog(DIALOG_ID);
					ScoreloopManagerSingleton.get().submitScore(score);
				}
			}
		}

	}
	/**
	 * The background step registers this activity as the score-submit observer before PostScore is
	 * started, so the answer to submitScore reaches onScoreSubmit. The UI step plays the game-over
	 * sound, flags the loop to stop without joining it, drops the thread and pauses the music.
	 */
	private final class PostResult extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) { 
			ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(MainGame.this);
			return 0;
		}

		@Override protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			if (result == 0) {
				m_spGameOver.play(m_soundGameOver,1,1,0,0,1);
				gameLoopThread.setRunning(false);
				gameLoopThread = null;
				m_mpBackground.setLooping(false);
				m_mpBackground.pause();

				
				m_pScore.execute(1);
			}
		}

	}

	/**
	 * The activity keeps the dialog it returns for DIALOG_ID, so this runs on the first showDialog
	 * and later calls reuse the same progress dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_ID: 
				m_prgDialog = new ProgressDialog(this);
				m_prgDialog.setMessage("Loading Scores,Please wait...");
				m_prgDialog.setIndeterminate(true);
				m_prgDialog.setCancelable(false);
				dialog = m_prgDialog;
				break;
		}
		return dialog;
	}

	/**
	 * Status 1 opens the post-score overlay and status 2 the result overlay; every branch closes
	 * the progress dialog first.
	 */
	@Override
	public void onScoreSubmit(int status, Exception error) {
		
		switch (status) {
		case 1:
			dismissDialog(DIALOG_ID);
			startActivity(new Intent(this,PostScoreOverlayActivity.class));
			break;
		case 2:
			dismissDialog(DIALOG_ID);
			startActivity (new Intent (this,ShowResultOverlayActivity.class));
			break;
		default:
			dismissDialog(DIALOG_ID);
			break;
		}
		
	}
}
