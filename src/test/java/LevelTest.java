/*
 * Checks level select, level loading, the drawn play screen and the in-game menus by driving
 * GameCanvas through Phone and reading its static fields. GameCanvas.state holds the screen number
 * the asserts compare against, and counter is the cursor on menus and pages. Several steps write
 * statics such as unlockedLevel, levelIndex or counter directly before a key, so that a screen
 * opens at a known place.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {
    @Test
    public void levelSelectMovesWithinTheUnlockedSlotsPagesTheIntroAndStarts() {
        Phone.toMenu();
        // With unlockedLevel and levelIndex both -1, -5 opens level select (10); after -4 and -5
        // the intro (11) starts with levelIndex 6, the last of levels 0 to 6.
        GameCanvas.unlockedLevel = -1;
        MapScreen.levelIndex = -1;
        Phone.key(-5);
        assertEquals(10, GameCanvas.state);
        Phone.paint(1);
        Phone.key(-4);
        Phone.key(-5);
        assertEquals(11, GameCanvas.state);
        assertEquals(6, MapScreen.levelIndex);

        GameCanvas.unlockedLevel = 2;
        MapScreen.levelIndex = 2;
        GameCanvas.setState((byte) 10);
        Phone.paint(1);
        // With two levels unlocked, 54 then -2 leave counter at 1 and -1 brings it back to 0; -5
        // then starts levelIndex 2.
        Phone.key(54);
        Phone.key(-2);
        assertEquals(1, GameCanvas.counter);
        Phone.paint(1);
        Phone.key(-1);
        assertEquals(0, GameCanvas.counter);
        Phone.key(-5);
        assertEquals(2, MapScreen.levelIndex);
        GameCanvas.setState((byte) 10);
        Phone.paint(1);
        // -3 then 53 start levelIndex 1, one below the 2 set above, and from level select -7
        // returns to the main menu (2).
        Phone.key(-3);
        Phone.key(53);
        assertEquals(1, MapScreen.levelIndex);
        GameCanvas.setState((byte) 10);
        Phone.key(-7);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void everyLevelLoadsIntoPlayWithBothCharactersAtTheirSpots() {
        for (int n = 0; n <= 6; ++n) {
            Phone.toMenu();
            MapScreen.levelIndex = n;
            GameCanvas.setState((byte) 11);
            // Twenty frames of the intro keep state 11 with a screen image, and 22 more reach play
            // (7); the total of 42 is what Phone.play paints.
            Phone.paint(20);
            assertEquals(11, GameCanvas.state);
            assertNotNull(Phone.screen);
            Phone.paint(22);
            assertEquals(7, GameCanvas.state);
            GameLevel level = GameCanvas.level;
            assertEquals(ZoneBounds.spotAreas[0][0], level.hero.x);
            assertEquals(ZoneBounds.spotAreas[1][0], level.rival.x);
            assertEquals(15, level.rival.state);
            assertEquals(GameLevel.stageRequirements[n], MapScreen.stage);
            assertEquals(0, MapScreen.phase);
            assertEquals(3, Animation.lives);
            Phone.paint(1);
        }
    }

    @Test
    public void thePlayScreenShowsMapArrowsHudAndBothCharacters() {
        // Ten frames raise frameCount from 0 to exactly 10, so it counts play frames from the
        // moment of loading.
        GameLevel level = Phone.play(0);
        Phone.paint(10);
        assertEquals(10, GameLevel.frameCount);
        // the map's upper wall and floor, the hero at his start, a green arrow over layoutA[0]
        assertTrue(Phone.shows(0xdeccaa, 0, 40, 240, 60));
        assertTrue(Phone.shows(0x785028, 0, 112, 240, 16));
        assertTrue(Phone.shows(0x285adc, level.hero.x + 2, level.hero.y - 20, 4, 4));
        // The arrow colour is read from the top-left pixel of sprite 2 and looked for in a 12 by
        // 16 box centred on layoutA[0][4], just above layoutA[0][1].
        int[] arrow = new int[1];
        SpriteRenderer.spriteImage(2).getRGB(arrow, 0, 1, 0, 0, 1, 1);
        assertTrue(Phone.shows(arrow[0] & 0xffffff, MapScreen.layoutA[0][4] - 6, MapScreen.layoutA[0][1] - 15, 12, 16));
        // the minimap's box with the lanes, the item slots after a pick-up
        assertTrue(Phone.shows(0, 0, 0, 176, 4));
        assertTrue(Phone.shows(44783, 0, 10, 108, 14));
        // Placing him 10 past layoutA[0][0] and pressing -1 picks up, after which the colour of
        // sprite 63 shows in the item row at y 296.
        level.hero.x = MapScreen.layoutA[0][0] + 10;
        Phone.key(-1);
        Phone.paint(1);
        assertEquals(2, level.items.size());
        int[] item = new int[1];
        SpriteRenderer.spriteImage(63).getRGB(item, 0, 1, 0, 0, 1, 1);
        assertTrue(Phone.shows(item[0] & 0xffffff, 60, 296, 60, 16));
        // the neighbour, seen through the neighbour view
        Phone.paint(8);
        Phone.key(42);
        Phone.paint(12);
        // His marker is looked for at his screen position, his map x and y less scrollX and
        // scrollY.
        assertTrue(Phone.shows(0xd22828, level.rival.x - MapScreen.scrollX + 2, level.rival.y - MapScreen.scrollY - 20, 4, 4));
    }

    @Test
    public void inGameMenuAndPauseDoTheirJobs() {
        Phone.play(0);
        // -7 pauses (9): five frames then leave frameCount unchanged, and a second -7 resumes play
        // (7).
        Phone.key(-7);
        assertEquals(9, GameCanvas.state);
        Phone.paint(1);
        int frame = GameLevel.frameCount;
        Phone.paint(5);
        assertEquals(frame, GameLevel.frameCount);
        Phone.key(-7);
        assertEquals(7, GameCanvas.state);

        // resume, sound, help, main menu
        Phone.key(-6);
        assertEquals(3, GameCanvas.state);
        Phone.paint(1);
        Phone.key(-5);
        assertEquals(7, GameCanvas.state);
        Phone.key(-6);
        Phone.paint(1);
        Phone.key(-4);
        Phone.key(-5);
        assertEquals(4, GameCanvas.state);
        Phone.key(-5);
        assertEquals(3, GameCanvas.state);
        Phone.paint(1);
        // counter is set straight to an entry: 2 opens help (5), from which -7 returns to the
        // menu, and 3 leaves for the main menu (2).
        GameCanvas.counter = 2;
        Phone.key(-5);
        assertEquals(5, GameCanvas.state);
        Phone.key(-7);
        assertEquals(3, GameCanvas.state);
        Phone.paint(1);
        GameCanvas.counter = 3;
        Phone.key(-5);
        assertEquals(2, GameCanvas.state);
    }
}
