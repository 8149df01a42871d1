/*
 * Runs the Sudoku game screen: it builds the grid and keyboard views, observes them and any
 * background generation task, and sends every notification through update(). Key and button events
 * become edits on the model, selection events move the model's selection, and generation progress
 * toggles the busy state and, on success, replaces the model. The model is restored from private
 * preferences in onResume and saved in onPause along with the display choice. updateView redraws
 * the grid from the model after each restore, generation or theme change. While isGenerating is
 * set, selection and action events are dropped.
 */
package com.jalrarel.almiris.yasudoku;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalrarel.almiris.util.HttpInstallLogTask;
import com.jalrarel.sudoku.Sudoku3Transformer;
import com.jalrarel.sudoku.SudokuGenerator3;

import java.util.Observable;
import java.util.Observer;

public class YaSudoku extends Activity implements Observer {
	private static final String TAG = "YaSudoku";

	private YaSudokuView sView = null;
	private YaSudokuKeyboardView kView = null;
	private YaSudokuGenerationTask generator = null;
	private YaSudokuModel model = null;
	/**
	 * Set by the START progress event and cleared by STOP; while true, update() ignores selection
	 * and action events, including a second NEWGAME request.
	 */
	boolean isGenerating = false;
	
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * True selects the text layout and theme 0 for both views; onCreate overwrites this initial
	 * value with the stored preference, which defaults to false.
	 */
	private boolean isText = true;
	/**
	 * Index into YaSudokuView.BACKGROUND_THEMES and the views' icon theme; it only takes effect
	 * while isText is false.
	 */
	private int iconTheme = 0;
	
    /**
     * Called when the activity is first created.
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in onSaveInstanceState(Bundle).  <b>Note: Otherwise it is null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The display choice must be read before changeContentView, because it decides which
        // layout is inflated.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        isText = prefs.getBoolean("isText", false);
        iconTheme = prefs.getInt("iconTheme", 0);
        changeContentView();
			
        // DEBUG SCREEN LAYOUT
		Log.d(TAG, "long(32) or not_long(16) : "+(getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_LONG_MASK));
		
		if (HttpInstallLogTask.shouldRun(this))
			new HttpInstallLogTask(this).execute();
    }
    
    /**
     * Inflates the layout for the current mode and rebinds sView and kView to the new views,
     * registering this activity as their observer. It runs again after each theme change, so the
     * old views are discarded and the grid must be redrawn afterwards. resizeSudokuAsSquare must
     * come after setContentView, because it looks up views in the new layout.
     */
    private void changeContentView(){
    	
    	setContentView((isText)? R.layout.game: R.layout.game_image);
    	findViewById(R.id.game).setBackgroundResource((isText)? R.drawable.tiled_bg: YaSudokuView.BACKGROUND_THEMES[iconTheme]);
        
    	resizeSudokuAsSquare();
    	
        sView = (YaSudokuView)findViewById(R.id.s99Table);
        sView.setIconTheme((isText)? 0: iconTheme);
        sView.getAsObservable().addObserver(this);

         
        kView = (YaSudokuKeyboardView)findViewById(R.id.s99Keyboard);
        kView.setIconTheme((!isText)? iconTheme: 0);
        kView.getAsObservable().addObserver(this);
    }

