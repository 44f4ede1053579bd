import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** Starts MicroEmulator in-process (headless) once, and paints the real GameCanvas by hand. */
public class Phone extends MIDlet {
    static GameCanvas canvas;
    static Graphics graphics;
    static Image screen;

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    // A new canvas, as at the game's start (state -3).
    static synchronized GameCanvas boot() {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Phone"});
            screen = Image.createImage(240, 320);
            graphics = screen.getGraphics();
        }
        SpriteRenderer.count = 0;
        canvas = new GameCanvas();
        return canvas;
    }

    static void paint(int times) {
        for (int i = 0; i < times; ++i) {
            canvas.paint(graphics);
        }
    }

    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    // From a new canvas through the splashes and the loading screen to the main menu (state 2).
    static void toMenu() {
        boot();
        paint(4 * 26 + 21);
    }

    // Level n loaded and in play (state 7), the neighbour resting at home.
    static GameLevel play(int n) {
        toMenu();
        MapScreen.levelIndex = n;
        GameCanvas.tipsEnabled = n == 6;
        GameCanvas.setState((byte) 11);
        paint(42);
        return GameCanvas.level;
    }

    // Holds a key down for some frames, then lets it go.
    static void hold(int code, int frames) {
        canvas.keyPressed(code);
        paint(frames);
        canvas.keyReleased(code);
    }

    // Puts a character on a lane at x, standing.
    static void put(Actor actor, int lane, int x) {
        actor.lane = lane;
        actor.x = x;
        actor.y = ZoneBounds.bounds[lane][2];
        actor.grounded = true;
        actor.pose = -1;
    }

    // Keeps the hero out of the way: waiting halfway down a ladder.
    static void aside(GameLevel level, int ladder) {
        level.hero.x = ZoneBounds.ladderAreas[ladder][0];
        level.hero.y = 180;
        level.hero.grounded = false;
        level.hero.pose = ladder;
    }

    // Whether the last painted frame shows the colour (or one within 40 a channel, as text edges
    // blend) anywhere in the rectangle.
    static boolean shows(int color, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        screen.getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; ++i) {
            int diff = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                diff = Math.max(diff, Math.abs((rgb[i] >> shift & 255) - (color >> shift & 255)));
            }
            if (diff <= 40) {
                return true;
            }
        }
        return false;
    }
}
