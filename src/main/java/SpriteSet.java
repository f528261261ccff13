import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// An image cut into clips {x, y, w, h}; frames {clip, ticks, hitLevel, level, reach, attack box, body box},
// boxes {x1, y1, x2, y2} relative to the feet, facing right; sequences {speed, loop, frame...}
public class SpriteSet {
    private Image image;
    private short[][] clips;
    private short[][] frames;
    private short[][] seqs;

    public SpriteSet(Image image, short[][] clips, short[][] frames, short[][] seqs) {
        this.image = image;
        this.clips = clips;
        this.frames = frames;
        this.seqs = seqs;
    }

    private short[] frame(int seq, int frame) {
        return frames[seqs[seq][2 + frame]];
    }

    // Feet at x, y, mirrored when flip
    public void draw(Graphics g, int seq, int frame, int x, int y, boolean flip) {
        short[] c = clips[frame(seq, frame)[0]];
        g.drawRegion(image, c[0], c[1], c[2], c[3], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public void drawTinted(Graphics g, int seq, int frame, int x, int y, boolean flip, int color) {
        draw(g, seq, frame, x, y, flip);
        short[] c = clips[frame(seq, frame)[0]];
        Draw.fillTranslucentRect(g, x - c[2] / 2, y - c[3], c[2], c[3], 0x80000000 | color);
    }

    // params[0] frame, params[1] ticks; params[2] = 1 once a sequence that does not loop has ended
    public void advance(int seq, int[] params) {
        if (++params[1] < frame(seq, params[0])[1]) {
            return;
        }
        params[1] = 0;
        if (params[0] < seqs[seq].length - 3) {
            params[0]++;
        } else if (seqs[seq][1] == 1) {
            params[0] = 0;
        } else {
            params[2] = 1;
        }
    }

    public boolean isKeyFrame(int seq, int frame) {
        return getHitLevel(seq, frame) > 0;
    }

    public int getHitLevel(int seq, int frame) {
        return frame(seq, frame)[2];
    }

    public int getLevel(int seq, int frame) {
        return frame(seq, frame)[3];
    }

    public int getReach(int seq, int frame) {
        return frame(seq, frame)[4];
    }

    // A copy of the body (1) or attack (2) box
    public short[] getBox(byte kind, int seq, int frame) {
        short[] f = frame(seq, frame);
        int at = kind == 2 ? 5 : 9;
        return new short[]{f[at], f[at + 1], f[at + 2], f[at + 3]};
    }

    public int getSpeed(int seq) {
        return seqs[seq][0];
    }
}
