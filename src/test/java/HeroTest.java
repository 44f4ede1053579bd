/*
 * Drives a real GameCanvas through the Phone helper by pressing keys and painting frames by hand,
 * then checks the hero's lane, position, facing, state and busy flag after each step. Each test
 * calls Phone.play first, which boots a new canvas and loads a level into play (state 7), so every
 * test starts from that level's own layout. Keys are held for a counted number of frames because
 * movement, climbing and the pick-up and place animations advance one step per painted frame.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HeroTest {
    @Test
    public void walksAlongJoinedLanesFacingHisWayAndStopsAtTheMapsEnd() {
        GameLevel level = Phone.play(0);
        Animation hero = level.hero;
        // Holding -4 for 60 frames takes him past x 240 and onto lane 1, so walking carries him
        // from one lane into a joined one; facing false marks this direction.
        Phone.hold(-4, 60);
        assertEquals(1, hero.lane);
        assertTrue(hero.x > 240);
        assertFalse(hero.facing);
        // The neighbour is set to state 15 again, as Phone.play leaves him, because his rest there
        // runs out (state 2 after 72 frames in NeighbourTest) and this walk lasts longer.
        level.rival.setState((byte) 15);
        // 52 walks the opposite way: 68 frames bring him back to lane 0 and down to x 0, where he
        // stops instead of going past the map's end, and facing turns true.
        Phone.hold(52, 68);
        assertEquals(0, hero.lane);
        assertEquals(0, hero.x);
        assertTrue(hero.facing);

        // letting go of another key does not stop him
        Phone.put(hero, 4, 500);
        level.rival.setState((byte) 15);
        // Pressing 54 and then releasing -2 keeps him walking: from x 500 on lane 4, 20 frames end
        // at x 524 on lane 5.
        Phone.canvas.keyPressed(54);
        Phone.canvas.keyReleased(-2);
        Phone.paint(20);
        assertEquals(5, hero.lane);
        assertEquals(524, hero.x);
    }

    @Test
    public void climbsALadderWhileTheKeyIsHeldAndThePauseKeysWait() {
        GameLevel level = Phone.play(0);
        Animation hero = level.hero;
        // Three pixels before the first ladder area's x, holding -2 starts the climb: state 2, off
        // the ground, pose 0 for that ladder, busy, and 40 below the upper floor's y of 112.
        Phone.put(hero, 0, ZoneBounds.ladderAreas[0][0] - 3);
        Phone.hold(-2, 10);
        assertEquals(2, hero.state);
        assertFalse(hero.grounded);
        assertEquals(0, hero.pose);
        assertTrue(hero.busy);
        assertEquals(112 + 40, hero.y);
        // After the key is released, one frame clears busy but y stays at 152, so he only moves on
        // the ladder while a key is held.
        Phone.paint(1);
        assertFalse(hero.busy);
        assertEquals(112 + 40, hero.y);
        // In play -7 would pause (9) and -6 open the in-game menu (3), as LevelTest shows, but on
        // the ladder state is still 7 after both.
        Phone.key(-7);
        Phone.key(-6);
        assertEquals(7, GameCanvas.state);
        // Holding 56 for 30 frames finishes the descent: grounded on lane 3 at y 240, with pose
        // back to -1, the value Phone.put uses for standing.
        Phone.hold(56, 30);
        assertTrue(hero.grounded);
        assertEquals(3, hero.lane);
        assertEquals(240, hero.y);
        assertEquals(-1, hero.pose);

        // 50 climbs the same ladder back up to lane 0 at y 112.
        Phone.hold(50, 40);
        assertEquals(0, hero.lane);
        assertEquals(112, hero.y);
        // no ladder goes up from the upper storey, nor down from the lower one away from one
        Phone.hold(-1, 2);
        assertTrue(hero.grounded);
        Phone.put(hero, 3, 60);
        Phone.hold(-2, 2);
        assertTrue(hero.grounded);
    }

    @Test
    public void picksUpAtAGreenArrowAndPlacesTheChosenItemAtARedArrow() {
        GameLevel level = Phone.play(0);
        Animation hero = level.hero;
        // away from any arrow 2 and 5 do nothing
        Phone.put(hero, 0, 10);
        Phone.hold(-1, 1);
        Phone.hold(-5, 1);
        assertEquals(0, level.items.size());
        // litCounts[0] is still 1 here; the pick-up at x 60 is what brings it to 0.
        assertEquals(1, MapScreen.litCounts[0]);

        // At lane 0 x 60, key 50 picks up: the item list grows to 2 at once while state 3 and busy
        // hold him for the animation.
        Phone.put(hero, 0, 60);
        Phone.hold(50, 1);
        assertEquals(3, hero.state);
        assertTrue(hero.busy);
        assertEquals(0, MapScreen.litCounts[0]);
        assertEquals(2, level.items.size());
        // Eight frames are enough to end the pick-up animation.
        Phone.paint(8);
        assertFalse(hero.busy);

        // 51 moves the selection to index 1 and shows the HUD; a second 51 stays at 1, the last of
        // the two items, and 49 goes back to 0.
        Phone.key(51);
        assertEquals(1, level.selectedIndex);
        assertTrue(GameLevel.showHud);
        Phone.paint(1);
        Phone.key(51);
        assertEquals(1, level.selectedIndex);
        Phone.key(49);
        assertEquals(0, level.selectedIndex);

        // the chosen item (for layoutB[0]) is refused at layoutB[4], taken at layoutB[0]
        Phone.put(hero, 2, 400);
        Phone.hold(-5, 1);
        assertEquals(2, level.items.size());
        // At lane 3 x 70 key 53 places the chosen item: state 6, one item left, layoutBCounts[0]
        // drops to 0, and column 4 of the stageTable row findEntry(-1, 0, -1) finds becomes 2.
        Phone.put(hero, 3, 70);
        Phone.hold(53, 1);
        assertEquals(6, hero.state);
        assertEquals(1, level.items.size());
        assertEquals(0, MapScreen.layoutBCounts[0]);
        assertEquals(2, MapScreen.stageTable[MapScreen.findEntry(-1, 0, -1)][4]);

        // the other at layoutB[4]: its trap flag shows
        Phone.paint(8);
        Phone.put(hero, 2, 400);
        Phone.hold(-5, 1);
        assertEquals(0, level.items.size());
        assertEquals(1, MapScreen.flags[1]);
        Phone.paint(8);
        // With no items left, -5 at the same red arrow places nothing and he stays in state 0.
        Phone.hold(-5, 1);
        assertEquals(0, hero.state);
    }

    @Test
    public void itemThirteenWaitsUntilItsSpotIsReady() {
        GameLevel level = Phone.play(1);
        Animation hero = level.hero;
        // In level 1 the pick-up at lane 2 x 340 gives an item whose first byte is 13.
        Phone.put(hero, 2, 340);
        Phone.hold(-1, 1);
        assertEquals(13, ((byte[]) level.items.elementAt(0))[0]);
        Phone.paint(8);
        Phone.put(hero, 0, 130);
        // At lane 0 x 130 placing is refused while column 6 of the row for 10 holds 0, its value
        // at level start (NeighbourTest); once that column is 2, the same key places the item and
        // marks column 4 with 2.
        Phone.hold(-5, 1);
        assertEquals(1, level.items.size());
        MapScreen.stageTable[MapScreen.findEntry(-1, 10, -1)][6] = 2;
        Phone.hold(-5, 1);
        assertEquals(0, level.items.size());
        assertEquals(2, MapScreen.stageTable[MapScreen.findEntry(-1, 10, -1)][4]);
    }

    @Test
    public void starTurnsTheNeighbourViewOnAndTheCameraGlidesToHim() {
        GameLevel level = Phone.play(0);
        // 42 turns followRival on; four frames later the HUD is hidden and scrollX lies strictly
        // between 0 and rival.x - 78, so the camera moves over several frames rather than jumping.
        Phone.key(42);
        assertTrue(Opponent.followRival);
        Phone.paint(4);
        assertTrue(Actor.hudHidden);
        int first = MapScreen.scrollX;
        assertTrue(first > 0 && first < level.rival.x - 78);
        Phone.paint(10);
        assertEquals(level.rival.x - 78, MapScreen.scrollX);
        // A second 42 turns the view off, and two frames later the HUD is back and scrollX is
        // already 0.
        Phone.key(42);
        Phone.paint(2);
        assertFalse(Opponent.followRival);
        assertFalse(Actor.hudHidden);
        assertEquals(0, MapScreen.scrollX);
    }

    @Test
    public void startledBeatenTipAndLeavingStates() {
        GameLevel level = Phone.play(0);
        Animation hero = level.hero;
        // With the neighbour at lane 0 x 150 and resting, one frame is enough for the hero to be
        // startled into state 4, facing false.
        Phone.put(level.rival, 0, 150);
        level.rival.setState((byte) 15);
        Phone.paint(1);
        assertEquals(4, hero.state);
        assertFalse(hero.facing);

        // State 5 costs a life, from the 3 set at level load to 2, and its sequence outlasts the
        // neighbour's state 31 sequence by more than 15 frames.
        hero.setState((byte) 5);
        assertEquals(2, Animation.lives);
        assertTrue(hero.frames.length - 15 > level.rival.sequence((byte) 31).length);

        // In state 10, with the neighbour moved to lane 4, levelCleared stays false through the
        // sequence's last frame but one and turns true on the next, when completedFrame records
        // frameCount.
        hero.setState((byte) 10);
        Phone.put(level.rival, 4, 300);
        Phone.paint(hero.frames.length - 1);
        assertFalse(GameLevel.levelCleared);
        Phone.paint(1);
        assertTrue(GameLevel.levelCleared);
        assertEquals(GameLevel.frameCount, GameLevel.completedFrame);

        // a tutorial tip stops him (8) until it is closed, then he stands (9)
        level = Phone.play(6);
        // Level 6 is played with tips on: two frames in, a tip shows and holds him in state 8,
        // still after three more frames, until -5 closes it and he stands in 9; -4 then walks him
        // in state 1.
        Phone.paint(2);
        assertTrue(GameCanvas.tipShowing);
        assertEquals(8, level.hero.state);
        Phone.paint(3);
        assertEquals(8, level.hero.state);
        Phone.key(-5);
        Phone.paint(1);
        assertEquals(9, level.hero.state);
        Phone.hold(-4, 2);
        assertEquals(1, level.hero.state);
    }
}
