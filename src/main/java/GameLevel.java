/*
 * Runs one level with a hero and a rival. Each tick, update() moves both characters, counts
 * finished stages against stageRequirements, detects encounters that switch into a separate
 * special mode, and steers the map scroll. render() then queues the map, minimap, timer, stage and
 * lives digits, alert meter, rival icon, item strip and banners through SpriteRenderer. State is
 * split between static flags read by other classes (frameCount, levelCleared, levelFailed,
 * exiting, inTransition, specialMode) and per-instance fields. reset() must run before update() or
 * render(), because it creates the items vector, and each enterSpecialMode call is undone by
 * endSpecialMode, which restores the saved rival position.
 */
import java.util.Random;
import java.util.Vector;

public final class GameLevel {
    /**
     * Region descriptor passed at 493 in place of explicit source coordinates for most rival
     * icons; only icon 7, levels 2 and 4 of icon 12, and unlisted icons skip it and draw the whole
     * image.
     */
    public static final byte[] EMPTY_BYTES = new byte[] {12, 14, 20, 10, 16, 20};

    static {
        // Runs once, when the class is first loaded, so the soft key positions are set before any
        // GameLevel exists.
        GameCanvas.softKeyX = new int[] { 23, 217 };
    }

    static Random random = new Random();

    Animation hero;
    Opponent rival;
    MapScreen map;
    /**
     * Ticks counted by update() outside special mode; the timer at 328 shows ten ticks as one
     * second.
     */
    static int frameCount;
    /**
     * frameCount at the moment the level failed; drawOverlay and checkLevelAdvance each wait 40
     * ticks past it.
     */
    static int completedFrame;
    static boolean levelCleared;
    static boolean exiting;
    static boolean levelFailed;
    /**
     * Recomputed by update() only while false; once set it stays until special mode ends it,
     * enterSpecialMode bails out, or reset() runs, and input is ignored meanwhile.
     */
    static boolean inTransition;
    boolean showMenu;
    /**
     * Special-mode death sequence: deathTimer counts up to 12 ticks, then the hero gets state 5.
     */
    private boolean deathAnimating;
    private byte deathTimer;
    static boolean specialMode;
    /**
     * Rival position and facing from before special mode, written back by endSpecialMode.
     */
    private int savedX;
    private int savedY;
    private boolean savedFacing;
    /**
     * Indexed by MapScreen.levelIndex (0 to 6): the number of stageTable rows marked 1 that must
     * be reached.
     */
    static final byte[] stageRequirements = new byte[] {4, 5, 5, 6, 7, 9, 1};
    /**
     * Latched once the requirement is met and cleared only by reset(); while set, enterSpecialMode
     * refuses to start.
     */
    private static boolean allTargetsReached;
    /**
     * cameraY is the bottom edge of the view, so HUD code uses cameraY - viewHeight for the top
     * edge.
     */
    static int cameraX;
    static int cameraY;
    private static int viewWidth;
    private static int viewHeight;
    private int bgColor = 14145495;
    private final byte[] detailSprite = new byte[] {20, 0, 12, 10};
    private final byte[] cornerSprites = new byte[] {20, 24, 36, 40};
    static boolean showHud;
    static byte hudAnim;
    private boolean messageShowing;
    private byte messageTimer;
    /**
     * Byte arrays whose first byte picks both the icon cell and the label; null until reset()
     * creates the vector.
     */
    Vector items;
    /**
     * Neither index is changed in this class apart from reset(); render() shows five items
     * starting at scrollOffset.
     */
    int selectedIndex = 0;
    int scrollOffset = 0;

    /**
     * Rectangles given as x, y, width, height. The index matters: 0 always starts a transition,
     * while 1 and 2 do so only conditionally.
     */
    private static short[][] hotspots = new short[][] {{112, 112, 16, 100}, {288, 112, 16, 100}, {512, 112, 16, 100}};

    /**
     * Each collaborator gets this level as its owner; items stays null until reset().
     */
    public GameLevel() {
        hero = new Animation(this);
        rival = new Opponent(this);
        map = new MapScreen(this);
    }

