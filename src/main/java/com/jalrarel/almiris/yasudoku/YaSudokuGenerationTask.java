/*
 * Generates one symmetric puzzle off the UI thread and reports START and STOP to observers through
 * AsObservable. The STOP observer reads the puzzle with getResult(), which is set just before STOP
 * is sent. A cancelled task sends no events.
 */
package com.jalrarel.almiris.yasudoku;

import android.os.AsyncTask;

import com.jalrarel.almiris.util.AsObservable;
import com.jalrarel.sudoku.SudokuGenerator3;

public class YaSudokuGenerationTask extends AsyncTask<Integer, Integer, SudokuGenerator3.Helper.Result> {
	enum Action{START, STOP, UPDATE};
	class ProgressEvent {
		Action action;
		int progress;

		public ProgressEvent(Action action) {
			this.action = action;
		}

		public ProgressEvent(int progress) {
			this.action = Action.UPDATE;
			this.progress = progress;
		}
	}
	
	private AsObservable observable = new AsObservable();
	private SudokuGenerator3.Helper.Result result = null;
	
	@Override
	protected void onPreExecute() {
		if(!isCancelled()) {
			getAsObservable().setChanged();
			getAsObservable().notifyObservers(new ProgressEvent(Action.START));
		}
	}

	@Override
	protected SudokuGenerator3.Helper.Result doInBackground(Integer... params) {
		int numberOfClues = params[0];
		SudokuGenerator3.Helper sgh = new SudokuGenerator3.Helper();
		long start = System.currentTimeMillis();		
		// Makes up to 200 generation attempts but returns null once 4 s have passed since the
		// first attempt began. The time check runs before the success check, so a puzzle finished
		// after 4 s is discarded.
		for (int i=0;i<200;++i) {
			SudokuGenerator3.Helper.Result generated = sgh.generateSymSudoku(numberOfClues, 500, 500);
			long stop = System.currentTimeMillis();
			if(stop-start>4000) return null;
			
			if (generated!=null) { 
				return generated;
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(!isCancelled()) {
			getAsObservable().setChanged();
			getAsObservable().notifyObservers(new ProgressEvent(values[0]));
		}
	}

	@Override
	protected void onPostExecute(SudokuGenerator3.Helper.Result result) {
		if(!isCancelled()) {
			// The result is stored before notifying, so the STOP observer can already read it.
			this.result = result;
			getAsObservable().setChanged();
			getAsObservable().notifyObservers(new ProgressEvent(Action.STOP));
		}
	}
	
	public AsObservable getAsObservable(){
		return observable;
	}
	
	public SudokuGenerator3.Helper.Result getResult(){
		return result;
	}
}
