import javax.microedition.lcdui.Graphics;

public class Actor {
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

    public void render(Graphics g, int x, int y) {
    }

    public boolean update() {
        return false;
    }

    public void reset() {
    }

    public void setAction(short a) {
    }

    public void applyAction(short seq) {
    }

    public void syncAnim() {
    }

    public boolean isReady() {
        return false;
    }

    public boolean canStrike() {
        return false;
    }

    public boolean canGrab() {
        return false;
    }

    public void checkRange(int level) {
    }

    public int getRange() {
        return 0;
    }

    public short[] getBox() {
        return null;
    }

    public short[] getAltBox() {
        return null;
    }

    public int getPower() {
        return 0;
    }

    public int getStep() {
        return 1;
    }

    public SpriteSet getSprites() {
        return null;
    }

    public boolean hitBy(Actor a, int extra) {
        return false;
    }

    public boolean canAct() {
        return false;
    }

    public boolean canReact() {
        return false;
    }

    public boolean isTargetable() {
        return false;
    }

    public boolean isOpponent(Actor a) {
        return false;
    }

    public void faceTarget() {
    }

    public boolean moveToward(int direction, int sx, int sy) {
        return false;
    }

    public void updateFacing() {
    }

    public void setDir(short d) {
    }

    public int animFor(int facing) {
        return 0;
    }

    public int getDir(int facing) {
        return 0;
    }

    public int getDirFrom(int x, int fromX) {
        return 0;
    }

    public int getDirValue(int direction) {
        return 0;
    }

    public boolean testFlag(int f) {
        return false;
    }

    public void setFlag(int f) {
    }

    public void clearFlag(int f) {
    }

    public boolean hasFlag(int f) {
        return false;
    }

    public static void resetAll() {
    }

    public void attachSprite(int slot, SpriteSet set, short seq, int x, int y, boolean flip, byte loops) {
    }

    public void clearEffectsAll() {
    }

    public void drawBody(Graphics g, int x, int y) {
    }

    public void drawAura(Graphics g, int x, int y) {
    }

    public void drawLabel(Graphics g, int x, int y) {
    }

    public void drawStatus(Graphics g, int x, int y) {
    }

    public static void addSprite(SpriteSet set, short seq, int x, int y, int vx, int vy, boolean flip, byte loops, int life) {
    }

    public void collectItem(int v) {
    }

    public void collectBonus(int v) {
    }
}
