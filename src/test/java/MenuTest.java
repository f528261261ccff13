/*
 * Checks the main menu: items wrap round both ways, settings stop the music and survive a restart
 * through storage, help and about scroll and return, and Exit stops the game. Seven items count
 * from New game: Continue 1, Rankings 2, Settings 3, Help 4, About 5, Exit 6.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    @Before
    public void start() throws Exception {
        Harness.clearStores();
        Harness.start();
    }

    @Test
    public void menuShowsWithMusicAndItemsWrapAround() {
        assertEquals(0, MainMenu.curScreen);
        assertNotNull(Game.music.player);
        // NUM4 steps left like LEFT: four steps left from 0 wrap to 3, Settings (screen 2).
        Harness.press(Canvas.KEY_NUM4);
        Harness.press(Harness.LEFT);
        Harness.press(Harness.LEFT);
        Harness.press(Harness.LEFT);
        Harness.press(Harness.FIRE);
        assertEquals("fourth item to the left wraps round to Settings", 2, MainMenu.curScreen);
        Harness.press(Harness.RIGHT_SOFT);
        // The cursor stays on Settings; four steps right from 3 pass Exit and land on 0, so the
        // soft key starts a game.
        Harness.press(Canvas.KEY_NUM6);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.LEFT_SOFT);
        assertEquals("past Exit it wraps round to New game", -1, MainMenu.curScreen);
        assertEquals(70L, Game.frameDelay);
    }

    @Test
    public void settingsToggleStopMusicAndSurviveRestart() throws Exception {
        Harness.choose(3);
        assertEquals(2, MainMenu.curScreen);
        assertNull("music stops in the settings", Game.music.player);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, MainMenu.curScreen);
        assertNotNull("music plays again on leaving", Game.music.player);

        // The cursor is still on Settings: FIRE enters, and FIRE again turns the sound off.
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        assertFalse(Game.soundOn);
        Harness.press(Canvas.KEY_NUM5);
        Harness.press(Harness.LEFT_SOFT);
        assertFalse(Game.soundOn);
        // DOWN moves to the second row, hard mode.
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertTrue(Game.hardMode);
        // NUM2 goes back up and NUM5 toggles the sound like FIRE; the FIRE after it turns the
        // sound off again before leaving.
        Harness.press(Canvas.KEY_NUM2);
        Harness.press(Canvas.KEY_NUM5);
        assertTrue(Game.soundOn);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, MainMenu.curScreen);
        assertNull("no music with the sound off", Game.music.player);

        // Overwritten before the restart so the expected values can only come back from storage.
        Game.soundOn = true;
        Game.hardMode = false;
        Harness.start();
        assertFalse(Game.soundOn);
        assertTrue(Game.hardMode);
    }

    @Test
    public void helpAndAboutScrollAndReturn() {
        for (int item = 4; item <= 5; item++) {
            Harness.choose(item);
            assertEquals(item - 1, MainMenu.curScreen);
            int[] before = Harness.snapshot();
            Harness.frames(5);
            assertFalse("the text scrolls", Arrays.equals(before, Harness.snapshot()));
            Harness.press(Harness.RIGHT_SOFT);
            assertEquals(0, MainMenu.curScreen);
            // Four steps left take item 4 back to New game, where choose counts from.
            Harness.press(Harness.LEFT);
            Harness.press(Harness.LEFT);
            Harness.press(Harness.LEFT);
            Harness.press(Harness.LEFT);
        }
    }

    @Test
    public void exitClosesTheGame() {
        Game.running = true;
        Harness.press(Harness.LEFT);
        Harness.press(Harness.FIRE);
        assertEquals(-1, MainMenu.curScreen);
        assertFalse(Game.running);
    }
}
