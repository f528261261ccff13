public class Config {
    public static final int padding = 5;
    public static final int fontHeight = 14;
    // From the centre of a text line to its baseline
    public static final int textOffsetY = 5;
}
