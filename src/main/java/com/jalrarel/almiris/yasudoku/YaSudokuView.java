package com.jalrarel.almiris.yasudoku;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarel.almiris.util.AsObservable;
import com.jalrarel.sudoku.Sudoku3;

/**
 * 9x9 grid view. Cells show either digits (TextView) or
 * icons from the current icon theme (ImageView).
 */
public class YaSudokuView extends LinearLayout {
    public static final String TAG = "YaSudokuView";

    /**
     * IDs of the 3x3 regions
     */
    private static final int[] regionIds =
        {R.id.s99Region0, R.id.s99Region1, R.id.s99Region2,
         R.id.s99Region3, R.id.s99Region4, R.id.s99Region5,
         R.id.s99Region6, R.id.s99Region7, R.id.s99Region8};

    /**
     * IDs for values in a 3x3 region
     */
    private static final int[] cellIds =
        {R.id.c00, R.id.c01, R.id.c02,
         R.id.c10, R.id.c11, R.id.c12,
         R.id.c20, R.id.c21, R.id.c22};

    /**
     * Every theme holds nine icons, indexed by the cell value 0 to 8.
     */
    public static final int[] ICON_THEME_DEFAULT =
        {
            R.drawable.i001_14, // one
            R.drawable.i001_15, // two

            R.drawable.i002_27, // three
            R.drawable.i002_28, // four
            R.drawable.i002_35, // five

            R.drawable.i003_01, // six
            R.drawable.i003_09, // seven
            R.drawable.i003_11, // eight
            R.drawable.i003_15  // nine
        };

    public static final int[] ICON_THEME_CHRISTMAS =
        {
            R.drawable.christmas1,  // one
            R.drawable.christmas2,  // two

            R.drawable.christmas3,  // three
            R.drawable.christmas4,  // four
            R.drawable.christmas5,  // five

            R.drawable.christmas6,  // six
            R.drawable.christmas7,  // seven
            R.drawable.christmas8,  // eight
            R.drawable.christmas9   // nine
        };

    public static final int[] ICON_THEME_CHRISTMAS2 =
        {
            R.drawable.xmas_sticker_01, // one
            R.drawable.xmas_sticker_03, // two
            R.drawable.xmas_sticker_04, // three

            R.drawable.xmas_sticker_06, // four
            R.drawable.xmas_sticker_07, // five
            R.drawable.xmas_sticker_09, // six

            R.drawable.xmas_sticker_10, // seven
            R.drawable.xmas_sticker_05, // eight
            R.drawable.xmas_sticker_15  // nine
        };

    public static final int[] ICON_THEME_WOOD =
        {
            R.drawable.wi_at,              // one
            R.drawable.wi_dribble,         // two
            R.drawable.wi_gmail,           // three
            R.drawable.wi_heart_internet,  // four
            R.drawable.wi_mobile,          // five
            R.drawable.wi_music,           // six
            R.drawable.wi_share,           // seven
            R.drawable.wi_star,            // eight
            R.drawable.wi_thunder          // nine
        };

    public static final int[] ICON_THEME_CUTE_CRITTERS =
        {
            R.drawable.cc_t9dog1_trans,        // one
            R.drawable.cc_t9elephant_trans,    // two
            R.drawable.cc_t9foxy_trans,        // three
            R.drawable.cc_t9froggy_trans,      // four
            R.drawable.cc_t9ducky_trans,       // five
            R.drawable.cc_t9lion_trans,        // six
            R.drawable.cc_t9panda_trans,       // seven
            R.drawable.cc_t9penguino_trans,    // eight
            R.drawable.cc_t9tuqui_trans        // nine
        };

    public static final int[] ICON_THEME_SPORTS =
        {
            R.drawable.sp_baseball_ball,              // one
            R.drawable.sp_basketball_ball,            // two
            R.drawable.sp_bowling_pins,               // three
            R.drawable.sp_boxing_gloves,              // four
            R.drawable.sp_horsebackriding_cap,        // five
            R.drawable.sp_motoracing_motocrosshelmet, // six
            R.drawable.sp_snorkeling_divingmask,      // seven
            R.drawable.sp_soccer_ball,                // eight
            R.drawable.sp_tennis_ball                 // nine
        };

