/*
 * Makes the MIDlet available under the top-level games package name.
 */
package net.sf.pridara.games;

public class Minesweeper extends net.sf.pridara.games.minesweeper.midlet.Minesweeper {
}
