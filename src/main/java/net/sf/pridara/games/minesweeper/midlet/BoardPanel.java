/*
 * Draws the game as a grid of equal cells on a Canvas and turns key presses into focus moves or
 * uncover calls on the Game. Cell size is worked out in paint and reused by drawTile to repaint a
 * single cell; before the first paint drawTile falls back to a full repaint. stop blocks input and
 * hides the focus when a game ends, and setGame turns input back on.
 */
package net.sf.pridara.games.minesweeper.midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import net.sf.pridara.games.minesweeper.api.Game;

public class BoardPanel extends Canvas {

    private static final int COLOR_WHITE = 0xffffff;
    private static final int COLOR_BLACK = 0x000000;

    private Game game;
    private TileDrawer tileDrawer = new TileDrawer();
    private int focusRow = 0;
    private int focusColumn = 0;
    private boolean active = true;

    public void keyPressed(int keyCode) {
        if (!active) {
            return;
        }
        // getGameAction may throw for a key code the device does not know; such keys leave
        // gameAction at 0, match no branch, and only the no-op setFocus on the unchanged position
        // runs.
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception e) {
            // do nothing
        }

        int newRow = getFocusRow();
        int newCol = getFocusColumn();

        // if we are over sending events to the game, then the gameapi should
        //      ignore the redundant calls
        if (gameAction == Canvas.FIRE) {
            // Focus stays put here; the cells the game changes are repainted through its
            // notifyTileChanged callbacks.
            game.uncover(newRow, newCol);
        } else if (gameAction == Canvas.UP) {
            // Moving up from row 0 wraps to the last row: newRow becomes rows, then rows - 1;
            // columns wrap the same way at both edges.
            if (newRow == 0) {
                newRow = getRows();

            }
            newRow--;
        } else if (gameAction == Canvas.DOWN) {
            newRow++;
            if (newRow >= getRows()) {
                newRow = 0;
            }
        } else if (gameAction == Canvas.LEFT) {
            if (newCol == 0) {
                newCol = getColumns();

            }
            newCol--;
        } else if (gameAction == Canvas.RIGHT) {

            newCol++;
            if (newCol >= getColumns()) {
                newCol = 0;
            }
        }
        setFocus(newRow, newCol);
    }

    public Game getGame() {
        return game;
    }

    private int getColumns() {
        return game.getBoardInfo().getColumns();
    }

    private int getRows() {
        return game.getBoardInfo().getRows();
    }

    public void setGame(Game g) {
        this.game = g;
        this.active = true;
        this.setTitle("Minesweeper");
        this.repaint();
    }

    public int getFocusColumn() {
        return focusColumn;
    }

    public void setFocus(int row, int column) {
        // Both the old and the new cell are repainted so the old one loses its highlight; moving
        // onto the focused cell repaints nothing.
        if (!hasFocus(row, column)) {
            int oldRow = this.focusRow;
            int oldCol = this.focusColumn;
            this.focusRow = row;
            this.focusColumn = column;
            drawTile(oldRow, oldCol);
            drawTile(row, column);
        }
    }

    public int getFocusRow() {
        return focusRow;
    }

    /**
     * Cell size in pixels, set by paint and read by drawTile; 0 means no paint has happened yet.
     */
    private int xStep = 0;
    private int yStep = 0;

    public void paint(Graphics g) {
        synchronized (g) {
            // fill the background with white squares
            g.setColor(COLOR_WHITE);
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g
                    .getClipHeight());

            int clipRight = g.getClipX() + g.getClipWidth();
            int clipBottom = g.getClipY() + g.getClipHeight();

            int rows = getRows();
            int cols = getColumns();

            // FIXME we may not always have a perfect match between rows and
            // height
            xStep = this.getWidth() / getColumns();
            yStep = this.getHeight() / getRows();

            // Cell sizes come from integer division: a 176-pixel-wide canvas with 10 columns gives
            // 17-pixel cells, leaving 6 pixels white on the right.
            int x = 0;
            for (int col = 0; col < cols; col++) {
                int nextX = x + xStep;
                // Columns and cells outside the clip rectangle are skipped, so a single-cell
                // repaint from drawTile draws just that cell.
                boolean xIntersects = nextX > g.getClipX() && x < clipRight;
                int y = 0;
                for (int row = 0; xIntersects && row < rows; row++) {
                    int nextY = y + yStep;
                    boolean yIntersects = nextY > g.getClipY() && y < clipBottom;
                    if (yIntersects) {
                        tileDrawer.draw(g, x, y, xStep, yStep, game
                                .getTileDisplayCode(row, col),
                                hasFocus(row, col));
                        g.setColor(COLOR_BLACK);
                        g.drawRect(x, y, xStep, yStep);
                    }

                    y = nextY;
                }
                x = nextX;
            }
        }
    }

    private boolean hasFocus(int row, int col) {
        if (row == getFocusRow() && col == getFocusColumn()) {
            return true;
        }
        return false;
    }

    public void drawTile(int row, int column) {
        if (xStep == 0) {
            repaint();
        } else {
            // With 17 by 20 cells, row 2 column 3 is the rectangle at (51, 40), 17 by 20.
            repaint(column * xStep, row * yStep, xStep, yStep);
        }
    }

    public void stop() {
        // A focus row of -1 matches no cell, so the next paint shows no focus highlight.
        this.active = false;
        this.focusRow = -1;
    }
}
