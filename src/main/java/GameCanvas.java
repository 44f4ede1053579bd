/*
 * Runs a full-screen MIDP canvas as a state machine keyed by a byte code. setState switches
 * screens, resets the shared counter, and picks the music and soft-key icons. paint first advances
 * game logic, then queues each screen's shapes, images and text into SpriteRenderer; flushSprites
 * sorts that queue by depth and draws it. keyPressed interprets keys per state, usually by moving
 * counter or calling setState, and hideNotify parks the game in a pause state that the next key
 * leaves. Start-up runs four splash states and a loading state that builds the GameLevel and reads
 * the one saved int of progress from a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas {
    /**
     * System face, plain style, small size; it becomes the drawing font only at start-up loading
     * step 3.
     */
    private static Font smallFont = Font.getFont(0, 0, 8);
    /**
     * Current screen code: -3 to 0 splash, 2 main menu, 3 in-game menu, 4 sound, 5 help, 6 about,
     * 7 play, 9 soft pause, 10 level select, 11 level loading, 12 all-cleared message, 13 quit
     * prompt, 14 start-up loading, 15 hidden.
     */
    static byte state;
    /**
     * The state before the latest setState call; the sound, help, about and quit screens return to
     * it.
     */
    private static byte previousState;
    /**
     * Shared per-state value that setState zeroes. It is a frame count on splash, loading and
     * about screens, the highlighted entry on menus, and the page index on paged text.
     */
    static int counter;
    static GameLevel level;
    /**
     * Set with lineHeight at start-up loading step 3 and used to place the sound-screen marker and
     * the about-screen rows.
     */
    private static int charWidth;
    private static int lineHeight;
    static Font font;
    private int backgroundColor = 3285538;
    private int textColor = 16309256;
    private byte splashImage = 0;
    /**
     * x position of each soft-key slot, indexed by the column of the active softKeyIcons row.
     */
    public static int[] softKeyX;
    /**
     * One row per soft-key layout, one entry per slot: -1 leaves the slot empty, while 0 and 1
     * pick a 17-pixel-high row of image 15.
     */
    private static byte[][] softKeyIcons;
    private static int softKeyLayout;
    /**
     * Help-screen layout: pixel gap between lines, lines per page and characters per line, all
     * read from GameLevel.EMPTY_BYTES in the constructor.
     */
    private int lineSpacing;
    private int linesPerPage;
    private int charsPerLine;
    /**
     * Written by every drawPages call and read by the key handlers to clamp counter, so it always
     * describes the last paged text drawn.
     */
    private static int pageCount;
    private String[] aboutLines = new String[]{"星海无线代理发行", "客服电话：", "010-55501234", "客服邮箱：", "support@", "mail.example", "开发:示例游戏工作室"};
    /**
     * Rebuilt on each paint of states 2 and 3. Each entry selects a 22-pixel-high row of image 51,
     * and counter indexes this array.
     */
    private byte[] menuItems;
    /**
     * Level-select slot 0..6, where slot 0 is the tutorial and slot n is level n-1.
     */
    private static int selectedLevel;
    private int introIndex;
    /**
     * One frame colour per level-select slot, indexed by selectedLevel.
     */
    private final int[] levelColors;
    private String[] levelIntros;
    private static String recordStoreName;
    /**
     * Highest cleared level as saved, or -1 when nothing is stored; slots up to unlockedLevel + 1
     * can be selected.
     */
    static int unlockedLevel;
    private boolean pauseDrawn;
    /**
     * State to restore when a key is pressed in the hidden state; hidden keeps a second hideNotify
     * from overwriting it with 15.
     */
    private byte savedState;
    private boolean hidden;
    private String[] tutorialTips;
    /**
     * Tutorial tip flags: tipsEnabled turns the tip sequence on, tipShowing means a tip is on
     * screen and waiting for confirm, and tipIndex is the tip 0..5 being checked or shown.
     */
    static boolean tipShowing;
    static byte tipIndex;
    static boolean tipsEnabled;

    static {
        Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 16);
        counter = 0;
        // Rows are layouts 0..3; setState picks row 0, 1 or 2, or -1 for no soft keys.
        softKeyIcons = new byte[][]{{0, 1}, {0, -1}, {-1, 1}, {3, 2}};
        recordStoreName = "gameHellSea";
    }

    /**
     * Font metrics are not known yet here; they are filled in during start-up loading (state 14),
     * which the splash chain reaches after state 0.
     */
    public GameCanvas() {
        String[] softKeyLabels = new String[]{"确认", "返回", "暂停", "菜单"};
        this.lineSpacing = GameLevel.EMPTY_BYTES[2];
        this.linesPerPage = GameLevel.EMPTY_BYTES[3];
        this.charsPerLine = GameLevel.EMPTY_BYTES[4];
        this.levelColors = new int[]{5426936, 16554749, 16274514, 16560384, 2189306, 14174717, 2816876};
        this.levelIntros = new String[]{"邻居为了能从伍迪的恶作剧中缓过劲来,便登记了一次环球旅行来逃避他．他没有注意到的是伍迪跟他一起,在本关中你将学习如何控制伍迪,和如何在这个来自地狱的邻居的身上搞恶作剧．尽情享受吧！", "邻居旅游的第一站便是中国,清早他便要去沙滩逛逛,想重新拾起一直在沙滩上度过下半辈子的梦想,不过哪儿有邻居,哪儿就会出现我们的伍迪了.", "在充满魅力和蕴涵深厚文化底蕴的中国,喜欢中国文化愚笨的邻居开心的观光着,而伍迪一定要以自己的风格继续保持让邻居“开心”.", "在抵达印度后,有些松弛的沙滩非常舒服,邻居尽情的在享受这他的旅行之乐,根本没有注意到伍迪的存在,我们的伍迪这次会采取什么行动让邻居的旅途更“快乐”点？", "经受了伍迪的数次恶作剧,邻居已经有点不耐烦了, 所以,一边体形较大的大象已经成为邻居的出气筒. 但动物也都有自己的权利,所以伍迪已经准备为大象报仇了.", "准备离开印度回家的邻居,打算在前一天能够好好享受一下这次的沙滩之旅,这次邻居准备的很充分,本以为可以度过愉快的一天,显然他没有将伍迪考虑在内,伍迪打算让邻居在旅途的最后度过很有意义的一天.", "教学关卡,在这里,你可以学到游戏中,最基本的操作."};
        this.pauseDrawn = false;
        this.hidden = false;
        this.tutorialTips = new String[]{"欢迎来到教学关卡,在这里你可以学到游戏最基本的操作,请试着用左右方向键或数字键4/6控制主角向左/向右移动", "小心！你已经来到别人的地方,不要被那个粗鲁的伯伯发现你,被他逮住肯定不是一件愉快的事情,头顶上的小地图显示你和他两个人的位置,你可以观察左下角得知伯伯想要干什么此外,按下*键可以进入观察模式,在该模式下你可以跟随伯伯的当前行动.", "在这里有个梯道,你注意了吗？在梯道按方向键下或数字键8,可以进入下面的地图.", "绿色箭头表示该位置有道具可以拿,走到箭头位置按方向键上或数字键2就可以拿到恶搞的道具.", "红色箭头表示在该位置可以摆放道具,用数字键1或3选择需要摆放的道具,按数字键5摆放道具", "恶搞成功了,在屏幕右上角你可以知道这一关需要恶搞的次数及你已经完成的恶搞次数,只有完成所有需要恶搞的次数才能通过这一关,我们的基础教学也全部结束了"};
        this.setFullScreenMode(true);
        // Enters the first splash state, so the constructor leaves counter at 0 and no music
        // playing.
        setState((byte)-3);
    }

    /**
     * Every switch zeroes counter, remembers the old state for screens that return to it, stops
     * music and chooses the soft-key layout. The second switch then does per-state setup, and only
     * state 7 starts a track.
     */
    public static void setState(byte newState) {
        counter = 0;
        previousState = state;
        state = newState;
        ScreenManager.stopMusic();
        switch(state) {
        case 4:
            softKeyLayout = 1;
            break;
        case 5:
        case 6:
            softKeyLayout = 2;
            break;
        case 10:
        case 13:
            softKeyLayout = 0;
            break;
        default:
            softKeyLayout = -1;
            break;
        }

        // The first switch reads state and this one reads newState; both hold the same value at
        // this point.
        switch(newState) {
        case 2:
        case 11:
            // Images are dropped before the menu or the level loader runs, so each of them reloads
            // what it needs.
            SpriteRenderer.clearImages();
            return;
        case 4:
            // Starts the sound screen with the marker on the current setting (0 on, 1 off).
            counter = ScreenManager.musicMode;
            return;
        case 7:
            if(!GameLevel.exiting && !GameLevel.levelCleared) {
                if(GameLevel.levelFailed) {
                    ScreenManager.playMusic(4);
                    return;
                }
                if(GameLevel.specialMode) {
                    ScreenManager.playMusic(5);
                    return;
                }
                // Normal play uses track levelIndex / 2 and the tutorial (index 6) uses 0; for
                // example level 3 plays track 1 and level 4 plays track 2.
                ScreenManager.playMusic(MapScreen.levelIndex == 6? 0:MapScreen.levelIndex / 2);
                return;
            }
            // Track 3 is played whenever the level is exiting or cleared, checked before failure
            // or specialMode.
            ScreenManager.playMusic(3);
            return;
        case 10:
            // Selection slot 0 is the tutorial and slot n is level n-1, so levelIndex 6 → slot
            // 0, level 2 → slot 3, and -1 (nothing saved) → slot 0.
            selectedLevel = (MapScreen.levelIndex + 1) % 7;
            tipShowing = false;
            tipsEnabled = false;
            tipIndex = 0;
            GameLevel.frameCount = 0;
            SpriteRenderer.clearImages();
            break;
        default:
            break;
        }
    }

    /**
     * The rectangle reaches 10 pixels past every edge of a 240×320 area, so the whole screen is
     * covered.
     */
    public static void fillScreen(int color) {
        SpriteRenderer.addRect((byte)1, -10, -10, 260, 340, true, 20, color, 0);
    }

    /**
     * Each of the four splash states shows one image for 25 frames, then hands on to the next;
     * state 0 leads to start-up loading (14).
     */
    private void paintSplash() {
        // On a splash's first frame its image is loaded and the previous splash's image released,
        // so at most one splash image stays loaded.
        if(counter == 0) {
            int image = 0;
            switch(state) {
            case -3:
                image = 0;
                SpriteRenderer.loadImage(0);
                break;
            case -2:
                image = 82;
                SpriteRenderer.releaseImage(0);
                SpriteRenderer.loadImage(82);
                break;
            case -1:
                image = 16;
                SpriteRenderer.releaseImage(82);
                SpriteRenderer.loadImage(16);
                break;
            case 0:
                image = 37;
                SpriteRenderer.releaseImage(16);
                SpriteRenderer.loadImage(37);
                break;
            default:
                break;
            }

            this.splashImage = (byte)image;
        }

        // Frames 0..24 draw the image; at 25 the state advances and setState zeroes counter for
        // the next splash.
        if(counter >= 25) {
            switch(state) {
            case -3:
                setState((byte)-2);
                return;
            case -2:
                setState((byte)-1);
                return;
            case -1:
                setState((byte)0);
                return;
            case 0:
                setState((byte)14);
                break;
            default:
                break;
            }
            return;
        }

        ++counter;
        fillScreen(16777215);
        SpriteRenderer.addImage(this.splashImage, 120, 160, 3, (byte)0, 0);
    }

    // Sorts the queued draw entries by depth (insertion sort) and draws them in that order.
    private void flushSprites(Graphics graphics) {
        // Comparisons are strict, so entries with equal depth keep the order in which they were
        // queued.
        for(int i = 1; i < SpriteRenderer.count; ++i) {
            if(SpriteRenderer.depth[SpriteRenderer.order[i]] < SpriteRenderer.depth[SpriteRenderer.order[i - 1]]) {
                int entry = SpriteRenderer.order[i];

                int j;
                for(j = i - 1; j >= 0 && SpriteRenderer.depth[entry] < SpriteRenderer.depth[SpriteRenderer.order[j]]; --j) {
                    SpriteRenderer.order[j + 1] = SpriteRenderer.order[j];
                }

                SpriteRenderer.order[j + 1] = entry;
            }
        }

        for(int i = 0; i < SpriteRenderer.count; ++i) {
            SpriteRenderer.draw(graphics, SpriteRenderer.order[i]);
        }

        // Emptying the queue makes each frame rebuild its whole picture from scratch.
        SpriteRenderer.count = 0;
    }

    /**
     * Queues the soft-key icons of the current layout. Nothing is drawn during play, the main
     * menu, the hidden state, or when the layout is -1, and only icon values 0 and 1 produce an
     * image.
     */
    private static void drawSoftKeys() {
        if(state != 15 && state != 2 && state != 7 && softKeyLayout != -1) {
            for(int i = 0; i < softKeyIcons[softKeyLayout].length; ++i) {
                if(softKeyIcons[softKeyLayout][i] != -1) {
                    byte icon = softKeyIcons[softKeyLayout][i];
                    switch(icon) {
                    case 0:
                    case 1:
                        SpriteRenderer.addImageRegion(15, softKeyX[i], 309, 0, icon * 17, 32, 16, 3, (byte)0, 120);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        // The logic pass runs before drawing. Play updates the level and checks for advancing, and
        // level loading switches to play once counter reaches 41, so that frame is already drawn
        // as state 7.
        switch(state) {
        case 7:
            level.update();
            GameLevel.checkLevelAdvance();
            break;
        case 11:
            if(counter >= 41) {
                setState((byte)7);
            }
            break;
        default:
            break;
        }

        switch(state) {
        case -3:
        case -2:
        case -1:
        case 0:
            paintSplash();
            break;
        case 2:
        case 3:
            fillScreen(0);
            if(state == 2) {
                // The main menu has five entries and the in-game menu four; keyPressed maps
                // counter + 1 to the action for each.
                this.menuItems = new byte[]{0, 2, 3, 4, 5};
            } else if(state == 3) {
                this.menuItems = new byte[]{1, 2, 3, 5};
            }

            SpriteRenderer.addImage(37, 120, 160, 3, (byte)0, 100);
            SpriteRenderer.addImage(50, 120, 178, 3, (byte)0, 100);
            // The highlighted entry's row is cut from image 51; for example main-menu counter 2
            // gives item 3, the strip row starting at y 66.
            SpriteRenderer.addImageRegion(51, 120, 178, 0, 22 * this.menuItems[counter], 86, 22, 3, (byte)0, 100);
            break;
        case 4:
            fillScreen(this.backgroundColor);
            SpriteRenderer.addText((byte)4, "声音设置", 120, 40, 17, this.textColor, 1);
            SpriteRenderer.addText((byte)4, "声音开", 120, 155, 33, this.textColor, 2);
            SpriteRenderer.addText((byte)4, "声音关", 120, 165, 17, this.textColor, 3);
            // The marker sits above the "on" label by default and moves below the "off" label when
            // counter is 1; its x is three character widths left of centre.
            int markerY = 155 - lineHeight / 2 - 5;
            if(counter == 1) {
                markerY = 165 + lineHeight / 2 - 5;
            }

            SpriteRenderer.addArc((byte)2, 120 - charWidth * 3 - 5, markerY, 10, 10, 0, 360, true, 20, this.textColor, 4);
            break;
        case 5:
            fillScreen(this.backgroundColor);
            String[] headers = new String[]{"游戏介绍:???", "操作方法:???"};
            String[] parts = new String[10];
            parts[0] = "                                         脾气暴躁的邻居，每次见到伍迪，都要狠狠的打骂一番，所以伍迪现在要开始教训教训这狂妄自大的家伙了，但是手段却不会相同，为了避免正面的冲突，让对方受的气没处消，是最好的整蛊方法。";
            parts[1] = "                                         方向键或数字键2，4，6，8：控制方向。2键：到达特定地点。确认键或5键：使用道具。1，3键：切换道具。*键：切换到邻居视窗。";
            parts[2] = "左软键进入中途菜单，右软键暂停。";
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i < 3; ++i) {
                buffer.append(parts[i]);
            }

            String text = buffer.toString();
            // Each line holds charsPerLine characters, and the three extra slots leave room for
            // the headers and section padding added below.
            String[] lines = new String[text.length() / this.charsPerLine + 3];
            int lineCount = 0;
            int headerIndex = 0;
            int start = 0;
            int end;

            // start is advanced before slicing, so after a normal chunk the next one begins where
            // the previous ended. For example, with 10 characters per line, a start of 10 gives
            // the chunk 20..30 and then 30..40.
            do {
                end = Math.min((start += this.charsPerLine) + this.charsPerLine, text.length());
                String chunk = text.substring(start, end);
                boolean blank = isBlank(chunk);
                lines[lineCount++] = chunk;
                if(blank) {
                    // a blank run marks a new section: start it on a fresh page and put its header first
                    int padding = (this.linesPerPage - lineCount % this.linesPerPage) % this.linesPerPage;
                    if(headerIndex > 0) {
                        for(int i = 0; i < padding; ++i) {
                            lines[lineCount++] = chunk;
                        }
                    }

                    lines[lineCount++] = headers[headerIndex++];
                    lines[lineCount++] = chunk;
                    // Sets start so that the += at the top of the loop lands on the first
                    // non-space after the blank run; the section text resumes there.
                    start = skipSpaces(text, end) - this.charsPerLine;
                }
            } while(end < text.length());

            // counter is the page to show; the returned page count is what the arrow keys clamp
            // against.
            pageCount = drawPages(lines, lineCount, this.lineSpacing, 120, GameLevel.EMPTY_BYTES[5], this.linesPerPage, this.textColor, 315, 100, counter, true);
            break;
        case 6:
            fillScreen(this.backgroundColor);
            paintAbout();
            break;
        case 7:
            fillScreen(0);
            level.render();
            // Tutorial tips run only in the tutorial level (index 6) after the loader has enabled
            // them.
            if(MapScreen.levelIndex == 6 && tipsEnabled) {
                if(!tipShowing) {
                    boolean stepDone = false;
                    switch(tipIndex) {
                    case 0:
                        stepDone = true;
                        break;
                    case 1:
                        // Tip 1 waits until the hero is in lane 0 at least 30 pixels past the
                        // first spot area's left edge, or is in hero state 2.
                        if(level.hero.lane == 0 && level.hero.x >= ZoneBounds.spotAreas[0][0] + 30 || level.hero.state == 2) {
                            stepDone = true;
                        }
                        break;
                    case 2:
                        if(level.hero.lane == 0 && level.hero.x >= ZoneBounds.ladderAreas[0][0] - 5 && level.hero.x <= ZoneBounds.ladderAreas[0][1] + 5 && !level.hero.busy) {
                            stepDone = true;
                        }
                        break;
                    case 3: {
                        // The target span is the entry's x plus its width (index 2), widened by 5
                        // pixels on each side; tip 4 uses the same test on a layoutB entry in lane
                        // 5.
                        int left = MapScreen.layoutA[1][0] - 5;
                        int right = MapScreen.layoutA[1][0] + MapScreen.layoutA[1][2] + 5;
                        if(level.hero.lane == 0 && level.hero.x >= left && level.hero.x <= right && !level.hero.busy) {
                            stepDone = true;
                        }
                        break;
                    }
                    case 4: {
                        int left = MapScreen.layoutB[3][0] - 5;
                        int right = MapScreen.layoutB[3][0] + MapScreen.layoutB[3][2] + 5;
                        if(level.hero.lane == 5 && level.hero.x >= left && level.hero.x <= right && !level.hero.busy) {
                            stepDone = true;
                        }
                        break;
                    }
                    case 5:
                        // Tip 5 waits more than 10 frames after the level is cleared before
                        // showing.
                        if(GameLevel.levelCleared && GameLevel.frameCount - GameLevel.completedFrame > 10) {
                            stepDone = true;
                        }
                        break;
                    default:
                        break;
                    }

                    // Showing a tip resets counter to its first page and puts the hero into state
                    // 8, with 9 as the state it returns to.
                    if(stepDone) {
                        tipShowing = true;
                        counter = 0;
                        level.hero.returnState = 9;
                        level.hero.setState((byte)8);
                    }
                    // This break leaves the whole play case, so a newly raised tip is first drawn
                    // on the next frame.
                    break;
                }

                paintTutorialTip();
            }
            break;
        case 9:
            SpriteRenderer.addImageRegion(15, 120, 160, 0, 34, 32, 16, 3, (byte)0, 0);
            this.pauseDrawn = false;
            break;
        case 10:
            fillScreen(4689647);
            paintLevelSelect();
            break;
        case 11:
            fillScreen(0);
            Animation.drawLoading(counter, 40, 120, 160);
            ++counter;
            // Level loading spreads its work over frames: the map at frame 5, the map images at 8,
            // a level reset with tips re-armed at 12, and the rest through loadLevelImages. Each
            // branch flushes and returns early.
            switch(counter) {
            case 5:
                level.map.loadMap("mapLayer_0");
                drawSoftKeys();
                flushSprites(graphics);
                return;
            case 8:
                SpriteRenderer.loadImages(level.map.imageIds, 1);
                drawSoftKeys();
                flushSprites(graphics);
                return;
            case 12:
                tipShowing = false;
                tipsEnabled = true;
                tipIndex = 0;
                level.reset();
                drawSoftKeys();
                flushSprites(graphics);
                return;
            default:
                // counter - 15 is negative for frames before 15, and loadLevelImages ignores such
                // steps; its groups run at frames 15, 18, 20, 22, 25, 28 and 31.
                loadLevelImages(counter - 15);
                drawSoftKeys();
                flushSprites(graphics);
                return;
            }
        case 12:
            fillScreen(this.backgroundColor);
            ++counter;
            SpriteRenderer.addText((byte)4, "恭喜,全部通关", 120, 160, 33, this.textColor, 100);
            if(counter > 20) {
                setState((byte)2);
            }
            break;
        case 13:
            fillScreen(this.backgroundColor);
            SpriteRenderer.addText((byte)4, "退出游戏吗?", 120, 160, 33, this.textColor, 100);
            break;
        case 14:
            fillScreen(0);
            ++counter;
            SpriteRenderer.addText((byte)4, "加载中", 120, 160, 33, 16777215, 120);
            // The bar grows by 12 pixels a frame; for example counter 10 gives a width of 120,
            // half the screen.
            SpriteRenderer.addRect((byte)1, 0, 166, 240 * counter / 20, 2, true, 20, 16711680, 120);
            // Start-up work is spread over frames: the font and metrics at 3, the GameLevel at 5,
            // map data at 10 and saved progress at 12, and the main menu follows at frame 20.
            switch(counter) {
            case 3:
                font = smallFont;
                charWidth = GameLevel.EMPTY_BYTES[0];
                lineHeight = GameLevel.EMPTY_BYTES[1];
                break;
            case 5:
                level = new GameLevel();
                break;
            case 10:
                LevelMap.loadData();
                break;
            case 12:
                loadProgress();
                break;
            default:
                break;
            }

            if(counter == 20) {
                setState((byte)2);
            }
            break;
        case 15:
            fillScreen(0);
            SpriteRenderer.addText((byte)4, "暂   停", 120, 150, 17, 16777215, 1);
            SpriteRenderer.addText((byte)4, "按任意键继续", 120, 180, 17, 16777215, 1);
            break;
        default:
            break;
        }

        drawSoftKeys();
        flushSprites(graphics);
    }

    // Loads the images needed by the level, one group per loading step.
    private static void loadLevelImages(int step) {
        // Only steps 0, 3, 5, 7, 10, 13 and 16 load anything. Images 65 and 23 are loaded only for
        // the level indices listed, and step 16 loads the image named in column 2 of every
        // LevelMap entry.
        switch(step) {
        case 0:
            SpriteRenderer.loadImage(54);
            return;
        case 3:
            SpriteRenderer.loadImage(52);
            return;
        case 5:
            SpriteRenderer.loadImage(75);
            return;
        case 7:
            SpriteRenderer.loadImage(95);
            SpriteRenderer.loadImage(35);
            return;
        case 10:
            if(MapScreen.levelIndex == 2 || MapScreen.levelIndex == 4) {
                SpriteRenderer.loadImage(65);
            }
            return;
        case 13:
            if(MapScreen.levelIndex == 1 || MapScreen.levelIndex == 2 || MapScreen.levelIndex == 4) {
                SpriteRenderer.loadImage(23);
            }
            return;
        case 16:
            for(int i = 0; i < LevelMap.entries.length; ++i) {
                SpriteRenderer.loadImage(LevelMap.entries[i][2]);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Returns the index of the first non-space character at or after from, looking at most 50
     * characters ahead; the substring needs at least 50 characters after from.
     */
    private static int skipSpaces(String text, int from) {
        char[] chars = text.substring(from, from + 50).toCharArray();
        int spaces = 0;

        for(int i = 0; i < chars.length && chars[i] == 32; ++i) {
            ++spaces;
        }

        return from + spaces;
    }

    /**
     * True for an empty string or one made only of spaces (char 32); any other character makes it
     * false.
     */
    private static boolean isBlank(String text) {
        boolean blank = true;
        char[] chars = text.toCharArray();

        for(int i = 0; i < chars.length; ++i) {
            if(chars[i] != 32) {
                blank = false;
            }
        }

        return blank;
    }

    // Draws one page of lines with page arrows and returns the number of pages.
    private static int drawPages(String[] lines, int count, int spacing, int x, int y, int perPage, int color, int arrowY, int layer, int page, boolean markHeaders) {
        // Ceiling division; for example 7 lines at 3 per page gives (6 / 3) + 1 = 3 pages.
        pageCount = (count - 1) / perPage + 1;
        // An out-of-range page wraps by one page count, so with 3 pages a request for -1 shows
        // page 2 and a request for 3 shows page 0.
        if(page >= pageCount || page < 0) {
            page = (page + pageCount) % pageCount;
        }

        int first = page * perPage;
        for(int i = 0; i < perPage && first + i < count; ++i) {
            String line = lines[first + i].trim();
            int lineColor = color;
            // Help headers carry a ":???" suffix, which is stripped here, and the header is drawn
            // in a second colour; other callers pass false and draw every line in one colour.
            if(markHeaders && line.endsWith(":???")) {
                line = line.substring(0, line.length() - ":???".length());
                lineColor = 16711935;
            }

            SpriteRenderer.addText((byte)4, line, x, y + i * spacing, 17, lineColor, 100);
        }

        // ">>" appears on every page but the last and "<<" on every page but the first, right- and
        // left-aligned just around x.
        if(page != pageCount - 1) {
            SpriteRenderer.addText((byte)4, ">>", x + 1, arrowY, 36, color, 100);
        }

        if(page != 0) {
            SpriteRenderer.addText((byte)4, "<<", x - 1, arrowY, 40, color, 100);
        }

        return pageCount;
    }

    /**
     * Credits scroll up 2 pixels per frame from y 320. Once the title and every row have passed
     * above y 0, counter resets and the scroll restarts from the bottom.
     */
    private void paintAbout() {
        int step = lineHeight + 3;
        int top = 320 - (counter << 1);
        // The title plus each line takes one step; for example 7 lines with a 12-pixel lineHeight
        // give 8 × 15 = 120 pixels, so the scroll restarts after counter passes 220.
        int height = (this.aboutLines.length + 1) * step;
        SpriteRenderer.addText((byte)4, "关      于", 120, top, 17, this.textColor, 1);

        for(int i = 0; i < this.aboutLines.length; ++i) {
            SpriteRenderer.addText((byte)4, this.aboutLines[i], 120, top + (i + 1) * step, 17, this.textColor, 100);
        }

        ++counter;
        if(top + height < 0) {
            counter = 0;
        }
    }

    private void paintLevelSelect() {
        // Inverts the slot mapping of setState: slot 0 shows intro 6 (the tutorial) and slot n
        // shows intro n-1.
        this.introIndex = (selectedLevel + 6 + 7) % 7;
        SpriteRenderer.addImage(66, 32, 56, 20, (byte)0, 100);

        for(int i = 0; i < 3; ++i) {
            // Three nested outlines, each one pixel further out, give a 3-pixel frame in the
            // selected slot's colour.
            SpriteRenderer.addRect((byte)1, 55 - i, 95 - i, 129 + i * 2, 129 + i * 2, false, 20, this.levelColors[selectedLevel], 100);
        }

        SpriteRenderer.addImage(67, 101, 109, 20, (byte)0, 100);
        SpriteRenderer.addImageRegion(68, 103, 111, this.introIndex * 34, 0, 34, 34, 20, (byte)0, 100);

        for(int i = 0; i < this.levelColors.length; ++i) {
            // Tabs up to unlockedLevel + 1 use the row at y 0 and the rest the row at y 14; the
            // selected tab is queued at depth 101, just above the others.
            SpriteRenderer.addImageRegion(69, 53 + i * 18, 93, i * 26, i <= unlockedLevel + 1? 0:14, 26, 14, 36, (byte)0, (i == selectedLevel? 1:0) + 100);
        }

        ++GameLevel.frameCount;
        // The arrow above the selected tab bobs 3 pixels, switching every two frames: frameCount /
        // 2 % 2 gives 0, 0, 1, 1, …
        SpriteRenderer.addImage(70, 53 + 18 * selectedLevel + 17, 77 + GameLevel.frameCount / 2 % 2 * 3, 33, (byte)0, 100);
        int lineCount = 0;
        String text = this.levelIntros[this.introIndex];
        // The intro is cut into 6-character lines and shown 3 lines per page, with counter as the
        // page.
        String[] lines = new String[text.length() / 6 + 3];

        int end;
        do {
            int start = lineCount * 6;
            end = Math.min((lineCount + 1) * 6, text.length());
            lines[lineCount] = text.substring(start, end);
            ++lineCount;
        } while(end < text.length());

        pageCount = drawPages(lines, lineCount, 20, 120, 161, 3, 16776960, 640, 100, counter, false);
        if(counter != pageCount - 1) {
            // Image 71 is shown on every page except the last.
            SpriteRenderer.addImage(71, 181, 221, 40, (byte)0, 100);
        }
    }

    /**
     * Keys 52, 53, 54, 50 and 56 are the Canvas number keys 4, 5, 6, 2 and 8, which mirror the
     * direction keys; -5, -6 and -7 act as confirm, left soft key and right soft key in the
     * handlers below.
     */
    public final void keyPressed(int keyCode) {
        switch(state) {
        case 2:
        case 3:
            switch(keyCode) {
            case -6:
            case -5:
            case 53:
                if(state == 2) {
                    // counter is the highlighted entry, so counter + 1 picks the action: level
                    // select, sound, help, about or quit on the main menu, and resume, sound, help
                    // or main menu on the in-game menu.
                    switch(counter + 1) {
                    case 1:
                        setState((byte)10);
                        return;
                    case 2:
                        setState((byte)4);
                        return;
                    case 3:
                        setState((byte)5);
                        return;
                    case 4:
                        setState((byte)6);
                        return;
                    case 5:
                        setState((byte)13);
                        break;
                    default:
                        break;
                    }
                    return;
                }
                if(state == 3) {
                    switch(counter + 1) {
                    case 1:
                        // Resuming drops the menu images before returning to play; setState(7)
                        // also restarts the level music.
                        SpriteRenderer.releaseImage(37);
                        SpriteRenderer.releaseImage(50);
                        SpriteRenderer.releaseImage(51);
                        setState((byte)7);
                        return;
                    case 2:
                        setState((byte)4);
                        return;
                    case 3:
                        setState((byte)5);
                        return;
                    case 4:
                        setState((byte)2);
                        break;
                    default:
                        break;
                    }
                }
                break;
            case -4:
            case 54:
                // Left and right wrap the highlight around the current menu's length.
                if(++counter == this.menuItems.length) {
                    counter = 0;
                }
                break;
            case -3:
            case 52:
                if(--counter == -1) {
                    counter = this.menuItems.length - 1;
                }
                break;
            default:
                break;
            }
            return;
        case 4:
            switch(keyCode) {
            case -6:
            case -5:
            case 53:
                // Choosing "off" while the mode is still 0 stops music before the new mode is
                // stored.
                if(counter == 1 && ScreenManager.musicMode == 0) {
                    ScreenManager.stopMusic();
                }

                ScreenManager.musicMode = counter;
                setState(previousState);
                break;
            case -2:
            case 56:
                if(++counter == 2) {
                    counter = 0;
                }
                break;
            case -1:
            case 50:
                if(--counter == -1) {
                    counter = 1;
                }
                break;
            default:
                break;
            }
            return;
        case 5:
            switch(keyCode) {
            case -7:
                setState(previousState);
                break;
            case -4:
            case 54:
                // Paging clamps at both ends instead of wrapping, using the pageCount left by the
                // last drawPages call.
                if(++counter >= pageCount) {
                    counter = pageCount - 1;
                }
                break;
            case -3:
            case 52:
                if(--counter <= 0) {
                    counter = 0;
                }
                break;
            default:
                break;
            }
            return;
        case 6:
            switch(keyCode) {
            case -11:
            case -7:
            case -6:
            case -5:
                setState(previousState);
                break;
            default:
                break;
            }
            return;
        case 7:
            // While a tutorial tip is up, confirm closes it and moves to the next tip, and left
            // and right page through its text.
            if(MapScreen.levelIndex == 6 && tipsEnabled && tipShowing) {
                switch(keyCode) {
                case -5:
                case 53:
                    tipShowing = false;
                    ++tipIndex;
                    Animation.startFrame = GameLevel.frameCount;
                    // Confirming the last tip (index 5, now 6) after the tutorial is cleared marks
                    // at least level 0 as reached, saves it and opens level select.
                    if(GameLevel.levelCleared && tipIndex == 6) {
                        MapScreen.levelIndex = 0;
                        if(unlockedLevel == -1) {
                            unlockedLevel = 0;
                        }

                        saveProgress();
                        setState((byte)10);
                    }
                    break;
                case -4:
                case 54:
                    if(++counter >= pageCount) {
                        counter = pageCount - 1;
                    }
                    break;
                case -3:
                case 52:
                    if(--counter <= 0) {
                        counter = 0;
                    }
                    break;
                default:
                    break;
                }
            } else if(level.showMenu) {
                switch(keyCode) {
                case -6:
                case -5:
                case 53:
                    if(counter == 0) {
                        setState((byte)11);
                        break;
                    }
                    if(counter == 1) {
                        setState((byte)2);
                    }
                    break;
                case -2:
                case 56:
                    counter = 1;
                    break;
                case -1:
                case 50:
                    counter = 0;
                    break;
                default:
                    break;
                }
            } else {
                level.handleInput(keyCode);
            }

            // Runs after the branches above. While the level is neither failed nor cleared and the
            // hero is not in state 2 or 10, the right soft key shows the pause icon (state 9) and
            // the left soft key opens the in-game menu (state 3).
            if(!GameLevel.levelFailed && !GameLevel.levelCleared && level.hero.state != 2 && level.hero.state != 10) {
                switch(keyCode) {
                case -7:
                    setState((byte)9);
                    return;
                case -6:
                    setState((byte)3);
                    break;
                default:
                    break;
                }
                return;
            }
            break;
        case 9:
            switch(keyCode) {
            case -7:
                setState((byte)7);
                break;
            default:
                break;
            }
            break;
        case 10:
            switch(keyCode) {
            case -7:
                setState((byte)2);
                return;
            case -6:
            case -5:
            case 53:
                // Slot 0 starts the tutorial with tips enabled as level index 6; slot n starts
                // level n-1.
                if(selectedLevel == 0) {
                    tipsEnabled = true;
                    MapScreen.levelIndex = 6;
                } else {
                    MapScreen.levelIndex = selectedLevel - 1;
                }

                setState((byte)11);
                break;
            case -4:
            case 54:
                // Right stops at slot unlockedLevel + 1; for example with -1 (no save) only the
                // tutorial slot is reachable, and with 2 slots 0..3 are. Changing the slot resets
                // the intro to its first page.
                if(selectedLevel < unlockedLevel + 1) {
                    counter = 0;
                    ++selectedLevel;
                }
                break;
            case -3:
            case 52:
                if(selectedLevel > 0) {
                    counter = 0;
                    --selectedLevel;
                }
                break;
            case -2:
            case 56:
                if(++counter >= pageCount) {
                    counter = pageCount - 1;
                }
                break;
            case -1:
            case 50:
                if(counter > 0) {
                    --counter;
                }
                break;
            default:
                break;
            }
            return;
        case 13:
            switch(keyCode) {
            case -7:
                setState(previousState);
                break;
            case -6:
                GameMIDlet.exitApp();
                break;
            default:
                break;
            }
            return;
        case 15:
            // Any key leaves the hidden state by assigning the saved state directly, so counter
            // and music are left as they were; play and the pause icon go on to the in-game menu
            // instead.
            state = this.savedState;
            switch(this.savedState) {
            case 7:
            case 9:
                setState((byte)3);
                break;
            default:
                break;
            }

            this.hidden = false;
            return;
        default:
            break;
        }
    }

    public final void keyReleased(int keyCode) {
        switch(state) {
        case 7:
            level.handleRelease(keyCode);
            break;
        default:
            break;
        }
    }

    /**
     * Stores unlockedLevel as a 4-byte int in the first record of the store, creating the store if
     * needed and adding the record when it is empty. Errors are printed and otherwise ignored.
     */
    public static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(unlockedLevel);
            byte[] data = bytes.toByteArray();
            bytes.close();
            out.close();
            RecordStore store;
            if((store = RecordStore.openRecordStore(recordStoreName, true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
            System.out.println("record store write error ");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("io error");
        }
    }

    /**
     * Reads the int from the first record into both unlockedLevel and MapScreen.levelIndex, or
     * sets both to -1 for an empty store. Level select then starts on slot levelIndex + 1; for
     * example a saved 2 selects slot 3.
     */
    private static void loadProgress() {
        try {
            RecordStore store;
            if((store = RecordStore.openRecordStore(recordStoreName, true)).getNumRecords() > 0) {
                ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream in = new DataInputStream(bytes);
                MapScreen.levelIndex = unlockedLevel = in.readInt();
                bytes.close();
                in.close();
            } else {
                MapScreen.levelIndex = -1;
                unlockedLevel = -1;
            }

            store.closeRecordStore();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("io read error ");
        } catch (RecordStoreException e) {
            e.printStackTrace();
            System.out.println("record store read error ");
        }
    }

    public final void showNotify() {
        ScreenManager.stopMusic();
    }

    /**
     * The first hide records the running state; later hides before a key press keep that value
     * instead of recording 15.
     */
    public final void hideNotify() {
        ScreenManager.stopMusic();
        if(!this.hidden) {
            this.savedState = state;
        }

        this.hidden = true;
        state = 15;
    }

    /**
     * Draws the current tip in a box placed from the camera position, one 5-character line per
     * page, with counter as the page.
     */
    private void paintTutorialTip() {
        int top = GameLevel.cameraY - 34;
        int left = GameLevel.cameraX + 52;
        int textY = top + 1;
        SpriteRenderer.addRect((byte)1, left, textY, 122, 32, true, 20, 0, 100);
        int lineCount = 0;
        // A 23-character tip, for example, splits into four 5-character lines and one of 3, giving
        // 5 pages; the three extra slots keep the array large enough.
        String[] lines = new String[this.tutorialTips[tipIndex].length() / 5 + 3];

        int end;
        do {
            int start = lineCount * 5;
            end = Math.min((lineCount + 1) * 5, this.tutorialTips[tipIndex].length());
            lines[lineCount] = this.tutorialTips[tipIndex].substring(start, end);
            ++lineCount;
        } while(end < this.tutorialTips[tipIndex].length());

        pageCount = drawPages(lines, lineCount, this.lineSpacing, left + 61, textY, 1, 16776960, textY + 32 + 1, 100, counter, false);
    }
}
