package net.sf.pridara.games.minesweeper.api;

/**
 * Notifies implementors of game events, such as the end of the game and changes
 * to the state of the board.
 * 
 * 
 */
public interface GameEventHandler {
    /**
     * Notifies that a tile on the board changed. This event is sent when a tile
     * changes state due to a call to the {@link Game#mark(int, int)} method or
     * the {@link Game#uncover(int, int)} method. Any call to these methods that
     * result in no change to the tile that is targeted should not result in a
     * notification.
     * <p>
     * The {@link TileDisplayCode} class provides information about the possible
     * values of the displayCode character as well as a set of reasonable
     * presentations for adding basic display support to implementations of the
     * {@link Game} interface.
     * </p>
     * 
     * 
     * @param row
     *            the row of the location of the changed tile
     * @param column
     *            the column of the location of the changed tile
     * @param displayCode
     *            a representation of the tile's overall state
     * @see TileDisplayCode
     */
    void notifyTileChanged(int row, int column, char displayCode);

    /**
     * Notifies that the game was lost; for example, the player has uncovered a
     * tile on the grid that was a bomb.
     */
    void notifyLostGame();

    /**
     * Notifies that the game was won. The state of the board is that all of the
     * tiles that were not bombs have been uncovered.
     */
    void notifyWonGame();
}
