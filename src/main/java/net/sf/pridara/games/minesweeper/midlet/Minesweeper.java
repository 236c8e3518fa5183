/*
 * Runs the game as a MIDlet: it owns the BoardPanel view and the current BoardInfo, starts a
 * StandardGame with itself as the GameEventHandler, and answers the game's tile, win and loss
 * events by repainting cells, updating the title and playing alert sounds. Commands on the board
 * start a new game, flag the focused tile, or open a help or settings form. The settings form
 * builds a new BoardInfo within limits set by the screen size and restarts the game.
 */
package net.sf.pridara.games.minesweeper.midlet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import net.sf.pridara.games.minesweeper.api.BoardInfo;
import net.sf.pridara.games.minesweeper.api.Game;
import net.sf.pridara.games.minesweeper.api.GameEventHandler;
import net.sf.pridara.games.minesweeper.game.StandardGame;

/**
 * the class that provides the UI, the bridge to the gameapi, and the startup
 * code for the MIDlet
 * 
 */
public class Minesweeper extends MIDlet implements GameEventHandler,
        CommandListener {

    private static final String FLAG_LABEL = "Flag";
    private static final String NEW_LABEL = "New";
    private static final String HELP_LABEL = "Help";
    private static final String OPTIONS_LABEL = "Settings";
    private static final int MIN_TILE_SIZE = 8;

    private static final long serialVersionUID = 1L;

    /**
     * the board is the view that draws the game and grabs focus for itself
     */
    private BoardPanel board;
    /**
     * Setup used for each new game; only the settings form replaces it.
     */
    private BoardInfo boardInfo;

    private Display display;

    public Minesweeper() {
        this.board = new BoardPanel();
        this.boardInfo = new BoardInfo(10, 10, 10);
        this.display = Display.getDisplay(this);

        // The game is started before the panel receives it, since the panel's paint reads the
        // game's board info.
        Game game = new StandardGame();
        game.start(this, boardInfo);
        board.setGame(game);
        board.setCommandListener(this);

        board.addCommand(new Command(NEW_LABEL, Command.ITEM, 2));
        // Flag gets the BACK type so the device may put it on a soft key; commandAction tells
        // commands apart by label, not by type.
        board.addCommand(new Command(FLAG_LABEL, Command.BACK, 1));
        board.addCommand(new Command(HELP_LABEL, Command.ITEM, 3));
        board.addCommand(new Command(OPTIONS_LABEL, Command.ITEM, 3));
    }

    public static void main(String[] args) {
        new Minesweeper();
    }

    public void notifyLostGame() {
        // repaint only queues a paint, so the focus cleared by stop is already in place when the
        // board is redrawn and the final board shows no highlight.
        this.board.repaint();
        this.board.stop();
        AlertType.ERROR.playSound(display);
        setTitle("Minesweeper: lost");
    }

    private void setTitle(String message) {
        if (this.board != null) {
            this.board.setTitle(message);
        }
    }

    /**
     * Each tile change repaints that one cell and refreshes the title with bombs minus flags, so
     * 10 bombs and 3 flags show count=7.
     */
    public void notifyTileChanged(int row, int column, char displayCode) {
        board.drawTile(row, column);
        setTitle(new StringBuffer("Minesweeper count=").append(
                board.getGame().getCount()).toString());
    }

    public void notifyWonGame() {
        this.board.stop();
        this.board.repaint();
        AlertType.INFO.playSound(display);
        setTitle("Minesweeper: WON!");
    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        // The board becomes the visible screen each time the MIDlet starts or resumes.
        this.display.setCurrent(this.board);
        AlertType.INFO.playSound(display);
    }

    public void commandAction(Command cmd, Displayable displayable) {
        // Commands are matched by label, so each label must stay unique among the board's
        // commands.
        String label = cmd.getLabel();
        if (NEW_LABEL.equals(label)) {
            // A new game gets a fresh StandardGame with reshuffled bombs; setGame turns input back
            // on and repaints.
            Game game = new StandardGame();
            game.start(this, boardInfo);
            board.setGame(game);
        } else if (FLAG_LABEL.equals(label)) {
            this.board.getGame().mark(this.board.getFocusRow(),
                    this.board.getFocusColumn());
        } else if (HELP_LABEL.equals(label)) {
            showHelp();
        } else if (OPTIONS_LABEL.equals(label)) {
            showOptions();
        }

    }

    private void showHelp() {
        Form subForm = new Form("Minsweeper Help");
        subForm.append("A mobile clone of the minesweeper game.");
        subForm
                .append("Objective: Uncover all the squares that do not have bombs hidden under them.");
        subForm
                .append("Use the navigation keys to move the selection to a different square.");
        subForm.append("Use the default key to uncover a square.");
        subForm
                .append("Use the 'Flag' command to mark a square that you think has a bomb which protects it from accidentally being uncovered.");

        subForm.addCommand(new Command("Back", Command.BACK, 1));
        // Any command on the help form, which only has Back, returns to the board.
        subForm.setCommandListener(new CommandListener() {

            public void commandAction(Command cmd, Displayable displayable) {
                display.setCurrent(board);
            }

        });

        display.setCurrent(subForm);

    }

    private void showOptions() {
        Form subForm = new Form("Minsweeper Options");

        // Each field is numeric, holds up to three characters and starts from the current setting.
        final TextField rowField = new TextField("Rows",
                String.valueOf(boardInfo.getRows()), 3, TextField.NUMERIC);
        subForm.append(rowField);
        final TextField colField = new TextField("Columns",
                String.valueOf(boardInfo.getColumns()), 3, TextField.NUMERIC);
        subForm.append(colField);
        final TextField bombField = new TextField("Bombs",
                String.valueOf(boardInfo.getBombs()), 3, TextField.NUMERIC);
        subForm.append(bombField);

        subForm.addCommand(new Command("Back", Command.BACK, 1));
        subForm.addCommand(new Command("Change", Command.OK, 1));
        subForm.setCommandListener(new CommandListener() {
            public void commandAction(Command cmd, Displayable displayable) {
                if (cmd.getCommandType() == Command.OK) {
                    // An empty field counts as 0 and is clamped like any other value.
                    int rows = toInt(rowField);
                    if (rows < BoardInfo.MIN_ROWS) {
                        rows = BoardInfo.MIN_ROWS;
                    } else if (rows > board.getHeight() / MIN_TILE_SIZE) {
                        rows = board.getHeight() / MIN_TILE_SIZE;
                    }

                    int cols = toInt(colField);
                    if (cols < BoardInfo.MIN_COLUMNS) {
                        cols = BoardInfo.MIN_COLUMNS;
                    } else if (cols > board.getWidth() / MIN_TILE_SIZE) {
                        cols = board.getWidth() / MIN_TILE_SIZE;
                    }

                    int bombs = toInt(bombField);
                    if (bombs < 0) {
                        bombs = 0;
                    } else if (bombs * 2 > rows * cols) {
                        bombs = rows * cols / 2;
                    }

                    boardInfo = new BoardInfo(rows, cols, bombs);
                }
                // The game is restarted on both Back and Change. It runs on the existing game
                // object; setGame reactivates the panel after a finished game, and the focus goes
                // back to the first tile, which every board has.
                board.getGame().start(Minesweeper.this, boardInfo);
                // drawTile here may still use the old board's cell sizes; the full repaint that
                // setGame requests redraws everything anyway.
                board.setFocus(0, 0);
                board.setGame(board.getGame());
                display.setCurrent(board);
            }

        });

        display.setCurrent(subForm);

    }

    /**
     * A numeric field can still hold a lone minus sign, which fails to parse and falls back to 0
     * like any other unparseable text.
     */
    private static int toInt(TextField field) {
        try {
            return Integer.parseInt(field.getString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
