import org.junit.Test;

public class DbgScratchTest {
    @Test
    public void dbg() {
        GameLevel level = Phone.play(6);
        Animation h = level.hero;
        for (int i = 0; i < 200; i++) {
            if (GameCanvas.tipShowing) Phone.key(-5);
            Phone.paint(1);
        }
        Phone.put(h, 0, 112);
        Phone.canvas.keyPressed(-2);
        for (int i = 0; i < 40; i++) { if (GameCanvas.tipShowing) Phone.key(-5); Phone.paint(1); }
        Phone.canvas.keyReleased(-2);
        System.out.println("DBG after climb " + h.state + " lane " + h.lane + " y " + h.y + " g " + h.grounded + " air " + h.airborne + " dir " + h.direction + " tip " + GameCanvas.tipShowing + " idx " + GameCanvas.tipIndex);
        Phone.canvas.keyPressed(-4);
        for (int i = 0; i < 20; i++) { Phone.paint(1); System.out.println("DBG " + h.state + " x " + h.x + " dir " + h.direction + " tip " + GameCanvas.tipShowing + " rival " + level.rival.lane + "/" + level.rival.x + " trans " + GameLevel.inTransition + " sp " + GameLevel.specialMode); }
    }
}
