/*
 * Holds tile layers as rows of digit strings and serves both collision lookups and drawing.
 * getTile maps a world pixel to a tile value, and draw paints the first two layers offset by the
 * shared static scroll position.
 */
import javax.microedition.lcdui.Graphics;

// A map of 16x16 tiles [layer][row][col]: 0 ground and 1 drawn from Game.images[0], 2 walls (1 = blocked)
public class Screen {
    public static int scrollX;
    public static int scrollY;
    private String[][] tiles;
    public int width;

    public Screen(String[][] tiles) {
        this.tiles = tiles;
        width = tiles[0][0].length() * 16;
    }

    // The tile at a world pixel, 1 outside the map
    public int getTile(byte layer, int x, int y) {
        // Shifting by 4 divides by 16, e.g. x = 37 gives column 2.
        int row = y >> 4;
        int col = x >> 4;
        // Negative coordinates are checked directly, because -1 >> 4 is -1 and would index outside
        // the arrays.
        if (x < 0 || y < 0 || row >= tiles[layer].length || col >= tiles[layer][row].length()) {
            return 1;
        }
        return tiles[layer][row].charAt(col) - '0';
    }

    public void draw(Graphics g) {
        for (int layer = 0; layer < 2; layer++) {
            for (int row = 0; row < tiles[layer].length; row++) {
                // Only the columns from the one under scrollX to the one under scrollX + 176 are
                // drawn, e.g. scrollX 40 gives columns 2 to 13.
                for (int col = scrollX >> 4; col <= (scrollX + 176) >> 4 && col < tiles[layer][row].length(); col++) {
                    int t = tiles[layer][row].charAt(col) - '0';
                    // Layer 0 paints every cell including 0, while layer 1 skips 0 so layer 0
                    // shows through there.
                    if (layer == 0 || t > 0) {
                        // The tile value selects the 16-pixel-wide region at t * 16 in the tile
                        // strip.
                        g.drawRegion(Game.images[0], t * 16, 0, 16, 16, 0, col * 16 - scrollX, row * 16 - scrollY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }
}
