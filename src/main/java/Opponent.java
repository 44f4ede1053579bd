/**
 * The neighbour. He walks a round, his home and then each red-arrow spot of the stage table in
 * table order, along lanes and ladders (state 2). At a spot where a prank is placed and not done
 * the prank fires and he reacts, locked until it ends; elsewhere he does his routine (state 3).
 * At home he rests (state 15). In the catch scene he walks to the hero, then beats him (31).
 */
public final class Opponent extends Actor {
    static boolean followRival;
    static int camX;
    static int camY;
    static int camStepX;
    static int camStepY;
    // pranks suffered this level
    static int hits;
    static int alertTimer;
    // the layoutB index he is heading for, -1 home
    static int iconId;
    static int maxFrames;
    // the layoutB index of each stop of his round, -1 home
    private byte[] route;
    private int stop;

    Opponent(GameLevel game) {
        super(game);
    }

    byte[] sequence(byte newState) {
        switch (newState) {
        case 2:
            return cycle(0, 8, 1, 8);
        case 3:
            return cycle(10, 3, 2, 10);
        case 5:
            return cycle(17, 4, 2, 30);
        case 11:
            // MapScreen's elephant reads frames 41 on by kind: 12 frames of poses for kind 6, 30 for 12
            return cycle(21, 4, 3, this.kind == 6 ? 52 : 70);
        case 13: {
            // at the toilet: 3 opens the door, -128 is inside and out of sight, then he comes out
            byte[] sequence = cycle(3, 1, 1, 113);
            for (int i = 10; i < 107; ++i) {
                sequence[i] = -128;
            }
            System.arraycopy(new byte[]{8, 9, 15, 16, 14, 14}, 0, sequence, 107, 6);
            return sequence;
        }
        case 14:
            return cycle(25, 4, 4, 70);
        case 15:
            return cycle(29, 3, 8, 69);
        case 31:
            return cycle(36, 4, 2, 30);
        default:
            return new byte[]{0};
        }
    }

    public void setState(byte newState) {
        super.setState(newState);
        maxFrames = this.frames.length;
    }

    void reset() {
        int stops = 1;
        for (int i = 0; i < MapScreen.stageTable.length; ++i) {
            if (MapScreen.stageTable[i][2] >= 0) {
                ++stops;
            }
        }

        this.route = new byte[stops];
        this.route[0] = -1;
        stops = 1;
        for (int i = 0; i < MapScreen.stageTable.length; ++i) {
            if (MapScreen.stageTable[i][2] >= 0) {
                this.route[stops++] = MapScreen.stageTable[i][2];
            }
        }

        this.stop = 0;
        iconId = -1;
        hits = 0;
        alertTimer = 0;
        followRival = false;
        target = -1;
        LevelMap.blendMode = 40;
        placeAt(1);
        this.returnState = 2;
        this.subState = 0;
        this.kind = 0;
        setState((byte) 15);
    }

    void advance() {
        hudHidden = followRival;
        int f = this.frames[this.frame - 1];
        if (f == -128) {
            return;
        }

        if (this.state == 5) {
            int effect = (this.frame - 1) % 55;
            LevelMap.setOffsetsFromTable(effect);
            LevelMap.drawEffectSet(this.x, this.y - 50, effect, this.facing);
        }

        LevelMap.setOffsets(f);
        LevelMap.drawFrameSet(this.x, this.y, f, this.facing);
    }

    void step() {
        boolean ended = nextFrame();
        if (GameLevel.specialMode) {
            if (this.state == 2) {
                this.x += this.facing ? -3 : 3;
                if (ended) {
                    this.frame = 1;
                }
            } else if (this.state == 31 && ended) {
                this.game.endSpecialMode();
                this.game.hero.placeAt(0);
            }
            return;
        }

        switch (this.state) {
        case 2:
            if (ended) {
                this.frame = 1;
            }
            int b = this.route[this.stop];
            if (b < 0 ? moveTo(ZoneBounds.spotAreas[1][1], ZoneBounds.spotAreas[1][0]) : moveTo(MapScreen.layoutB[b][5], MapScreen.layoutB[b][4] - 12)) {
                arrive(b);
            }
            break;
        case 3:
            if (ended) {
                if (this.subState < 2) {
                    ++this.subState;
                    this.frame = 1;
                } else if (this.locked) {
                    setState((byte) 5);
                } else {
                    next();
                }
            }
            break;
        case 14:
            this.subState = (byte) (this.frame / 4);
        default:
            // the end of a reaction (5, 11, 13, 14) or of his rest (15)
            if (ended) {
                next();
            }
            break;
        }
    }

    private void next() {
        this.locked = false;
        target = -1;
        this.stop = (this.stop + 1) % this.route.length;
        iconId = this.route[this.stop];
        setState((byte) 2);
    }

    private void arrive(int b) {
        this.direction = -1;
        this.subState = 0;
        if (b < 0) {
            setState((byte) 15);
            return;
        }

        byte[] row = MapScreen.stageTable[MapScreen.findEntry(-1, b, -1)];
        if (row[4] == 2 && row[1] == 0) {
            // The prank fires.
            row[1] = 1;
            ++MapScreen.phase;
            ++hits;
            alertTimer = 100;
            this.locked = true;
            if (b == 6) {
                this.kind = row[0];
                setState((byte) 11);
            } else if (b == 4) {
                this.subState = 4;
                setState((byte) 13);
            } else if (b == 3) {
                target = LevelMap.indexOfEntry(94);
                setState((byte) 14);
            } else {
                setState((byte) 3);
            }
        } else {
            if (row.length == 7) {
                row[6] = 2;
            }
            setState((byte) 3);
        }
    }

    // One step of the way to x on the lane; true once he stands there.
    private boolean moveTo(int toLane, int toX) {
        short[] range = ZoneBounds.bounds[toLane];
        toX = Math.max(range[0], Math.min(range[1], toX));
        if (!this.grounded) {
            climb(this.direction == 3 ? 1 : -1, 4);
            return false;
        }

        int storey = ZoneBounds.bounds[this.lane][2];
        if (storey != range[2]) {
            // to the ladder that makes the shortest way, then across to the other storey
            int best = 0;
            for (int i = 1; i < ZoneBounds.ladderAreas.length; ++i) {
                if (Math.abs(ZoneBounds.ladderAreas[i][0] - this.x) + Math.abs(ZoneBounds.ladderAreas[i][0] - toX) < Math.abs(ZoneBounds.ladderAreas[best][0] - this.x) + Math.abs(ZoneBounds.ladderAreas[best][0] - toX)) {
                    best = i;
                }
            }

            short[] ladder = ZoneBounds.ladderAreas[best];
            boolean down = ZoneBounds.bounds[ladder[2]][2] == storey;
            if (walkTo(ladder[down ? 2 : 3], ladder[0])) {
                mount(best);
                this.direction = down ? 3 : 2;
            }
            return false;
        }

        return walkTo(toLane, toX);
    }

    // Along the lanes of his storey: true once he stands at x on the lane.
    private boolean walkTo(int toLane, int toX) {
        if (this.lane == toLane) {
            if (this.x == toX) {
                return true;
            }
            walk(toX > this.x ? 1 : -1, Math.min(3, Math.abs(toX - this.x)));
        } else {
            walk(ZoneBounds.bounds[toLane][0] > ZoneBounds.bounds[this.lane][0] ? 1 : -1, 3);
        }
        return false;
    }
}
