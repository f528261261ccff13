import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Boots MicroEmulator's device once and drives the game frame by frame through its own loop step
public class Harness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static Game game;
    static Image screen;

    static {
        // Runs once per JVM, before any test makes an Image or opens a RecordStore. The system
        // class loader makes the game's statics the same ones the tests read.
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader"});
    }

    // Starts the game anew as the phone would; what RMS holds stays
    static void start() throws Exception {
        Game.midlet = new GameMIDlet();
        // Menu state is static and outlives each test, so every screen is popped.
        while (MainMenu.curScreen != -1) {
            MainMenu.popScreen();
        }
        // The cursor is private. It is reset to 0 so that choose counts from New game.
        Field cursor = MainMenu.class.getDeclaredField("menuState");
        cursor.setAccessible(true);
        ((byte[]) cursor.get(null))[0] = 0;
        Game.rider = null;
        KeyState.release(-1);
        game = new Game();
        // The same 176x208 size that snapshot reads.
        screen = Image.createImage(176, 208);
    }

    // As on a phone the game never ran on: nothing stored, the settings at their defaults
    static void clearStores() throws Exception {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when no store exists.
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
        // Settings are static and survive between tests, so they are reset by hand.
        Game.soundOn = true;
        Game.hardMode = false;
    }

    // New game chosen on a fresh start; returns the hero
    static Player newGame() throws Exception {
        clearStores();
        start();
        choose(0);
        return Game.rider;
    }

    static void frame() {
        game.update();
        game.paint(screen.getGraphics());
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    static void press(int key) {
        game.keyPressed(key);
        // Released after one frame, so the game sees the key down for exactly one update.
        frame();
        game.keyReleased(key);
    }

    static void hold(int key, int n) {
        game.keyPressed(key);
        frames(n);
        game.keyReleased(key);
    }

    // Puts an enemy of the stage right in front of the hero, unable to evade
    static Actor enemyInFront(int i) {
        Actor e = Game.actors[Game.targetIds[i]];
        // vals holds shorts, so the sum is cast back.
        e.vals[8] = (short) (Game.rider.vals[8] + 20);
        e.vals[9] = Game.rider.vals[9];
        e.stats[18] = 0;
        return e;
    }

    // Picks a main menu item, counting from New game
    static void choose(int item) {
        for (int i = 0; i < item; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    static int[] snapshot() {
        int[] rgb = new int[176 * 208];
        // A scan length of 176 puts pixel (x, y) at index y*176 + x.
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }
}