	/**
	 * Sets the grid's layout size from the display's pixel size minus the ad view's height.
	 */
	private void resizeSudokuAsSquare(){
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        /*
         *  Screen orientation is taken into account
         *  set as square with smallest side
         */
        View adView = findViewById(R.id.adView);
        ViewGroup.LayoutParams adLayoutParams = adView.getLayoutParams();
        
        View table = findViewById(R.id.s99Table);
        ViewGroup.LayoutParams tableLayoutParams = table.getLayoutParams();
        
        // Landscape, e.g. 800x480 with a 50 px ad: the width is 480 and the height is 430.
        if(dm.widthPixels > dm.heightPixels){
        	tableLayoutParams.width = dm.heightPixels;
        	tableLayoutParams.height = dm.heightPixels - adLayoutParams.height;
        } else if(dm.heightPixels > dm.widthPixels) {
        	// Portrait, e.g. 480x800: a 480 square; the check below leaves 800-480-50-20 = 250 px,
        	// which is enough room.
        	tableLayoutParams.width = dm.widthPixels;
        	tableLayoutParams.height = dm.widthPixels;
        	// A cramped portrait, e.g. 480x540 with a 50 px ad, gives 540-480-70 = -10 < 35, so
        	// the side shrinks to (480-50)*80/100 = 344.
        	if(dm.heightPixels - dm.widthPixels - 50 /* KeyBoard */ - 20 < 35 ){
        		tableLayoutParams.width = (dm.widthPixels - adLayoutParams.height)*80/100;
        		tableLayoutParams.height = (dm.widthPixels - adLayoutParams.height)*80/100;
        	}
        } else {
        	/*
        	 * Square screen: square forced to 70% of the width
        	 */
        	tableLayoutParams.width = (dm.widthPixels - adLayoutParams.height)*70/100;
        	// For example, 480x480 with a 50 px ad gives (430)*70/100 = 301.
        	tableLayoutParams.height = (dm.widthPixels - adLayoutParams.height)*70/100;
        }
        table.setLayoutParams(tableLayoutParams);
	}

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();

        // Releases the lock taken in onResume, so the screen can turn off while the game is not in
        // front.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isText", isText);
        editor.putInt("iconTheme", iconTheme);
        // commit() writes synchronously, so the display choice is stored before the activity can
        // be stopped.
        editor.commit();
        