    public final void update() {
        // Special mode only handles the capture check and the death countdown, then returns, so
        // frameCount, progress checks and scrolling pause.
        if (specialMode) {
            if (!deathAnimating && rival.state == 2 && hero.state != 5) {
                // Box sizes come from LevelMap values, so the hit area follows the current layout.
                if (SpriteRenderer.overlaps(hero.x, hero.y, LevelMap.layoutWidth - 5, 15, rival.x + 3, rival.y, LevelMap.offsetX - 6, 15)) {
                    deathAnimating = true;
                    deathTimer = 0;
                    // Snaps the rival just behind the hero and sets prevX/prevY to the same spot,
                    // so the previous and current positions agree.
                    rival.x = hero.x - 5;
                    rival.y = hero.y;
                    rival.prevX = rival.x;
                    rival.prevY = rival.y;
                }
            }

            if (deathAnimating) {
                deathTimer++;
                // After 12 ticks the outcome states are set, but specialMode stays true;
                // endSpecialMode has to be called to leave it.
                if (deathTimer >= 12) {
                    hero.setState((byte) 5);
                    rival.setState((byte) 31);
                    deathAnimating = false;
                    inTransition = false;
                    return;
                }
            } else {
                hero.update();
                rival.step();
            }
            return;
        }

        // Progress checks stop once the level has ended or the hero is already in state 10.
        if (!levelFailed && !levelCleared && hero.state != 10) {
            if (!allTargetsReached) {
                int count = 0;
                for (int i = 0; i < MapScreen.stageTable.length; i++) {
                    if (MapScreen.stageTable[i][1] == 1) {
                        count++;
                    }
                }
                // Needs an exact match; for example, level 0 latches when exactly four rows are
                // marked.
                if (count == stageRequirements[MapScreen.levelIndex]) {
                    allTargetsReached = true;
                }
            }

            // The else branch also runs once exiting is set. Turning the hero to state 10 blocks
            // this whole block at 84, so it fires only once.
            if (!exiting && !rival.locked && rival.state == 2) {
                if (allTargetsReached) {
                    exiting = true;
                    Opponent.followRival = false;
                    // A busy hero cannot be switched yet, so it is given direction -1 and the
                    // state change waits for the else branch.
                    if (hero.busy) {
                        hero.direction = -1;
                    }
                    ScreenManager.playMusic(3);
                }
            } else if (exiting && !hero.busy && hero.state != 10) {
                hero.setState((byte) 10);
                hero.facing = !hero.facing;
                messageShowing = false;
            }

            // Failure is recorded only on one specific frame of the state 5 animation, with no
            // lives left.
            if (!levelFailed && Animation.lives == 0 && hero.state == 5 && hero.frame == hero.frames.length - 15) {
                levelFailed = true;
                completedFrame = frameCount;
                messageShowing = false;
                Opponent.followRival = false;
                ScreenManager.playMusic(4);
            }
        }

        // Counted before the movement below, so the timer runs even while the level is ending.
        frameCount++;
        // When both characters stand in the same lane within 30 pixels vertically, the hero faces
        // the rival and enters state 4. Facing true means the rival is at or left of the hero.
        if (!levelFailed && !inTransition && !levelCleared && !exiting && hero.state != 10 && hero.state != 4 && hero.state != 5 && rival.grounded && hero.grounded && rival.lane == hero.lane) {
            int deltaY = rival.y - hero.y;
            if (Math.abs(deltaY) <= 30) {
                hero.facing = hero.x >= rival.x;
                hero.setState((byte) 4);
            }
            System.out.println("");
        }

        // On level index 6, an open tip freezes both characters.
        if (MapScreen.levelIndex != 6 || !GameCanvas.tipsEnabled || !GameCanvas.tipShowing) {
            if (!levelFailed && !levelCleared) {
                hero.update();
                if (!exiting) {
                    rival.step();
                }
            }
        }

        // Transition detection. pendingTransition becomes true if both characters are airborne
        // with the same pose, both are in hotspot 0, or both are in hotspot 2 with the rival
        // airborne.
        if (!levelCleared && !levelFailed && !specialMode && !exiting && rival.state != 15) {
            if (!inTransition) {
                boolean pendingTransition = false;
                if (!hero.grounded && !hero.busy && rival.state != 31 && hero.state != 5) {
                    if (!rival.grounded && rival.pose == hero.pose) {
                        pendingTransition = true;
                    } else {
                        int rivalHotspot = findHotspot(rival.x, rival.y);
                        int heroHotspot = findHotspot(hero.x, hero.y);
                        if (rivalHotspot >= 0 && rivalHotspot == heroHotspot) {
                            switch (rivalHotspot) {
                                case 0:
                                    pendingTransition = true;
                                    break;
                                case 1:
                                case 2:
                                    if (!rival.grounded && rivalHotspot == 2) {
                                        pendingTransition = true;
                                    } else if ((rival.lane == 0 || rival.lane == 3) && rival.direction == 1 && hero.state != 4) {
                                        if (hero.x < rival.x) {
                                            hero.facing = false;
                                        } else {
                                            hero.facing = true;
                                        }
                                        hero.setState((byte) 4);
                                    }
                                    break;
                            }
                        }
                    }
                }
                // Written only while inTransition was false, so a started transition is never
                // cancelled here.
                inTransition = pendingTransition;
            }

            if (inTransition) {
                // A free, airborne rival in state 2 starts special mode, with state 2 saved to
                // restore later; otherwise an airborne hero turns to the rival.
                if (!rival.locked && !rival.grounded && rival.state == 2) {
                    rival.returnState = 2;
                    enterSpecialMode();
                } else if (hero.state != 4 && !hero.grounded) {
                    if (hero.x < rival.x) {
                        hero.facing = false;
                    } else {
                        hero.facing = true;
                    }
                    hero.setState((byte) 4);
                }
            }

            if (rival.grounded && hero.grounded && rival.lane == hero.lane && !deathAnimating) {
                // Narrow 10 by 15 boxes around the hero's centre and the rival's body, so grounded
                // contact must be close.
                if (SpriteRenderer.overlaps(hero.x + LevelMap.layoutWidth / 2 - 5, hero.y, 10, 15, rival.x + 5, rival.y, 10, 15)) {
                    enterSpecialMode();
                }
            }
        }

        if (Opponent.followRival) {
            int dx = Opponent.camStepX;
            int dy = Opponent.camStepY;

            // Move the camera towards the rival step by step, never overshooting it
            if (dx != 0 || dy != 0) {
                // Example: camX 100, rival.x 130, dx 8 gives 108, 116, 124, then 132, which is
                // clamped to 130. When dx is 0, the axis snaps straight to rival.x.
                Opponent.camX = (dx == 0) ? rival.x : (Opponent.camX + dx);
                if (dx > 0) {
                    Opponent.camX = Math.min(rival.x, Opponent.camX);
                } else {
                    Opponent.camX = Math.max(rival.x, Opponent.camX);
                }

                Opponent.camY = (dy == 0) ? rival.y : (Opponent.camY + dy);
                if (dy > 0) {
                    Opponent.camY = Math.min(rival.y, Opponent.camY);
                } else {
                    Opponent.camY = Math.max(rival.y, Opponent.camY);
                }

                map.updateScroll(Opponent.camX, Opponent.camY);
            } else {
                map.updateScroll(rival.x, rival.y);
            }
        } else {
            // Without rival following, the view tracks the hero.
            map.updateScroll(hero.x, hero.y);
        }
    }

