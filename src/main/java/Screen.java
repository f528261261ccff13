public class Screen {
    public static int scrollX;
    public static int scrollY;

    public int getTile(byte layer, int x, int y) {
        return 1;
    }
}
