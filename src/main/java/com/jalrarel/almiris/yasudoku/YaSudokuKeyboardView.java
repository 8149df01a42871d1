/*
 * Wires a fourteen-button panel to game actions. Each click publishes that button's action event
 * through a shared observable, and key presses go to a listener built on the same observable.
 * After inflation, clear() binds each button by position and gives image buttons an icon from the
 * current theme row.
 */
package com.jalrarel.almiris.yasudoku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrarel.almiris.util.AsObservable;

/**
 * Keyboard with the value keys and the game action buttons
 */
public class YaSudokuKeyboardView extends LinearLayout {
    /**
     * btnIds and btnActions are parallel arrays: the entry at index i in one belongs to the entry
     * at index i in the other, so both must keep the same length and order.
     */
    private static final int[] btnIds = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
                                         R.id.btn7, R.id.btn8, R.id.btnClear, R.id.btnCheck, R.id.btnHint,
                                         R.id.btnNewGame, R.id.btnTheme};

    private static final YaSudokuActionEvent.Action[] btnActions = {
        YaSudokuActionEvent.Action.KEY0, YaSudokuActionEvent.Action.KEY1, YaSudokuActionEvent.Action.KEY2,
        YaSudokuActionEvent.Action.KEY3, YaSudokuActionEvent.Action.KEY4, YaSudokuActionEvent.Action.KEY5,
        YaSudokuActionEvent.Action.KEY6, YaSudokuActionEvent.Action.KEY7, YaSudokuActionEvent.Action.KEY8,
        YaSudokuActionEvent.Action.CLEAR, YaSudokuActionEvent.Action.CHECK, YaSudokuActionEvent.Action.HINT,
        YaSudokuActionEvent.Action.NEWGAME, YaSudokuActionEvent.Action.THEME};


    private AsObservable observable = new AsObservable();
    /**
     * Fields are initialised in declaration order, so observable must come before this line or the
     * listener would receive null.
     */
    private YaSudokuKeyListener keyListener = new YaSudokuKeyListener(this.observable);
    private int iconTheme = 0;

    public YaSudokuKeyboardView(Context context) {
        super(context);
    }

    public YaSudokuKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the theme for the icons used for the keyboard
     *
     * @param i New icon theme id
     */
    public void setIconTheme(int i) {
        // The value is only stored; buttons keep their icons until clear() runs again.
        this.iconTheme = i;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The buttons are looked up only here, after inflation, because findViewById needs the
        // child views to exist.
        clear();
    }

    /**
     * Bind the buttons to their actions and set their icons
     * from the current icon theme
     */
    public void clear() {
        for (int i=0; i<btnIds.length; i++) {
            View v = findViewById(btnIds[i]);
            // A new event is built on each pass, so each listener captures its own action.
            final YaSudokuActionEvent ae = new YaSudokuActionEvent(btnActions[i]);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAsObservable().setChanged();
                    getAsObservable().notifyObservers(ae);
                }
            });
            v.setOnKeyListener(this.keyListener);

            // The icon comes from row iconTheme, column i of YaSudokuView.ICON_THEMES, so
            // iconTheme must name an existing row; setIconTheme does not check it.
            if (v instanceof ImageView)
                ((ImageView)v).setImageResource(YaSudokuView.ICON_THEMES[this.iconTheme][i]);
        }
    }

    /**
     * Get AsObservable instance
     *
     * @return AsObservable instance
     */
    public AsObservable getAsObservable() {
        return this.observable;
    }
}
