/**
 * The shared map's geometry. Lanes 0, 1, 2 and 6 make the upper storey, 3, 4 and 5 the lower;
 * lanes of one storey join where their ranges meet, and ladders join the storeys.
 */
public final class ZoneBounds {
    // bounds[lane] = {left, right, floor y}: the range an actor's left edge may take on the lane,
    // and the line his feet stand on.
    static short[][] bounds = new short[][]{{0, 220, 112}, {220, 332, 112}, {332, 482, 112}, {0, 220, 240}, {220, 520, 240}, {430, 524, 240}, {460, 524, 112}};
    // ladderAreas[i] = {left, right, upper lane, lower lane}
    static short[][] ladderAreas = new short[][]{{112, 128, 0, 3}, {288, 304, 1, 4}, {512, 528, 6, 5}};
    // spotAreas[i] = {x, lane}: 0 the hero's start, 1 the neighbour's home
    static short[][] spotAreas = new short[][]{{10, 0}, {250, 1}};
}