    /**
     * Places the pair at fixed spots: the rival at x 250 if it was right of the hero (else -20),
     * the hero at x 105 one pixel above the rival, facing it. The rival is locked until
     * endSpecialMode.
     */
    private void enterSpecialMode() {
        if (allTargetsReached) {
            inTransition = false;
            return;
        }
        this.savedX = this.rival.x;
        this.savedY = this.rival.y;
        this.savedFacing = this.rival.facing;

        specialMode = true;
        if (this.rival.x > this.hero.x) {
            this.rival.facing = true;
        } else {
            this.rival.facing = false;
        }

        this.rival.x = this.rival.facing ? 250 : -20;
        this.rival.y = 160 + LevelMap.offsetY / 2;
        this.rival.setState((byte) 2);
        this.rival.locked = true;
        this.hero.x = 105;
        this.hero.y = this.rival.y - 1;
        this.hero.grounded = false;
        this.hero.facing = !this.rival.facing;
        this.hero.setState((byte) 4);
        this.deathAnimating = false;
        ScreenManager.playMusic(5);
    }

    /**
     * Restores the rival saved by enterSpecialMode and puts it in returnState; prevX/prevY are
     * reset so the previous and current positions agree.
     */
    public final void endSpecialMode() {
        specialMode = false;
        this.rival.x = this.savedX;
        this.rival.y = this.savedY;
        this.rival.facing = this.savedFacing;
        this.rival.prevX = this.rival.x;
        this.rival.prevY = this.rival.y;
        this.rival.setState(this.rival.returnState);
        this.rival.locked = false;
        this.messageShowing = false;
    }

