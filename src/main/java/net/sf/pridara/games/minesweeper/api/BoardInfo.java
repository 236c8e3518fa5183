/*
 * Holds a board setup of rows, columns and bomb count with no setters, checked once in the
 * constructor so later code can rely on at least 3 by 3 tiles and fewer bombs than tiles.
 */
package net.sf.pridara.games.minesweeper.api;

public final class BoardInfo {
    public static final int MIN_ROWS = 3;
    public static final int MIN_COLUMNS = 3;

    private int rows;
    private int columns;
    private int bombs;

    public BoardInfo(int rows, int columns, int bombs) {
        if (rows < MIN_ROWS) {
            throw new IllegalArgumentException("rows must be at least "
                    + MIN_ROWS);
        }
        if (columns < MIN_COLUMNS) {
            throw new IllegalArgumentException("columns must be at least "
                    + MIN_COLUMNS);
        }
        // A 3 by 3 board accepts 0 to 8 bombs, so at least one tile stays bomb-free.
        if (bombs < 0 || bombs >= rows * columns) {
            throw new IllegalArgumentException("number of bombs must be in the"
                    + " range from 0 to (rows * columns)");
        }
        this.rows = rows;
        this.columns = columns;
        this.bombs = bombs;
    }

    public int getBombs() {
        return bombs;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }
}
