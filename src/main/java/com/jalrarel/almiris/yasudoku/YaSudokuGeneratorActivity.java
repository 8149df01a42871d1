/*
 * Generator benchmark screen. Two buttons read a clue count from the text field and start either a
 * 100-puzzle timing run or a single timed attempt, with progress and the outcome shown in one text
 * view. Starting either task cancels both earlier tasks, whose progress and result callbacks check
 * isCancelled and then leave the view alone.
 */
package com.jalrarel.almiris.yasudoku;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarel.sudoku.SudokuGenerator3;

public class YaSudokuGeneratorActivity extends Activity {
	Generate100SudokuTask gst100 = null;
	Generate1SudokuTask gst1 = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        Button button100 = (Button) findViewById(R.id.button100);
        button100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both tasks write to the same text view, so any earlier run of either kind is
				// cancelled first.
				if (gst100!=null) gst100.cancel(true);
				if (gst1!=null) gst1.cancel(true);
				EditText editText = (EditText) findViewById(R.id.editText);
				// 30 is the fallback clue count; non-numeric input resets the field to 30.
				int value = 30;
				try {
					value = Integer.parseInt(editText.getText().toString());
				} catch (NumberFormatException nfe) {
					editText.setText(""+value);
				}
				gst100 = new Generate100SudokuTask();
				gst100.execute(value);
			}
		});
        
        Button button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same cancel-and-parse sequence as the 100-puzzle button.
				if (gst1!=null) gst1.cancel(true);
				if (gst100!=null) gst100.cancel(true);
				EditText editText = (EditText) findViewById(R.id.editText);
				int value = 30;
				try {
					value = Integer.parseInt(editText.getText().toString());
				} catch (NumberFormatException nfe) {
					editText.setText(""+value);
				}
				gst1 = new Generate1SudokuTask();
				gst1.execute(value);
			}
		});
    }
    
	private class Generate100SudokuTask extends AsyncTask<Integer, Integer, String> {
		@Override protected void onPreExecute() {
			TextView textView = (TextView)findViewById(R.id.textView);
			textView.setText("Go !");
		}
		
		@Override protected String doInBackground(Integer... params) {
			int numberOfClues = params[0];
			long average = 0;
			long max = 0;
			long min = Long.MAX_VALUE;
			int ok = 0;
			SudokuGenerator3.Helper sgh = new SudokuGenerator3.Helper();
			// Makes exactly 100 attempts. Failed attempts add to the total time but not to min or
			// max. If none succeed, min stays Long.MAX_VALUE and max stays 0.
			for (int i=0;i<100;++i) {
				long start = System.currentTimeMillis();
				SudokuGenerator3.Helper.Result generated = sgh.generateSymSudoku(numberOfClues, 5000, 1000);
				long stop = System.currentTimeMillis();
				if (generated!=null) {
					ok++;
					if((stop-start)>max) max = stop-start;
					if((stop-start)<min) min = stop-start;
				}
				// The average is integer ms over all 100 attempts, e.g. a total of 123456 ms shows
				// as 1234.
				average += (stop-start);
				// Reports 1 to 100 as each attempt ends.
				publishProgress(i+1);
			}
			StringBuilder sb = new StringBuilder("Success ");
			sb.append(ok).append("/").append(100).append(" !\n")
			.append("average = ").append(average/100).append(" ms\n")
			.append("min = ").append(min).append(" ms\n")
			.append("max = ").append(max).append(" ms");
			return sb.toString();
		}

		@Override protected void onProgressUpdate(Integer... values) {
			if(!isCancelled()){
				TextView textView = (TextView)findViewById(R.id.textView);
				textView.setText("Generated : "+values[0]);
			}
		}

		@Override protected void onPostExecute(String result) {
			if(!isCancelled()){
				TextView textView = (TextView)findViewById(R.id.textView);
				textView.setText(result);
			}
		}
    }

	private class Generate1SudokuTask extends AsyncTask<Integer, Integer, String> {
		@Override protected void onPreExecute() {
			TextView textView = (TextView)findViewById(R.id.textView);
			textView.setText("Go !");
		}
		
		@Override protected String doInBackground(Integer... params) {
			int numberOfClues = params[0];
			SudokuGenerator3.Helper sgh = new SudokuGenerator3.Helper();
			String finalMsg = "Failed!";
			long start = System.currentTimeMillis();
			// Makes up to 100 attempts and gives up with "Failed!" after 2 s in total. The time
			// reported for a success runs from the first attempt, e.g. "Success : 350 ms".
			for (int i=0;i<100;++i) {
				SudokuGenerator3.Helper.Result generated = sgh.generateSymSudoku(numberOfClues, 500, 200);
				long stop = System.currentTimeMillis();
				if(stop-start>2000) return finalMsg;
				
				if (generated!=null) {
					// Publishes 1 just before returning, so "Generated : 1" shows briefly before
					// the result text.
					publishProgress(1);
					return "Success : "+(stop-start)+" ms";
				}
			}
			return finalMsg;
		}

		@Override protected void onProgressUpdate(Integer... values) {
			if(!isCancelled()){
				TextView textView = (TextView)findViewById(R.id.textView);
				textView.setText("Generated : "+values[0]);
			}
		}

		@Override protected void onPostExecute(String result) {
			if(!isCancelled()){
				TextView textView = (TextView)findViewById(R.id.textView);
				textView.setText(result);
			}
		}
    }
}
