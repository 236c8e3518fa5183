package net.sf.pridara.games.minesweeper.game;

/**
 * Callback applied to each tile a Board walk reaches.
 */
public interface TileVisitor {
    void visit(Tile tile);
}
