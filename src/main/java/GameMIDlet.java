/*
 * Starts the game. The first startApp builds the canvas and a thread that repaints it, waits for
 * the paint to finish and then sleeps 100 ms, so it runs at most ten frames a second. Later
 * startApp calls only show the canvas again. exitApp goes through destroyApp, which stops the loop
 * and the music, before telling the platform the app has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game canvas and repaints it ten times a second, one game frame a paint.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    private static GameMIDlet midlet;
    private GameCanvas canvas;
    volatile boolean running;

    public GameMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas();
            this.running = true;
            new Thread(this).start();
        }

        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.running = false;
        ScreenManager.stopMusic();
    }

    public void run() {
        while (this.running) {
            this.canvas.repaint();
            // Blocks until the paint is done, so two frames never overlap.
            this.canvas.serviceRepaints();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void exitApp() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
