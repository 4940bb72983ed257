import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Single MIDlet that owns the canvas and a repaint thread; the static instance lets quit() reach
 * the MIDlet from anywhere.
 */
public class GameMIDlet extends MIDlet implements Runnable {

    private MainCanvas canvas;
    Thread thread;
    public static GameMIDlet instance;

    public GameMIDlet() {
        canvas = new MainCanvas();
        thread = new Thread(this);
        instance = this;
    }

    public final void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        // startApp runs again when the platform resumes the MIDlet; the thread is running then.
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    /**
     * Clears instance after notifyDestroyed, so a second call would throw NullPointerException.
     */
    public static final void quit() {
        instance.notifyDestroyed();
        instance = null;
    }

    // Repaints the canvas roughly every 50 ms.
    public final void run() {
        // Loops forever and never stops, so it keeps calling repaint even while the app is paused.
        do {
            try {
                Thread.sleep(50L);
            } catch (Exception exception) {
            }
            canvas.repaint();
        } while (true);
    }
}
