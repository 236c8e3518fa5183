package net.sf.pridara.games.minesweeper.api;

/**
 * Represents a convienience class for mapping the possible characters of the
 * display code of the {@link GameEventHandler#notifyTileChanged(int, int, char)}
 * method.
 * 
 */
public abstract class TileDisplayCode {
    /**
     * displays a blank (when uncovered and doesn't have surrounding bombs)
     */
    public static final char BLANK = ' ';
    /**
     * displays a number between 1 and 8, inclusive. Ranges are specified using
     * the {@link #FIRST_NUMBERED} and {@link #LAST_NUMBERED} fields.
     */
    public static final char FIRST_NUMBERED = '1';
    /**
     * Numbered codes are consecutive characters, so subtracting FIRST_NUMBERED from a code gives
     * the count minus one; '3' gives 2.
     */
    public static final char LAST_NUMBERED = '8';

    /** indicates tile has a bomb under it */
    public static final char BOMB = '*';
    /**
     * Indicates the tile has not been uncovered or marked as a flag by the player.
     */
    public static final char COVERED = '.';
    /** indicates tile covered, but has been marked */
    public static final char FLAGGED = '$';

    /**
     * Prevents instantiation.
     */
    private TileDisplayCode() {

    }

}
