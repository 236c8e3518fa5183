/*
 * Tests the game rules through the public Game API and the Board, Tile and BoardInfo classes.
 * Bombs are placed at random, so each test reads the real layout from the game's private board and
 * works out the expected codes with its own neighbour count. Events reach a handler that writes
 * them into one shared buffer, and the tests compare that buffer with the exact text they expect.
 * The static helpers boardOf, bombsAround, uncoveredCode and find are public because the MIDlet
 * tests use them too.
 */
package net.sf.pridara.games.minesweeper.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import net.sf.pridara.games.minesweeper.api.BoardInfo;
import net.sf.pridara.games.minesweeper.api.Game;
import net.sf.pridara.games.minesweeper.api.GameEventHandler;
import net.sf.pridara.games.minesweeper.api.TileDisplayCode;

import org.junit.Test;

/**
 * The game API (job 11) and the rules that the MIDlet's jobs rest on. Bombs are placed at random,
 * so each test reads the layout of the board that the game holds.
 */
public class GameRulesTest {
    /** What the handler heard, one entry an event: "row,column:code", "lost" or "won". */
    private final StringBuffer heard = new StringBuffer();

    /**
     * Each event adds one entry followed by a space, so a test can compare the whole history as
     * one string or search it with indexOf and endsWith.
     */
    private final GameEventHandler handler = new GameEventHandler() {
        public void notifyTileChanged(int row, int column, char displayCode) {
            heard.append(row).append(',').append(column).append(':').append(displayCode).append(' ');
        }

        public void notifyLostGame() {
            heard.append("lost ");
        }

        public void notifyWonGame() {
            heard.append("won ");
        }
    };

    /** The board that a StandardGame holds, to read where its bombs are. */
    public static Board boardOf(Game game) throws Exception {
        // Reads the private field named "board" by reflection, so renaming that field in
        // StandardGame breaks this helper and every MIDlet test that imports it.
        Field field = StandardGame.class.getDeclaredField("board");
        field.setAccessible(true);
        return (Board) field.get(game);
    }

    /** Counts the bombs around a tile by its coordinates alone. */
    public static int bombsAround(Board board, int row, int column) {
        int bombs = 0;
        // Walks the 3x3 block around the tile and skips coordinates outside the board and the tile
        // itself, so corner (0,0) only checks (0,1), (1,0) and (1,1).
        for (int r = row - 1; r <= row + 1; r++) {
            for (int c = column - 1; c <= column + 1; c++) {
                if (r >= 0 && c >= 0 && r < board.getBoardInfo().getRows()
                        && c < board.getBoardInfo().getColumns() && (r != row || c != column)
                        && board.getTile(r, c).isBomb()) {
                    bombs++;
                }
            }
        }
        return bombs;
    }

    /** The display code that an uncovered free tile must show. */
    public static char uncoveredCode(Board board, int row, int column) {
        int bombs = bombsAround(board, row, column);
        // A count of 0 shows BLANK, and any other count shows its digit, so 3 bombs around gives
        // '0' + 3 = '3'.
        return bombs == 0 ? TileDisplayCode.BLANK : (char) ('0' + bombs);
    }

    private Game start(int rows, int columns, int bombs) {
        Game game = new StandardGame();
        game.start(handler, new BoardInfo(rows, columns, bombs));
        return game;
    }

    /** The first covered tile, row by row, that is a bomb or not, with min to max bombs around. */
    public static Tile find(Board board, boolean bomb, int min, int max) {
        BoardInfo info = board.getBoardInfo();
        for (int r = 0; r < info.getRows(); r++) {
            for (int c = 0; c < info.getColumns(); c++) {
                Tile tile = board.getTile(r, c);
                int around = bombsAround(board, r, c);
                // Only covered tiles count, so once a tile is uncovered, a second call with the
                // same arguments moves on to the next match in row order.
                if (tile.isCovered() && tile.isBomb() == bomb && around >= min && around <= max) {
                    return tile;
                }
            }
        }
        throw new AssertionError("no such tile");
    }

