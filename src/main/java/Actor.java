import javax.microedition.lcdui.Graphics;

// Everything on the stage. vals is the actor's record (a copy of a stage table row), stats its running numbers
public class Actor {
    // Steps x, y of the directions left, right, up, down, up-left, up-right, down-left, down-right
    private static final int[][] STEPS = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}};
    // The direction toward a point [above, level, below][left, level, right]
    private static final int[] TOWARD = {4, 2, 5, 0, 0, 1, 6, 3, 7};
    // Screen-space effects {frame, ticks, ended, seq, x, y, flip, loops, vx, vy, life} and their sprite sets
    private static int[][] sprites = new int[16][];
    private static SpriteSet[] spriteOwners = new SpriteSet[16];

    public short[] vals;
    public short[] stats;
    public int[] params = new int[3];
    public int flags;
    public int animId;
    public int dir;
    public int timer;
    public short lastAction;
    public short targetX;
    public short targetY;
    public int minX;
    public int minY;
    public short altDir;
    public int blockedCount;
    public boolean frozen;
    public boolean airborne;
    public boolean showFx = true;
    public int fxFlag;
    public static int comboCount;
    // Effects left at world points, as in sprites
    private int[][] effects = new int[2][];
    private SpriteSet[] effectSets = new SpriteSet[2];

    // Screen point of the feet
    public void render(Graphics g, int x, int y) {
        if (hasFlag(4)) {
            getSprites().drawTinted(g, vals[7], params[0], x, y, vals[16] == 0, fxFlag);
        } else {
            getSprites().draw(g, vals[7], params[0], x, y, vals[16] == 0);
        }
        drawBody(g, x, y);
        drawAura(g, x, y);
        drawLabel(g, x, y - 50);
        drawStatus(g, x, y - 55);
    }

    // True when the actor leaves the stage. An enemy closes in on the hero and strikes in reach;
    // objects and platforms only take hits
    public boolean update() {
        if (testFlag(16384)) {
            if (!isReady()) {
                return false;
            }
            Game.rider.spawnEffect(vals[8], vals[9] - 40, Draw.random(2), vals[20]);
            return true;
        }
        if (vals[0] != 1) {
            return false;
        }
        Player p = Game.rider;
        switch (vals[3]) {
            case 0:
            case 1:
                faceTarget();
                int dx = p.vals[8] - vals[8];
                int dy = p.vals[9] - vals[9];
                if (!p.canReact()) {
                    setAction((short) 0);
                } else if (Math.abs(dx) <= getRange() && Math.abs(dy) <= 4) {
                    setAction((short) 5);
                } else {
                    if (vals[3] == 0) {
                        setAction((short) 1);
                    }
                    int h = Math.abs(dx) <= getRange() ? 1 : dx < 0 ? 0 : 2;
                    int v = Math.abs(dy) <= 4 ? 1 : dy < 0 ? 0 : 2;
                    moveToward(TOWARD[v * 3 + h], getPower(), Math.min(getPower(), Math.abs(dy)));
                }
                break;
            case 5:
                if (canStrike() && Draw.intersects(getBox(), p.getAltBox())) {
                    p.hitBy(this, (getSprites().getHitLevel(vals[7], params[0]) - 1) * 20);
                }
                // then, like the hurt actions (9, 10, 13 + level, 20), back to 0 once over
            default:
                if (isReady()) {
                    setAction((short) 0);
                }
        }
        return false;
    }

    public void reset() {
        stats = new short[22];
        animId = vals[15];
        dir = vals[16];
        stats[4] = stats[5] = vals[21];
        stats[8] = vals[22];
        stats[13] = vals[13];
        stats[18] = vals[17];
        stats[20] = vals[23];
        stats[21] = vals[24];
    }

    public void setAction(short a) {
        lastAction = vals[3];
        vals[3] = a;
        timer = 0;
        applyAction(a);
    }

    public void applyAction(short seq) {
        vals[7] = seq;
        params[0] = params[1] = params[2] = 0;
    }

    public void syncAnim() {
        getSprites().advance(vals[7], params);
    }

    public boolean isReady() {
        return params[2] == 1;
    }

    // The first tick of a key frame
    public boolean canStrike() {
        return params[1] == 0 && getSprites().isKeyFrame(vals[7], params[0]);
    }

    public boolean canGrab() {
        int b = getSprites().getHitLevel(vals[7], params[0]);
        checkRange(b);
        return params[1] == 0 && b > 0 && b < 8;
    }

    // A ranged frame (level 8 and up) hits the opponents within getRange() ahead
    public void checkRange(int level) {
        if (level < 8) {
            return;
        }
        for (int i = 0; i < Game.targetCount; i++) {
            Actor t = Game.actors[Game.targetIds[i]];
            if (t != null && isOpponent(t) && t.isTargetable() && t.canAct()) {
                int ahead = vals[16] == 0 ? vals[8] - t.vals[8] : t.vals[8] - vals[8];
                if (ahead >= 0 && ahead <= getRange() && Math.abs(t.vals[9] - vals[9]) <= 16) {
                    t.setAction((short) 13);
                    t.hitBy(this, 0);
                }
            }
        }
    }

    public int getRange() {
        return getSprites().getReach(vals[7], params[0]);
    }

    // The attack box in the world
    public short[] getBox() {
        return worldBox((byte) 2);
    }

    // The body box in the world
    public short[] getAltBox() {
        return worldBox((byte) 1);
    }

    private short[] worldBox(byte kind) {
        short[] a = getSprites().getBox(kind, vals[7], params[0]);
        if (vals[16] == 0) {
            short b = a[0];
            a[0] = (short) (-a[2]);
            a[2] = (short) (-b);
        }
        Draw.offset(a, vals[8], vals[9]);
        return a;
    }

    public int getPower() {
        return getSprites().getSpeed(vals[7]);
    }

    public int getStep() {
        return 1;
    }

    public SpriteSet getSprites() {
        return Game.spriteSets[vals[6]];
    }

    public boolean hitBy(Actor a, int extra) {
        stats[4] -= a.stats[8] + extra;
        frozen = true;
        if (stats[4] <= 0) {
            setAction((short) 33);
            setFlag(16384);
        }
        return true;
    }

    public boolean canAct() {
        return testFlag(8) && testFlag(16) && !testFlag(16384) && !testFlag(8192);
    }

    public boolean canReact() {
        return canAct();
    }

    public boolean isTargetable() {
        return canAct();
    }

    // The player's side against the rest
    public boolean isOpponent(Actor a) {
        return (vals[0] == 0) != (a.vals[0] == 0);
    }

    // Turns to the nearest opponent
    public void faceTarget() {
        Actor best = null;
        for (int i = 0; i < Game.actors.length; i++) {
            Actor a = Game.actors[i];
            if (a != null && a.vals[0] < 2 && isOpponent(a) && a.canReact()
                    && (best == null || Math.abs(a.vals[8] - vals[8]) < Math.abs(best.vals[8] - vals[8]))) {
                best = a;
            }
        }
        if (best != null) {
            dir = getDirFrom(vals[8], best.vals[8]);
            vals[16] = (short) dir;
        }
    }

    // One step; 0, 0 = own speed. False when a wall, the map or the screen's left edge stops it
    public boolean moveToward(int direction, int sx, int sy) {
        if (sx == 0 && sy == 0) {
            sx = sy = stats[2];
        }
        int x = vals[8] + STEPS[direction][0] * sx;
        int y = vals[9] + STEPS[direction][1] * sy;
        minX = vals[8];
        minY = vals[9];
        if (x < Game.viewLeft + 8 || Game.screen.getTile((byte) 2, x, y) == 1) {
            return false;
        }
        vals[8] = (short) (minX = x);
        vals[9] = (short) (minY = y);
        return true;
    }

    public void updateFacing() {
        vals[15] = (short) animId;
        vals[16] = (short) dir;
    }

    public void setDir(short d) {
        vals[15] = d;
        animId = d;
    }

    // The plain left or right direction of a facing
    public int animFor(int facing) {
        return facing;
    }

    public int getDir(int facing) {
        return 1 - facing;
    }

    // The facing toward fromX
    public int getDirFrom(int x, int fromX) {
        return fromX < x ? 0 : 1;
    }

    // The facing of a direction; up and down keep the facing
    public int getDirValue(int direction) {
        switch (direction) {
            case 0:
            case 4:
            case 6:
                return 0;
            case 1:
            case 5:
            case 7:
                return 1;
        }
        return vals[16];
    }

    public boolean testFlag(int f) {
        return (flags & f) != 0;
    }

    public void setFlag(int f) {
        flags |= f;
    }

    public void clearFlag(int f) {
        flags &= ~f;
    }

    public boolean hasFlag(int f) {
        return (vals[2] & f) != 0;
    }

    // Unfreezes every actor
    public static void resetAll() {
        for (int i = 0; i < Game.actors.length; i++) {
            if (Game.actors[i] != null) {
                Game.actors[i].frozen = false;
            }
        }
    }

    // An effect left at a world point; loops -1 keeps it until cleared
    public void attachSprite(int slot, SpriteSet set, short seq, int x, int y, boolean flip, byte loops) {
        effects[slot] = new int[]{0, 0, 0, seq, x, y, flip ? 1 : 0, loops};
        effectSets[slot] = set;
    }

    public void clearEffectsAll() {
        effects[0] = effects[1] = null;
    }

    public void drawBody(Graphics g, int x, int y) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null && !drawEffect(g, effectSets[i], effects[i], effects[i][4] - Screen.scrollX, effects[i][5] - Screen.scrollY)) {
                effects[i] = null;
            }
        }
    }

    // Draws and advances an effect; false once it is over
    private static boolean drawEffect(Graphics g, SpriteSet set, int[] e, int x, int y) {
        set.draw(g, e[3], e[0], x, y, e[6] == 1);
        set.advance(e[3], e);
        if (e[2] == 1 && e[7] >= 0) {
            e[0] = e[2] = 0;
            return e[7]-- > 0;
        }
        return true;
    }

    // A shadow under the feet
    public void drawAura(Graphics g, int x, int y) {
        g.setColor(0x202020);
        g.fillArc(x - 12, y - 3, 24, 6, 0, 360);
    }

    // The lives, when there are any
    public void drawLabel(Graphics g, int x, int y) {
        if (stats[20] > 0) {
            Draw.drawBorderedString(g, "x" + stats[20], x, y, Graphics.BOTTOM | Graphics.HCENTER, 0xffffff, 0);
        }
    }

    // The HP bar, and the MP bar under it when there is MP
    public void drawStatus(Graphics g, int x, int y) {
        if (stats[5] > 0) {
            drawBar(g, x, y, stats[4], stats[5], 0xe02020);
        }
        if (stats[7] > 0) {
            drawBar(g, x, y + 3, stats[6], stats[7], 0x2060e0);
        }
    }

    private static void drawBar(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0);
        g.fillRect(x - 15, y, 30, 3);
        g.setColor(color);
        g.fillRect(x - 15, y, 30 * Math.max(value, 0) / max, 3);
    }

    // A screen-space effect drawn by the stage for life frames, moving by vx, vy each frame
    public static void addSprite(SpriteSet set, short seq, int x, int y, int vx, int vy, boolean flip, byte loops, int life) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                sprites[i] = new int[]{0, 0, 0, seq, x, y, flip ? 1 : 0, loops, vx, vy, life};
                spriteOwners[i] = set;
                return;
            }
        }
    }

    public static void drawSprites(Graphics g) {
        for (int i = 0; i < sprites.length; i++) {
            int[] s = sprites[i];
            if (s != null) {
                s[4] += s[8];
                s[5] += s[9];
                if (--s[10] < 0 || !drawEffect(g, spriteOwners[i], s, s[4], s[5])) {
                    sprites[i] = null;
                }
            }
        }
    }

    public void collectItem(int v) {
        stats[4] = (short) Math.min(stats[4] + v, stats[5]);
    }

    public void collectBonus(int v) {
        stats[6] = (short) Math.min(stats[6] + v, stats[7]);
    }
}
