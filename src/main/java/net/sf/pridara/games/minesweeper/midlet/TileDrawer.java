/*
 * Paints one board cell from its display code: a white inset frame first unless the cell has
 * focus, then the symbol for the code, then a green inset frame when it has focus. Drawing the
 * green frame after the symbol keeps the focus highlight on top of it. The font and colors stay
 * the same for every cell.
 */
package net.sf.pridara.games.minesweeper.midlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import net.sf.pridara.games.minesweeper.api.TileDisplayCode;

/**
 * Draws a single tile of the board according to its display code.
 * 
 */
public class TileDrawer {

    private static final int COLOR_WHITE = 0xffffff;
    private static final int COLOR_BLACK = 0x000000;
    private static final int COLOR_GRAY = 0xA0A0A0;
    private static final int COLOR_GREEN = 0x00FF00;
    private static final int COLOR_RED = 0xFF0000;
    private static final int COLOR_BLUE = 0x0000FF;
    
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);

    public void draw(Graphics g, int x, int y, int width, int height,
            char tileDisplayCode, boolean hasFocus) {
        if (!hasFocus) {
            drawFocusRect(g, x, y, width, height, COLOR_WHITE);
        }
        switch (tileDisplayCode) {
        case TileDisplayCode.BOMB:
            drawBomb(g, x, y, width, height);
            break;
        case TileDisplayCode.COVERED:
            drawCovered(g, x, y, width, height);
            break;
        case TileDisplayCode.BLANK:
            drawBlank(g, x, y, width, height);
            break;
        case TileDisplayCode.FLAGGED:
            drawFlagged(g, x, y, width, height);
            break;
        // Any code not handled above is treated as a digit; with the +1, '1' shows 1, so the
        // number shown is the code's own digit.
        default:
            // cover 1..8
            drawNumber(g, x, y, width, height, tileDisplayCode
                    - TileDisplayCode.FIRST_NUMBERED + 1);
            break;
        }
        if (hasFocus) {
            drawFocusRect(g, x, y, width, height, COLOR_GREEN);
        }
    }

    /**
     * A bomb is a red X drawn from corner to corner across the cell.
     */
    private void drawBomb(Graphics g, int x, int y, int width, int height) {
        final int x2 = x + width;
        final int y2 = y + height;
        g.setColor(COLOR_RED);
        g.drawLine(x, y, x2, y2);
        g.drawLine(x2, y, x, y2);
    }

    private void drawNumber(Graphics g, int x, int y, int width, int height,
            int number) {
        g.setFont(this.font);
        g.setColor(COLOR_BLACK);
        // The digit is centered horizontally and hangs from the cell's top edge; it is not
        // centered vertically.
        g.drawString(new StringBuffer().append(number).toString(), x
                + (width / 2), y, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawFlagged(Graphics g, int x, int y, int width, int height) {
        // The flag scales with cell width: a 16-pixel cell gives offset 2, a 10 by 6 blue flag at
        // (2, 2) and a 2 by 6 black pole starting at (8, 8).
        int offset = width / 8;
        int twoOffset = offset + offset;
        int threeOffset = twoOffset + offset;
        
        int flagWidth = width - threeOffset;
        int flagHeight = threeOffset;
        g.setColor(COLOR_BLUE);
        g.fillRect(x + offset, y + offset, flagWidth, flagHeight);
        g.setColor(COLOR_BLACK);
        g.fillRect(x + flagWidth - 2, y + offset + flagHeight, offset,
                threeOffset);

    }

    private void drawCovered(Graphics g, int x, int y, int width, int height) {
        g.setColor(COLOR_GRAY);
        // A covered cell is a gray filled circle inset one pixel on every side.
        g.fillArc(x + 1, y + 1, width - 2, height - 2, 0, 360);
    }

    private void drawBlank(Graphics g, int x, int y, int width, int height) {
        // do nothing
    }

    private void drawFocusRect(Graphics g, int x, int y, int width, int height,
            int color) {
        g.setColor(color);
        // Three nested rectangles, each one pixel further in and two pixels smaller, make a
        // 3-pixel frame inside the grid line: a 17 by 20 cell at (0, 0) gets (1, 1) 15x18, (2, 2)
        // 13x16 and (3, 3) 11x14.
        for (int i = 3; i != 0; i--) {
            x++;
            y++;
            width -= 2;
            height -= 2;
            g.drawRect(x, y, width, height);
        }
    }
}