    /**
     * Outside special mode this queues the map and HUD and returns at 591; in special mode it only
     * clears the screen and draws the two characters or the death frames.
     */
    public final void render() {
        if (!specialMode) {
            map.render();
            // Sprite animation is frozen while the death sequence plays.
            if (!deathAnimating) {
                hero.advance();
                rival.advance();
            }

            cameraX = MapScreen.scrollX;
            // Clamped to the map: cameraX to 0 through mapPixelWidth - 240, cameraY to 0 through
            // mapPixelHeight. For example, scrollX -10 gives cameraX 0.
            cameraX = Math.max(cameraX, 0);
            cameraX = Math.min(cameraX, map.mapPixelWidth - 240);
            cameraY = MapScreen.scrollY + 320;
            cameraY = Math.max(cameraY, 0);
            cameraY = Math.min(cameraY, map.mapPixelHeight);
            viewWidth = 240;
            viewHeight = 320;

            // Minimap panel, 176 by 32, in the top-left corner of the view.
            SpriteRenderer.addRect((byte) 1, cameraX, cameraY - viewHeight, 176, 32, true, 20, 0, 100);

            int[][] rects1 = new int[][] {{24, 10, 0, 12}, {59, 10, 0, 12}, {103, 10, 0, 12}};
            int[][] rects2 = new int[][] {{0, 10, 108, 2}, {0, 22, 108, 2}};
            int col = 44783;

            for (int i = 0; i < rects2.length; ++i) {
                SpriteRenderer.addRect((byte) 1, cameraX + rects2[i][0], cameraY - viewHeight + rects2[i][1], rects2[i][2], rects2[i][3], true, 20, col, 100);
            }

            for (int i = 0; i < rects1.length; ++i) {
                SpriteRenderer.addLine((byte) 3, cameraX + rects1[i][0], cameraY - viewHeight + rects1[i][1], cameraX + (rects1[i][0] + rects1[i][2]), cameraY - viewHeight + (rects1[i][1] + rects1[i][3]), 20, 65280, 100);
            }

            // Minimap positions of rival and hero
            int[] markers = new int[4];
            // The map is scaled into the panel: x times 108/544 and y times 30/320. For example,
            // rival.x 272 gives 54 and rival.y 160 gives 15.
            markers[0] = cameraX + rival.x * 108 / 544;
            markers[1] = cameraY - viewHeight + rival.y * 30 / 320;
            if (rival.pose < 3) {
                markers[1] -= 3;
            } else if (rival.pose == 4) {
                markers[1] += 4;
            }

            if (rival.grounded && (rival.lane == 3 || rival.lane == 5)) {
                markers[0] += 2;
            }

            markers[2] = cameraX + hero.x * 108 / 544;
            markers[3] = cameraY - viewHeight + hero.y * 30 / 320;
            if (hero.pose < 3) {
                markers[3] -= 3;
            } else if (hero.pose == 4) {
                markers[3] += 4;
            }

            if (hero.grounded && (hero.lane == 3 || hero.lane == 5)) {
                markers[2] += 2;
            }

            // markers holds (x, y) pairs, rival first, hero second; i << 1 picks each pair, and
            // source column i * 3 picks that character's dot.
            for (int i = 0; i < 2; ++i) {
                SpriteRenderer.addImageRegion(49, markers[i << 1] + 1, markers[(i << 1) + 1], i * 3, 0, 3, 4, 20, (byte) 0, 100);
            }

            // Elapsed time digits, drawn right to left
            int[] charIds = new int[5];
            // Digit d is cell d + 1, cell 11 is the separator and charIds[4] is a leading zero.
            // Example: frameCount 1234 gives sec 123, shown as 0 2 : 0 3 with cells 1, 3, 11, 1, 4
            // read left to right.
            int sec = frameCount / 10;
            charIds[2] = 11;
            charIds[4] = 1;
            int secOfMinute = sec % 60;
            charIds[0] = secOfMinute % 10 + 1;
            charIds[1] = secOfMinute / 10 + 1;
            charIds[3] = sec / 60 + 1;

            int timerX = cameraX + 176 - 20;
            int timerY = cameraY - viewHeight + 30;
            for (int i = 0; i < 5; ++i) {
                SpriteRenderer.addImageRegion(56, timerX - i * 9, timerY, charIds[i] * 10, 0, 10, 15, 40, (byte) 0, 100);
            }

            // Drawn right to left from stageX: stage at the right, cell 10 in the middle, phase at
            // the left.
            int[] numbers = new int[] { MapScreen.stage, 10, MapScreen.phase };

            int stageX = cameraX + 176 - 26;
            int stageY = cameraY - viewHeight + 3;
            for (int i = 0; i < 3; ++i) {
                SpriteRenderer.addImageRegion(58, stageX - i * 10, stageY, numbers[i] * 10, 0, 10, 10, 24, (byte) 0, 100);
            }

            SpriteRenderer.addImage(45, cameraX + 176 - 2, cameraY - viewHeight + 2, 24, (byte) 0, 100);

            // Drawn left to right: cell 10, then the lives count.
            int[] extra = new int[2];
            int extraX = cameraX + 176 - 21;
            int extraY = cameraY - viewHeight + 25;
            extra[0] = 10;
            extra[1] = Animation.lives;

            for (int i = 0; i < 2; ++i) {
                SpriteRenderer.addImageRegion(55, extraX + 9 * i, extraY, extra[i] * 10, 0, 10, 10, 6, (byte) 0, 100);
            }

            SpriteRenderer.addImage(40, cameraX, cameraY, 36, (byte) 0, 100);

            byte[] palette = null;
            int spriteId = 63;
            int barHeight = 0;
            int heat = 0;
            // Picks one of six 42 by 42 cells in a three-column sheet. Heat 5 also opens the
            // message, heat 4 means alertTimer is at least 80, heat 3 means it is above 0, and
            // heat 1 means rival state 15.
            if (rival.state == 5 && rival.frame >= rival.frames.length / 2 && Opponent.hits > 2) {
                heat = 5;
                if (!messageShowing) {
                    messageShowing = true;
                    messageTimer = 0;
                }
            } else if (Opponent.alertTimer >= 80) {
                heat = 4;
            } else if (Opponent.alertTimer > 0) {
                heat = 3;
            } else if (rival.state == 15) {
                heat = 1;
            }

            int hudX = cameraX + 5;
            int hudY = cameraY - 2;
            // Column heat % 3 and row heat / 3; for example, heat 4 reads the cell at (42, 42).
            SpriteRenderer.addImageRegion(43, hudX, hudY, heat % 3 * 42, heat / 3 * 42, 42, 42, 36, (byte) 0, 100);
            if (heat == 1) {
                // Overlays cell 2 cropped from the top by lift; for example, rival.frame 23 gives
                // lift 14 and a 28-pixel-high strip.
                int lift = 42 * rival.frame / 69;
                SpriteRenderer.addImageRegion(43, hudX, hudY, (heat + 1) % 3 * 42, (heat + 1) / 3 * 42 + lift, 42, 42 - lift, 36, (byte) 0, 100);
            } else if (heat >= 3) {
                int fill = Math.min(Opponent.alertTimer, 100);
                // Maps alertTimer 0 to 100 onto 0 to 101 pixels; for example, 50 gives 50. It
                // stays 0 for heat 0 and 1.
                barHeight = 101 * fill / 100;
                if (heat == 5) {
                    SpriteRenderer.addImageRegion(31, hudX + 21, hudY - 27, frameCount / 2 % 3 * 39, 0, 39, 25, 33, (byte) 0, 105);
                }
            }

            // Rendering changes game state: alertTimer drops by one every second rendered frame
            // unless the rival is in state 5.
            if (rival.state != 5 && frameCount % 2 == 0 && Opponent.alertTimer > 0) {
                Opponent.alertTimer--;
            }

            int barX = cameraX + 25;
            int barY = cameraY - 52;
            SpriteRenderer.addImage(44, barX, barY, 3, (byte) 0, 100);

            // Icon priority: a locked rival in state 5 or 3, then rival state 15, then
            // Opponent.iconId. Case 3 keeps the default during the first third of substate 2.
            if (rival.locked) {
                switch (rival.state) {
                    case 5:
                        palette = EMPTY_BYTES;
                        spriteId = 42;
                        break;
                    case 3:
                        if (rival.subState == 2 && rival.frame <= Opponent.maxFrames / 3) break;
                        palette = EMPTY_BYTES;
                        spriteId = 42;
                        break;
                }
            }

            if (palette == null && rival.state == 15) {
                palette = EMPTY_BYTES;
                spriteId = 21;
            }

            if (palette == null) {
                switch (Opponent.iconId) {
                    case 0:
                        palette = EMPTY_BYTES;
                        spriteId = 72;
                        break;
                    case 1:
                        palette = EMPTY_BYTES;
                        spriteId = 98;
                        break;
                    case 2:
                        palette = EMPTY_BYTES;
                        spriteId = 96;
                        break;
                    case 3:
                        palette = EMPTY_BYTES;
                        spriteId = 5;
                        break;
                    case 4:
                        palette = EMPTY_BYTES;
                        spriteId = 95;
                        break;
                    case 6:
                        palette = EMPTY_BYTES;
                        spriteId = 23;
                        break;
                    case 7:
                        spriteId = 4;
                        break;
                    case 8:
                        palette = EMPTY_BYTES;
                        spriteId = 77;
                        break;
                    case 9:
                        palette = EMPTY_BYTES;
                        spriteId = 18;
                        break;
                    case 10:
                        palette = EMPTY_BYTES;
                        spriteId = 61;
                        break;
                    case 12:
                        switch (MapScreen.levelIndex) {
                            case 2:
                            case 4:
                                spriteId = 39;
                                break;
                            case 3:
                            case 5:
                                palette = EMPTY_BYTES;
                                spriteId = 52;
                                break;
                        }
                        break;
                    case 14:
                        palette = EMPTY_BYTES;
                        spriteId = 74;
                        break;
                    case 15:
                        palette = EMPTY_BYTES;
                        spriteId = 60;
                        break;
                }
            }

            int iconX = barX + 2;
            int iconY = barY - 7;
            // A null palette means the whole image is drawn, so unlisted iconIds fall back to
            // image 63.
            if (palette == null) {
                SpriteRenderer.addImage(spriteId, iconX, iconY, 3, (byte) 0, 100);
            } else {
                SpriteRenderer.addImageRegion(spriteId, iconX, iconY, palette, 3, (byte) 0, 100);
            }

            int meterX = cameraX + 6;
            int meterY = cameraY - 68;
            SpriteRenderer.addImageRegion(41, meterX, meterY, 0, 0, 7, 101, 33, (byte) 0, 100);
            if (Opponent.alertTimer > 0) {
                // The fill is cut from the bottom of the source column, so it grows upwards by
                // barHeight.
                SpriteRenderer.addImageRegion(41, meterX, meterY, 7, 101 - barHeight, 7, barHeight, 33, (byte) 0, 100);
            }

            if (messageShowing) {
                int stripFrame = 3;
                // Timer values 0 to 3 show frames 0, 1, 2, 0; from 4 on, frame 3 is held with a
                // tail that flips every two ticks, and the message hides at 40.
                if (messageTimer < 4) {
                    stripFrame = messageTimer % 3;
                }

                // Horizontal offset per frame, keeping each frame aligned against the meter.
                int ox = (new byte[] {13, 11, 8, 7})[stripFrame];
                SpriteRenderer.addImageRegion(30, meterX - ox, meterY - 80, LevelMap.circleTable[stripFrame], 36, (byte) 0, 100);
                if (stripFrame == 3) {
                    int tailY = 16 * (messageTimer / 2 % 2);
                    SpriteRenderer.addImageRegion(29, meterX + 8, meterY - 80 - 12, 0, tailY, 58, 16, 6, (byte) 0, 100);
                }

                messageTimer++;
                if (messageTimer >= 40) {
                    messageShowing = false;
                }
            }

            // Up to five visible item icons, starting at the scroll offset
            int msgX = cameraX + 70;
            int msgY = cameraY - 16;
            int total = items.size();
            // Only indices scrollOffset through scrollOffset + 4 are drawn, each 22 pixels apart.
            for (int i = 0; i < total; ++i) {
                if (i >= scrollOffset) {
                    if (i >= total || i >= scrollOffset + 5) {
                        break;
                    }
                    byte[] item = (byte[]) items.elementAt(i);
                    SpriteRenderer.addImageRegion(63, msgX + (i - scrollOffset) * 22, msgY, item[0] % 5 * 20, item[0] / 5 * 20, 20, 20, 3, (byte) 0, 100);
                }
            }

            if (total > 0) {
                int selectedPos = selectedIndex - scrollOffset;
                int arrowFrame = 0;
                int arrowDir = 0;
                // The arrow switches to frame 1 at a window edge (position 0 or 4 or beyond),
                // except on the first item, or on the last item at position 4 or more. Direction 1
                // mirrors it at the left edge. Example: selectedIndex 5, scrollOffset 1 gives
                // position 4, so frame 1 with direction 0.
                if (selectedIndex != 0 && (selectedIndex != total - 1 || selectedPos < 4) && (selectedPos >= 4 || selectedPos <= 0)) {
                    arrowFrame = 1;
                    if (selectedPos <= 0) {
                        arrowDir = 1;
                    }
                }

                SpriteRenderer.addImageRegion(46, msgX + selectedPos * 22, msgY, LevelMap.barTable[arrowFrame], 3, (byte) arrowDir, 100);
                if (showHud) {
                    // Cycles 0 to 39, so the first half of a long label shows for 21 ticks and the
                    // rest for 19.
                    hudAnim = (byte) ((hudAnim + 1) % 40);
                    byte[][] panel = new byte[][] {{0, 0, 5, 20}, {5, 0, 22, 20}, {27, 0, 22, 20}};
                    int panelX = cameraX + 53;
                    int panelY = cameraY - 66;

                    // Seven pieces: end caps at i 0 and 6 (the right one mirrored) and five middle
                    // cells, where the one under the selection uses slot 2.
                    for (int i = 0; i < 7; ++i) {
                        int slot = 1;
                        if (i == 0 || i == 6) {
                            slot = 0;
                        } else if (selectedPos == i - 1) {
                            slot = 2;
                        }

                        SpriteRenderer.addImageRegion(47, panelX + (i == 0 ? 0 : 5 + 22 * (i - 1)), panelY, panel[slot], 20, i == 6 ? (byte) 1 : (byte) 0, 100);
                    }

                    byte[] selMsg = (byte[]) items.elementAt(selectedIndex);
                    // selectedIndex must be valid for items; the label is looked up by the item's
                    // first byte.
                    String text = "" + MapScreen.labels[selMsg[0]];
                    // Long labels alternate between their first five characters and the rest
                    if (text.length() > 5) {
                        if (hudAnim <= 20) {
                            text = text.substring(0, 5);
                        } else {
                            text = text.substring(5, text.length());
                        }
                    }

                    SpriteRenderer.addText((byte) 4, text, panelX + 10, panelY + 3, 20, 0, 100);
                }
            }

            drawOverlay();

            if (Opponent.followRival) {
                // Centres a 144 by 108 framed box in the 240 by 320 view, then adds a corner piece
                // at each corner, indexed by i % 2 and i / 2.
                int boxX = cameraX + 120 - 72;
                int boxY = cameraY - 160 - 54;
                SpriteRenderer.addRect((byte) 1, boxX, boxY, 144, 108, false, 20, bgColor, 100);
                for (int i = 0; i < 4; ++i) {
                    SpriteRenderer.addImageRegion(10, boxX + i % 2 * 144, boxY + i / 2 * 108, i % 2 * 10, i / 2 * 10, 10, 10, cornerSprites[i], (byte) 0, 100);
                }
                SpriteRenderer.addImageRegion(10, boxX + 144 - 6, boxY + 108 - 5, detailSprite, 40, (byte) 0, 100);
            }
            return;
        }

        // Special-mode screens draw at fixed coordinates, so scrolling is zeroed first.
        MapScreen.scrollX = 0;
        MapScreen.scrollY = 0;
        GameCanvas.fillScreen(0);
        if (!deathAnimating) {
            hero.advance();
            rival.advance();
        } else {
            int animFrame = deathTimer % 3;
            // Cycles three 55 by 55 frames by deathTimer near the rival while the countdown at 70
            // runs.
            SpriteRenderer.addImageRegion(35, rival.x + 12, rival.y - 25, 55 * animFrame, 0, 55, 55, 3, (byte) 0, 41);
        }
    }

