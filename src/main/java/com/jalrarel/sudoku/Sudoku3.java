package com.jalrarel.sudoku;

/**
 * The 9x9 grid of the game. Values 0 to 8 stand for the digits 1 to 9, and -1 marks an empty
 * cell. A constraint is a mask with bit v set for value v.
 */
public class Sudoku3 {

    /**
     * Row of the cell index i = row*9 + col
     */
    public static final int[] LINES = new int[81];

    /**
     * Column of the cell index
     */
    public static final int[] COLUMNS = new int[81];

    /**
     * 3x3 region of the cell index, in row-major order (0 to 8)
     */
    public static final int[] REGIONS = new int[81];

    /**
     * Place of the cell inside its region, in row-major order (0 to 8)
     */
    public static final int[] REGIONS_OFFSET = new int[81];

    /**
     * MASKS[k] has every value bit set but k: a cell whose constraint equals it can only take k.
     */
    public static final short[] MASKS = new short[9];

    /**
     * SHIFTED_VALUES[k] has only the bit of value k set.
     */
    public static final short[] SHIFTED_VALUES = new short[9];

    static {
        for (int i = 0; i < 81; i++) {
            LINES[i] = i / 9;
            COLUMNS[i] = i % 9;
            REGIONS[i] = LINES[i] / 3 * 3 + COLUMNS[i] / 3;
            REGIONS_OFFSET[i] = LINES[i] % 3 * 3 + COLUMNS[i] % 3;
        }
        for (int k = 0; k < 9; k++) {
            SHIFTED_VALUES[k] = (short) (1 << k);
            MASKS[k] = (short) (511 ^ (1 << k));
        }
    }

    /**
     * Number of filled cells, kept up to date by setValue
     */
    public int numberOfValues = 0;

    private byte[] values = new byte[81];

    public Sudoku3() {
        for (int i = 0; i < 81; i++) {
            values[i] = -1;
        }
    }

    @Override
    public Sudoku3 clone() {
        Sudoku3 s = new Sudoku3();
        System.arraycopy(values, 0, s.values, 0, 81);
        s.numberOfValues = numberOfValues;
        return s;
    }

    public byte getValue(int row, int col) {
        return values[row * 9 + col];
    }

    public void setValue(int row, int col, byte value) {
        int i = row * 9 + col;
        if (values[i] == -1 && value != -1) {
            numberOfValues++;
        } else if (values[i] != -1 && value == -1) {
            numberOfValues--;
        }
        values[i] = value;
    }

    public boolean isFull() {
        return numberOfValues == 81;
    }

    /**
     * No value stands twice in a row, a column or a region.
     */
    public boolean isValid() {
        for (int i = 0; i < 81; i++) {
            if (values[i] != -1 && !isValidValue(LINES[i], COLUMNS[i], values[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return {row, col} of the first empty cell in row-major order, or null on a full grid
     */
    public int[] getFirstEmptyCell() {
        for (int i = 0; i < 81; i++) {
            if (values[i] == -1) {
                return new int[] {LINES[i], COLUMNS[i]};
            }
        }
        return null;
    }

    /**
     * @return {row, col} of the n-th filled cell (from 0) in row-major order, or null
     */
    public int[] getFilledCell(int n) {
        return getFilledCell(n, -1);
    }

    /**
     * The same as getFilledCell, with the centre cell (4,4) not counted
     */
    public int[] getSymFilledCell(int n) {
        return getFilledCell(n, 40);
    }

    private int[] getFilledCell(int n, int skipped) {
        for (int i = 0; i < 81; i++) {
            if (values[i] != -1 && i != skipped) {
                if (n == 0) {
                    return new int[] {LINES[i], COLUMNS[i]};
                }
                n--;
            }
        }
        return null;
    }

    /**
     * @return the values that stand in another cell of the row, the column or the region
     */
    public short getCellConstraint(int row, int col) {
        int mask = 0;
        int cell = row * 9 + col;
        for (int i = 0; i < 81; i++) {
            if (i != cell && values[i] != -1
                    && (LINES[i] == row || COLUMNS[i] == col || REGIONS[i] == REGIONS[cell])) {
                mask |= 1 << values[i];
            }
        }
        return (short) mask;
    }

    public boolean isValidValue(int row, int col, byte value) {
        return (getCellConstraint(row, col) & (1 << value)) == 0;
    }

    /**
     * For an empty cell: the values it can take that no other empty cell of its row, or of its
     * column, or of its region can take.
     */
    public short getNeighboursConstraint(int row, int col) {
        int cell = row * 9 + col;
        int possible = 511 & ~getCellConstraint(row, col);
        int lineOthers = 0;
        int columnOthers = 0;
        int regionOthers = 0;
        for (int i = 0; i < 81; i++) {
            if (i != cell && values[i] == -1
                    && (LINES[i] == row || COLUMNS[i] == col || REGIONS[i] == REGIONS[cell])) {
                int others = 511 & ~getCellConstraint(LINES[i], COLUMNS[i]);
                if (LINES[i] == row) lineOthers |= others;
                if (COLUMNS[i] == col) columnOthers |= others;
                if (REGIONS[i] == REGIONS[cell]) regionOthers |= others;
            }
        }
        return (short) (possible & (~lineOthers | ~columnOthers | ~regionOthers));
    }
}
