// A mount: the hero rides it, and an armed one (ammo in stats[13], -1 = none) fires its weapon
public class Platform extends Actor {
    public Player rider;

    // Free, and the body boxes meet
    public boolean isTouching(Actor a) {
        return rider == null && Draw.intersects(getAltBox(), a.getAltBox());
    }

    public void attach(Player p) {
        p.mount = this;
        rider = p;
    }

    // Drops it where the rider is
    public void release() {
        vals[8] = rider.vals[8];
        vals[9] = rider.vals[9];
        rider.mount = null;
        rider = null;
    }

    // Where the rider's sequences start in its sprite set
    public int frameOffset() {
        return vals[10];
    }

    // One shot hits the nearest opponent in the band y - h..y on that side of x
    public void hitBy(boolean left, int x, int y, int h) {
        if (stats[13] <= 0) {
            return;
        }
        stats[13]--;
        Actor best = null;
        for (int i = 0; i < Game.targetCount; i++) {
            Actor t = Game.actors[Game.targetIds[i]];
            if (t != null && t.isTargetable() && (left ? t.vals[8] <= x : t.vals[8] >= x)) {
                short[] b = t.getAltBox();
                if (b[1] <= y && b[3] >= y - h && (best == null || Math.abs(t.vals[8] - x) < Math.abs(best.vals[8] - x))) {
                    best = t;
                }
            }
        }
        if (best != null) {
            best.hitBy(this, 0);
        }
    }
}