    @Test
    public void gameApiReportsEachChangeAndTheWinOnce() throws Exception {
        // Seven bombs on nine tiles leave two free tiles. Every tile has at least 3 neighbours,
        // and at most one of them is free, so no free tile is blank and uncovering one never
        // spreads to the other.
        Game game = start(3, 3, 7);
        assertEquals(3, game.getBoardInfo().getRows());
        assertEquals(7, game.getCount());
        Board board = boardOf(game);
        Tile first = find(board, false, 0, 8);
        // A flag shows as '$' and lowers the count from 7 to 6. Uncovering a flagged tile returns
        // false, and the tile can be uncovered only after a second mark removes the flag.
        game.mark(first.getRow(), first.getColumn());
        assertEquals(first.getRow() + "," + first.getColumn() + ":$ ", heard.toString());
        assertEquals(6, game.getCount());
        assertFalse(game.uncover(first.getRow(), first.getColumn()));
        game.mark(first.getRow(), first.getColumn());
        assertTrue(game.uncover(first.getRow(), first.getColumn()));
        char code = uncoveredCode(board, first.getRow(), first.getColumn());
        assertEquals(code, game.getTileDisplayCode(first.getRow(), first.getColumn()));
        assertTrue(heard.toString().endsWith(first.getRow() + "," + first.getColumn() + ":" + code + " "));
        // One free tile is still covered, so nothing has been won yet.
        assertEquals(-1, heard.toString().indexOf("won"));

        // The first free tile is now uncovered, so find returns the other free tile, the last one.
        Tile last = find(board, false, 0, 8);
        // The buffer is cleared so that the win can be checked as the exact last two entries.
        heard.setLength(0);
        game.uncover(last.getRow(), last.getColumn());
        String won = last.getRow() + "," + last.getColumn() + ":"
                + uncoveredCode(board, last.getRow(), last.getColumn()) + " won ";
        assertEquals(won, heard.toString());
        // After the win, uncovering a bomb and marking a tile must add nothing to the buffer.
        Tile bomb = find(board, true, 0, 8);
        game.uncover(bomb.getRow(), bomb.getColumn());
        game.mark(0, 0);
        assertEquals(won, heard.toString());
    }

    @Test
    public void boardInfoRefusesSizesOutsideItsBounds() {
        // Each row holds rows, columns and bombs. Two rows, two columns, a negative count and 9
        // bombs on 9 tiles are each refused, while 8 bombs on 9 tiles are accepted below.
        int[][] refused = { {2, 3, 0}, {3, 2, 0}, {3, 3, -1}, {3, 3, 9} };
        for (int i = 0; i < refused.length; i++) {
            try {
                new BoardInfo(refused[i][0], refused[i][1], refused[i][2]);
                fail("accepted " + refused[i][0] + "x" + refused[i][1] + " with " + refused[i][2]);
            } catch (IllegalArgumentException expected) {
                // refused, as it must be
            }
        }
        assertEquals(8, new BoardInfo(3, 3, 8).getBombs());
    }

