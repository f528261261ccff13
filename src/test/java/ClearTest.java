/*
 * Drives two flows from a fresh phone: clearing stage 0 walks the hero into stage 1 and saves it
 * so Continue resumes there, and the rankings show their empty text or the nine best stored
 * scores. Each test wipes every record store and boots the game first.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class ClearTest {
    @Before
    public void start() throws Exception {
        Harness.clearStores();
        Harness.start();
    }

    @Test
    public void clearingAStageWalksOutSavesAndContinueResumesThere() throws Exception {
        Harness.choose(1);
        assertEquals("no save: stage 0", 0, Game.stage);
        Player hero = Game.rider;
        for (int i = 0; i < Game.targetCount; i++) {
            // 1000 extra damage takes every enemy's HP to zero or below, so Actor.hitBy flags each
            // as leaving.
            Game.actors[Game.targetIds[i]].hitBy(hero, 1000);
        }
        Harness.press(Harness.FIRE);
        boolean walked = false;
        for (int i = 0; i < 300 && Game.stage == 0; i++) {
            Harness.frame();
            // Action 100 is the walk-out; up to 300 frames are allowed for it to reach stage 1.
            walked |= hero.vals[3] == 100;
        }
        assertTrue(walked);
        assertEquals(1, Game.stage);
        assertSame("the hero is kept", hero, Game.rider);
        // Zeroed first so the 1 can only come from the save.
        Game.currentStage = 0;
        Game.loadSave();
        assertEquals(1, Game.currentStage);

        Harness.start();
        Harness.choose(1);
        assertEquals(1, Game.stage);
    }

    @Test
    public void rankingsShowNoRecordsOrTheBestNine() throws Exception {
        Harness.choose(2);
        assertEquals(1, MainMenu.curScreen);
        assertEquals(0, Game.rankRecords.length);
        Harness.frame();
        int lit = 0;
        int[] screen = Harness.snapshot();
        for (int i = 0; i < screen.length; i++) {
            lit += (screen[i] & 0xffffff) != 0 ? 1 : 0;
        }
        assertTrue("the no-records text shows", lit > 0);
        Graphics g = Harness.screen.getGraphics();
        // The pen is left white, yet the first pixel must come out black, so draw clears the
        // screen itself.
        g.setColor(16777215);
        MainMenu.draw(g);
        assertEquals("cleared in black over a frame that ended in white", 0, Harness.snapshot()[0] & 0xffffff);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, MainMenu.curScreen);

        RecordStore rs = RecordStore.openRecordStore("rank", true);
        for (int i = 0; i < 10; i++) {
            // i * 7 % 10 runs 0, 7, 4, 1, 8, 5, 2, 9, 6, 3, so each hundred from 0 to 900 is
            // stored once; i % 3 is the stage, so 600 (i = 8) is stage 2.
            int score = (i * 7 % 10) * 100;
            byte[] b = {(byte) (i % 3), 0, 0, (byte) (score >> 8), (byte) score};
            rs.addRecord(b, 0, b.length);
        }
        rs.closeRecordStore();
        Harness.press(Harness.FIRE);
        Harness.frame();
        assertEquals(9, Game.rankTable.count());
        for (int i = 0; i < 10; i++) {
            assertEquals(900 - i * 100, Game.rankRecords[i][2]);
        }
        assertEquals("600 was reached in stage 2", 2, Game.rankRecords[3][1]);
    }
}
