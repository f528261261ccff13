import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Game extends Canvas implements Runnable {
    public static GameMIDlet midlet;
    public static long frameDelay = 100L;
    public static Music music = new Music();
    public static boolean soundOn = true;
    public static boolean hardMode;
    public static boolean running;

    // The stage
    public static int stage;
    public static int currentStage;
    public static Actor[] actors = new Actor[0];
    public static int[] targetIds = new int[0];
    public static int targetCount;
    public static int[] objectIds = new int[0];
    public static int objectCount;
    public static int[] platformIds = new int[0];
    public static int platformCount;
    public static Player rider;
    public static SpriteSet[] spriteSets;
    public static SpriteSet effectSprites;
    public static Image[] images = new Image[20];
    public static Screen screen;
    public static int viewLeft;
    public static int maxCombo;

    // The rankings
    public static int[][] rankRecords = new int[0][];
    public static RankTable rankTable;
    public static Image numberImage;
    public static Image fontImage;

    public Game() {
        setFullScreenMode(true);
        loadSettings();
        MainMenu.initResources();
        MainMenu.pushScreen(0);
        music.play(0, -1);
    }

    public void run() {
        running = true;
        while (running) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            long rest = frameDelay - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    // One frame of the menu or of the stage
    public void update() {
        if (MainMenu.curScreen != -1) {
            MainMenu.update();
        }
        KeyState.endFrame();
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (MainMenu.curScreen != -1) {
            MainMenu.draw(g);
        }
    }

    protected void keyPressed(int keyCode) {
        KeyState.press(KeyState.toBits(keyCode, getGameAction(keyCode)));
    }

    protected void keyReleased(int keyCode) {
        KeyState.release(KeyState.toBits(keyCode, getGameAction(keyCode)));
    }

    public static void quit() {
        running = false;
        music.stop();
        midlet.notifyDestroyed();
    }

    public static void startStage(int n) {
    }

    public static Actor getObject(int id) {
        return actors[id];
    }

    public static void showMessage(int type, String text, int color, int border) {
    }

    public static void drawSprite(Graphics g, byte set, int frame, int x, int y) {
    }

    public static void vibrate(int strength, int ms) {
    }

    public static void loadSave() {
    }

    public static void loadRankings() {
    }

    public static void drawName(Graphics g, int name, int[] rect, int anchor) {
    }

    public static void saveSettings() {
        writeRecord("settings", new byte[]{(byte) (soundOn ? 1 : 0), (byte) (hardMode ? 1 : 0)});
    }

    private static void loadSettings() {
        byte[] b = readRecord("settings");
        if (b != null) {
            soundOn = b[0] == 1;
            hardMode = b[1] == 1;
        }
    }

    // The first record of a store, null when there is none
    private static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte[] b = rs.getNumRecords() > 0 ? rs.getRecord(rs.getNextRecordID() - 1) : null;
            rs.closeRecordStore();
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
