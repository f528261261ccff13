/*
 * Static helpers for image loading, outlined and translucent drawing, digit strips, box tests,
 * random numbers and angles in 1/256 turns. Actor and Game call them, and they keep no state apart
 * from one shared Random.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Draw {
    private static final Random rnd = new Random();

    // Loads /name.png; null when it is missing
    public static Image loadImage(String name, boolean report) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            if (report) {
                System.out.println("no image " + name);
            }
            return null;
        }
    }

    /**
     * The four border copies are drawn first, each one pixel off, so the text drawn last in color
     * sits on a one-pixel outline.
     */
    public static void drawBorderedString(Graphics g, String s, int x, int y, int anchor, int color, int border) {
        g.setColor(border);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
        // A full w*h ARGB array is built on every call, and drawRGB blends it because processAlpha
        // is true.
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = argb;
        }
        g.drawRGB(rgb, 0, w, x, y, w, h, true);
    }

    // Digit d is the w x h cell d of the strip
    public static void drawNumber(Graphics g, Image digits, int value, int[] rect, int w, int h) {
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); i++) {
            // Each character's offset from '0' picks its cell. For value 42 with w 8, cells 4 and
            // 2 come from source x 32 and 16, placed at rect[1] and rect[1] + 8.
            g.drawRegion(digits, (s.charAt(i) - '0') * w, 0, w, h, 0, rect[1] + i * w, rect[2], Graphics.TOP | Graphics.LEFT);
        }
    }

    // Moves a box {x1, y1, x2, y2} by x, y
    public static void offset(short[] box, short x, short y) {
        box[0] += x;
        box[1] += y;
        box[2] += x;
        box[3] += y;
    }

    public static boolean intersects(short[] a, short[] b) {
        // The edges are inclusive, so boxes that only touch count as overlapping.
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    public static int random(int n) {
        return rnd.nextInt(n);
    }

    public static boolean chance(int n, int outOf) {
        return random(outOf) < n;
    }

    public static int distance(int dx, int dy) {
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    // The direction of dx, dy in 1/256 turns, the inverse of polarX and polarY
    public static int angle(int dx, int dy) {
        // Tries all 256 angles and keeps the largest dot product. Only a strictly larger value
        // replaces the best, so dx, dy of 0, 0 gives 0. Because y grows downward, dx 0 and dy 10
        // gives 64.
        int best = 0;
        double bestDot = -1e9;
        for (int a = 0; a < 256; a++) {
            double dot = dx * Math.cos(a * Math.PI / 128) + dy * Math.sin(a * Math.PI / 128);
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    public static int polarX(int r, int angle) {
        // 128 units is half a turn, so the angle is scaled by PI / 128 into radians, and the
        // product is truncated toward zero.
        return (int) (r * Math.cos(angle * Math.PI / 128));
    }

    public static int polarY(int r, int angle) {
        return (int) (r * Math.sin(angle * Math.PI / 128));
    }
}
