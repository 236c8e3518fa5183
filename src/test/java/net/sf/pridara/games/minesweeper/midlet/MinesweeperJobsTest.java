/*
 * Runs the Minesweeper MIDlet inside MicroEmulator's headless mode and tests each of its jobs the
 * way a user would. Key presses go to the board panel as game actions, and commands are chosen by
 * label through Displayable's own command list and listener, both reached by reflection. Each test
 * starts the MIDlet again, waits for the board panel, reads the game behind the panel, and uses
 * the board helpers from GameRulesTest to find bombs, blanks and numbers. Results are checked
 * through the panel title, the focus position and the display code of every tile.
 */
package net.sf.pridara.games.minesweeper.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import net.sf.pridara.games.minesweeper.api.BoardInfo;
import net.sf.pridara.games.minesweeper.api.Game;
import net.sf.pridara.games.minesweeper.api.TileDisplayCode;
import net.sf.pridara.games.minesweeper.game.Board;
import net.sf.pridara.games.minesweeper.game.Tile;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static net.sf.pridara.games.minesweeper.game.GameRulesTest.boardOf;
import static net.sf.pridara.games.minesweeper.game.GameRulesTest.find;
import static net.sf.pridara.games.minesweeper.game.GameRulesTest.uncoveredCode;

/**
 * The MIDlet's jobs, each run on the real MIDlet that MicroEmulator's headless context starts, and
 * driven as a user drives it: game-action keys into the board panel and the MIDlet's own commands.
 */
public class MinesweeperJobsTest {
    private Minesweeper midlet;
    private BoardPanel panel;

