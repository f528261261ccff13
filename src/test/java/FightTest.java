/*
 * Plays fights in stage 0 of a new game: hurting, killing and looting an enemy, breaking a crate,
 * items restoring HP or MP, blows costing lives down to game over with a ranked score, and hard
 * mode doubling a blow.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class FightTest {
    Player hero;

    @Before
    public void start() throws Exception {
        hero = Harness.newGame();
    }

    @Test
    public void hittingHurtsScoresKillsDropsAndBreaks() {
        // Kept up front because the enemy's actor slot is emptied once it leaves.
        int id = Game.targetIds[0];
        Actor e = Harness.enemyInFront(0);
        int hp = e.stats[4];
        Harness.press(Harness.FIRE);
        Harness.frames(2);
        assertTrue(e.stats[4] < hp);
        assertEquals(13, e.vals[3]);
        assertTrue(Player.points > 0);

        e.stats[4] = 1;
        Harness.frames(10);
        Harness.press(Harness.FIRE);
        for (int i = 0; i < 30 && Game.actors[id] != null; i++) {
            Harness.frame();
        }
        assertNull("the dead enemy leaves", Game.actors[id]);
        // Flag 8192 makes canAct false, so the dead enemy can no longer be targeted.
        assertTrue(e.testFlag(8192));
        assertEquals("it dropped an item", 1, Player.effects[0][0]);

        int crate = Game.objectIds[0];
        Actor o = Game.actors[crate];
        // Moved 20 px in front of the hero at his height with one HP, so one attack should break
        // it.
        o.vals[8] = (short) (hero.vals[8] + 20);
        o.vals[9] = hero.vals[9];
        o.stats[4] = 1;
        Harness.press(Harness.FIRE);
        Harness.frames(30);
        assertNull("the crate breaks", Game.actors[crate]);
    }

    @Test
    public void itemsFlyToTheHeroAndRestoreHpOrMp() {
        hero.stats[4] = 10;
        // Kind 0 with 30 restores 30 HP, taking 10 to 40; kind 1 below does the same for MP.
        hero.spawnEffect(hero.vals[8] + 30, hero.vals[9] - 40, 0, 30);
        Harness.frames(40);
        assertEquals(40, hero.stats[4]);
        assertEquals(0, Player.effects[0][0]);

        hero.spawnEffect(hero.vals[8] - 30, hero.vals[9] - 40, 1, 30);
        Harness.frames(40);
        assertEquals(30, hero.stats[6]);
        Harness.press(Canvas.KEY_STAR);
        assertEquals("the MP pays for a special move", 11, hero.vals[3]);
        assertEquals(10, hero.stats[6]);
    }

    @Test
    public void blowsCostLivesUntilTheGameIsOver() throws Exception {
        Actor e = Harness.enemyInFront(0);
        int hp = hero.stats[4];
        // Waits up to 20 frames for the enemy's first blow, which should cost exactly 5 HP.
        for (int i = 0; i < 20 && hero.stats[4] == hp; i++) {
            Harness.frame();
        }
        assertEquals("a blow costs the enemy's attack", hp - 5, hero.stats[4]);

        int lives = hero.stats[20];
        // One HP and no MP: the next blow should cost a life and refill both to their maxima.
        hero.stats[4] = 1;
        hero.stats[6] = 0;
        Harness.frames(40);
        assertEquals(lives - 1, hero.stats[20]);
        assertEquals(hero.stats[5], hero.stats[4]);
        assertEquals(hero.stats[7], hero.stats[6]);

        Player.points = 1234;
        hero.stats[20] = 1;
        hero.stats[4] = 1;
        // On the last life the game ends: Game.rider goes null and the rankings (screen 1) hold
        // only 1234, as the stores were wiped.
        for (int i = 0; i < 60 && Game.rider != null; i++) {
            Harness.frame();
        }
        assertNull("game over", Game.rider);
        assertEquals(1, MainMenu.curScreen);
        assertEquals(1, Game.rankRecords.length);
        assertEquals(1234, Game.rankRecords[0][2]);
    }

    @Test
    public void hardModeDoublesTheEnemiesBlows() throws Exception {
        // Set after the setup, whose store wipe puts hard mode back to false; the same blow should
        // now cost 10.
        Game.hardMode = true;
        Harness.start();
        Harness.choose(0);
        hero = Game.rider;
        Harness.enemyInFront(0);
        int hp = hero.stats[4];
        for (int i = 0; i < 20 && hero.stats[4] == hp; i++) {
            Harness.frame();
        }
        assertEquals(hp - 10, hero.stats[4]);
    }
}
