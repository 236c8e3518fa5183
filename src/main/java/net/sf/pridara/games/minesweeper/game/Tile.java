/*
 * Models one tile as covered and marked flags plus a contents character that is either the bomb
 * code or a digit character counting neighboring bombs. mark and uncover change that state and
 * report each change to a TileEventHandler, while getDisplayCode turns the state into the
 * TileDisplayCode characters.
 */
package net.sf.pridara.games.minesweeper.game;

import net.sf.pridara.games.minesweeper.api.TileDisplayCode;

public class Tile {
    /**
     * Contents start at this digit and incrementCounter steps it, so three neighboring bombs give
     * '3'.
     */
    private static final char EMPTY = '0';
    private int row;
    private int column;
    private boolean marked;
    private boolean covered;
    private char contents;

    public Tile(int row, int col) {
        this.marked = false;
        this.covered = true;
        this.contents = EMPTY;
        this.row = row;
        this.column = col;
    }

    /**
     * Only covered tiles toggle; marking a marked tile unmarks it and reports notifyUnmarked
     * instead.
     */
    public void mark(TileEventHandler handler) {
        if (covered) {
            marked = !marked;
            if (marked) {
                handler.notifyMarked(this);
            } else {
                handler.notifyUnmarked(this);
            }
        }
    }

    /**
     * A marked tile refuses to open and returns false; an already open numbered tile asks the
     * handler to check its flags instead.
     */
    public boolean uncover(TileEventHandler handler) {
        if (covered) {
            if (marked) {
                return false;
            }
            // covered is cleared before the handler runs, so when an empty tile uncovers its
            // neighbors and they reach back to it, it is not opened twice.
            covered = false;
            handler.notifyUncovered(this);
            return true;
        }
        if (isNumbered()) {
            handler.notifyNumberDoubleHit(this);
        }
        return true;
    }

    public char getDisplayCode() {
        if (covered) {
            if (marked)
                return TileDisplayCode.FLAGGED;
            return TileDisplayCode.COVERED;
        }
        if (isEmpty())
            return TileDisplayCode.BLANK;
        return contents;
    }

    public boolean isBomb() {
        if (TileDisplayCode.BOMB == contents) {
            return true;
        }
        return false;
    }

    public void plantBomb() {
        this.contents = TileDisplayCode.BOMB;
    }

    public void incrementCounter() {
        if (!isBomb()) {
            contents++;
        }
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public boolean isEmpty() {
        if (contents == EMPTY)
            return true;
        return false;
    }

    public boolean isMarked() {
        return marked;
    }

    public int getNumberValue() {
        return contents - EMPTY;
    }

    public boolean isNumbered() {
        int v = contents - TileDisplayCode.FIRST_NUMBERED;
        if (v >= 0 && v < 8)
            return true;
        return false;
    }

    public boolean isCovered() {
        return covered;
    }
}
