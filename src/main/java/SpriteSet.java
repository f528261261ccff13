import javax.microedition.lcdui.Graphics;

public class SpriteSet {
    public void draw(Graphics g, int seq, int frame, int x, int y, boolean flip) {
    }

    public void drawTinted(Graphics g, int seq, int frame, int x, int y, boolean flip, int color) {
    }

    public void advance(int seq, int[] params) {
    }

    public boolean isKeyFrame(int seq, int frame) {
        return false;
    }

    public int getHitLevel(int seq, int frame) {
        return 0;
    }

    public int getLevel(int seq, int frame) {
        return 0;
    }

    public int getReach(int seq, int frame) {
        return 0;
    }

    public short[] getBox(byte kind, int seq, int frame) {
        return null;
    }

    public int getSpeed(int seq) {
        return 0;
    }
}
