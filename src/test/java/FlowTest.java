/*
 * JUnit flows through whole game runs driven by Phone's play, paint and key calls: clearing a
 * level, clearing the last level, failing a level and the tutorial. Progress is read back from the
 * record store "gameHellSea", whose record 1 starts with the unlocked level as an int. Game state
 * is static and shared between tests, so each test starts by calling Phone.play.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FlowTest {
    static int saved() throws Exception {
        // true creates the store when it does not exist yet.
        RecordStore store = RecordStore.openRecordStore("gameHellSea", true);
        int value = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
        store.closeRecordStore();
        return value;
    }

    // Every prank of the level done: the hero leaves once the neighbour walks on.
    static void clear(GameLevel level) {
        for (int i = 0; i < MapScreen.stageTable.length; ++i) {
            // Column 1 becomes 1 for every row that is a stop of the neighbour's round (column 2
            // at least 0), and 0 for the rest.
            MapScreen.stageTable[i][1] = (byte) (MapScreen.stageTable[i][2] >= 0 ? 1 : 0);
        }
        Phone.aside(level, 2);
        // First the hero must reach state 10 (leaving), then the level counts as cleared once his
        // walk-off sequence ends.
        while (level.hero.state != 10) {
            Phone.paint(1);
        }
        while (!GameLevel.levelCleared) {
            Phone.paint(1);
        }
    }

    @Test
    public void aClearedLevelOpensTheNextOneUnlockedAndSaved() throws Exception {
        GameLevel level = Phone.play(0);
        // Starting from 0, clearing level 0 must raise the unlocked level to 1.
        GameCanvas.unlockedLevel = 0;
        clear(level);
        assertTrue(GameLevel.exiting);
        // After 39 more paints the canvas is still in state 7; the next paint moves it to 10, with
        // the level index advanced and 1 saved.
        Phone.paint(39);
        assertEquals(7, GameCanvas.state);
        Phone.paint(1);
        assertEquals(10, GameCanvas.state);
        assertEquals(1, MapScreen.levelIndex);
        assertEquals(1, GameCanvas.unlockedLevel);
        assertEquals(1, saved());
        Phone.paint(1);
        Phone.key(-5);
        assertEquals(1, MapScreen.levelIndex);

        // progress survives a restart: the level select opens after the saved level
        Phone.toMenu();
        // Wiping the field in memory shows the second toMenu loads the value back from the store.
        GameCanvas.unlockedLevel = -1;
        Phone.toMenu();
        assertEquals(1, GameCanvas.unlockedLevel);
        Phone.key(-5);
        Phone.paint(1);
        Phone.key(-5);
        assertEquals(1, MapScreen.levelIndex);
    }

    @Test
    public void clearingTheLastLevelShowsTheAllClearedScreenThenTheMenu() {
        GameLevel level = Phone.play(5);
        clear(level);
        Phone.paint(40);
        assertEquals(12, GameCanvas.state);
        Phone.paint(21);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void aFailedLevelOffersRetryOrTheMainMenu() {
        for (int choice = 0; choice < 2; ++choice) {
            GameLevel level = Phone.play(2);
            // With one life left, the beating takes the last one.
            Animation.lives = 1;
            level.hero.setState((byte) 5);
            while (!GameLevel.levelFailed) {
                Phone.paint(1);
            }
            // the level fails 15 frames before his beating ends
            assertEquals(level.hero.frames.length - 15, level.hero.frame);
            // The menu is not shown 38 paints after the failure and is shown one paint later.
            Phone.paint(38);
            assertFalse(level.showMenu);
            Phone.paint(1);
            assertTrue(level.showMenu);
            Phone.key(-7);
            assertEquals(7, GameCanvas.state);
            // Up picks retry, down the main menu, and 5 confirms; either way the level index stays
            // 2.
            Phone.key(choice == 0 ? -1 : -2);
            Phone.key(-5);
            assertEquals(choice == 0 ? 11 : 2, GameCanvas.state);
            assertEquals(2, MapScreen.levelIndex);
        }
        Phone.paint(1);
        GameCanvas.setState((byte) 11);
        // From state 11, 42 paints bring play back to state 7 with the failure flag cleared.
        Phone.paint(42);
        assertEquals(7, GameCanvas.state);
        assertFalse(GameLevel.levelFailed);
    }

    @Test
    public void theTutorialShowsEveryTipInOrderAndItsEndUnlocksLevelZero() throws Exception {
        GameLevel level = Phone.play(6);
        GameCanvas.unlockedLevel = -1;
        Animation hero = level.hero;
        Phone.paint(1);
        assertTrue(GameCanvas.tipShowing);
        // the world stands still while a tip is open; 4/6 page it, 5 closes it
        int rivalFrame = level.rival.frame;
        Phone.paint(20);
        assertEquals(rivalFrame, level.rival.frame);
        Phone.key(-4);
        Phone.paint(1);
        // -4 pages forward to 1 and 52 back to 0.
        assertEquals(1, GameCanvas.counter);
        Phone.key(52);
        assertEquals(0, GameCanvas.counter);
        Phone.key(-5);
        assertEquals(1, GameCanvas.tipIndex);
        assertFalse(GameCanvas.tipShowing);

        // tip 1 after 30 px, tip 2 at ladder 0, tip 3 at layoutA[1], tip 4 at layoutB[3]
        int[] stops = {ZoneBounds.spotAreas[0][0] + 30, ZoneBounds.ladderAreas[0][0], MapScreen.layoutA[1][0]};
        for (int tip = 1; tip <= 3; ++tip) {
            canvasWalkTo(hero, stops[tip - 1]);
            assertTrue(GameCanvas.tipShowing);
            assertEquals(tip, GameCanvas.tipIndex);
            Phone.key(53);
        }
        Phone.paint(1);
        // Holding up at layoutA[1] picks up one item.
        Phone.hold(-1, 1);
        assertEquals(1, level.items.size());
        Phone.paint(8);
        Phone.put(hero, 5, MapScreen.layoutB[3][0]);
        Phone.paint(2);
        assertTrue(GameCanvas.tipShowing);
        assertEquals(4, GameCanvas.tipIndex);
        Phone.key(-5);
        Phone.paint(1);
        // Holding 5 at the red arrow places the item, emptying the list.
        Phone.hold(-5, 1);
        assertEquals(0, level.items.size());

        // the prank clears the level; the last tip waits for the clear
        Phone.aside(level, 1);
        while (!GameLevel.levelCleared) {
            Phone.paint(1);
            // No tip may open while the level waits to be cleared.
            assertFalse(GameCanvas.tipShowing);
        }
        // Tip 5 is open 12 paints after the clear; closing it moves to state 10, and 0 is both
        // unlocked and saved.
        Phone.paint(12);
        assertTrue(GameCanvas.tipShowing);
        assertEquals(5, GameCanvas.tipIndex);
        Phone.key(-5);
        assertEquals(10, GameCanvas.state);
        assertEquals(0, GameCanvas.unlockedLevel);
        assertEquals(0, saved());
    }

    // Walks the hero right until a tip opens (or he passes x).
    static void canvasWalkTo(Animation hero, int x) {
        Phone.canvas.keyPressed(-4);
        // Stops at the first tip or once the hero is 10 px past x, so a tip that never opens still
        // ends the loop.
        while (!GameCanvas.tipShowing && hero.x < x + 10) {
            Phone.paint(1);
        }
        Phone.canvas.keyReleased(-4);
        // One more paint so the release takes effect before the test goes on.
        Phone.paint(1);
    }
}
