package com.jalrarel.sudoku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class SudokuGenerator3 {

    /**
     * Collects every completion of the grid into results rather than stopping at the first,
     * because callers use the count to test uniqueness. Values are 0-8. A cleared bit i in the
     * cell mask means value i is still possible. The grid passed in is filled in place by the
     * constraint pass, so callers hand in a clone.
     */
    public void bruteSolve(Sudoku3 sudoku, List<Sudoku3> results)
    {
        if(sudoku.isFull() && sudoku.isValid()) {
            // The grid object itself is added, not a copy.
            results.add(sudoku);
        } else {
            // resoudre les specifications unaires
            resolveUniquesByConstraints(sudoku);
            if (sudoku.isFull() && sudoku.isValid()) {
                results.add(sudoku);
            } else {
                // cellule vide suivante
                int[] pos = sudoku.getFirstEmptyCell();
                short mask = sudoku.getCellConstraint(pos[0], pos[1]);
                for (byte i = 0; i < 9; i++) {
                    if (((1 << i) & mask) == 0) {
                        // Each branch works on its own copy, so sibling values start from the same
                        // grid.
                        Sudoku3 s = sudoku.clone();
                        s.setValue(pos[0], pos[1], i);
                        bruteSolve(s, results);
                    }
                }
            }
        }
    }

    /**
     * Fills cells row by row with random values and never steps back. When all 9 values fail at a
     * cell, the whole grid is dropped and a new one is started. nbAttempts bounds the grids tried
     * and maxAttempts bounds the draws per grid, repeated values included. Returns null when every
     * grid fails.
     */
    public Sudoku3 generateGrid(final int nbAttempts, final int maxAttempts)
    {
        Sudoku3 grid;
        int attempt = 0;
        int row;
        int col;
        byte value;
        // The seed is a long in 0..Integer.MAX_VALUE.
        Random rnd = new Random(Math.round(Math.random()*Integer.MAX_VALUE));
        while(attempt < nbAttempts) {
            grid = new Sudoku3();
            row = 0;
            col = 0;
            boolean[] attemptedValues = new boolean[9];
            int nbTries = 0;
            Arrays.fill(attemptedValues, false);
            for(int i = 0; i < maxAttempts; i++) {
                value = (byte) rnd.nextInt(9);
                // Repeated draws of a value already tried are skipped but still count against
                // maxAttempts.
                if(!attemptedValues[value]) {
                    attemptedValues[value] = true;
                    nbTries++;
                    if(grid.isValidValue(row, col, value)) {
                        grid.setValue(row, col, value);
                        col++;
                        if(col == 9) {
                            row++;
                            col = 0;
                        }
                        if(row == 9) {
                            // grille pleine
                            return grid;
                        } else {
                            attemptedValues = new boolean[9];
                            Arrays.fill(attemptedValues, false);
                            nbTries = 0;
                        }
                    } else if(nbTries == 9) {
                        // All 9 values failed here. Forcing i to the limit abandons this grid.
                        i = maxAttempts;
                    }
                }
            }
            attempt++;
        }
        return null;
    }

    public Sudoku3 generateGrid2(final int nbAttempts, final int maxAttempts)
    {
        Sudoku3 grid;
        int attempt = 0;
        int step = 1;
        byte value;
        Random rnd = new Random(Math.round(Math.random()*Integer.MAX_VALUE));
        while(attempt < nbAttempts) {
            grid = new Sudoku3();
            int row = 0;
            int col = 0;
            // 511 is 0x1FF, one bit per value 0-8. A set bit means the value has not yet been
            // tried at this cell.
            short restrictValues = 511;
            for(int i = 0; i < maxAttempts; i++) {
                // tirage aleatoire d'une valeur
                value = (byte) rnd.nextInt(9);
                if(((1 << value) & restrictValues) != 0) {
                    // Clears the drawn value's bit, which this branch only reaches when the bit
                    // was set.
                    restrictValues ^= (1 << value);
                    if(grid.isValidValue(row, col, value)) {
                        grid.setValue(row, col, value);
                        col++;
                        if(col == 9) {
                            row++;
                            col = 0;
                        }
                        if(row == 9) {
                            return grid;
                        } else {
                            restrictValues = 511;
                        }
                    } else if(restrictValues == 0) {
                        i = maxAttempts;
                    }
                }
            }
            attempt += step;
        }
        return null;
    }

    public Sudoku3 generateGrid3(final int nbAttempts, final int maxAttempts)
    {
        Sudoku3 grid;
        int attempt = 0;
        int step = 1;
        byte value;
        Random rnd = new Random(Math.round(Math.random()*Integer.MAX_VALUE));
        while(attempt < nbAttempts) {
            grid = new Sudoku3();
            int row = 0;
            int col = 0;
            short restrictValues = 511;
            byte available = 9;
            for(int i = 0; i < maxAttempts; i++) {
                // tirage d'un rang parmi les valeurs encore disponibles
                byte nextVal = (byte) (1 + rnd.nextInt(available));
                byte nextAvailPos = 0;
                // Finds the nextVal-th value still available. nextAvailPos stops one past it,
                // hence the minus one below. With restrictValues 0b101 and nextVal 2, bits 0 and 2
                // are counted, nextAvailPos ends at 3, and value is 2.
                for(byte nextAvailVal = 0; nextAvailVal < nextVal; nextAvailPos++) {
                    if((restrictValues & (1 << nextAvailPos)) != 0) {
                        nextAvailVal++;
                    }
                }
                value = (byte) (nextAvailPos - 1);
                if(((1 << value) & restrictValues) != 0) {
                    restrictValues ^= (1 << value);
                    available--;
                    if(grid.isValidValue(row, col, value)) {
                        grid.setValue(row, col, value);
                        col++;
                        if(col == 9) {
                            row++;
                            col = 0;
                        }
                        if(row == 9) {
                            return grid;
                        } else {
                            restrictValues = 511;
                            available = 9;
                        }
                    } else if(restrictValues == 0) {
                        i = maxAttempts;
                    }
                }
            }
            attempt += step;
        }
        return null;
    }

    /**
     * Genere un sudoku a partir d'une grille valide donnee. Une grille incompletement remplie est valide au sens
     * du sudoku tant que les pavés et les lignes n'ont pas plus d'un chiffre par valeur. La fonction boucle sur
     * le nombre de cellules pleines, et la difficulté du puzzle est determinee par le parametre numberOfCells.
     * Plus ce nombre est eleve, plus facile est le sudoku.
     *
     * @param sudoku grille de depart
     * @param numberOfCells nombre de cellules pleines visees
     * @param nbAttempts nombre maximal de tirages
     * @return le sudoku genere, ou null si les tirages sont epuises
     */
    public Sudoku3 generateSudoku(final Sudoku3 sudoku, int numberOfCells, int nbAttempts) {
        if(sudoku == null) {
            return null;
        }
        // copie de la grille pour ne pas toucher l'original
        Sudoku3 grid = sudoku.clone();
        // Counts from 81, as if the starting grid were full, and each accepted removal subtracts
        // one.
        int cellsCount = 9*9;
        Random rnd = new Random(Math.round(Math.random()*Integer.MAX_VALUE));
        boolean[] testedCells = new boolean[cellsCount];
        Arrays.fill(testedCells, false);
        int cell;
        // Stops when the filled count hits the target or the draw budget is spent. Draws on marked
        // cells still use up budget.
        while(cellsCount != numberOfCells && nbAttempts > 0) {
            nbAttempts--;
            cell = rnd.nextInt(9 * 9);
            if (testedCells[cell]) {
                continue;
            }
            int row = Sudoku3.LINES[cell];
            int col = Sudoku3.COLUMNS[cell];
            if(grid.getValue(row, col) == -1) {
                testedCells[cell] = true;
                continue;
            }

            // vider la case
            Sudoku3 gridToTest = grid.clone();
            gridToTest.setValue(row, col, (byte) -1);

            List<Sudoku3> solutions = new ArrayList<Sudoku3>();
            bruteSolve(gridToTest, solutions);
            // The removal is kept only when exactly one completion exists. Otherwise the clue
            // stays and the cell is marked.
            if (solutions.size() == 1) {
                cellsCount--;
                grid.setValue(row, col, (byte) -1);
                // Marks are cleared after every removal, so cells rejected earlier are tried again
                // against the new grid.
                Arrays.fill(testedCells, false);
            } else {
                testedCells[cell] = true;
            }
        }
        // A run that used up its whole draw budget short of the target returns null.
        if(cellsCount != numberOfCells) grid = null;
        return grid;
    }

    /**
     * Genere un sudoku a partir d'une grille valide donnee. Une grille incompletement remplie est valide au sens
     * du sudoku tant que les pavés et les lignes n'ont pas plus d'un chiffre par valeur. La fonction boucle sur
     * le nombre de cellules pleines, et la difficulté du puzzle est determinee par le parametre numberOfCells.
     * Plus ce nombre est eleve, plus facile est le sudoku.
     *
     * @param sudoku grille de depart
     * @param numberOfCells nombre de cellules pleines visees
     * @param nbAttempts nombre maximal de tirages
     * @return le sudoku genere, ou null si les tirages sont epuises
     */
    public Sudoku3 generateSudoku2(final Sudoku3 sudoku, int numberOfCells, int nbAttempts) {
        if(sudoku == null) {
            return null;
        }
        // copie de la grille pour ne pas toucher l'original
        Sudoku3 grid = sudoku.clone();
        int cellsCount = 9*9;
        Random rnd = new Random(Math.round(Math.random()*Integer.MAX_VALUE));
        boolean[] testedCells = new boolean[cellsCount];
        Arrays.fill(testedCells, false);
        int cell;
        while(cellsCount != numberOfCells && nbAttempts > 0) {
            nbAttempts--;
            // find the cell
            cell = rnd.nextInt(cellsCount);
            if (testedCells[cell]) {
                continue;
            }
            int cellPos[] = grid.getFilledCell(cell);

            // vider la case
            Sudoku3 gridToTest = grid.clone();
            gridToTest.setValue(cellPos[0], cellPos[1], (byte) -1);

            List<Sudoku3> solutions = new ArrayList<Sudoku3>();
            bruteSolve(gridToTest, solutions);
            if (solutions.size() == 1) {
                cellsCount--;
                grid.setValue(cellPos[0], cellPos[1], (byte) -1);
                Arrays.fill(testedCells, false);
            } else {
                testedCells[cell] = true;
            }
        }
        if(cellsCount != numberOfCells) grid = null;
        return grid;
    }

    /**
     * Genere un sudoku symetrique a partir d'une grille valide donnee. Une grille incompletement remplie est valide au sens
     * du sudoku tant que les pavés et les lignes n'ont pas plus d'un chiffre par valeur. La fonction boucle sur
     * le nombre de cellules pleines, et la difficulté du puzzle est determinee par le parametre numberOfCells.
     * Plus ce nombre est eleve, plus facile est le sudoku.
     *
     * @param sudoku grille de depart
     * @param numberOfCells moitie du nombre de cellules pleines visees, hors cellule centrale
     * @param nbAttempts nombre maximal de tirages
     * @return le sudoku genere, ou null si les tirages sont epuises
     */
    public Sudoku3 generateSymSudoku(final Sudoku3 sudoku, int numberOfCells, int nbAttempts) {
        if(sudoku == null) {
            return null;
        }
        // copie de la grille pour ne pas toucher l'original
        Sudoku3 grid = sudoku.clone();
        int cellsCount = 9*9 - 1;
        Random rnd = new Random(Math.round(Math.random()*Integer.MAX_VALUE));
        boolean[] testedCells = new boolean[cellsCount + 1];
        Arrays.fill(testedCells, false);
        int cell;
        // cellsCount starts at 80 and drops by 2, so it stays even, and doubling the target lets
        // the loop's equality test be reached. With a full starting grid the result has 2 *
        // numberOfCells filled cells plus the centre.
        numberOfCells *= 2;
        while(cellsCount != numberOfCells && nbAttempts > 0) {
            nbAttempts--;
            cell = rnd.nextInt(9 * 9);
            if (testedCells[cell]) {
                continue;
            }
            int row = Sudoku3.LINES[cell];
            int col = Sudoku3.COLUMNS[cell];
            // la cellule centrale n'est jamais videe
            if(grid.getValue(row, col) == -1 || cell == 40) {
                testedCells[cell] = true;
                testedCells[80 - cell] = true;
                continue;
            }
            // Point mirror through the centre: (1, 2) pairs with (7, 6).
            int rowInv = 8 - row;
            int colInv = 8 - col;

            // vider la case
            Sudoku3 gridToTest = grid.clone();
            gridToTest.setValue(row, col, (byte) -1);
            gridToTest.setValue(rowInv, colInv, (byte) -1);

            List<Sudoku3> solutions = new ArrayList<Sudoku3>();
            bruteSolve(gridToTest, solutions);
            if (solutions.size() == 1) {
                cellsCount -= 2;
                grid.setValue(row, col, (byte) -1);
                grid.setValue(rowInv, colInv, (byte) -1);
                Arrays.fill(testedCells, false);
            } else {
                testedCells[cell] = true;
                // 80 - cell is the index marked for the mirror cell, so a rejected pair is not
                // redrawn from either side.
                testedCells[80 - cell] = true;
            }
        }
        if(cellsCount != numberOfCells) grid = null;
        return grid;
    }

    /**
     * Genere un sudoku symetrique a partir d'une grille valide donnee. Une grille incompletement remplie est valide au sens
     * du sudoku tant que les pavés et les lignes n'ont pas plus d'un chiffre par valeur. La fonction boucle sur
     * le nombre de cellules pleines, et la difficulté du puzzle est determinee par le parametre numberOfCells.
     * Plus ce nombre est eleve, plus facile est le sudoku.
     *
     * @param sudoku grille de depart
     * @param numberOfCells moitie du nombre de cellules pleines visees, hors cellule centrale
     * @param nbAttempts nombre maximal de tirages
     * @return le sudoku genere, ou null si les tirages sont epuises
     */
    public Sudoku3 generateSymSudoku2(final Sudoku3 sudoku, int numberOfCells, int nbAttempts) {
        if(sudoku == null) {
            return null;
        }
        // copie de la grille pour ne pas toucher l'original
        Sudoku3 grid = sudoku.clone();
        int cellsCount = 9*9 - 1;
        Random rnd = new Random(Math.round(Math.random()*Integer.MAX_VALUE));
        boolean[] testedCells = new boolean[cellsCount + 1];
        Arrays.fill(testedCells, false);
        int cell;
        numberOfCells *= 2;
        while(cellsCount != numberOfCells && nbAttempts > 0) {
            nbAttempts--;
            // find the cell
            cell = rnd.nextInt(cellsCount);
            if (testedCells[cell]) {
                continue;
            }
            int[] cellPos = grid.getSymFilledCell(cell);

            // vider la case
            Sudoku3 gridToTest = grid.clone();
            gridToTest.setValue(cellPos[0], cellPos[1], (byte) -1);
            gridToTest.setValue(8 - cellPos[0], 8 - cellPos[1], (byte) -1);

            List<Sudoku3> solutions = new ArrayList<Sudoku3>();
            bruteSolve(gridToTest, solutions);
            if (solutions.size() == 1) {
                cellsCount -= 2;
                grid.setValue(cellPos[0], cellPos[1], (byte) -1);
                grid.setValue(8 - cellPos[0], 8 - cellPos[1], (byte) -1);
                Arrays.fill(testedCells, false);
            } else {
                testedCells[cell] = true;
                testedCells[80 - cell] = true;
            }
        }
        if(cellsCount != numberOfCells) grid = null;
        return grid;
    }

    // nombre de bits a 1 dans l'entier
    int numberOfSetBits(int i) {
        // Counts set bits. It sums bits in pairs, then in nibbles, and the multiply adds the four
        // byte sums into the top byte, which the shift reads. For 0b1011 it returns 3.
        i = i - ((i >> 1) & 0x55555555);
        i = (i & 0x33333333) + ((i >> 2) & 0x33333333);
        return (((i + (i >> 4)) & 0x0F0F0F0F) * 0x01010101) >> 24;
    }

    /**
     * Fills the given grid in place and returns the same object.
     */
    public Sudoku3 resolveUniquesByConstraints(Sudoku3 sudoku) {
        boolean changeOccured = true;
        // Repeats full sweeps until one changes nothing. Each change fills an empty cell, so at
        // most 81 sweeps run.
        while(changeOccured) {
            changeOccured = false;
            for(int i = 0; i < 9; i++) {
                for(int j = 0; j < 9; j++) {
                    if(sudoku.getValue(i, j) == -1) {
                        short constraints = sudoku.getCellConstraint(i, j);
                        boolean solved = false;
                        for(byte k = 0; k < 9; k++) {
                            // A cell whose constraint equals MASKS[k] takes value k directly.
                            if(constraints == Sudoku3.MASKS[k]) {
                                sudoku.setValue(i, j, k);
                                changeOccured = true;
                                solved = true;
                                break;
                            }
                        }
                        if(!solved) {
                            // Otherwise the neighbours' constraint is compared with
                            // SHIFTED_VALUES[k] to place k.
                            constraints = sudoku.getNeighboursConstraint(i, j);
                            for(byte k = 0; k < 9; k++) {
                                if(constraints == Sudoku3.SHIFTED_VALUES[k]) {
                                    sudoku.setValue(i, j, k);
                                    changeOccured = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return sudoku;
    }

    public static class Helper {

        /**
         * Une structure permettant de garder une trace de la grille de depart et de la grille puzzle
         * generee
         */
        public class Result {
            public Sudoku3 sudoku;
            public Sudoku3 grid;
        }

        public Result generateSudoku(int difficulty, int nbGrids, int nbAttempts)
        {
            SudokuGenerator3 gen = new SudokuGenerator3();
            // nbGrids sets both the number of grids tried and the draws per grid. A null grid
            // makes generateSudoku return null, so the helper then returns null too.
            Sudoku3 grid = gen.generateGrid(nbGrids, nbGrids);
            Result result = new Result();
            result.grid = grid;
            result.sudoku = gen.generateSudoku(grid, difficulty, nbAttempts);

            if (result.sudoku == null) {
                return null;
            }
            return result;
        }

        public Result generateSudoku2(int difficulty, int nbGrids, int nbAttempts)
        {
            SudokuGenerator3 gen = new SudokuGenerator3();
            Sudoku3 grid = gen.generateGrid(nbGrids, nbGrids);
            Result result = new Result();
            result.grid = grid;
            result.sudoku = gen.generateSudoku2(grid, difficulty, nbAttempts);
            if(result.sudoku == null) {
                return null;
            }
            return result;
        }

        public Result generateSymSudoku(int difficulty, int nbGrids, int nbAttempts)
        {
            SudokuGenerator3 gen = new SudokuGenerator3();
            Sudoku3 grid = gen.generateGrid(nbGrids, nbGrids);
            Result result = new Result();
            result.grid = grid;
            result.sudoku = gen.generateSymSudoku(grid, difficulty, nbAttempts);
            if(result.sudoku == null) {
                return null;
            }
            return result;
        }

        public Result generateSymSudoku2(int difficulty, int nbGrids, int nbAttempts)
        {
            SudokuGenerator3 gen = new SudokuGenerator3();
            Sudoku3 grid = gen.generateGrid(nbGrids, nbGrids);
            Result result = new Result();
            result.grid = grid;
            result.sudoku = gen.generateSymSudoku2(grid, difficulty, nbAttempts);
            if(result.sudoku == null) {
                return null;
            }
            return result;
        }

    }
}
