import org.junit.Test;
import java.util.Random;

public class SoakScratchTest {
    @Test
    public void soak() {
        Phone.toMenu();
        Random r = new Random(1);
        int[] keys = {-1,-2,-3,-4,-5,49,51,42,-3,-4,-4,-4,-3};
        for (int lvl = 0; lvl <= 6; lvl++) {
            MapScreen.levelIndex = lvl;
            GameCanvas.setState((byte) 11);
            Phone.paint(45);
            System.out.println("level " + lvl + " state " + GameCanvas.state);
            int held = 0;
            for (int f = 0; f < 3000; f++) {
                if (GameCanvas.state != 7) { System.out.println(" left play at " + f + " state " + GameCanvas.state); break; }
                if (f % 7 == 0) { Phone.canvas.keyReleased(held); held = keys[r.nextInt(keys.length)]; if (held != -6 && held != -7) Phone.canvas.keyPressed(held); }
                try { Phone.paint(1); } catch (RuntimeException e) { System.out.println(" EXC at " + f + " hero " + GameCanvas.level.hero.state + " rival " + GameCanvas.level.rival.state + "/" + GameCanvas.level.rival.frame); e.printStackTrace(System.out); break; }
            }
            GameLevel g = GameCanvas.level;
            System.out.println(" hero " + g.hero.state + " lane " + g.hero.lane + " x " + g.hero.x + " rival " + g.rival.state + " lane " + g.rival.lane + " x " + g.rival.x + " lives " + Animation.globalTimer + " phase " + MapScreen.phase + " hits " + Opponent.hits + " msgs " + g.messages.size() + " complete " + GameLevel.complete);
        }
    }
}
