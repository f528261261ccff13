/**
 * Holds a row count capped at the smaller of size and rows, stored as a byte.
 */
public class RankTable {
    private final byte rows;

    public RankTable(int size, int rows) {
        this.rows = (byte) Math.min(size, rows);
    }

    // The rows shown
    public byte count() {
        return rows;
    }
}
