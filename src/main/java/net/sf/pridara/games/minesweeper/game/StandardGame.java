package net.sf.pridara.games.minesweeper.game;

import net.sf.pridara.games.minesweeper.api.BoardInfo;
import net.sf.pridara.games.minesweeper.api.Game;
import net.sf.pridara.games.minesweeper.api.GameEventHandler;

public class StandardGame implements TileEventHandler, Game {
    private GameEventHandler gameHandler;
    private Board board;
    private int flags;
    private int movesLeft;

    public StandardGame() {
        this.gameHandler = null;
        this.board = null;
    }

    /**
     * Replaces the board and resets the counters, so calling this again starts a fresh game on the
     * same object.
     */
    public synchronized void start(GameEventHandler handler, BoardInfo info) {
        this.gameHandler = handler;
        this.board = new Board(this, info);
        this.flags = 0;
        // Counts the tiles that are not bombs; the game is won when all of them have been
        // uncovered.
        this.movesLeft = info.getRows() * info.getColumns() - info.getBombs();
    }

    public void mark(int row, int col) {
        board.mark(row, col);
    }

    public void notifyMarked(Tile tile) {
        flags++;
        fireTileChanged(tile);
        checkWin();
    }

    /**
     * @pre true
     * @post if this.gameHandler != null && movesLeft == 0 then this.game
     *       handler was notifiyed of a game win, and this.gameHandler == null
     */
    private synchronized void checkWin() {
        // Clearing the handler after the first result means later events, including the win check
        // after a loss, produce no further notifications.
        if (gameHandler != null && movesLeft == 0) {
            gameHandler.notifyWonGame();
            gameHandler = null;
        }
    }

    public void notifyUnmarked(Tile tile) {
        flags--;
        fireTileChanged(tile);
    }

    public boolean uncover(int row, int col) {
        return board.uncover(row, col);
    }

    private class FlagCounterTileVisitor implements TileVisitor {
        private int flagCount;

        private FlagCounterTileVisitor() {
            this.flagCount = 0;
        }

        public void visit(Tile tile) {
            if (tile.isMarked()) {
                this.flagCount++;
            }

        }

        public int getFlagCount() {
            return this.flagCount;
        }
    }

    private class UncoverTileVisitor implements TileVisitor {
        public void visit(Tile tile) {
            if (tile.isCovered()) {
                tile.uncover(StandardGame.this);
            }

        }
    }

    /**
     * @pre tile != null
     * @post if tile.isBomb() then the game was lost and this.gameHandler ==
     *       null, the handler notified else if tile.isEmpty() then this tile
     *       and its neighbors were uncovered else tile is uncovered
     */
    public void notifyUncovered(Tile tile) {
        // The bomb check comes after the decrement, so a losing uncover still lowers movesLeft;
        // loseGame clears the handler first, so no win is reported afterwards.
        movesLeft--;
        if (tile.isBomb()) {
            // The bomb tile is reported before loseGame clears the handler.
            fireTileChanged(tile);
            loseGame();
        } else if (tile.isEmpty()) {
            // An empty tile uncovers its covered neighbours. Each of those calls back here, so
            // clearing spreads recursively through connected empty areas.
            board.visitNeighbors(tile, new UncoverTileVisitor());
        }
        fireTileChanged(tile);
        checkWin();
    }

    private synchronized void loseGame() {
        if (gameHandler != null) {
            gameHandler.notifyLostGame();
            gameHandler = null;
        }
    }

    private synchronized void fireTileChanged(Tile tile) {
        if (gameHandler != null) {
            gameHandler.notifyTileChanged(tile.getRow(), tile.getColumn(), tile
                    .getDisplayCode());
        }
    }

    public BoardInfo getBoardInfo() {
        return board.getBoardInfo();
    }

    public char getTileDisplayCode(int r, int c) {
        return board.getTile(r, c).getDisplayCode();
    }

    /**
     * The remaining count can go negative when more flags are placed than there are bombs.
     */
    public int getCount() {
        return getBoardInfo().getBombs() - this.flags;
    }

    /**
     * Uncovers the neighbors of a numbered tile when the number of flags
     * around it matches its number.
     */
    public void notifyNumberDoubleHit(Tile tile) {
        // Chording: if the flag count around a tile equals its number, its remaining covered,
        // unflagged neighbours are uncovered. Marked tiles refuse to uncover.
        FlagCounterTileVisitor flagCounter = new FlagCounterTileVisitor();
        board.visitNeighbors(tile, flagCounter);
        if (flagCounter.getFlagCount() == tile.getNumberValue()) {
            board.visitNeighbors(tile, new UncoverTileVisitor());
        }
    }
}
