/*
 * Exercises stage 0 of a new game: the start, walking in eight directions against a wall and the
 * screen's left edge, the camera, running, the fire combo, specials paid with MP, the ranged
 * special and an extra life.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class StageTest {
    Player hero;

    @Before
    public void start() throws Exception {
        hero = Harness.newGame();
    }

    @Test
    public void newGameStartsStageZeroWithTheHeroOnTheMap() {
        Harness.frame();
        assertEquals(-1, MainMenu.curScreen);
        assertNull("the menu pictures are released", MainMenu.menuImages);
        assertEquals(0, Game.stage);
        assertSame(hero, Game.actors[0]);
        assertEquals(0, hero.vals[3]);
        // moveToward treats a 1 in tile layer 2 as a wall; the start is on a 0.
        assertEquals(0, Game.screen.getTile((byte) 2, hero.vals[8], hero.vals[9]));
    }

    @Test
    public void walkingInEightDirectionsStopsAtWallsAndEdgeAndTheCameraFollows() {
        Harness.game.keyPressed(Canvas.KEY_NUM2);
        Harness.game.keyPressed(Canvas.KEY_NUM6);
        Harness.frames(3);
        // Held keys combine: vals[15] 5 is the up-right entry of Actor's step table.
        assertEquals("up-right", 5, hero.vals[15]);
        assertTrue(hero.vals[8] > 40 && hero.vals[9] < 150);
        Harness.game.keyReleased(Canvas.KEY_NUM6);
        Harness.frames(20);
        // With only up held he climbs until a wall tile stops him between 112 and 115.
        assertTrue("the wall above stops him", hero.vals[9] >= 112 && hero.vals[9] < 116);
        Harness.game.keyReleased(Canvas.KEY_NUM2);
        Harness.frame();

        Harness.hold(Harness.RIGHT, 40);
        assertTrue(hero.vals[8] > 150);
        // The camera keeps him 88 px, half the 176 px screen, from its left edge.
        assertEquals(hero.vals[8] - 88, Screen.scrollX);
        int left = Game.viewLeft;
        Harness.game.keyPressed(Harness.DOWN);
        Harness.game.keyPressed(Harness.LEFT);
        Harness.frames(3);
        assertEquals("down-left", 6, hero.vals[15]);
        Harness.game.keyReleased(Harness.DOWN);
        Harness.frames(40);
        assertEquals("the camera never scrolls back", left, Screen.scrollX);
        // moveToward refuses any x below viewLeft + 8, so he stops within 4 px of it.
        assertTrue("the screen's left edge stops him", hero.vals[8] >= left + 8 && hero.vals[8] < left + 12);
        assertTrue(hero.vals[9] > 112);
    }

    @Test
    public void aDoubleTapRuns() {
        Harness.press(Harness.RIGHT);
        Harness.frame();
        // A tap, a frame's pause and then a held press make a double tap: action 2 runs, and one
        // frame moves 8 px.
        Harness.hold(Harness.RIGHT, 3);
        assertEquals(2, hero.vals[3]);
        int x = hero.vals[8];
        Harness.frame();
        assertEquals(8, hero.vals[8] - x);
    }

    @Test
    public void fireChainsTheThreeHitComboOnWhatStandsInFront() {
        Actor e = Harness.enemyInFront(0);
        int hp = e.stats[4];
        int[] seen = new int[8];
        for (int i = 0; i < 30; i++) {
            if (i % 2 == 0) {
                // FIRE for the first five presses, then NUM5, a frame between each; seen counts
                // frames per action, and 5, 6 and 7 are the combo's hits.
                Harness.press(i < 10 ? Harness.FIRE : Canvas.KEY_NUM5);
            } else {
                Harness.frame();
            }
            seen[hero.vals[3]]++;
        }
        assertTrue(seen[5] > 0 && seen[6] > 0 && seen[7] > 0);
        assertTrue(e.stats[4] < hp);
        assertTrue(Player.points > 0);
    }

    @Test
    public void specialMovesCostAFifthOfTheMpOrShowNotEnoughMp() {
        // With no MP the special is refused: no action, and MESSAGES[8] shows for a while.
        Harness.press(Canvas.KEY_STAR);
        assertEquals(0, hero.vals[3]);
        assertEquals(Game.MESSAGES[8], Game.message);
        assertTrue(Game.messageTimer > 0);

        int[] keys = {Canvas.KEY_STAR, Canvas.KEY_NUM0, Canvas.KEY_POUND};
        int[] actions = {11, 12, 13};
        for (int i = 0; i < 3; i++) {
            // Refilled each time, then four fifths must remain, e.g. 100 becomes 80; 20 frames let
            // the move play out.
            hero.stats[6] = hero.stats[7];
            Harness.press(keys[i]);
            assertEquals(actions[i], hero.vals[3]);
            assertEquals(hero.stats[7] * 4 / 5, hero.stats[6]);
            Harness.frames(20);
        }
    }

    @Test
    public void theRangedSpecialHitsAnEnemyAhead() {
        Actor e = Harness.enemyInFront(0);
        // 80 px ahead of the hero; NUM0's special should still hurt it within three frames.
        e.vals[8] += 60;
        int hp = e.stats[4];
        hero.stats[6] = hero.stats[7];
        Harness.press(Canvas.KEY_NUM0);
        Harness.frames(3);
        assertTrue(e.stats[4] < hp);
    }

    @Test
    public void every60000PointsGiveAnExtraLife() {
        // Already at 60000, the attack's frames should add one life and show MESSAGES[1] followed
        // by ":1".
        Player.points = 60000;
        int lives = hero.stats[20];
        Harness.press(Harness.FIRE);
        Harness.frames(8);
        assertEquals(lives + 1, hero.stats[20]);
        assertEquals(Game.MESSAGES[1] + ":1", Game.message);
    }
}
