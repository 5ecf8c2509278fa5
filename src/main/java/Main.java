/*
 * Connects the MIDlet lifecycle to the shared static state of GameCanvas. The first startApp sets
 * up GameCanvas, shows a new canvas and starts the game. Later startApp and pauseApp calls flip
 * the paused flag and pause or resume the sound player. destroyApp releases the canvas, closes the
 * player and raises exit flags before notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

    public Main() {
    }

    public void startApp() {
        // startApp runs again after each pauseApp, so this flag limits setup to the first call.
        if(!started) {
            started=true;
            currentMidlet=this;

            theDisplay = Display.getDisplay(this);

            GameCanvas.init();

            gameScreen = new GameCanvas();

            theDisplay.setCurrent(gameScreen);

            gameScreen.startGame();
        } else {
            GameCanvas.paused = false;

            // Resumes only if sound is on, the game is ready and the player isn't already started;
            // the short-circuit order keeps getState from being reached while sound is off.
            if(GameCanvas.soundEnabled && GameCanvas.ready && GameCanvas.player.getState() != Player.STARTED) {
                gameScreen.resumeGame();
            }
        }
    }

    public void pauseApp() {
        GameCanvas.paused = true;

        if(GameCanvas.soundEnabled && GameCanvas.ready && GameCanvas.player.getState() == Player.STARTED) {
            gameScreen.pauseGame();
        }
    }

    public void destroyApp(boolean disallowUnconditional) {
        GameCanvas.release();

        if(GameCanvas.soundEnabled && GameCanvas.player != null) {
            try {
                GameCanvas.player.stop();
                GameCanvas.player.close();
            } catch(MediaException e) {
                e.printStackTrace();
            }
        }

        GameCanvas.player=null;

        // These flags are set after the player is cleared.
        GameCanvas.exiting = true;
        GameCanvas.stopped = true;
        GameCanvas.released = true;

        notifyDestroyed();
    }


    private GameCanvas gameScreen = null;

    public static Main currentMidlet;

    public boolean started=false;
    public Display theDisplay;

}