    @Before
    public void startMidlet() throws Exception {
        // Starts the MIDlet by class name in the system class loader. MIDletBridge then returns
        // the running instance, whose Display the helpers poll.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet",
                "net.sf.pridara.games.Minesweeper"});
        midlet = (Minesweeper) MIDletBridge.getCurrentMIDlet();
        panel = (BoardPanel) waitFor(BoardPanel.class);
    }

    /** Waits, bounded, until a displayable of the given type is current. */
    private Displayable waitFor(Class type) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, which is about five seconds, because screen changes
        // may not be current immediately.
        for (int i = 0; i < 250; i++) {
            Displayable shown = Display.getDisplay(midlet).getCurrent();
            if (type.isInstance(shown)) {
                return shown;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getName() + " became current");
    }

    private static Object call(Displayable shown, String name) throws Exception {
        // Looks up a no-argument method declared on Displayable itself and makes it callable, so
        // that the commands and listener the MIDlet set can be read.
        Method method = Displayable.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(shown);
    }

    /** The commands on the current displayable. */
    private Vector commands() throws Exception {
        return (Vector) call(Display.getDisplay(midlet).getCurrent(), "getCommands");
    }

    /** Chooses the command with this label on the current displayable, as its soft key does. */
    private void command(String label) throws Exception {
        Displayable shown = Display.getDisplay(midlet).getCurrent();
        Vector commands = commands();
        for (int i = 0; i < commands.size(); i++) {
            Command cmd = (Command) commands.elementAt(i);
            // Takes the first command whose label matches and hands it to the displayable's
            // listener, as a soft key would.
            if (cmd.getLabel().equals(label)) {
                ((CommandListener) call(shown, "getCommandListener")).commandAction(cmd, shown);
                return;
            }
        }
        fail("no command " + label + " on " + shown);
    }

    private void press(int gameAction) {
        // Turns the game action into this panel's key code, so that the test does not depend on
        // the emulated keypad layout.
        panel.keyPressed(panel.getKeyCode(gameAction));
    }

    /** Moves the focus with DOWN and RIGHT, which wrap, until it is on the tile. */
    private void moveTo(int row, int column) {
        // Only DOWN and RIGHT are used, so reaching a lower index relies on wrapping. For example,
        // going from row 5 to row 2 on 10 rows takes seven presses: 6, 7, 8, 9, 0, 1, 2. The cap
        // of 30 presses stops the loop if wrapping fails, and the final assert then reports where
        // the focus stopped.
        for (int i = 0; panel.getFocusRow() != row && i < 30; i++) {
            press(Canvas.DOWN);
        }
        for (int i = 0; panel.getFocusColumn() != column && i < 30; i++) {
            press(Canvas.RIGHT);
        }
        assertEquals(row + "," + column, panel.getFocusRow() + "," + panel.getFocusColumn());
    }

    private void fireOn(Tile tile) {
        moveTo(tile.getRow(), tile.getColumn());
        press(Canvas.FIRE);
    }

    private Game game() {
        return panel.getGame();
    }

    /** The display codes of all tiles, row by row. */
    private String tiles() {
        StringBuffer codes = new StringBuffer();
        BoardInfo info = game().getBoardInfo();
        for (int r = 0; r < info.getRows(); r++) {
            for (int c = 0; c < info.getColumns(); c++) {
                codes.append(game().getTileDisplayCode(r, c));
            }
        }
        return codes.toString();
    }

    private String size() {
        BoardInfo info = game().getBoardInfo();
        return info.getRows() + "x" + info.getColumns() + " " + info.getBombs();
    }

    private void loseGame() throws Exception {
        // Fires on the first bomb in row order, so the game is lost with a single press.
        fireOn(find(boardOf(game()), true, 0, 8));
        assertEquals("Minesweeper: lost", panel.getTitle());
    }

    /** Settings, the three fields, then the Change or Back command; returns the fields shown. */
    private String settings(String rows, String columns, String bombs, String button)
            throws Exception {
        // Records each of the three text fields as label=value before overwriting it, so a test
        // can see which values the form showed.
        command("Settings");
        Form form = (Form) waitFor(Form.class);
        String shown = "";
        String[] values = {rows, columns, bombs};
        for (int i = 0; i < 3; i++) {
            TextField field = (TextField) form.get(i);
            shown += field.getLabel() + "=" + field.getString() + " ";
            field.setString(values[i]);
        }
        command(button);
        // Waits until the board panel is current again, whichever command was chosen.
        waitFor(BoardPanel.class);
        return shown;
    }

    @Test
    public void startShowsACoveredTenByTenBoard() throws Exception {
        assertEquals("Minesweeper", panel.getTitle());
        assertEquals("10x10 10", size());
        // Removing every '.' leaves nothing, so all 100 tiles show '.'.
        assertEquals("", tiles().replace(".", ""));
        assertEquals("0,0", panel.getFocusRow() + "," + panel.getFocusColumn());
        // A TreeSet sorts the labels, so the check does not depend on the order in which the
        // commands were added.
        TreeSet labels = new TreeSet();
        for (int i = 0; i < commands().size(); i++) {
            labels.add(((Command) commands().elementAt(i)).getLabel());
        }
        assertEquals("[Flag, Help, New, Settings]", labels.toString());
    }

    @Test
    public void navigationKeysMoveTheFocusAndWrapAtTheEdges() {
        // From column 0, RIGHT goes to 1, and two LEFT presses go through 0 to 9. UP from row 0
        // wraps to 9, and DOWN from 9 wraps back to 0.
        press(Canvas.RIGHT);
        assertEquals(1, panel.getFocusColumn());
        press(Canvas.LEFT);
        press(Canvas.LEFT);
        assertEquals(9, panel.getFocusColumn());
        press(Canvas.UP);
        assertEquals(9, panel.getFocusRow());
        press(Canvas.DOWN);
        assertEquals(0, panel.getFocusRow());
        // In the middle of the board, DOWN moves by exactly one row without wrapping.
        moveTo(4, 0);
        press(Canvas.DOWN);
        assertEquals(5, panel.getFocusRow());
    }

    @Test
    public void fireUncoversABlankAndItsNeighbours() throws Exception {
        // 10 bombs touch at most 90 of the 100 tiles, so there is always a blank.
        Board board = boardOf(game());
        Tile blank = find(board, false, 0, 0);
        fireOn(blank);
        // Uncovering does not change the count, so the title still shows all 10 bombs.
        assertEquals("Minesweeper count=10", panel.getTitle());
        for (int r = blank.getRow() - 1; r <= blank.getRow() + 1; r++) {
            for (int c = blank.getColumn() - 1; c <= blank.getColumn() + 1; c++) {
                // 10 is the default board size that the first test checks.
                if (r >= 0 && c >= 0 && r < 10 && c < 10) {
                    assertEquals(uncoveredCode(board, r, c), game().getTileDisplayCode(r, c));
                }
            }
        }
    }

    @Test
    public void fireOnABombLosesAndKeysAreIgnored() throws Exception {
        Tile bomb = find(boardOf(game()), true, 0, 8);
        loseGame();
        assertEquals(TileDisplayCode.BOMB, game().getTileDisplayCode(bomb.getRow(), bomb.getColumn()));
        String before = tiles();
        // After a loss, movement and FIRE are both ignored, so the focus stays on the bomb and no
        // tile changes.
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        assertEquals(bomb.getColumn(), panel.getFocusColumn());
        assertEquals(before, tiles());
        assertEquals("Minesweeper: lost", panel.getTitle());
    }

    @Test
    public void uncoveringEveryFreeTileWins() throws Exception {
        Board board = boardOf(game());
        // There are at most 90 free tiles, so the loop uncovers the first free tile still covered
        // until the title reports an end. Only free tiles are chosen, so that end must be a win.
        for (int i = 0; i < 90; i++) {
            Tile free = find(board, false, 0, 8);
            fireOn(free);
            if (panel.getTitle().startsWith("Minesweeper: ")) {
                break;
            }
        }
        assertEquals("Minesweeper: WON!", panel.getTitle());
        int column = panel.getFocusColumn();
        press(Canvas.RIGHT);
        assertEquals(column, panel.getFocusColumn());
    }

    @Test
    public void flagTogglesOnCoveredTilesAndRefusesFire() throws Exception {
        // The focus starts at (0,0), so Flag marks that tile and the title count drops from 10 to
        // 9. FIRE on a flag leaves it flagged, and a second Flag removes it.
        command("Flag");
        assertEquals(TileDisplayCode.FLAGGED, game().getTileDisplayCode(0, 0));
        assertEquals("Minesweeper count=9", panel.getTitle());
        press(Canvas.FIRE);
        assertEquals(TileDisplayCode.FLAGGED, game().getTileDisplayCode(0, 0));
        command("Flag");
        assertEquals(TileDisplayCode.COVERED, game().getTileDisplayCode(0, 0));
        assertEquals("Minesweeper count=10", panel.getTitle());

        // With the focus on an uncovered tile, Flag must change neither the tiles nor the count.
        Tile free = find(boardOf(game()), false, 0, 8);
        fireOn(free);
        String before = tiles();
        command("Flag");
        assertEquals(before, tiles());
        assertEquals("Minesweeper count=10", panel.getTitle());
    }

    @Test
    public void fireOnANumberUncoversItsNeighboursWhenTheFlagsMatch() throws Exception {
        Board board = boardOf(game());
        Tile number = find(board, false, 1, 8);
        fireOn(number);
        String before = tiles();
        // Without flags, FIRE on the shown number changes nothing.
        press(Canvas.FIRE);
        assertEquals(before, tiles());
        // Flags each real bomb among the up to eight neighbours. The next FIRE on the number must
        // then show every free neighbour, and the title must still carry a count, meaning the game
        // was not lost.
        for (int i = 0; i < 9; i++) {
            int r = number.getRow() - 1 + i / 3;
            int c = number.getColumn() - 1 + i % 3;
            if (r >= 0 && c >= 0 && r < 10 && c < 10 && board.getTile(r, c).isBomb()) {
                moveTo(r, c);
                command("Flag");
            }
        }
        fireOn(number);
        for (int i = 0; i < 9; i++) {
            int r = number.getRow() - 1 + i / 3;
            int c = number.getColumn() - 1 + i % 3;
            if (r >= 0 && c >= 0 && r < 10 && c < 10 && !board.getTile(r, c).isBomb()) {
                assertEquals(uncoveredCode(board, r, c), game().getTileDisplayCode(r, c));
            }
        }
        assertTrue(panel.getTitle(), panel.getTitle().startsWith("Minesweeper count="));
    }

    @Test
    public void newStartsAFreshPlayableGame() throws Exception {
        Game old = game();
        loseGame();
        command("New");
        // New replaces the lost game with a different Game object of the default size, fully
        // covered, and keys work again: LEFT moves the column to (column + 9) % 10.
        assertNotSame(old, game());
        assertEquals("Minesweeper", panel.getTitle());
        assertEquals("10x10 10", size());
        assertEquals("", tiles().replace(".", ""));
        int column = panel.getFocusColumn();
        press(Canvas.LEFT);
        assertEquals((column + 9) % 10, panel.getFocusColumn());
    }

    @Test
    public void helpShowsTheTextAndBackReturnsToTheBoard() throws Exception {
        command("Help");
        Form help = (Form) waitFor(Form.class);
        // The help form is expected to hold its text in item 1.
        assertTrue(((StringItem) help.get(1)).getText().startsWith("Objective: "));
        command("Back");
        // Back returns to the same panel instance rather than building a new one.
        assertSame(panel, waitFor(BoardPanel.class));
    }

    @Test
    public void settingsRestartAPlayableBoardAfterBackOrChange() throws Exception {
        loseGame();
        // The form shows the current values 10, 10 and 10. Back discards the typed 5, 5, 5 but
        // still leaves a fresh, playable board after the loss.
        assertEquals("Rows=10 Columns=10 Bombs=10 ", settings("5", "5", "5", "Back"));
        assertEquals("Minesweeper", panel.getTitle());
        assertEquals("10x10 10", size());
        assertEquals("", tiles().replace(".", ""));

        // The focus is moved to (9,9) before shrinking to 3 by 4, so the test shows the focus is
        // brought back inside the new bounds, where FIRE uncovers it.
        moveTo(9, 9);
        settings("3", "4", "1", "Change");
        assertEquals("3x4 1", size());
        assertEquals("Minesweeper", panel.getTitle());
        int row = panel.getFocusRow();
        int column = panel.getFocusColumn();
        assertTrue(row + "," + column, row < 3 && column < 4);
        press(Canvas.FIRE);
        assertTrue(game().getTileDisplayCode(row, column) != TileDisplayCode.COVERED);
    }

    @Test
    public void settingsAreClampedToTheScreenAndHalfTheTiles() throws Exception {
        // Columns are capped at width / 8 and rows at height / 8. Bombs are capped at half the
        // tiles, so for a panel 176 pixels wide, most is 22 and "1", "999", "999" give 3 rows, 22
        // columns and 3 * 22 / 2 = 33 bombs.
        int most = panel.getWidth() / 8;
        settings("1", "999", "999", "Change");
        assertEquals("3x" + most + " " + (3 * most / 2), size());
        most = panel.getHeight() / 8;
        settings("999", "2", "4", "Change");
        assertEquals(most + "x3 4", size());
        // An empty row field and negative values end as 3 rows, 3 columns and 0 bombs.
        settings("", "-4", "-1", "Change");
        assertEquals("3x3 0", size());
    }
}
