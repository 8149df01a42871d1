/*
 * Turns presses of the hardware digit keys into YaSudokuActionEvents and sends them through the
 * AsObservable given to the constructor, so they reach an observer such as YaSudoku.update().
 */
package com.jalrarel.almiris.yasudoku;

import android.view.KeyEvent;
import android.view.View;

import com.jalrarel.almiris.util.AsObservable;

public class YaSudokuKeyListener implements View.OnKeyListener {
	AsObservable observable;
	
	public YaSudokuKeyListener(AsObservable observable) {
		this.observable = observable;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the release is handled, so each press gives one event.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			YaSudokuActionEvent.Action action = null;
			// digit keys 1 to 9 map to cell values 0 to 8
			switch(keyCode) {
			case KeyEvent.KEYCODE_1:
				action = YaSudokuActionEvent.Action.KEY0;
				break;
			case KeyEvent.KEYCODE_2:
				action = YaSudokuActionEvent.Action.KEY1;
				break;
			case KeyEvent.KEYCODE_3:
				action = YaSudokuActionEvent.Action.KEY2;
				break;
			case KeyEvent.KEYCODE_4:
				action = YaSudokuActionEvent.Action.KEY3;
				break;
			case KeyEvent.KEYCODE_5:
				action = YaSudokuActionEvent.Action.KEY4;
				break;
			case KeyEvent.KEYCODE_6:
				action = YaSudokuActionEvent.Action.KEY5;
				break;
			case KeyEvent.KEYCODE_7:
				action = YaSudokuActionEvent.Action.KEY6;
				break;
			case KeyEvent.KEYCODE_8:
				action = YaSudokuActionEvent.Action.KEY7;
				break;
			case KeyEvent.KEYCODE_9:
				action = YaSudokuActionEvent.Action.KEY8;
				break;
			default:
				break;
			}
			
			// Keys other than 1 to 9 leave action null and send nothing.
			if(action!=null) {
				YaSudokuActionEvent ae = new YaSudokuActionEvent(action);

				observable.setChanged();
				observable.notifyObservers(ae);
			}
		}
		// Always returns false, so the view and the system still process every key, including the
		// mapped digits.
		return false;
	}
}
