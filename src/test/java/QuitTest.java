import static org.junit.Assert.*;

import org.junit.Test;

// Ends the emulator's MIDlet, so it runs in a JVM of its own (surefire does not reuse forks).
public class QuitTest {
    @Test
    public void quitPromptGoesBackOrEndsTheProgram() {
        GameMIDlet midlet = new GameMIDlet();
        midlet.running = true;
        Phone.toMenu();
        GameCanvas.counter = 4;
        Phone.key(-5);
        assertEquals(13, GameCanvas.state);
        Phone.key(-7);
        assertEquals(2, GameCanvas.state);
        GameCanvas.counter = 4;
        Phone.key(-5);
        Phone.key(-6);
        assertFalse(midlet.running);
    }
}
