/*
 * Rides the first platform of stage 0: the setup puts the hero 20 px left of it at its height and
 * presses FIRE to mount it. Then the two walk together, and attacks fire the mount's ammo.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MountTest {
    Player hero;
    Platform mount;

    @Before
    public void start() throws Exception {
        hero = Harness.newGame();
        mount = (Platform) Game.getObject(Game.platformIds[0]);
        hero.vals[8] = (short) (mount.vals[8] - 20);
        hero.vals[9] = mount.vals[9];
        Harness.press(Harness.FIRE);
    }

    @Test
    public void attackingWhileTouchingTheMountRidesIt() {
        assertSame(mount, hero.mount);
        assertSame(hero, mount.rider);
        Harness.frames(4);
        Harness.hold(Harness.RIGHT, 15);
        assertTrue(hero.vals[8] > mount.vals[8] + 20);
        // The pixel 5 px above the hero's feet should be in the mount's colour.
        assertEquals("it is drawn with him", 0x1ec878, Harness.snapshot()[(hero.vals[9] - 5) * 176 + hero.vals[8] - Screen.scrollX] & 0xffffff);
        assertSame(mount, hero.mount);
    }

    @Test
    public void attackingOnTheMountFiresUntilTheAmmoIsGone() {
        Harness.frames(4);
        Actor e = Harness.enemyInFront(0);
        e.vals[8] += 60;
        int hp = e.stats[4];
        Harness.press(Harness.FIRE);
        Harness.frames(4);
        // One shot costs the enemy the mount's stats[8], through Platform.hitBy, and spends one
        // round, leaving 4.
        assertEquals(hp - mount.stats[8], e.stats[4]);
        assertEquals(4, mount.stats[13]);

        // With no ammo Platform.hitBy returns before any shot, so the HP and the 0 stay.
        mount.stats[13] = 0;
        Harness.frames(4);
        e.vals[8] = (short) (hero.vals[8] + 80);
        e.vals[9] = hero.vals[9];
        hp = e.stats[4];
        Harness.press(Harness.FIRE);
        Harness.frames(4);
        assertEquals(hp, e.stats[4]);
        assertEquals(0, mount.stats[13]);
    }
}
