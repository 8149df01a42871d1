/*
 * Carries one user command, passed as Observer data to YaSudoku.update(); KEY0 to KEY8 request the
 * cell values 0 to 8.
 */
package com.jalrarel.almiris.yasudoku;

public class YaSudokuActionEvent {
	Action action;
	public static enum Action {HINT, CLEAR, CHECK, NEWGAME, THEME, KEY0, KEY1, KEY2, KEY3, KEY4, KEY5, KEY6, KEY7, KEY8};
	
	public YaSudokuActionEvent(Action action) {
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

}