    /**
     * Indexed by the theme id. BACKGROUND_THEMES uses the same id, so both arrays must keep the
     * same order and length.
     */
    public static final int[][] ICON_THEMES = {
        ICON_THEME_CHRISTMAS2,
        ICON_THEME_CHRISTMAS,
        ICON_THEME_WOOD,
        ICON_THEME_CUTE_CRITTERS,
        ICON_THEME_SPORTS,
        ICON_THEME_DEFAULT
    };

    /**
     * One background per entry of ICON_THEMES, in the same order.
     */
    public static final int[] BACKGROUND_THEMES = {
        R.drawable.tiled_bg_snow,
        R.drawable.tiled_bg_snow,
        R.drawable.tiled_bg,
        R.drawable.tiled_bg,
        R.drawable.tiled_bg,
        R.drawable.tiled_bg
    };


    /**
     * Selected view
     */
    private View selectedView;

    private AsObservable observable = new AsObservable();
    private YaSudokuKeyListener keyListener = new YaSudokuKeyListener(this.observable);
    private int iconTheme = 0;


    public YaSudokuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YaSudokuView(Context context) {
        super(context);
    }

    /**
     * Set the theme for the icons used for the grid
     *
     * @param i New icon theme id
     */
    public void setIconTheme(int i) {
        // Ids that are negative or past the end fall back to 0. With six themes, 6 becomes 0.
        this.iconTheme = (i <= 0 || i >= YaSudokuView.ICON_THEMES.length) ? 0 : i;
    }

    /**
     * Get the theme for the icons used for the grid
     *
     * @return i Current icon theme id
     */
    public int getIconTheme() {
        return this.iconTheme;
    }

    /**
     * Switch to the next icon theme, wrapping around to the first one
     *
     * @return i New icon theme id
     */
    public int nextIconTheme() {
        // Incrementing past the last theme (5 to 6) is mapped back to 0 by setIconTheme, which
        // makes the cycle wrap. Icons already shown are not redrawn here.
        setIconTheme(++this.iconTheme);
        return this.iconTheme;
    }

    @Override
    protected void onFinishInflate() {
        Log.d(TAG, "onFinishInflate()");
        super.onFinishInflate();
        clear();
    }

