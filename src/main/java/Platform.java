public class Platform extends Actor {
    public boolean isTouching(Actor a) {
        return false;
    }

    public void attach(Player p) {
    }

    public void release() {
    }

    public int frameOffset() {
        return 0;
    }

    public void hitBy(boolean left, int x, int y, int h) {
    }
}