        Log.d(TAG, "saving model...");
        if(model!=null)
        	model.save(getPreferences(MODE_PRIVATE));
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The full wake lock keeps the screen on while the game is shown; onPause releases it.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                                     PowerManager.ON_AFTER_RELEASE, TAG);
        if (wakeLock != null)
        	wakeLock.acquire();
        
        Log.d(TAG, "restoring model...");
        model = YaSudokuModel.restore(getPreferences(MODE_PRIVATE));
        // With no saved game, the new-game button's click handler is run instead of showing an
        // empty grid.
        if(model==null)
        	findViewById(R.id.btnNewGame).performClick();
        else
        	updateView();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false; /*false to not display menu*/
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false; /*false to not display menu*/
	}

	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof YaSudokuView.SelectionEvent) {
			if(!isGenerating) {
				YaSudokuView.SelectionEvent se = (YaSudokuView.SelectionEvent) data;
				Log.d(TAG, "selection changed : ("+se.l+","+se.c+")");
				if(model!=null) {
					model.setSelection(se.l, se.c);
				}
			}
		} else if (data instanceof YaSudokuActionEvent) {
			if(!isGenerating) {
				YaSudokuActionEvent ae = (YaSudokuActionEvent) data;
				Log.d(TAG, "action : "+ae.action);
				// Puts focus back on the model's selection before the action is applied.
				if(model!=null) sView.setFocus(model.getSelectionL(), model.getSelectionC());
				// CLEAR uses -1 and the keys use 0 to 8, so 127 cannot collide with a real
				// request.
				byte changeValue = 127; // 127 means no value change requested
				switch(ae.action){
				case HINT:
					if(model!=null) {
						// The hint is read as {line, column, value}. Completion is checked
						// afterwards because a hint can fill the last empty cell.
						int[] hint = model.getHint();
						if(hint!=null){
							sView.setHint(hint[0], hint[1], (byte)hint[2]);
						}
						if(model.isFull()) {
							if(model.getErrorCount()==0)
								Toast.makeText(this, R.string.completed, Toast.LENGTH_LONG).show();
							else
								Toast.makeText(this, R.string.fullWithErrors, Toast.LENGTH_LONG).show();
						}
					}
					break;
				case CLEAR:
					changeValue = -1;
					break;
				case CHECK:
					if(model!=null) {
						int count = model.getErrorCount();
						String message;
						if(count==0) message = getString(R.string.errorsNo);
						else if(count==1) message = getString(R.string.errorsOne);
						else message = getString(R.string.errorsMore, count); 
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
						// All 81 cells are scanned, and each one the model reports as wrong is
						// marked on the grid.
						if(count>0)
							for(int l=0;l<9;++l)
								for(int c=0;c<9;++c)
									if(model.isError(l, c))
										sView.setError(l, c, model.getError(l, c));
					}
					break;
				case NEWGAME:
					// A new task is created for each game. The observer is added before execute so
					// that the START event sent from onPreExecute arrives. The argument 15 is the
					// clue count.
					generator = new YaSudokuGenerationTask();
					generator.getAsObservable().addObserver(this);
					generator.execute(15);
					break;
				case THEME:
					// Cycles the display: text, then image theme 0, then each theme nextIconTheme
					// returns while it keeps increasing. When it returns a value not above the
					// current one, the display goes back to text.
					if(isText) {
						isText = !isText;
						iconTheme = 0;
					} else {
						int theme = sView.nextIconTheme();
						if(theme>iconTheme) {
							iconTheme = theme;
						} else {
							isText = !isText;
							iconTheme = 0;
						}
					}
					changeContentView();
					// A failed first generation leaves no game: the grid then stays empty and only
					// the keys take the new icons.
					if(model!=null) updateView();
					else kView.clear();
					break;
				case KEY0:
					changeValue = 0;
					break;
				case KEY1:
					changeValue = 1;
					break;
				case KEY2:
					changeValue = 2;
					break;
				case KEY3:
					changeValue = 3;
					break;
				case KEY4:
					changeValue = 4;
					break;
				case KEY5:
					changeValue = 5;
					break;
				case KEY6:
					changeValue = 6;
					break;
				case KEY7:
					changeValue = 7;
					break;
				case KEY8:
					changeValue = 8;
					break;
				}
				// Writes only when a value was requested, a game exists, and the selected cell is
				// neither a clue nor a hint. The grid then shows the value the model stored, not
				// changeValue itself.
				if(changeValue!=127&&model!=null
						&&!model.isClue(model.getSelectionL(), model.getSelectionC())
						&&!model.isHint(model.getSelectionL(), model.getSelectionC())){
					model.setValue(model.getSelectionL(), model.getSelectionC(), changeValue);
					sView.setValue(model.getSelectionL(), model.getSelectionC(), model.getSelectionValue());
					if(model.isFull()) {
						if(model.getErrorCount()==0)
							Toast.makeText(this, R.string.completed, Toast.LENGTH_LONG).show();
						else
							Toast.makeText(this, R.string.fullWithErrors, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if (data instanceof YaSudokuGenerationTask.ProgressEvent) {
			YaSudokuGenerationTask.ProgressEvent pe = (YaSudokuGenerationTask.ProgressEvent) data;
			Log.d(TAG, "progress : "+pe.action);
			switch(pe.action){
			case START:
				isGenerating = true;
				findViewById(R.id.btnNewGame).setVisibility(View.INVISIBLE);
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
				break;
			case STOP:
				isGenerating = false;
				findViewById(R.id.progress).setVisibility(View.INVISIBLE);
				findViewById(R.id.btnNewGame).setVisibility(View.VISIBLE);
				// The result must be read before the task reference is dropped. A null result (a
				// timeout or all attempts failed) leaves any previous model in place.
				SudokuGenerator3.Helper.Result result = generator.getResult();
				generator = null;
				Log.d(TAG, (result==null)? "Failed!": Sudoku3Transformer.printAsJSON(result.sudoku));
				if (result==null) {
					Toast.makeText(this, R.string.generationFailed, Toast.LENGTH_LONG).show();
				} else {
					model = new YaSudokuModel(result.grid, result.sudoku);
					updateView();
				}
				break;
			}
		}
	}

	/**
	 * Requires a non-null model. It repaints all 81 cells, giving a clue precedence over an
	 * entered value and an entered value precedence over a hint.
	 */
	private void updateView(){
		sView.clear();
		for(int l=0;l<9;++l)
			for(int c=0;c<9;++c)
				if(model.isClue(l, c))
					sView.setClue(l, c, model.getClue(l, c));
				else if (model.isValue(l, c))
					sView.setValue(l, c, model.getValue(l, c));
				else if (model.isHint(l, c))
					sView.setHint(l, c, model.getHint(l, c));
		int selectionL = model.getSelectionL();
		int selectionC = model.getSelectionC();
		// First focuses a cell on a different row (row 1 if the selection is on row 0, otherwise
		// row 0), so the next call always moves the focus.
		sView.setFocus(selectionL==0?1:0, 0); //needed for correct focus underline
		sView.setFocus(selectionL, selectionC);
		kView.clear();
	}
}