    /**
     * Empty the grid
     */
    public void clear() {
        Log.d(TAG, "clear()");
        for (int l=0; l<9; l++)
            for (int c=0; c<9; c++) {
                // REGIONS gives the 3x3 region of the cell and REGIONS_OFFSET its position inside
                // that region. Cell ids repeat in every region, so the lookup must go through the
                // region view first.
                int ri = Sudoku3.REGIONS[l*9+c];
                int ci = Sudoku3.REGIONS_OFFSET[l*9+c];

                int bgId;
                // Regions alternate between two backgrounds by the parity of the region index.
                // isEven applies the same rule.
                if (ri % 2 == 0) bgId = R.drawable.btn_even;
                else bgId = R.drawable.btn_odd;
                View rv = findViewById(YaSudokuView.regionIds[ri]);
                View cv = rv.findViewById(YaSudokuView.cellIds[ci]);
                cv.setBackgroundResource(bgId);

                // A click only requests focus. The selection itself is handled by the focus
                // listener, so touch and key navigation take the same path.
                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "getfocus:" + v.requestFocusFromTouch());
                    }
                });
				// Built once per cell here and sent again each time the cell gains focus.
				SelectionEvent se = new SelectionEvent(l, c);
				cv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						Log.d(TAG, "hello : " + hasFocus);
						if (hasFocus) {
							// Only one cell is marked selected at a time. The previous one is
							// cleared before the new one is marked.
							if (selectedView != null) {
								selectedView.setSelected(false);
							}

							selectedView = v;
							selectedView.setSelected(true);
							getAsObservable().setChanged();
							getAsObservable().notifyObservers(se);
						}
					}
				});

                cv.setOnKeyListener(this.keyListener);

                if (cv instanceof TextView) {
                    TextView tv = (TextView)cv;
                    tv.setTextColor(Color.parseColor(getContext().getString(R.color.shadowsgrey)));
                    tv.setText("");
                } else if (cv instanceof ImageView)
                    ((ImageView)cv).setImageResource(0);
            }
    }

    /**
     * Get the View at the given position
     *
     * @param l Row
     * @param c Col
     *
     * @return the View
     */
    private View getView(int l, int c) {
        int ri = Sudoku3.REGIONS[l*9+c];
        int ci = Sudoku3.REGIONS_OFFSET[l*9+c];

        View rv = findViewById(YaSudokuView.regionIds[ri]);
        return rv.findViewById(YaSudokuView.cellIds[ci]);
    }

    private boolean isEven(int l, int c) {
        return Sudoku3.REGIONS[l*9+c] % 2 == 0;
    }

    /**
     * Set the value to be shown in the given view
     *
     * @param tv The view
     * @param value The value
     * @param colorId Color id for the text color
     */
    private void setTextViewFromLC(TextView tv, byte value, int colorId) {
        tv.setTextColor(Color.parseColor(getContext().getString(colorId)));
        // Stored values 0 to 8 show as 1 to 9, so 4 shows as "5". A value of -1 shows an empty
        // text.
        tv.setText(""+(value == -1 ? "" : value + 1));
    }

    /**
     * Set the value to be shown in the given view
     *
     * @param iv The view
     * @param l Row
     * @param c Col
     * @param value The value
     * @param bgId Background resource to use
     */
    private void setImageViewFromLC(ImageView iv, int l, int c, byte value, int bgId) {
        // Resource 0 removes the image. Empty cells go back to the region-parity background,
        // whatever bgId was passed.
        iv.setImageResource(value == -1 ? 0 : ICON_THEMES[this.iconTheme][value]);
        if (value == -1) {
            bgId = isEven(l,c) ? R.drawable.btn_even : R.drawable.btn_odd;
        }
        iv.setBackgroundResource(bgId);
    }

    /**
     * Set a clue to the grid
     *
     * @param l Row
     * @param c Col
     * @param clue Clue value (0 to 8)
     */
    public void setClue(int l, int c, byte clue) {
        View v = getView(l,c);
        if (v instanceof TextView)
            setTextViewFromLC((TextView)v, clue, R.color.shadowsgrey);
        else if (v instanceof ImageView)
            setImageViewFromLC((ImageView)v, l, c, clue,
                                   isEven(l,c)
                                   ? R.drawable.btn_even
                                   : R.drawable.btn_odd);
    }

    /**
     * Set a hint to the grid
     *
     * @param l Row
     * @param c Col
     * @param hint Hint value (0 to 8)
     */
    public void setHint(int l, int c, byte hint) {
        View v = getView(l,c);
        if (v instanceof TextView)
            setTextViewFromLC((TextView)v, hint, R.color.limegreen);
        else if (v instanceof ImageView)
            setImageViewFromLC((ImageView)v, l, c, hint, R.drawable.btn_hint);
    }

    /**
     * Set a value to the grid
     *
     * @param l Row
     * @param c Col
     * @param value Value (0 to 8)
     */
    public void setValue(int l, int c, byte value) {
        View v = getView(l,c);
        if (v instanceof TextView)
            setTextViewFromLC((TextView)v, value, R.color.flockblue);
        else if (v instanceof ImageView)
            setImageViewFromLC((ImageView)v, l, c, value, R.drawable.btn_value);
    }

    /**
     * Set an error to the grid
     *
     * @param l Row
     * @param c Col
     * @param error error value (0 to 8)
     */
    public void setError(int l, int c, byte error) {
        View v = getView(l,c);
        if (v instanceof TextView)
            setTextViewFromLC((TextView)v, error, R.color.mozillared);
        else if (v instanceof ImageView)
            setImageViewFromLC((ImageView)v, l, c, error, R.drawable.btn_error);
    }

    /**
     * Get AsObservable instance
     *
     * @return AsObservable instance
     */
    public AsObservable getAsObservable() {
        return this.observable;
    }

    /**
     * Selects a cell from code. It goes through the same click and focus path as a touch, so
     * observers get a SelectionEvent.
     */
    public void setFocus(int l, int c) {
        Log.d(TAG, "setFocus("+l+","+c+")");
        int ri = Sudoku3.REGIONS[l*9+c];
        int ci = Sudoku3.REGIONS_OFFSET[l*9+c];

        View rv = findViewById(YaSudokuView.regionIds[ri]);
        View cv = rv.findViewById(YaSudokuView.cellIds[ci]);
        // The click listener requests focus, and the focus listener then marks the cell and
        // notifies observers.
        cv.performClick();
    }

    /**
     * Row and column of the cell that just gained focus.
     */
    class SelectionEvent {
        int l,c;
        public SelectionEvent(int l, int c) {
            this.l = l;
            this.c = c;
        }
    }

}
