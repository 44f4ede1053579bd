/*
 * Tests the neighbour's round, his reactions to placed items and his catching of the hero by
 * painting frames and watching level.rival's state, subState, lane, locked flag and pose. Some
 * tests first put the hero on a ladder with Phone.aside or move him to x 10, so the round can run
 * without an early catch. A spot is armed by writing 2 into column 4 of the stageTable row that
 * MapScreen.findEntry(-1, n, -1) returns, the same mark a placed item leaves in HeroTest. The
 * until helper paints one frame at a time until a state appears or a limit is reached.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class NeighbourTest {
    // Paints until the neighbour is in the state, at most limit frames; false if he never was.
    static boolean until(GameLevel level, int state, int limit) {
        // The state is checked only after each painted frame, so a state already current is seen
        // only if it still holds one frame later.
        for (int i = 0; i < limit; ++i) {
            Phone.paint(1);
            if (level.rival.state == state) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void walksHisRoundInTableOrderAlongLanesAndLadders() {
        GameLevel level = Phone.play(0);
        Phone.aside(level, 2);
        Vector stops = new Vector();
        boolean climbed = false;
        // Each stop is recorded once, on its first frame (frame 1, subState 0) in state 3 or 15,
        // as lane@iconId or as home, stopping after five stops or 3000 frames.
        for (int i = 0; i < 3000 && stops.size() < 5; ++i) {
            Phone.paint(1);
            // climbed is set on any frame he is off the ground with a pose of 0 or more, the
            // ladder index; -1 means standing, as in Phone.put.
            climbed |= !level.rival.grounded && level.rival.pose >= 0;
            if (level.rival.frame == 1 && level.rival.subState == 0 && (level.rival.state == 3 || level.rival.state == 15)) {
                stops.addElement(level.rival.state == 15 ? "home" : level.rival.lane + "@" + Opponent.iconId);
            }
        }
        assertTrue(climbed);
        assertEquals("[4@5, 5@3, 3@0, 2@4, home]", stops.toString());
    }

    @Test
    public void aPlacedPrankFiresOnceAndOnlyWhereAnItemWasPlaced() {
        GameLevel level = Phone.play(0);
        Phone.aside(level, 2);
        // The row for 3 is armed; at his first stop (icon 5, as the round order shows) phase stays
        // 0, he is not locked and column 1 of the row for 5 stays 0.
        byte[] placed = MapScreen.stageTable[MapScreen.findEntry(-1, 3, -1)];
        placed[4] = 2;
        assertTrue(until(level, 3, 2000));
        assertEquals(0, MapScreen.phase);
        assertFalse(level.rival.locked);
        assertEquals(0, MapScreen.stageTable[MapScreen.findEntry(-1, 5, -1)][1]);

        // At the armed spot he enters 14: the row's column 1 turns 1, phase and hits become 1,
        // alertTimer runs, he locks, and Actor.target points at LevelMap entry 94.
        assertTrue(until(level, 14, 2000));
        assertEquals(1, placed[1]);
        assertEquals(1, MapScreen.phase);
        assertEquals(1, Opponent.hits);
        assertTrue(Opponent.alertTimer > 0);
        assertTrue(level.rival.locked);
        assertEquals(LevelMap.indexOfEntry(94), Actor.target);
        // Once his state 14 sequence has played through, he walks on in 2 with subState above 15,
        // unlocked, and target is cleared to -1.
        Phone.paint(level.rival.frames.length);
        assertTrue(level.rival.subState > 15);
        assertEquals(2, level.rival.state);
        assertFalse(level.rival.locked);
        assertEquals(-1, Actor.target);

        // the next time round the done prank stays done: he does his routine there
        assertTrue(until(level, 15, 3000));
        // Painting on until he stops at icon 3 again, failing at once if state 14 ever returns.
        while (Opponent.iconId != 3 || level.rival.state != 3) {
            Phone.paint(1);
            assertTrue(level.rival.state != 14);
        }
        assertFalse(level.rival.locked);
        assertEquals(1, MapScreen.phase);
        assertEquals(1, Opponent.hits);
    }

    @Test
    public void reactionsBySpotThenAngry() {
        GameLevel level = Phone.play(0);
        Phone.aside(level, 2);
        // With rows 5 and 4 armed, the first stop locks him with subState 0, then he reacts in 5
        // with subState 2 and later in 13 with subState 4.
        MapScreen.stageTable[MapScreen.findEntry(-1, 5, -1)][4] = 2;
        MapScreen.stageTable[MapScreen.findEntry(-1, 4, -1)][4] = 2;
        assertTrue(until(level, 3, 2000));
        assertTrue(level.rival.locked);
        assertEquals(0, level.rival.subState);
        assertTrue(until(level, 5, 100));
        assertEquals(2, level.rival.subState);
        assertTrue(until(level, 13, 3000));
        assertEquals(4, level.rival.subState);

        // In level 1, with the hero at x 10 and row 6 armed, he ends in state 11 with kind 12.
        level = Phone.play(1);
        level.hero.x = 10;
        MapScreen.stageTable[MapScreen.findEntry(-1, 6, -1)][4] = 2;
        assertTrue(until(level, 11, 4000));
        assertEquals(12, level.rival.kind);
    }

    @Test
    public void hisRoutineReadiesTheSevenElementRow() {
        GameLevel level = Phone.play(1);
        level.hero.x = 10;
        byte[] row = MapScreen.stageTable[MapScreen.findEntry(-1, 10, -1)];
        assertEquals(0, row[6]);
        // Painting until column 6 of the row for 10 turns from 0 to 2; whenever specialMode
        // starts, the hero is moved to lane 6 x 500 so the catch does not hold up the run.
        for (int i = 0; i < 6000 && row[6] == 0; ++i) {
            Phone.paint(1);
            if (GameLevel.specialMode) {
                Phone.put(level.hero, 6, 500);
            }
        }
        // Column 1 stays 0, so readying the row does not count as a prank firing the way it did in
        // state 14.
        assertEquals(2, row[6]);
        assertEquals(0, row[1]);
    }

    @Test
    public void atHomeHeRestsAndCatchesNoOne() {
        GameLevel level = Phone.play(0);
        // His home rest is 69 frames; with the hero on top of him, 60 frames bring no catch, and
        // after 72 in all it has ended and he walks in state 2.
        assertEquals(69, level.rival.frames.length);
        Phone.put(level.hero, level.rival.lane, level.rival.x);
        Phone.paint(60);
        assertFalse(GameLevel.specialMode);
        assertEquals(15, level.rival.state);
        Phone.paint(12);
        assertEquals(2, level.rival.state);
    }

    @Test
    public void theCatchTakesALifeAndTheLastOneFailsTheLevel() {
        GameLevel level = Phone.play(0);
        for (int lives = 2; lives >= 0; --lives) {
            // Each round waits for him to walk on the ground, puts the hero on him and expects the
            // catch: specialMode, locked, state 31, and the hero in state 5 with one life fewer of
            // the 3.
            while (level.rival.state != 2 || !level.rival.grounded) {
                Phone.paint(1);
            }
            Phone.put(level.hero, level.rival.lane, level.rival.x);
            Phone.paint(1);
            assertTrue(GameLevel.specialMode);
            assertTrue(level.rival.locked);
            assertTrue(until(level, 31, 200));
            assertEquals(5, level.hero.state);
            assertEquals(lives, Animation.lives);
            assertTrue(until(level, 2, 40));
            assertFalse(GameLevel.specialMode);
            assertEquals(ZoneBounds.spotAreas[0][0], level.hero.x);
            // Painting until 14 frames before the hero's sequence ends, levelFailed is set only
            // after the last life is gone; 40 frames after that the menu shows.
            Phone.paint(level.hero.frames.length - level.hero.frame - 14);
            assertEquals(lives == 0, GameLevel.levelFailed);
            Phone.paint(16);
        }
        Phone.paint(40);
        assertTrue(level.showMenu);
    }

    @Test
    public void heCatchesTheHeroWaitingOnHisLadder() {
        GameLevel level = Phone.play(0);
        // Waits until he leaves the ground onto a ladder, then puts the hero 8 below him on the
        // same ladder; one frame later specialMode is on and returnState is 2.
        while (level.rival.grounded) {
            Phone.paint(1);
        }
        level.hero.x = level.rival.x;
        level.hero.y = level.rival.y + 8;
        level.hero.grounded = false;
        level.hero.pose = level.rival.pose;
        Phone.paint(1);
        assertTrue(GameLevel.specialMode);
        assertEquals(2, level.rival.returnState);
    }

    @Test
    public void everyReactionDrawsInEveryLevel() {
        // Each pair gives a state and the kind and subState set with it; every frame of each
        // sequence is rendered in all seven levels with tips off, locked, and alertTimer 90, so
        // the test passes only if none of them throws.
        byte[][] reactions = {{11, 6}, {11, 12}, {13, 4}, {14, 0}, {15, 0}, {3, 2}, {5, 0}, {31, 0}};
        for (int n = 0; n <= 6; ++n) {
            GameLevel level = Phone.play(n);
            GameCanvas.tipsEnabled = false;
            for (int r = 0; r < reactions.length; ++r) {
                level.rival.kind = reactions[r][1];
                level.rival.setState(reactions[r][0]);
                level.rival.subState = reactions[r][1];
                level.rival.locked = true;
                Opponent.alertTimer = 90;
                for (int f = 1; f <= level.rival.frames.length; ++f) {
                    level.rival.frame = f;
                    level.render();
                    // SpriteRenderer.count is reset after each render, as Phone.boot also does
                    // before a new canvas.
                    SpriteRenderer.count = 0;
                }
            }
        }
    }
}
