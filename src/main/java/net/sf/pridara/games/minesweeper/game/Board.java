/*
 * Keeps the minesweeper grid as a flat row-major array of tiles, lays bombs at random while
 * keeping each tile's neighbor count in step, and forwards mark and uncover requests to a tile
 * along with the event handler that receives the results. visitNeighbors and visitAll let callers
 * walk tiles through a TileVisitor. The constructor runs init, and init can be called again to
 * build a fresh, reshuffled grid.
 */
package net.sf.pridara.games.minesweeper.game;

import java.util.Random;

import net.sf.pridara.games.minesweeper.api.BoardInfo;

public class Board {
    private TileEventHandler tileHandler;
    private BoardInfo info;
    private Tile[] cells;

    public Board(TileEventHandler tileHandler, BoardInfo info) {
        this.cells = null;
        this.tileHandler = tileHandler;
        this.info = info;
        if (tileHandler == null) {
            throw new IllegalArgumentException("tileHandler is null");
        }
        if (info == null) {
            throw new IllegalArgumentException("info is null");
        }
        // init reads rows, columns and bombs through info, so the null checks have to come before
        // it.
        init();
    }

    public void init() {
        cells = new Tile[getRows() * getColumns()];
        int index = 0;
        for (int r = 0; r < getRows(); r++) {

            for (int c = 0; c < getColumns(); c++) {
                cells[index] = new Tile(r, c);
                index++;
            }
        }
        int bombsToAdd = getBombs();
        Random random = new Random();
        // Random positions are retried until enough distinct tiles hold a bomb; BoardInfo keeps
        // bombs below the tile count, so the loop ends, though more retries are needed as the
        // board fills.
        while (bombsToAdd > 0) {
            int pos = random.nextInt(cells.length);
            Tile tile = cells[pos];
            if (tile.isBomb() == false) {
                bombsToAdd--;
                tile.plantBomb();
                // Each new bomb raises the count of its neighbors; incrementCounter leaves bomb
                // tiles alone and a later bomb overwrites a count, so counts stay right whatever
                // order the bombs land in.
                visitNeighbors(tile.getRow(), tile.getColumn(),
                        new TileVisitor() {
                            public void visit(Tile tile) {
                                tile.incrementCounter();
                            };
                        });
            }
        }
    }

    public Tile getTile(int row, int column) {
        // Row-major lookup: on a 10-column board, row 2 column 3 maps to cells[2 * 10 + 3], which
        // is cells[23].
        return cells[row * getColumns() + column];
    }

    public void visitNeighbors(int row, int col, TileVisitor visitor) {
        // The 3 by 3 window is clamped to the board edges and the center is skipped, so a corner
        // tile visits 3 neighbors, an edge tile 5 and an inner tile 8.
        int top = row - 1;
        if (top < 0) {
            top = 0;
        }
        int bottom = row + 1;
        if (bottom >= getRows()) {
            bottom = getRows() - 1;
        }
        int left = col - 1;
        if (left < 0) {
            left = 0;
        }
        int right = col + 1;
        if (right >= getColumns()) {
            right = getColumns() - 1;
        }
        for (int r = top; r <= bottom; r++) {
            for (int c = left; c <= right; c++) {
                if (r != row || c != col) {
                    visitor.visit(getTile(r, c));
                }
            }
        }
    }

    public void visitAll(TileVisitor visitor) {
        for (int i = 0; i < cells.length; i++) {
            visitor.visit(cells[i]);
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(":Board ");
        for (int i = 0; i < cells.length; i++) {
            sb.append(cells[i]);
        }

        return sb.toString();
    }

    public void mark(int row, int col) {
        getTile(row, col).mark(tileHandler);
    }

    public boolean uncover(int row, int col) {
        return getTile(row, col).uncover(tileHandler);
    }

    public void visitNeighbors(Tile tile, TileVisitor visitor) {
        visitNeighbors(tile.getRow(), tile.getColumn(), visitor);
    }

    public void setTileHandler(TileEventHandler tileHandler) {
        this.tileHandler = tileHandler;
    }

    private int getRows() {
        return info.getRows();
    }

    private int getColumns() {
        return info.getColumns();
    }

    private int getBombs() {
        return info.getBombs();
    }

    public BoardInfo getBoardInfo() {
        return info;
    }

}
