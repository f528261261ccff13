/*
 * Turns key events into bit masks and keeps three views of them: the bits held now, the bits
 * pressed since the last endFrame, and the mask of the latest press alone. Key events feed press
 * and release, and the loop reads isDown, isPressed and wasPressed before clearing the pressed
 * bits with endFrame.
 */
import javax.microedition.lcdui.Canvas;

public class KeyState {
    // Bits of the game actions UP, LEFT, RIGHT, DOWN and FIRE, by action number
    private static final int[] actionBits = {0, 1, 4, 0, 0, 8, 2, 0, 262144};
    private static int down;
    private static int pressed;
    private static int latest;

    public static int toBits(int keyCode, int gameAction) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // Digit keys map to bits 16 through 8192, e.g. KEY_NUM3 gives 16 << 3 = 128.
            return 16 << (keyCode - Canvas.KEY_NUM0);
        }
        switch (keyCode) {
            case Canvas.KEY_STAR:
                return 16384;
            case Canvas.KEY_POUND:
                return 32768;
            case -6:
                return 65536;
            case -7:
                return 131072;
        }
        // Any other key falls back to its game action, and actions outside 1..8 or not listed give
        // 0.
        return gameAction > 0 && gameAction < actionBits.length ? actionBits[gameAction] : 0;
    }

    public static void press(int bits) {
        down |= bits;
        pressed |= bits;
        // latest is replaced, not ORed, so wasPressed tests only the last press, and neither
        // release nor endFrame clears it.
        latest = bits;
    }

    public static void release(int bits) {
        down &= ~bits;
    }

    // Called by the loop after each update
    public static void endFrame() {
        pressed = 0;
    }

    public static boolean isDown(int mask) {
        return (down & mask) != 0;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean wasPressed(int mask) {
        return (latest & mask) != 0;
    }
}
