/*
 * Starts the game once: the first startApp stores this MIDlet in Game.midlet, shows a new Game
 * canvas and runs it on its own thread, and destroyApp stops the music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    protected void startApp() {
        // A later startApp, such as after a pause, returns here, so no second game or thread
        // starts.
        if (Game.midlet != null) {
            return;
        }
        Game.midlet = this;
        Game game = new Game();
        Display.getDisplay(this).setCurrent(game);
        new Thread(game).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Game.music.stop();
    }
}
