/**
 * The hero. Keys come through GameLevel.handleInput / handleRelease: 4/6 walk while held, 2 picks
 * up at a green arrow or climbs up, 8 climbs down, 1/3 choose an item, 5 places it at a red
 * arrow, * turns the neighbour view on and off. States: 0 stand, 1 walk, 2 climb, 3 pick up,
 * 4 startled, 5 beaten, 6 place, 8 listens to a tutorial tip, 9 stands after it, 10 leaves.
 */
public final class Animation extends Actor {
    static int lives;
    static int startFrame;

    Animation(GameLevel game) {
        super(game);
    }

    /**
     * Each state's frames come from cycle; for example climbing, cycle(10, 4, 2, 8), gives
     * 10,10,11,11,12,12,13,13. States 0, 8 and 9 fall to default and hold frame 0.
     */
    byte[] sequence(byte newState) {
        switch (newState) {
        case 1:
            return cycle(2, 8, 1, 8);
        case 2:
            return cycle(10, 4, 2, 8);
        case 3:
            return cycle(14, 4, 2, 8);
        case 4:
            return cycle(22, 4, 2, 12);
        case 5:
            // outlasts the neighbour's state 31 (30 frames) by more than 15 frames
            return cycle(26, 6, 3, 60);
        case 6:
            return cycle(18, 4, 2, 8);
        // Leaving reuses the walk frames 2 to 9, looped over 30 frames.
        case 10:
            return cycle(2, 8, 1, 30);
        default:
            return new byte[]{0};
        }
    }

    /**
     * Counting the life here means every path into state 5 costs one, whatever caused the beating.
     */
    public void setState(byte newState) {
        if (newState == 5) {
            --lives;
        }
        super.setState(newState);
    }

    void reset() {
        lives = 3;
        placeAt(0);
        this.facing = false;
        setState((byte) 0);
    }

    /**
     * Draws frames[frame - 1], the frame on screen, setting that frame's layout size before its
     * sprite group is drawn.
     */
    void advance() {
        int f = this.frames[this.frame - 1];
        LevelMap.setLayoutSize(f);
        LevelMap.drawSpriteGroup(this.x, this.y, f, this.facing);
    }

    // The loading screen: the hero walks along a bar that fills with the steps.
    static void drawLoading(int step, int steps, int x, int y) {
        // Bar width grows with the step and stops at 120; for example step 3 of 6 gives 120 * 3 /
        // 6 = 60.
        int width = 120 * Math.min(step, steps) / steps;
        SpriteRenderer.addRect((byte) 1, x - 60, y + 30, width, 4, true, 20, 16777215, 100);
        // The walk frames 2 to 9 cycle with the step, and the hero is drawn 10 px left of the
        // bar's filled end.
        int f = 2 + step % 8;
        LevelMap.setLayoutSize(f);
        LevelMap.drawSpriteGroup(x - 70 + width, y + 25, f, false);
    }

    void press(int key) {
        // Input is ignored while he is beaten or leaving, and while busy on the ground (picking up
        // or placing). On a ladder busy only means climbing, so keys still steer him there.
        if (this.state == 5 || this.state == 10 || this.busy && this.grounded) {
            return;
        }

        // Every key hides the item bar; select shows it again when there are items.
        GameLevel.showHud = false;
        switch (key) {
        // Each move comes from either a phone arrow or fire code (negative) or a digit key's
        // character code: 52 is '4', 54 '6', 50 '2', 56 '8', 53 '5', 49 '1', 51 '3', 42 '*'.
        case -3:
        case 52:
            this.direction = 0;
            break;
        case -4:
        case 54:
            this.direction = 1;
            break;
        case -1:
        case 50:
            if (!this.grounded) {
                this.direction = 2;
            } else if (!pickUp() && ladderAt(false) >= 0) {
                mount(ladderAt(false));
                this.direction = 2;
                setState((byte) 2);
            }
            break;
        case -2:
        case 56:
            if (!this.grounded) {
                this.direction = 3;
            } else if (ladderAt(true) >= 0) {
                mount(ladderAt(true));
                this.direction = 3;
                setState((byte) 2);
            }
            break;
        case -5:
        case 53:
            place();
            break;
        case 49:
            select(-1);
            break;
        case 51:
            select(1);
            break;
        case 42:
            Opponent.followRival = !Opponent.followRival;
            Opponent.camX = this.x;
            Opponent.camY = this.y;
            // The camera starts at the hero, and each step is an eighth of the way to the
            // neighbour; hero at x 10 and neighbour at 250 give 30.
            Opponent.camStepX = (this.game.rival.x - this.x) / 8;
            Opponent.camStepY = (this.game.rival.y - this.y) / 8;
            break;
        default:
            break;
        }
    }

