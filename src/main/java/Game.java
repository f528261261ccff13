/*
 * The game canvas and its loop: run ticks update, repaint and serviceRepaints, then sleeps
 * whatever is left of frameDelay. Each frame goes to MainMenu while a menu screen is open and
 * otherwise to the stage. The stage state is all static. startStage builds actors from a STAGES
 * table and sorts their indexes into target, object and platform lists, and updateStage steps
 * them, scrolls, and moves on to the next stage or to endGame. Saves, settings and rankings live
 * in RecordStores.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Game extends Canvas implements Runnable {
    public static GameMIDlet midlet;
    /**
     * Target frame length in ms. A frame that takes longer than this is followed by no sleep at
     * all.
     */
    public static long frameDelay = 100L;
    public static Music music = new Music();
    public static boolean soundOn = true;
    public static boolean hardMode;
    public static boolean running;

    // The stage
    public static int stage;
    public static int currentStage;
    /**
     * These stay empty until startStage sizes each to the stage table. The id lists are only valid
     * up to their matching count.
     */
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
    /**
     * Set by showMessage and shown while messageTimer, which updateStage lowers by one each frame,
     * is above 0.
     */
    static String message;
    private static int messageColor;
    private static int messageBorder;
    static int messageTimer;
    /**
     * Set once every target is gone, so the walk-off starts only once per stage. startStage clears
     * it.
     */
    private static boolean clearing;

    /**
     * Indexed by showMessage's type and put in front of its text. Empty entries leave only the
     * text.
     */
    public static final String[] MESSAGES = {"", "\u751f\u547d", "", "", "\u8fde\u51fb\u5956\u52b1",
            "\u6ca1\u6709\u526f\u6b66\u5668", "\u6ca1\u6709\u5176\u4ed6\u6b66\u5668", "", "MP\u4e0d\u8db3"};

    // Map rows: layers 0 (ground) and 1 (decor) name tiles of img/0, layer 2 marks walls with 1
    private static final String WALL = "111111111111111111111111111111111";
    private static final String OPEN = "000000000000000000000000000000000";
    /**
     * Indexed by stage number, the same as STAGES.
     */
    private static final String[][][] MAPS = {
        {{WALL, WALL, WALL, WALL, WALL, WALL, WALL, OPEN, OPEN, OPEN, OPEN, OPEN, OPEN},
            {OPEN, OPEN, OPEN, OPEN, OPEN, "020020020020020020020020020020020", OPEN, OPEN, OPEN, OPEN, OPEN, OPEN, OPEN},
            {WALL, WALL, WALL, WALL, WALL, WALL, WALL, OPEN, OPEN, OPEN, OPEN, OPEN, WALL}},
        {{WALL, WALL, WALL, WALL, WALL, WALL, WALL, OPEN, OPEN, OPEN, OPEN, OPEN, OPEN},
            {OPEN, OPEN, OPEN, OPEN, OPEN, "002000200020002000200020002000200", OPEN, OPEN, "000000000000000220000000000000000", OPEN, OPEN, OPEN, OPEN},
            {WALL, WALL, WALL, WALL, WALL, WALL, WALL, OPEN, "000000000000000110000000000000000", OPEN, OPEN, OPEN, WALL}}
    };

    // Records {kind, 0, flags, action, 0, 0, sprite set, sequence, x, y, rider offset, 0, 0, ammo, 0,
    // direction, facing, evade %, 0, 0, drop value, max HP, attack, lives, 0}
    private static final short[][][] STAGES = {
        {{0, 0, 24, 0, 0, 0, 2, 0, 40, 150, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 100, 10, 3, 0},
            {1, 0, 24, 0, 0, 0, 3, 0, 220, 140, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 30, 60, 5, 0, 0},
            {1, 0, 24, 0, 0, 0, 3, 0, 330, 170, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 30, 60, 5, 0, 0},
            {2, 0, 24, 0, 0, 0, 4, 0, 140, 130, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 20, 0, 0, 0},
            {3, 0, 24, 0, 0, 0, 5, 0, 90, 175, 1, 0, 0, 5, 0, 1, 1, 0, 0, 0, 0, 0, 20, 0, 0}},
        {{0, 0, 24, 0, 0, 0, 2, 0, 40, 150, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 100, 10, 3, 0},
            {1, 0, 24, 0, 0, 0, 3, 0, 200, 130, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 40, 80, 8, 0, 0},
            {1, 0, 24, 0, 0, 0, 3, 0, 300, 170, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 40, 80, 8, 0, 0},
            {1, 0, 24, 0, 0, 0, 3, 0, 420, 150, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 40, 80, 8, 0, 0},
            {2, 0, 24, 0, 0, 0, 4, 0, 100, 180, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40, 20, 0, 0, 0}}
    };

    // Sprite sets: clips {x, y, w, h}; frames {clip, ticks, hitLevel, level, reach, attack box, body box};
    // sequences {speed, loop, frame...}
    private static final short[][] PORTRAIT_CLIPS = {{0, 0, 16, 16}};
    /**
     * Portrait and effect frames hold only clip and ticks, with no hit or box columns.
     */
    private static final short[][] PORTRAIT_FRAMES = {{0, 1}};
    private static final short[][] PORTRAIT_SEQS = {{0, 1, 0}};

    /**
     * The sprite set column of a record picks spriteSets: 2 hero, 3 enemy, 4 object, 5 mount.
     */
    private static final short[][] HERO_CLIPS = {{0, 0, 20, 44}, {20, 0, 20, 44}, {40, 0, 32, 44}, {72, 0, 40, 44},
            {112, 0, 24, 40}, {136, 0, 44, 16}};
    /**
     * Frame 7 has hit level 8 and reach 100, so through sequence 13 it is a ranged strike that
     * Actor.checkRange lands on opponents up to 100 ahead and within 16 vertically.
     */
    private static final short[][] HERO_FRAMES = {
        {0, 1, 0, 0, 0, 0, 0, 0, 0, -8, -44, 8, 0},
        {1, 2, 0, 0, 0, 0, 0, 0, 0, -8, -44, 8, 0},
        {2, 2, 1, 0, 0, 0, -40, 28, -20, -8, -44, 8, 0},
        {2, 2, 2, 1, 0, 0, -40, 28, -20, -8, -44, 8, 0},
        {2, 3, 3, 2, 0, 0, -40, 32, -16, -8, -44, 8, 0},
        {0, 2, 0, 0, 0, 0, 0, 0, 0, -8, -44, 8, 0},
        {3, 3, 4, 2, 0, -36, -44, 36, 0, -8, -44, 8, 0},
        {3, 3, 8, 0, 100, 0, 0, 0, 0, -8, -44, 8, 0},
        {4, 4, 0, 0, 0, 0, 0, 0, 0, -8, -40, 8, 0},
        {5, 4, 0, 0, 0, 0, 0, 0, 0, -20, -16, 20, 0}
    };
    // By Player.animTable: idle, walk, run, 5-7 the combo, 9 the running attack, 11-13 the specials (13 ranged)
    private static final short[][] HERO_SEQS = {{0, 1, 0}, {4, 1, 1, 0}, {8, 1, 1, 0}, {0, 0, 5}, {0, 0, 5},
            {0, 0, 5, 2, 5}, {0, 0, 5, 3, 5}, {0, 0, 5, 4, 5}, {0, 0, 9}, {4, 0, 2, 5}, {0, 0, 8},
            {0, 0, 5, 6, 6, 5}, {2, 0, 5, 6, 5}, {0, 0, 5, 7, 5}, {0, 0, 5}, {0, 0, 5}, {0, 0, 5}, {0, 0, 5}, {0, 0, 5},
            {0, 0, 5}, {0, 0, 8, 8}, {0, 0, 0, 0, 0}, {0, 0, 9}, {0, 0, 9}, {0, 0, 9}, {}, {}, {0, 0, 9}, {}, {}, {},
            {0, 0, 9}, {}, {}, {0, 0, 8, 9, 9, 9}, {}, {0, 0, 5}, {0, 0, 0, 0}, {0, 0, 5}, {0, 0, 5}, {0, 0, 5}};

    /**
     * Enemy frames 0 and 1, its idle and walk frames, give reach 24. So Actor.update attacks once
     * the hero is within 24 horizontally and 4 vertically.
     */
    private static final short[][] ENEMY_CLIPS = {{0, 0, 20, 44}, {20, 0, 30, 44}, {50, 0, 22, 40}, {72, 0, 40, 14}};
    /**
     * Frame 3, the middle of the attack sequence 2, 3, 2, has hit level 1, so the extra damage (1
     * - 1) * 20 is 0. A stage 0 enemy then deals its attack of 5, or 10 in hard mode.
     */
    private static final short[][] ENEMY_FRAMES = {
        {0, 1, 0, 0, 24, 0, 0, 0, 0, -8, -44, 8, 0},
        {0, 3, 0, 0, 24, 0, 0, 0, 0, -8, -44, 8, 0},
        {1, 4, 0, 0, 0, 0, 0, 0, 0, -8, -44, 8, 0},
        {1, 3, 1, 0, 0, 0, -40, 26, -24, -8, -44, 8, 0},
        {2, 3, 0, 0, 0, 0, 0, 0, 0, -8, -40, 8, 0},
        {3, 8, 0, 0, 0, 0, 0, 0, 0, -18, -14, 18, 0}
    };
    // By action: 0 idle, 1 walk, 5 attack, 9 evade, 10, 13-15 and 20 hurt, 33 dying
    private static final short[][] ENEMY_SEQS = {{0, 1, 0}, {2, 1, 1, 0}, {}, {}, {}, {0, 0, 2, 3, 2}, {}, {}, {},
            {0, 0, 0, 0}, {0, 0, 4}, {}, {}, {0, 0, 4, 4}, {0, 0, 4, 4, 4}, {0, 0, 4, 5}, {}, {}, {}, {}, {0, 0, 4, 5},
            {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {0, 0, 4, 5, 5}};

    /**
     * Index 33 is the action Actor.hitBy sets when HP reaches 0 or below.
     */
    private static final short[][] OBJECT_CLIPS = {{0, 0, 24, 24}, {24, 16, 24, 8}};
    private static final short[][] OBJECT_FRAMES = {
        {0, 1, 0, 0, 0, 0, 0, 0, 0, -12, -24, 12, 0},
        {1, 6, 0, 0, 0, 0, 0, 0, 0, -12, -8, 12, 0}
    };
    // 0 standing, 33 breaking
    private static final short[][] OBJECT_SEQS = {{0, 1, 0}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
            {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {0, 0, 1, 1}};

    /**
     * Sequences come from mountSeqs built in startStage, so no sequence table is declared here.
     */
    private static final short[][] MOUNT_CLIPS = {{0, 0, 40, 20}, {40, 0, 20, 50}, {60, 0, 28, 50}};
    // The hero's frames as ridden (the same order as HERO_FRAMES: his sequences serve from offset 1), then the mount's own
    private static final short[][] MOUNT_FRAMES = {
        {1, 1, 0, 0, 0, 0, 0, 0, 0, -20, -50, 20, 0},
        {1, 2, 0, 0, 0, 0, 0, 0, 0, -20, -50, 20, 0},
        {2, 2, 1, 0, 0, 0, -40, 4, -20, -20, -50, 20, 0},
        {2, 2, 1, 0, 0, 0, -40, 4, -20, -20, -50, 20, 0},
        {2, 3, 1, 0, 0, 0, -40, 4, -20, -20, -50, 20, 0},
        {1, 2, 0, 0, 0, 0, 0, 0, 0, -20, -50, 20, 0},
        {2, 3, 1, 0, 0, 0, -40, 4, -20, -20, -50, 20, 0},
        {2, 3, 1, 0, 0, 0, -40, 4, -20, -20, -50, 20, 0},
        {1, 4, 0, 0, 0, 0, 0, 0, 0, -20, -50, 20, 0},
        {1, 4, 0, 0, 0, 0, 0, 0, 0, -20, -50, 20, 0},
        {0, 1, 0, 0, 0, 0, 0, 0, 0, -20, -20, 20, 0}
    };

    /**
     * Clip 1 is used by frame 1, which sequences 10, 11 and 31 all show.
     */
    private static final short[][] EFFECT_CLIPS = {{0, 0, 12, 4}, {12, 0, 8, 8}};
    private static final short[][] EFFECT_FRAMES = {{0, 3}, {1, 2}};
    // 10 and 11 action effects, 31 the start sparkle
    private static final short[][] EFFECT_SEQS = {{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {0, 0, 0}, {0, 0, 0, 0},
            {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {0, 1, 1}};

    // The rankings
    public static int[][] rankRecords = new int[0][];
    /**
     * Records are {stage reached, 4 score bytes}, written by endGame and read by loadRankings.
     */
    public static RankTable rankTable;
    public static Image numberImage;
    public static Image fontImage;

    /**
     * Settings are read before the first menu screen opens, so soundOn and hardMode already hold
     * the stored values.
     */
    public Game() {
        setFullScreenMode(true);
        loadSettings();
        MainMenu.initResources();
        MainMenu.pushScreen(0);
        music.play(0, -1);
    }

    /**
     * The loop runs until quit sets running to false.
     */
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
        // curScreen -1 means no menu is open. The stage runs only while rider is set, because
        // endGame clears it.
        if (MainMenu.curScreen != -1) {
            MainMenu.update();
        } else if (rider != null) {
            updateStage();
        }
        // Called after either branch, so key edges are handled per frame even on menu frames.
        KeyState.endFrame();
    }

    protected void paint(Graphics g) {
        // The clip is reset and the whole canvas cleared black before either view draws.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (MainMenu.curScreen != -1) {
            MainMenu.draw(g);
        } else if (rider != null) {
            drawStage(g);
        }
    }

    /**
     * Each live, unfrozen actor updates and then advances its animation. An actor whose update
     * returns true gets flag 8192 before it leaves the array, so code still holding it, such as
     * rider, can tell it is gone.
     */
    private static void updateStage() {
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (a != null && !a.frozen) {
                if (a.update()) {
                    a.setFlag(8192);
                    actors[i] = null;
                } else {
                    a.syncAnim();
                }
            }
        }
        // Keeps the hero 88 in from the left of a 176-wide view, never scrolls back left and stops
        // at the map's right end. With hero x 200 on a 500-wide map, viewLeft becomes max(old,
        // min(112, 324)).
        Screen.scrollX = viewLeft = Math.max(viewLeft, Math.min(rider.vals[8] - 88, screen.width - 176));
        if (messageTimer > 0) {
            messageTimer--;
        }
        // The hero's removal, flag 8192, ends the game at the current stage.
        if (rider.testFlag(8192)) {
            endGame(stage);
            return;
        }
        boolean clear = true;
        // With no targets at all, clear stays true and the walk-off starts at once.
        for (int i = 0; i < targetCount; i++) {
            clear &= actors[targetIds[i]] == null;
        }
        if (clear && !clearing) {
            // The hero walks to the map's right end
            clearing = true;
            rider.targetX = (short) (screen.width - 16);
            rider.targetY = rider.vals[9];
            rider.altDir = 1;
            rider.blockedCount = 0;
            rider.setAction((short) 100);
            rider.setFlag(2048);
            Actor.comboCount++;
        } else if (clearing && Actor.comboCount == 0) {
            currentStage = stage + 1;
            if (currentStage < STAGES.length) {
                writeRecord("save", new byte[]{(byte) currentStage});
                startStage(currentStage);
            } else {
                endGame(currentStage);
            }
        }
    }

    // The score goes into the ranking, and the menu comes back on the rankings screen
    private static void endGame(int reached) {
        // The record is the stage byte followed by the score in big-endian order. A failed write
        // is ignored, and that score is then lost.
        int score = Player.points;
        try {
            RecordStore rs = RecordStore.openRecordStore("rank", true);
            byte[] b = {(byte) reached, (byte) (score >> 24), (byte) (score >> 16), (byte) (score >> 8), (byte) score};
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        // Clearing rider stops updateStage and drawStage before the rankings screen, screen 1,
        // opens.
        rider = null;
        MainMenu.initResources();
        MainMenu.pushScreen(1);
    }

    private static void drawStage(Graphics g) {
        screen.draw(g);
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            // A platform that carries a rider is skipped here.
            if (a != null && !(a instanceof Platform && ((Platform) a).rider != null)) {
                a.render(g, a.vals[8] - Screen.scrollX, a.vals[9] - Screen.scrollY);
            }
        }
        // Screen-space effects, the score at the top right of the 176-wide view, and any message
        // are drawn over the actors.
        Actor.drawSprites(g);
        Draw.drawBorderedString(g, "\u5f97\u5206 " + Player.points, 172, 2, Graphics.TOP | Graphics.RIGHT, 0xffffff, 0);
        if (messageTimer > 0) {
            MainMenu.drawPanel(g, 327680, rider, 0, true);
            Draw.drawBorderedString(g, message, 88, 176, Graphics.TOP | Graphics.HCENTER, messageColor, messageBorder);
        }
    }

    protected void keyPressed(int keyCode) {
        KeyState.press(KeyState.toBits(keyCode, getGameAction(keyCode)));
        if (MainMenu.curScreen == -1 && rider != null) {
            // Called on each key press during the stage, outside the frame loop.
            rider.advanceRules();
        }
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
        stage = n;
        // Images and sprite sets are loaded only the first time. Missing images in img/0 to img/19
        // become null without a report.
        MainMenu.releaseImages();
        if (spriteSets == null) {
            for (int i = 0; i < images.length; i++) {
                images[i] = Draw.loadImage("img/" + i, false);
            }
            spriteSets = new SpriteSet[]{null, new SpriteSet(images[1], PORTRAIT_CLIPS, PORTRAIT_FRAMES, PORTRAIT_SEQS),
                new SpriteSet(images[2], HERO_CLIPS, HERO_FRAMES, HERO_SEQS),
                new SpriteSet(images[3], ENEMY_CLIPS, ENEMY_FRAMES, ENEMY_SEQS),
                new SpriteSet(images[4], OBJECT_CLIPS, OBJECT_FRAMES, OBJECT_SEQS), null};
            // Mount sequence 0 shows its own frame 10, and hero sequence n becomes mount sequence
            // n + 1. These use mount frames 0 to 9, which follow HERO_FRAMES' order.
            short[][] mountSeqs = new short[HERO_SEQS.length + 1][];
            mountSeqs[0] = new short[]{0, 1, 10};
            System.arraycopy(HERO_SEQS, 0, mountSeqs, 1, HERO_SEQS.length);
            spriteSets[5] = new SpriteSet(images[5], MOUNT_CLIPS, MOUNT_FRAMES, mountSeqs);
            effectSprites = new SpriteSet(images[6], EFFECT_CLIPS, EFFECT_FRAMES, EFFECT_SEQS);
        }
        clearing = false;
        screen = new Screen(MAPS[n]);
        viewLeft = Screen.scrollX = Screen.scrollY = 0;
        short[][] table = STAGES[n];
        actors = new Actor[table.length];
        targetIds = new int[table.length];
        objectIds = new int[table.length];
        platformIds = new int[table.length];
        targetCount = objectCount = platformCount = 0;
        for (int i = 0; i < table.length; i++) {
            short[] rec = table[i];
            Actor a;
            // A carried-over hero keeps its stats and only takes the new position. Other actors
            // get their own copy of the row, so writes to vals leave STAGES unchanged.
            if (rec[0] == 0 && rider != null) {
                a = rider;
                a.vals[8] = rec[8];
                a.vals[9] = rec[9];
            } else {
                a = rec[0] == 0 ? new Player() : rec[0] == 3 ? new Platform() : new Actor();
                a.vals = new short[rec.length];
                System.arraycopy(rec, 0, a.vals, 0, rec.length);
                a.flags = rec[2];
                a.reset();
                if (hardMode && rec[0] == 1) {
                    // Hard mode doubles only enemy attack.
                    a.stats[8] *= 2;
                }
            }
            actors[i] = a;
            switch (rec[0]) {
                case 0:
                    rider = (Player) a;
                    break;
                case 1:
                    targetIds[targetCount++] = i;
                    break;
                case 2:
                    objectIds[objectCount++] = i;
                    break;
                case 3:
                    platformIds[platformCount++] = i;
            }
            // Each actor, the carried-over hero too, starts the stage in action 0.
            a.setAction((short) 0);
        }
    }

    public static Actor getObject(int id) {
        return actors[id];
    }

    public static void showMessage(int type, String text, int color, int border) {
        message = MESSAGES[type] + text;
        messageColor = color;
        messageBorder = border;
        // 30 frames, about 3 s at the default frameDelay.
        messageTimer = 30;
    }

    public static void drawSprite(Graphics g, byte set, int frame, int x, int y) {
        // Draws frame as the frame of sequence 0 of the chosen set.
        spriteSets[set].draw(g, 0, frame, x, y, false);
    }

    public static void vibrate(int strength, int ms) {
        Display.getDisplay(midlet).vibrate(ms);
    }

    public static void loadSave() {
        byte[] b = readRecord("save");
        // Without a save the game starts at stage 0.
        currentStage = b == null ? 0 : b[0];
    }

    // rankRecords {record id, stage reached, score}, best first
    public static void loadRankings() {
        try {
            RecordStore rs = RecordStore.openRecordStore("rank", true);
            // The array is sized by the record count, and any failure leaves it empty.
            rankRecords = new int[rs.getNumRecords()][];
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            for (int n = 0; en.hasNextElement(); n++) {
                int id = en.nextRecordId();
                byte[] b = rs.getRecord(id);
                int[] r = {id, b[0], (b[1] & 255) << 24 | (b[2] & 255) << 16 | (b[3] & 255) << 8 | (b[4] & 255)};
                int i = n;
                // Insertion sort by score, highest first. The comparison is strict, so equal
                // scores keep store order; 50 then 80 ends as 80, 50.
                for (; i > 0 && rankRecords[i - 1][2] < r[2]; i--) {
                    rankRecords[i] = rankRecords[i - 1];
                }
                rankRecords[i] = r;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            rankRecords = new int[0][];
        }
    }

    // Cell name of fontImage: the stage reached
    public static void drawName(Graphics g, int name, int[] rect, int anchor) {
        // Cells are 55 by 12 stacked downward, so name 2 reads from y 24. The position comes from
        // rect[1] and rect[2].
        g.drawRegion(fontImage, 0, name * 12, 55, 12, 0, rect[1], rect[2], anchor);
    }

    public static void saveSettings() {
        // Two bytes: sound, then hard mode, each 1 or 0.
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
            // Record ids in a RecordStore start at 1, so record 1 is the first one added.
            byte[] b = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // Overwrites record 1 when it exists, so the store never holds more than one record.
            // Failures are ignored.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