    /**
     * Rebuilds the level from scratch. It must be called before the first update() or render(),
     * since it creates items, and it clears every static level flag.
     */
    public final void reset() {
        hero.reset();
        map.initLevel();
        rival.reset();
        items = new Vector();
        selectedIndex = 0;
        scrollOffset = 0;
        deathAnimating = false;
        frameCount = 0;
        levelFailed = false;
        inTransition = false;
        levelCleared = false;
        exiting = false;
        allTargetsReached = false;
        showMenu = false;
        showHud = false;
        specialMode = false;
    }

    public final void handleInput(int key) {
        // Presses are dropped once the level has ended, is exiting or is in a transition.
        if (!levelFailed && !levelCleared && !exiting && !inTransition) {
            hero.press(key);
        }
    }

    public final void handleRelease(int key) {
        // Releases use the same guard as handleInput.
        if (!levelFailed && !levelCleared && !exiting && !inTransition) {
            hero.release(key);
        }
    }

    public static void checkLevelAdvance() {
        // Acts only after a clear on levels 0 to 5. Level 5 leads to canvas state 12 and earlier
        // levels to the next index with state 10.
        if (!levelCleared || MapScreen.levelIndex > 5) {
            return;
        }

        if (frameCount - completedFrame >= 40) {
            if (MapScreen.levelIndex == 5) {
                GameCanvas.setState((byte) 12);
            } else {
                MapScreen.levelIndex++;
                GameCanvas.setState((byte) 10);
            }

            // Progress is saved only when the reached index beats the stored unlock.
            if (MapScreen.levelIndex > GameCanvas.unlockedLevel) {
                GameCanvas.unlockedLevel = MapScreen.levelIndex;
                GameCanvas.saveProgress();
            }
        }
    }

