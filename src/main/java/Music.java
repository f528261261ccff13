/*
 * Plays one MIDI resource at a time: play closes any current player before opening and starting a
 * new one, and stop closes and drops it.
 */
import javax.microedition.media.Manager;

public class Music {
    javax.microedition.media.Player player;

    // Plays /snd/<track>.mid when the sound is on; loops -1 repeats it for ever
    public void play(int track, int loops) {
        stop();
        if (!Game.soundOn) {
            return;
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/snd/" + track + ".mid"), "audio/midi");
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            // A missing resource or a player failure leaves no player, so the track is skipped
            // without error and stop does nothing.
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