    @Test
    public void boardPlacesAllBombsAndNumbersEveryOtherTile() {
        // Builds a Board directly, with no game started, and checks the number stored in every
        // free tile against an independent count of its neighbours.
        Board board = new Board(new StandardGame(), new BoardInfo(5, 6, 12));
        int bombs = 0;
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 6; c++) {
                Tile tile = board.getTile(r, c);
                if (tile.isBomb()) {
                    bombs++;
                } else {
                    assertEquals(bombsAround(board, r, c), tile.getNumberValue());
                }
            }
        }
        assertEquals(12, bombs);
    }

    /**
     * Counts the tiles visitNeighbors passes, and asserts that each one is at most one step away
     * in both directions and is not the centre tile.
     */
    private static int neighbours(Board board, final int row, final int column) {
        final int[] count = {0};
        board.visitNeighbors(row, column, new TileVisitor() {
            public void visit(Tile tile) {
                int dr = tile.getRow() - row;
                int dc = tile.getColumn() - column;
                assertTrue(dr * dr <= 1 && dc * dc <= 1 && (dr != 0 || dc != 0));
                count[0]++;
            }
        });
        return count[0];
    }

    @Test
    public void neighboursAreClampedAtCornersAndEdges() {
        Board board = new Board(new StandardGame(), new BoardInfo(3, 4, 0));
        // On 3 rows by 4 columns, a corner has 3 neighbours, an edge tile has 5 and an inner tile
        // has 8.
        assertEquals(3, neighbours(board, 0, 0));
        assertEquals(5, neighbours(board, 0, 1));
        assertEquals(5, neighbours(board, 1, 3));
        assertEquals(8, neighbours(board, 1, 1));
        assertEquals(3, neighbours(board, 2, 3));
    }

    @Test
    public void countIsBombsLessFlagsAndMayGoNegative() {
        // One bomb and two flags give 1 - 2 = -1, so the count is not clamped at zero.
        Game game = start(3, 3, 1);
        game.mark(0, 0);
        game.mark(0, 1);
        assertEquals(-1, game.getCount());
    }

    /**
     * Serves as the expected result for flood fill, indexing tiles as row * columns + column. It
     * stops at tiles outside the board or already reached, marks the current tile, and spreads
     * onward only from tiles with no bombs around. Numbered tiles on the border are therefore
     * reached but not expanded.
     */
    private static void spread(Board board, int row, int column, boolean[] reached) {
        BoardInfo info = board.getBoardInfo();
        if (row < 0 || column < 0 || row >= info.getRows() || column >= info.getColumns()
                || reached[row * info.getColumns() + column]) {
            return;
        }
        reached[row * info.getColumns() + column] = true;
        if (bombsAround(board, row, column) == 0) {
            // i / 3 and i % 3 give row and column offsets from -1 to 1. The centre tile is
            // included but returns at once because it is already marked.
            for (int i = 0; i < 9; i++) {
                spread(board, row - 1 + i / 3, column - 1 + i % 3, reached);
            }
        }
    }

    @Test
    public void blankSpreadsOverConnectedBlanksAndStopsAtNumbers() throws Exception {
        // 3 bombs touch at most 27 of the 36 tiles, so there is always a blank.
        Game game = start(6, 6, 3);
        Board board = boardOf(game);
        Tile blank = find(board, false, 0, 0);
        // One flag per tile of the 6 by 6 board.
        boolean[] reached = new boolean[36];
        spread(board, blank.getRow(), blank.getColumn(), reached);
        game.uncover(blank.getRow(), blank.getColumn());
        for (int i = 0; i < 36; i++) {
            char code = game.getTileDisplayCode(i / 6, i % 6);
            // A tile must be uncovered exactly when the reference fill reached it.
            assertEquals("tile " + i, reached[i], code != TileDisplayCode.COVERED);
        }
        assertEquals(-1, heard.toString().indexOf("lost"));
    }

    @Test
    public void spreadingToTheLastFreeTileWinsOnce() {
        // With no bombs, uncovering the centre spreads over all nine tiles. The win must still be
        // reported only once, so the first and last positions of "won" must be equal.
        Game game = start(3, 3, 0);
        game.uncover(1, 1);
        assertEquals(TileDisplayCode.BLANK, game.getTileDisplayCode(0, 2));
        assertTrue(heard.toString().endsWith("won "));
        assertEquals(heard.toString().indexOf("won"), heard.toString().lastIndexOf("won"));
    }

    @Test
    public void lossIsReportedOnceAndNothingAfterIt() throws Exception {
        Game game = start(3, 3, 7);
        Board board = boardOf(game);
        Tile bomb = find(board, true, 0, 8);
        // Uncovering a bomb returns true and shows BOMB. The whole history is expected to be that
        // one tile change followed by the loss.
        assertTrue(game.uncover(bomb.getRow(), bomb.getColumn()));
        assertEquals(TileDisplayCode.BOMB, game.getTileDisplayCode(bomb.getRow(), bomb.getColumn()));
        String lost = bomb.getRow() + "," + bomb.getColumn() + ":* lost ";
        assertEquals(lost, heard.toString());
        // Tries to uncover every tile after the loss, and none of the attempts may add an event.
        for (int i = 0; i < 9; i++) {
            game.uncover(i / 3, i % 3);
        }
        assertEquals(lost, heard.toString());
    }

    @Test
    public void chordWithAWrongFlagLoses() throws Exception {
        // The single bomb makes the number tile show at least 1. A corner tile has two orthogonal
        // neighbours and the board has only one bomb, so the loop always finds a free orthogonal
        // neighbour to flag.
        Game game = start(3, 3, 1);
        Board board = boardOf(game);
        Tile number = find(board, false, 1, 8);
        game.uncover(number.getRow(), number.getColumn());
        for (int i = 0; i < 9; i++) {
            int dr = i / 3 - number.getRow();
            int dc = i % 3 - number.getColumn();
            if (dr * dr + dc * dc == 1 && !board.getTile(i / 3, i % 3).isBomb()) {
                game.mark(i / 3, i % 3);
                break;
            }
        }
        // Uncovering the already shown number again, with a flag on a free tile, must end in a
        // loss.
        game.uncover(number.getRow(), number.getColumn());
        assertTrue(heard.toString().endsWith("lost "));
    }
}
