/**
 * Base of the hero (Animation) and the neighbour (Opponent): where he stands on the map's lanes
 * and ladders, and the frame sequence of his current state. frame counts the frames of the
 * sequence shown so far, so frames[frame - 1] is the one on screen.
 */
public abstract class Actor {
    // Index in LevelMap.entries of the object the neighbour is using, drawn in front of him.
    static int target = -1;
    // Hides the hint arrows and icons while the neighbour view is on.
    static boolean hudHidden;
    GameLevel game;
    int x;
    int y;
    int prevX;
    int prevY;
    byte state;
    byte subState;
    byte returnState;
    byte kind;
    int frame;
    byte[] frames;
    // true: looks left
    boolean facing;
    // -1 still, 0 left, 1 right, 2 up, 3 down
    int direction = -1;
    // false while on a ladder
    boolean grounded;
    // busy with something input cannot break
    boolean busy;
    boolean locked;
    int lane;
    // the ladder index while on one, else -1
    int pose = -1;

    Actor(GameLevel game) {
        this.game = game;
    }

    abstract byte[] sequence(byte newState);

    abstract void advance();

    abstract void reset();

    public void setState(byte newState) {
        this.state = newState;
        this.frames = sequence(newState);
        this.frame = 1;
    }

    // Shows the next frame of the sequence; true once the sequence has run out.
    boolean nextFrame() {
        this.prevX = this.x;
        this.prevY = this.y;
        if (this.frame < this.frames.length) {
            ++this.frame;
            return false;
        }
        return true;
    }

    // length frames that show count frames from first, each held for hold frames
    static byte[] cycle(int first, int count, int hold, int length) {
        byte[] sequence = new byte[length];
        for (int i = 0; i < length; ++i) {
            sequence[i] = (byte) (first + i / hold % count);
        }
        return sequence;
    }

    void placeAt(int spot) {
        this.x = ZoneBounds.spotAreas[spot][0];
        this.lane = ZoneBounds.spotAreas[spot][1];
        this.y = ZoneBounds.bounds[this.lane][2];
        this.prevX = this.x;
        this.prevY = this.y;
        this.grounded = true;
        this.busy = false;
        this.locked = false;
        this.pose = -1;
        this.direction = -1;
    }

    boolean inside(short[] row) {
        return row[5] == this.lane && this.x >= row[0] - 5 && this.x <= row[0] + row[2] + 5;
    }

    // One step along the lane. At its end he joins the lane of the same storey that goes on
    // that way; at the map's end he stops.
    void walk(int dir, int speed) {
        this.facing = dir < 0;
        this.direction = dir < 0 ? 0 : 1;
        short[] range = ZoneBounds.bounds[this.lane];
        this.x = Math.max(range[0], Math.min(range[1], this.x + dir * speed));
        if (this.x == range[dir < 0 ? 0 : 1]) {
            for (int l = 0; l < ZoneBounds.bounds.length; ++l) {
                short[] next = ZoneBounds.bounds[l];
                if (next[2] == range[2] && next[0] <= this.x && this.x <= next[1] && (dir < 0 ? next[0] < this.x : next[1] > this.x)) {
                    this.lane = l;
                    return;
                }
            }
        }
    }

    // The ladder within reach that leaves his lane downwards (down) or upwards, or -1.
    int ladderAt(boolean down) {
        for (int i = 0; i < ZoneBounds.ladderAreas.length; ++i) {
            short[] ladder = ZoneBounds.ladderAreas[i];
            if (ladder[down ? 2 : 3] == this.lane && this.x >= ladder[0] - 5 && this.x <= ladder[1] + 5) {
                return i;
            }
        }
        return -1;
    }

    void mount(int ladder) {
        this.pose = ladder;
        this.grounded = false;
        this.x = ZoneBounds.ladderAreas[ladder][0];
    }

    // One step on his ladder, down when dir > 0; at its end he steps off onto that lane.
    void climb(int dir, int speed) {
        short[] ladder = ZoneBounds.ladderAreas[this.pose];
        int top = ZoneBounds.bounds[ladder[2]][2];
        int bottom = ZoneBounds.bounds[ladder[3]][2];
        this.y = Math.max(top, Math.min(bottom, this.y + dir * speed));
        if (this.y == (dir > 0 ? bottom : top)) {
            this.lane = ladder[dir > 0 ? 3 : 2];
            this.grounded = true;
            this.pose = -1;
        }
    }
}
