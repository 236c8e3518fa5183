package net.sf.pridara.games.minesweeper.game;

/**
 * Callbacks through which a Tile reports marking, unmarking, uncovering and repeat hits.
 */
public interface TileEventHandler {
    void notifyMarked(Tile tile);

    void notifyUnmarked(Tile tile);

    void notifyUncovered(Tile tile);

    void notifyNumberDoubleHit(Tile tile);
}