    /**
     * Draws the two-button menu, with the row equal to GameCanvas.counter using source y 0, then a
     * fail or clear banner. Forty ticks after a failure it opens the menu once and resets counter
     * to 0.
     */
    private void drawOverlay() {
        int anchorY = cameraY - viewHeight / 2 - 35;

        if (showMenu) {
            for (int i = 0; i < 2; ++i) {
                SpriteRenderer.addImageRegion(36, cameraX + viewWidth / 2, anchorY + 40 + i * 24, i * 59, GameCanvas.counter == i ? 0 : 17, 59, 17, 3, (byte) 0, 100);
            }
        }

        if (!levelCleared && !levelFailed) {
            return;
        }

        // The fail banner uses source row 0 at anchorY; the clear banner uses row 44, 23 pixels
        // lower.
        int stripY = levelFailed ? anchorY : (cameraY - viewHeight / 2 - 12);
        int stripSrcY = levelFailed ? 0 : 44;
        SpriteRenderer.addImageRegion(34, cameraX + viewWidth / 2, stripY, 0, stripSrcY, 79, 44, 3, (byte) 0, 100);

        if (levelFailed && !showMenu && frameCount - completedFrame >= 40) {
            showMenu = true;
            GameCanvas.counter = 0;
        }
    }

    /**
     * Appends without checks; reset() must have created items first.
     */
    public final void addItem(byte[] m) {
        items.addElement(m);
    }

    // Index of the hotspot touched at the given position, or -1 if none
    private static int findHotspot(int x, int y) {
        // Probes a 3 by 3 box at (x + 1, y - 21) against each rectangle in order, and the first
        // match wins.
        for (int i = 0; i < hotspots.length; ++i) {
            if (SpriteRenderer.overlaps(x + 1, y - 21, 3, 3, hotspots[i][0], hotspots[i][1], hotspots[i][2], hotspots[i][3])) {
                return i;
            }
        }
        return -1;
    }
}
