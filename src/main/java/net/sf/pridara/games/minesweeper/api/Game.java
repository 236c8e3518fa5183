package net.sf.pridara.games.minesweeper.api;

/**
 * Provides methods for controlling the minesweeper game.
 * 
 */
public interface Game {
    /**
     * starts the game with the specified paramters.
     * 
     * @param gameHandler
     *            the object that will listen to game events
     * @param boardSetup
     *            must not be <code>null</code>
     */
    void start(GameEventHandler gameHandler, BoardInfo boardSetup);

    /**
     * Allows the marking of tiles. Tiles marked are protected from being
     * uncovered.
     * 
     * @param targetRow
     * @param targetColumn
     */
    void mark(int targetRow, int targetColumn);

    /**
     * Attempts to uncover the specified tile.
     * 
     * If the tile is already uncovered and numbered, its neighbors are
     * uncovered when the number of flags around it matches its number.
     * 
     * If the tile is a bomb, the game is lost.
     * 
     * @param targetRow
     *            the row location of the tile to be uncovered
     * @param targetColumn
     *            the column location of the tile to be uncovered
     * @return <code>true</code> if the tile was uncovered or was already
     *         uncovered; <code>false</code> if the tile was marked.
     */
    boolean uncover(int targetRow, int targetColumn);

    /**
     * Gets the current configuration of the board. Helpful for display
     * components that are using a model the doesn't include rows and columns.
     * 
     * @return the current configuration of the board
     */
    BoardInfo getBoardInfo();

    /**
     * Gets the cound of the remaining mines.
     * 
     * @return the number of bombs left to mark.
     */
    int getCount();

    /**
     * Gets the character that describes how the tile at the specified row and
     * column should be displayed. The representation of a tile does not have
     * any bearing on the way that tile is drawn. This method provides a
     * convenient way to display the tile without direct knowledge of
     * uncovered/covered status and mark status.
     * <p>
     * The possible return values are:
     * <ul>
     * <li>blank (when uncovered and has no surrounding bombs)</li>
     * <li>number (when uncovered and has surrounding bombs)</li>
     * <li>star (when tile is uncovered bomb)</li>
     * <li>period (when tile is not uncovered and not marked)</li>
     * <li>dollar sign (when tile is not uncovered and is marked)</li>
     * </ul>
     * <p>
     * The set of values this method sets to display makes it a built-in widget
     * for game implementations that do not provide their own support for
     * displaying the field based on a number of unique tile characteristics.
     * </p>
     * 
     * 
     * @param r
     *            the row
     * @param c
     *            the column
     * @return the character representation for the tile
     */
    char getTileDisplayCode(int r, int c);
}
