/*
 * Covers the screens before play: the splash and loading sequence, the main-menu cursor, sound
 * settings, help, about, the pause after hideNotify and the soft-key icons. It drives GameCanvas
 * through Phone and checks GameCanvas.state, the pixels of the last frame, and counter, the menu
 * cursor or page number.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootsThroughSplashesAndLoadingToTheMainMenuWhoseCursorWraps() {
        // A new canvas is in -3, reaches -2 after 26 frames, 14 after three more 26-frame spans
        // and the main menu (2) after 20 more: 124 frames, one fewer than Phone.toMenu's 4 * 26 +
        // 21.
        Phone.boot();
        assertEquals(-3, GameCanvas.state);
        Phone.paint(26);
        assertEquals(-2, GameCanvas.state);
        Phone.paint(3 * 26);
        assertEquals(14, GameCanvas.state);
        Phone.paint(20);
        assertEquals(2, GameCanvas.state);
        assertNotNull(GameCanvas.level);
        Phone.paint(1);
        // From the first entry, -3 wraps the cursor to 4, the last, 54 wraps it back to 0, and -4
        // moves it to 1.
        Phone.key(-3);
        assertEquals(4, GameCanvas.counter);
        Phone.key(54);
        assertEquals(0, GameCanvas.counter);
        Phone.key(-4);
        assertEquals(1, GameCanvas.counter);
    }

    @Test
    public void soundSettingsApplyAndReturnToTheScreenThatOpenedThem() {
        Phone.toMenu();
        // With musicMode 0, the second entry opens sound settings (4) with the cursor at 0; -2
        // then 53 set mode 1 and return to the main menu that opened them.
        ScreenManager.musicMode = 0;
        Phone.key(-4);
        Phone.key(-5);
        assertEquals(4, GameCanvas.state);
        assertEquals(0, GameCanvas.counter);
        Phone.key(-2);
        Phone.key(53);
        assertEquals(1, ScreenManager.musicMode);
        assertEquals(2, GameCanvas.state);

        // From the in-game menu, back to it.
        Phone.play(0);
        // Opened from the in-game menu (3), settings return to it: -1 then -5 set mode 0 and state
        // is 3 again.
        Phone.key(-6);
        assertEquals(3, GameCanvas.state);
        Phone.paint(1);
        Phone.key(-4);
        Phone.key(-5);
        Phone.key(-1);
        Phone.key(-5);
        assertEquals(0, ScreenManager.musicMode);
        assertEquals(3, GameCanvas.state);
        ScreenManager.musicMode = 0;
    }

    @Test
    public void helpPagesTurnShowBothHeadersAndGoBack() {
        Phone.toMenu();
        // Entry 2 opens help (5): magenta appears on both pages, 54 turns to page 1 but no
        // further, 52 turns back to 0, and -7 returns to the menu.
        GameCanvas.counter = 2;
        Phone.key(-5);
        assertEquals(5, GameCanvas.state);
        Phone.paint(1);
        assertTrue(Phone.shows(0xff00ff, 0, 0, 240, 320));
        Phone.key(54);
        assertEquals(1, GameCanvas.counter);
        Phone.paint(1);
        assertTrue(Phone.shows(0xff00ff, 0, 0, 240, 320));
        Phone.key(54);
        assertEquals(1, GameCanvas.counter);
        Phone.key(52);
        assertEquals(0, GameCanvas.counter);
        Phone.key(-7);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void aboutScrollsTheCreditsUpAndStartsAgain() {
        Phone.toMenu();
        // Entry 3 opens about (6): the credits' colour is absent on the first frame and in the
        // band from y 100 to 140 after 100 more, and within 400 further frames counter falls back
        // to 0 at least once as the credits start again.
        GameCanvas.counter = 3;
        Phone.key(-5);
        assertEquals(6, GameCanvas.state);
        Phone.paint(1);
        assertFalse(Phone.shows(16309256, 0, 0, 240, 320));
        Phone.paint(100);
        assertTrue(Phone.shows(16309256, 0, 100, 240, 40));
        int restarts = 0;
        for (int i = 0; i < 400; ++i) {
            Phone.paint(1);
            if (GameCanvas.counter == 0) {
                ++restarts;
            }
        }
        assertTrue(restarts > 0);
        Phone.key(-6);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void hidingTheGamePausesItUntilAKey() {
        // A second hideNotify still leaves the pause state 15; from the menu a key resumes to 2,
        // but after hiding during play a key opens the in-game menu (3).
        Phone.toMenu();
        Phone.canvas.hideNotify();
        Phone.canvas.hideNotify();
        assertEquals(15, GameCanvas.state);
        Phone.paint(1);
        Phone.key(49);
        assertEquals(2, GameCanvas.state);

        Phone.play(0);
        Phone.canvas.hideNotify();
        Phone.key(49);
        assertEquals(3, GameCanvas.state);
    }

    @Test
    public void softKeyIconsAreDrawnWhereTheScreenHasThem() {
        Phone.toMenu();
        // In the quit prompt (13) sprite 15's colour shows near both softKeyX positions at y 305,
        // and in the main menu it is absent at softKeyX[0].
        GameCanvas.setState((byte) 13);
        Phone.paint(1);
        int icon = Phone.screen.getWidth() > 0 ? SpriteRenderer.spriteImage(15).getWidth() : 0;
        int[] rgb = new int[1];
        SpriteRenderer.spriteImage(15).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        assertTrue(Phone.shows(rgb[0] & 0xffffff, GameCanvas.softKeyX[0] - 2, 305, 4, 8));
        assertTrue(Phone.shows(rgb[0] & 0xffffff, GameCanvas.softKeyX[1] - 2, 305, 4, 8));
        GameCanvas.setState((byte) 2);
        Phone.paint(1);
        assertFalse(Phone.shows(rgb[0] & 0xffffff, GameCanvas.softKeyX[0] - 2, 305, 4, 8));
        assertTrue(icon > 0);
    }
}