    // Letting go of a direction key stops the move it started.
    void release(int key) {
        // Row d holds the two codes of direction d (0 left, 1 right, 2 up, 3 down), so releasing
        // left after pressing right leaves the walk right going.
        int[][] keys = {{-3, 52}, {-4, 54}, {-1, 50}, {-2, 56}};
        for (int d = 0; d < keys.length; ++d) {
            if ((key == keys[d][0] || key == keys[d][1]) && this.direction == d) {
                this.direction = -1;
            }
        }
    }

    private boolean pickUp() {
        // Takes the first green-arrow row he stands within 5 px of, on the same lane, that still
        // has something lit; returning false lets key 2 try a ladder instead.
        for (int a = 0; a < MapScreen.layoutA.length; ++a) {
            if (inside(MapScreen.layoutA[a]) && MapScreen.litCounts[a] >= 1) {
                this.game.map.activate((byte) a);
                this.busy = true;
                setState((byte) 3);
                return true;
            }
        }
        return false;
    }

    private void place() {
        for (int b = 0; b < MapScreen.layoutB.length; ++b) {
            if (inside(MapScreen.layoutB[b]) && MapScreen.layoutBCounts[b] >= 1 && this.game.map.canSelect((byte) b)) {
                this.game.items.removeElementAt(this.game.selectedIndex);
                --MapScreen.layoutBCounts[b];
                byte[] row = MapScreen.stageTable[MapScreen.findEntry(-1, b, -1)];
                // Marks the row placed; Opponent.arrive fires the prank when it finds 2 here and
                // column 1 still 0.
                row[4] = 2;
                if (row[5] >= 0) {
                    MapScreen.flags[row[5]] = 1;
                }
                // Re-clamps the cursor now that the list is one shorter.
                select(0);
                this.busy = true;
                setState((byte) 6);
                return;
            }
        }
    }

    // Moves the item cursor; the five shown slots scroll to keep it in view.
    private void select(int step) {
        GameLevel level = this.game;
        int total = level.items.size();
        // Example: 7 items, cursor moved to 5, offset 0: offset stays 0, then min(0, 5) = 0, then
        // max(0, 5 - 4) = 1, so slots 1 to 5 show. With no items both end at 0.
        level.selectedIndex = Math.max(0, Math.min(total - 1, level.selectedIndex + step));
        level.scrollOffset = Math.max(0, Math.min(level.scrollOffset, total - 5));
        level.scrollOffset = Math.min(level.scrollOffset, level.selectedIndex);
        level.scrollOffset = Math.max(level.scrollOffset, level.selectedIndex - 4);
        GameLevel.showHud = total > 0;
    }

    void update() {
        // The frame advances first; movement follows, then the end of the sequence is handled.
        boolean ended = nextFrame();
        // In the catch scene the hero stands still, though his frames still run.
        if (!GameLevel.specialMode) {
            if (!this.grounded) {
                // On a ladder he climbs 4 px a frame only while up or down is held, and stands
                // again once he steps off.
                this.busy = this.direction >= 2;
                if (this.busy) {
                    climb(this.direction == 3 ? 1 : -1, 4);
                    if (this.grounded) {
                        this.busy = false;
                        this.direction = -1;
                        setState((byte) 0);
                        return;
                    }
                }
            } else if (this.state == 10) {
                walk(this.facing ? -1 : 1, 3);
            } else if (this.state <= 1 || this.state == 4 || this.state == 9) {
                if (this.direction == 0 || this.direction == 1) {
                    walk(this.direction == 0 ? -1 : 1, 4);
                    if (this.state != 1 && this.state != 4) {
                        setState((byte) 1);
                    }
                } else if (this.state == 1) {
                    setState((byte) 0);
                }
            }
        }

        // Listening waits for the tip to close, then returns to the state saved before it, whether
        // or not the frames ran out.
        if (this.state == 8) {
            if (!GameCanvas.tipShowing) {
                setState(this.returnState);
            }
        } else if (ended) {
            switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 9:
                this.frame = 1;
                break;
            case 10:
                // He has left: the level is cleared.
                GameLevel.levelCleared = true;
                GameLevel.completedFrame = GameLevel.frameCount;
                break;
            // One-shot states (pick up, startled, beaten, place) end here: busy clears, and he
            // stands, or takes the climb pose if still on a ladder.
            default:
                this.busy = false;
                setState(this.grounded ? (byte) 0 : (byte) 2);
                break;
            }
        }
    }
}
