/*
 * Loads and draws one level's tile map, and tracks which collectible hints are still open.
 * initLevel picks the stage rows for levelIndex, counts how many rows point at each layoutB entry,
 * marks each referenced layoutA entry, and resets flags, labels and the animation counters.
 * loadMap reads the tile grid and named entries from a resource, and updateScroll clamps the
 * viewport to that map. Each frame, render queues tiles, entries, hint icons and animations
 * through SpriteRenderer, while activate, canSelect and findEntry read and update the same static
 * tables. Both initLevel and loadMap must run before render.
 */
import java.io.DataInputStream;
import java.io.IOException;

// 关卡地图渲染与收集系统，管理当前关卡的地图数据、收集物详情及提示信息。
public final class MapScreen {

    /**
     * Static and set by loadMap, so every instance shares the size from the latest map load.
     */
    private static byte tileWidth;          // 单个地图块的像素宽度
    private static byte tileHeight;         // 单个地图块的像素高度
    /**
     * Index 0 is the tile count across and index 1 the count down. mapTiles is stored column by
     * column, each column holding mapDimensions[1] tiles.
     */
    private int[] mapDimensions;            // 地图块行数与每行列数
    /**
     * Filled by loadMap with one short per name, at the same index as entryNames.
     */
    short[] imageIds;            // 实体条目数据（与 entryNames 一一对应）
    String[] entryNames;                    // 实体名称列表
    /**
     * Top-left corner of the 240x320 viewport in map pixels, set by updateScroll and read by
     * render to find the first visible tile.
     */
    static int scrollX;                      // 地图视口水平滚动位置
    static int scrollY;                      // 地图视口垂直滚动位置
    /**
     * Low 6 bits select a tile image (drawn as id plus 200), the top 2 bits pick the transform,
     * and -1 marks an empty cell that render skips.
     */
    private byte[] mapTiles;                // 当前关卡地图的瓦片索引数组，存储每个地图格的类型索引
    int mapPixelWidth;                       // 地图的像素总宽度
    int mapPixelHeight;                      // 地图的像素总高度
    // 游戏主类引用
    private GameLevel game;
    // 视口相对于玩家位置的偏移量（用于滚动计算）
    private int offsetX;
    private int offsetY;
    // 动画帧计数器
    private byte[] frameCounters;
    // 用于控制地图和收集物状态的标志位库
    static byte[] flags;
    // 地图提示文字列表
    static String[] labels;
    /**
     * Number of stage rows whose column 2 names each layoutB entry. render draws a hint icon for
     * every nonzero slot.
     */
    static byte[] layoutBCounts;          // 路径 B 上每个收集物的收集数量及提示
    /**
     * Set to 1 for each layoutA index named in column 3 of a stage row. activate decrements it,
     * and render shows an icon while it is at least 1.
     */
    static byte[] litCounts;              // 按路径 A 索引统计的收集点激活计数
    // 路径 A：收集物坐标与类型（每行 6 个值）
    static short[][] layoutA = {{30, 70, 70, 35, 53, 0}, {152, 69, 33, 38, 164, 0}, {430, 64, 26, 34, 440, 2}, {475, 220, 50, 22, 497, 4}, 
            {497, 176, 16, 30, 507, 5}, {332, 62, 32, 29, 351, 2}, {485, 102, 60, 21, 505, 6}, {474, 225, 67, 13, 510, 5}, {190, 79, 17, 25, 196, 0}, 
            {460, 180, 30, 37, 475, 5}};
    // 路径 B：收集物坐标与类型（每行 6 个值）
    static short[][] layoutB = {{58, 180, 48, 40, 85, 3}, {438, 98, 44, 13, 461, 2}, {430, 190, 26, 30, 440, 5}, {474, 200, 63, 10, 505, 5}, 
            {370, 55, 60, 82, 406, 2}, {240, 237, 35, 19, 254, 4}, {460, 92, 60, 21, 485, 6}, {0, 180, 44, 29, 20, 3}, {175, 182, 26, 34, 185, 3}, 
            {340, 201, 40, 20, 355, 4}, {123, 73, 28, 28, 138, 0}, {451, 160, 26, 46, 465, 5}, {50, 70, 50, 35, 73, 0}, {244, 239, 40, 17, 272, 4}, 
            {25, 182, 51, 34, 51, 3}, {493, 184, 42, 33, 513, 5}, {113, 60, 36, 48, 130, 0}};
    // 当前阶段的收集物表（每行：提示索引、0、路径 B 索引、路径 A 索引、完成状态、附加值…）
    static byte[][] stageTable;
    // 当前大象动画帧索引
    private static int currentSlot = 0;
    /**
     * Selects the row of stageLibrary and GameLevel.stageRequirements. stageLibrary has seven
     * rows, so 0 to 6 are accepted.
     */
    public static int levelIndex; 
    /**
     * Copied from GameLevel.stageRequirements in initLevel.
     */
    static byte stage; 
    static byte phase; 

    /**
     * 构造地图实例，传入游戏主类引用
     * @param gl 游戏主类引用，用于获取关卡状态与消息系统
     */
    public MapScreen(GameLevel gl) {
        // 未使用的裁剪区域表
        byte[][] clips0 = {{0, 0, 28, 79}, {28, 0, 32, 79}, {60, 0, 42, 79}};
        byte[][] clips1 = {{0, 0, 40, 59}, {40, 7, 27, 49}};
        byte[][] clips2 = {{0, 0, 44, 65}, {44, 0, 15, 49}};
        // Must exist before loadMap writes both dimensions into it.
        mapDimensions = new int[2];
        // The viewport starts 78 pixels left of and 140 pixels above the player position passed to
        // updateScroll.
        offsetX = 78;
        offsetY = 140;
        game = gl;
    }

    /**
     * 初始化当前关卡的地图、收集物和各项状态
     * 加载关卡实体列表，清空收集物库和地图提示文字，
     * 读取关卡收集物详情配置，初始化路径计数器、
     * 阶段状态、关联标志位库、动画随机相位等
     */
    public final void initLevel() {
        // render reads each entry's column 0 as x, column 1 as y and column 2 as image type, and
        // passes column 3 as the last argument of its SpriteRenderer calls.
        LevelMap.entries = LevelMap.getRectSet(levelIndex);
        // 清空文字提示列表
        labels = null;
        // Indexed by column 0 of a stage row. The array is rebuilt on every call, so the per-level
        // overrides below never carry into another level.
        labels = new String[]{"尖叫气垫于躺椅", "强力胶水于躺椅", "炮仗于香蕉", "锯子于躺椅", "扳子于厕所", "空水桶于水龙头", "水桶于大象", "带虱子的毛巾于杠铃", "螃蟹于水箱", "海胆于垫子", "辣椒粉于厕所", 
                "酱汁于商店", "船桨于大象", "炮弹于西瓜或沙雕", "竹枝于螃蟹洞", "海草遮住耙子于路边", "大象屎于商店", "油石于砖瓦堆", "章鱼于商店", "绳子于炮仗堆"};
        // 每条：{提示索引, 0, 路径 B 索引, 路径 A 索引, 完成状态, 附加值[, 附加值]}
        byte[][][] stageLibrary = {{{14, 0, 5, 2, 0, -1}, {7, 0, 3, 1, 0, 0}, {1, 0, 0, 0, 0, -1}, {10, 0, 4, 0, 0, 1}}, 
                {{5, 0, 11, 4, 0, -1}, {12, 0, 6, 1, 0, -1}, {3, 0, 0, 1, 0, -1}, {9, 0, 9, 3, 0, -1}, {13, 0, -1, 5, 0, -1}, {13, 0, 10, -1, 0, -1, 0}, {13, 0, 8, -1, 0, -1, 0}}, 
                {{1, 0, 0, 0, 0, -1}, {7, 0, 3, 1, 0, 0}, {2, 0, 7, 8, 0, -1}, {16, 0, 12, 6, 0, -1}, {15, 0, 13, 7, 0, -1}}, 
                {{9, 0, 9, 3, 0, -1}, {3, 0, 1, 1, 0, -1}, {19, 0, 14, 1, 0, -1}, {17, 0, 15, 0, 0, 7, 0}, {11, 0, 12, 0, 0, -1}, {13, 0, -1, 5, 0, -1}, {13, 0, 10, -1, 0, -1, 0}, {13, 0, 8, -1, 0, -1, 0}}, 
                {{12, 0, 6, 1, 0, -1}, {0, 0, 0, 0, 0, -1}, {2, 0, 7, 8, 0, -1}, {16, 0, 12, 6, 0, -1}, {4, 0, 4, 1, 0, -1}, {15, 0, 13, 7, 0, -1}, {13, 0, -1, 5, 0, -1}, {13, 0, 10, -1, 0, -1, 0}}, 
                {{14, 0, 5, 2, 0, -1}, {9, 0, 9, 3, 0, -1}, {17, 0, 15, 0, 0, 7, 0}, {0, 0, 0, 0, 0, -1}, {18, 0, 12, 0, 0, -1}, {2, 0, 7, 8, 0, -1}, {3, 0, 1, 1, 0, -1}, {5, 0, 16, 9, 0, -1}, {13, 0, -1, 5, 0, -1}, {13, 0, 8, -1, 0, -1, 0}}, {{7, 0, 3, 1, 0, 0}}};
        // 初始化当前阶段收集库
        stageTable = null;
        // Points at an array built freshly in this call, so every completion value in column 4
        // starts at 0. Only rows whose column 2 is 10, 8 or 15 carry a seventh value, and
        // canSelect reads that value.
        stageTable = stageLibrary[levelIndex];
        // 初始化支线路径收集物计数器
        layoutBCounts = null;
        layoutBCounts = new byte[layoutB.length];
        // 初始化主线路径收集物计数器
        litCounts = null;
        litCounts = new byte[layoutA.length];
        // 统计阶段表中引用的路径 B 条目，并标记被引用的路径 A 条目
        int i = 0;
        // A -1 in either column skips that count. For level 0, layoutBCounts[5], [3], [0] and [4]
        // each become 1. litCounts[2], [1] and [0] become 1; index 0 is set twice but stays 1, so
        // activate fires once per index.
        for (; i < stageTable.length; i++) {
            byte entryId;
            if ((entryId = stageTable[i][2]) >= 0) {
                layoutBCounts[entryId]++;
            }
            byte pathEntry;
            if ((pathEntry = stageTable[i][3]) >= 0) {
                litCounts[pathEntry] = 1;
            }
        }
        // 初始化阶段状态
        stage = GameLevel.stageRequirements[levelIndex];
        phase = 0;
        // 关卡收集提示信息微调
        if (levelIndex == 1) {
            // For levels 3 and 5 label 3 is swapped, and level 5 also swaps labels 5 and 6.
            labels[3] = "锯子于躺椅";
        } else if (levelIndex == 3 || levelIndex == 5) {
            labels[3] = "锯子于水池";
        }
        if (levelIndex == 5) {
            labels[6] = "水桶于水池";
            labels[5] = "空水桶于鱼缸";
        } else if (levelIndex == 1) {
            labels[6] = "水桶于大象";
        }

        // 初始化地图收集物/实体关联标志位库
        flags = new byte[20];
        // 关卡 2 与 4 使用固定的标记坐标
        if (levelIndex == 2 || levelIndex == 4) {
            // drawRake in render uses this anchor, and render only calls it in these two levels.
            LevelMap.anchorX = 255; 
            LevelMap.anchorY = 237;
        }

        // 为底部动画随机初始化相位
        frameCounters = new byte[12];
        // Four groups of three bytes: slots 0 and 1 of a group set its x and y jitter, and slot 2
        // is its frame counter.
        for (int j = 0; j < frameCounters.length; j++) {
            // Dividing by 1000 then taking %20 gives -19 to 19, and abs folds this to 0 to 19. For
            // example, -123456 becomes -123, then -3, then 3.
            byte frame = (byte) Math.abs(GameLevel.random.nextInt() / 1000 % 20); 
            frameCounters[j] = frame;
        }
    }

    /**
     * Expected layout: unsigned byte width and height in tiles, signed byte tile width and height,
     * one byte per tile, a short entry count, then for each entry a length byte, the name bytes
     * and a short id.
     */
    public final void loadMap(String name) {
        DataInputStream stream;
        // 释放之前的地图数据
        mapTiles = null;
        imageIds = null;
        // The name is resolved on the classpath as /mapData/<name>.dat.
        stream = new DataInputStream(getClass().getResourceAsStream(
                new StringBuffer().append("/mapData/").append(name).append(".dat").toString()));
        // On a read error the stack trace is printed and the fields keep whatever was read before
        // the failure. The finally block closes the stream either way.
        try {
            // toUnsigned lets a map reach 255 tiles per side. With 30 columns of 16-pixel tiles,
            // mapPixelWidth becomes 480.
            mapDimensions[0] = toUnsigned(stream.readByte()); 
            mapDimensions[1] = toUnsigned(stream.readByte());
            tileWidth = stream.readByte(); 
            tileHeight = stream.readByte();
            // 计算地图像素总宽度与总高度
            mapPixelWidth = mapDimensions[0] * tileWidth;
            mapPixelHeight = mapDimensions[1] * tileHeight;
            // 读取地图格索引数据
            mapTiles = new byte[mapDimensions[0] * mapDimensions[1]];
            // Bytes are consumed column by column, matching the i / mapDimensions[1] column and i
            // % mapDimensions[1] row used in render.
            stream.readFully(mapTiles);
            // 读取地图实体名称与属性
            short n = stream.readShort();
            entryNames = new String[n];
            imageIds = new short[n];
            int i = 0;
            for (; i < n; i++) {
                // The length prefix is a single byte read as signed.
                byte[] nameBytes = new byte[stream.readByte()];
                stream.readFully(nameBytes);
                // Decoded with the platform default charset.
                entryNames[i] = new String(nameBytes);
                imageIds[i] = stream.readShort();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * max is applied first and min last. With a 480-pixel-wide map, playerX 100 gives scrollX 22,
     * playerX 50 gives 0, and playerX 400 gives 240.
     */
    public final void updateScroll(int playerX, int playerY) {
        // 更新地图水平滚动位置，限制在地图边界范围内
        scrollX = Math.min(Math.max(playerX - offsetX, 0), mapPixelWidth - 240);
        // 更新地图垂直滚动位置，限制在地图边界范围内
        scrollY = Math.min(Math.max(playerY - offsetY, 0), mapPixelHeight - 320);
    }

    /**
     * Maps -128..-1 to 128..255, so -1 becomes 255 and 100 stays 100.
     */
    private static int toUnsigned(byte value) {
        int result = (int) value;
        if (value < 0) {
            result += (int) 256;
        }
        return result; 
    }

    public final void render() {
        // 绘制背景瓦片层（将地图瓦片转换为像素坐标并渲染到屏幕背景层）
        int startCol = scrollX / tileWidth * mapDimensions[1] + scrollY / tileHeight;
        // The extra 2 columns and rows cover tiles that are only partly visible at both edges.
        // With 16-pixel tiles this is 17 columns by 22 rows.
        int cols = 240 / tileWidth + 2;
        int rows = 320 / tileHeight + 2;
        int j = 0;
        for (; j < cols; j++) {
            int rowStart;
            int i = rowStart = startCol + j * mapDimensions[1];
            for (i = rowStart; i < rowStart + rows; i++) {
                // Each tile's position comes from its own index, so overrunning a column only
                // reaches tiles drawn at their true places. For byte 0x85 the image is 5 + 200 =
                // 205 and the transform is 2.
                if (i < mapTiles.length && i >= 0 && mapTiles[i] != -1) {
                    // 低 6 位为瓦片编号，高 2 位为翻转方式
                    SpriteRenderer.addImageRegion((mapTiles[i] & 0x3f) + 200, i / mapDimensions[1] * tileWidth, i % mapDimensions[1] * tileHeight, 0, 0, tileWidth, tileHeight, 20, (byte) (mapTiles[i] >> 6 & 0x03), 20);
                }
            }

        }
        // 遍历所有收集物实体，在对应位置绘制精灵图像
        int i = 0;
        j = 0;
        for (; j < LevelMap.entries.length; j++) {
            // Column 3 may be replaced per frame below, without touching the stored entry.
            short entryType = LevelMap.entries[j][2];
            int entryX = LevelMap.entries[j][3];
            switch (entryType) {
                // While the rival is in state 14 with frames 9 to 48, break leaves the outer
                // switch and type 94 is not drawn. Otherwise there is no break, and control falls
                // into the shared posed-sprite block.
                case 94:
                    // 对手处于状态 14 时：特定帧内不绘制，否则可能调整深度
                    if (game.rival.state == 14) {
                        if (game.rival.frame >= 9 && game.rival.frame <= 48) {
                            break;
                        } 
                        if (Actor.target >= 0) {
                            // While Actor.target is non-negative, LevelMap.blendMode + 1 replaces
                            // column 3 as the last draw argument.
                            entryX = LevelMap.blendMode + 1;
                        }
                    }

                case 9:
                case 77:
                case 99:
                case 74:
                case 7:
                    {
                        int[] objPose = null;
                        int j2 = 0;
                        byte subMode;
                        int[][] poseTable;
                        switch (entryType) {
                            case 7:
                                subMode = flags[8];
                                // 各状态对应的裁剪区域
                                poseTable = new int[][]{{0, 0, 0, 0}, {0, 0, 18, 13}, {18, 0, 20, 17}, {18, 0, 20, 17}, {38, 0, 16, 23}, {0, 13, 14, 28}, 
                                        {14, 23, 34, 24}, {0, 0, 0, 0}};
                                // The shift is written into LevelMap.entries itself, so it
                                // persists into later frames.
                                if (subMode == 2) {
                                    // 按状态调整 Y 坐标
                                    LevelMap.entries[j][1] += 11;
                                } else if (subMode == 7) {
                                    LevelMap.entries[j][1] -= 11;
                                }
                                // flags[8] indexes poseTable and must be 0 to 7. Rows 0 and 7 have
                                // zero size.
                                objPose = poseTable[subMode];
                                break;
                            case 9:
                                // Leaves objPose null during rival state 13 frames 57 to 78, so
                                // nothing is drawn. Otherwise flags[1] picks an 8-pixel-wide
                                // frame.
                                if (game.rival.state == 13 && game.rival.frame >= 57 && game.rival.frame <= 78) {
                                    break;
                                }
                                j2 = flags[1];
                                objPose = new int[]{j2 * 8, 0, 8, 9};
                                break;
                            case 77:
                                // flags[3] equal to 1 selects the upper 30x32 region, and any
                                // other value selects the lower 30x20 region.
                                if ((subMode = flags[3]) == 1) {
                                    objPose = new int[]{0, 0, 30, 32};
                                    break;
                                }
                                objPose = new int[]{0, 32, 30, 20};
                                break;
                            case 74:
                                objPose = new int[]{12, 0, 21, 35};
                                break;
                            case 94:
                                subMode = flags[0];
                                objPose = new int[]{subMode * 12, 0, 12, 12};
                                break;
                            case 99:
                                // flags[2] equal to 2 leaves objPose null, which hides the sprite.
                                // A value of 1 also queues a 12x6 piece 15 pixels above.
                                if ((subMode = flags[2]) != 2) {
                                    objPose = new int[]{0, 6, 17, 22};
                                    if (subMode == 1) {
                                        // 额外绘制一个小部件
                                        SpriteRenderer.addImageRegion(entryType, LevelMap.entries[j][0] + 2, LevelMap.entries[j][1] - 15, 2, 0, 12, 6, 36, (byte) 0, 35);
                                    }
                                }
                                break;
                        }
                        // 在对应坐标处绘制实体精灵图像
                        if (objPose != null) {
                            // objPose is the source region as x, y, width and height.
                            SpriteRenderer.addImageRegion(entryType, LevelMap.entries[j][0], LevelMap.entries[j][1], objPose, 36, (byte) 0, entryX);
                        }
                        break;
                    }

                default:
                    boolean hideEntity = false;
                    // 部分实体根据游戏状态决定是否渲染
                    switch (entryType) {
                        case 5: 
                            if (game.rival.state == 14) {
                                if (game.rival.subState >= 9 && game.rival.subState <= 15) {
                                    hideEntity = true;
                                } else if (Actor.target >= 0) {
                                    entryX = LevelMap.blendMode + 1;
                                }
                            } 
                            break;

                        case 8:
                            if (flags[9] == 1) {
                                hideEntity = true;
                            }
                            break;

                        case 12: 
                            {
                                int idx;
                                // Type 12 disappears once the stage row with hint index 10 has a
                                // nonzero completion value. Type 13 does the same for hint index
                                // 11.
                                if ((idx = findEntry(10, -1, -1)) != -1 && stageTable[idx][4] != 0) {
                                    hideEntity = true; 
                                }
                                break;
                            }

                        case 13: 
                            {
                                int idx;
                                if ((idx = findEntry(11, -1, -1)) != -1 && stageTable[idx][4] != 0) {
                                    hideEntity = true;
                                }
                                break;
                            }

                        case 38: 
                            if (flags[7] == 0) {
                                hideEntity = true; 
                            }
                            break;

                        case 64: 
                            if (flags[4] == 1) {
                                hideEntity = true; 
                            }
                            break;

                        case 76: 
                            if (flags[10] == 0) {
                                hideEntity = true; 
                            } 
                            break;

                        case 101: 
                            if (flags[5] == 0) {
                                hideEntity = true; 
                            }
                            break;
                    }
                    // 根据隐藏标志决定是否绘制精灵图像
                    if (!hideEntity) {
                        SpriteRenderer.addImage(entryType, LevelMap.entries[j][0], LevelMap.entries[j][1], 36, (byte) 0, entryX);
                    }
                    break;

            }
            switch (entryType) {
                // Runs after the main switch for every entry, and queues a second copy one sprite
                // width to the right with transform 1.
                case 6:
                    // 在右侧再绘制一份水平翻转的图像
                    int mirrorW = SpriteRenderer.spriteImage(entryType).getWidth();
                    SpriteRenderer.addImage(entryType, LevelMap.entries[j][0] + mirrorW, LevelMap.entries[j][1], 36, (byte) 1, entryX);
                    break;
            }
        }
        // 绘制提示图标
        if (!Actor.hudHidden) {
            // Hidden entirely while Actor.hudHidden is set.
            i = 0;
            int offset = 0;
            // 路径 A/B 上的浮动提示图标
            for (; offset < litCounts.length; offset++) {
                if (litCounts[offset] >= 1) {
                    i = layoutA[offset][4];
                    int j2 = layoutA[offset][1];
                    if (offset == 6) {
                        i -= 6;
                        j2 -= 20;
                    }
                    // frameCount / 4 % 2 alternates 0 and 1 every 4 frames, bobbing the icon by
                    // one pixel. layoutA column 4 gives x and column 1 gives y.
                    SpriteRenderer.addImageRegion(2, i, j2 + GameLevel.frameCount / 4 % 2, 0, 0, 13, 15, 33, (byte) 0, 50);
                }
            }
            for (offset = 0; offset < layoutBCounts.length; offset++) {
                if (layoutBCounts[offset] >= 1) {
                    i = layoutB[offset][4];
                    int j2 = layoutB[offset][1];
                    if (offset == 6) {
                        i += 20;
                        j2 -= 31;
                    }
                    // Path B icons use the region starting 13 pixels right on the same image and
                    // bob in the opposite direction.
                    SpriteRenderer.addImageRegion(2, i, j2 - GameLevel.frameCount / 4 % 2, 13, 0, 13, 15, 33, (byte) 0, 50);
                }
            }
            // (frameCount / 3 % 2) << 2 yields 0 or 4, so the marker slides 4 pixels every 3
            // frames.
            SpriteRenderer.addImageRegion(3, 395 + (GameLevel.frameCount / 3 % 2 << 2), 228, LevelMap.hudLayout[1], 6, (byte) 0, 30);
            SpriteRenderer.addImageRegion(3, 307, ZoneBounds.bounds[4][2] - 7 - (GameLevel.frameCount / 3 % 2 << 2), LevelMap.hudLayout[2], 33, (byte) 0, 30);
            // 仅关卡 1、2、4 绘制第三个图标
            if (levelIndex == 1 || levelIndex == 2 || levelIndex == 4) {
                SpriteRenderer.addImageRegion(3, 454, 116 - GameLevel.frameCount / 3 % 2 * 3, LevelMap.hudLayout[3], 6, (byte) 0, 30);
            }
        }
        // 指定关卡的关键背景图标绘制
        // A negative flags[6] hides the marker. initLevel resets it to 0, so the marker shows by
        // default in levels 2 and 4.
        if ((levelIndex == 2 || levelIndex == 4) && flags[6] >= 0) {
            // 绘制关键背景图标（根据当前关卡和标志决定是否绘制）
            LevelMap.drawRake(LevelMap.anchorX, LevelMap.anchorY, flags[6], false);
        }
        // 固定位置的厕所
        LevelMap.drawToilet(371, 95, 0, false);
        // 仅关卡 1、2、4 显示大象动画
        if (levelIndex == 1 || levelIndex == 2 || levelIndex == 4) {
            Actor actor;
            // Only while the rival is locked in state 11 from frame 41 on. Frame minus 41 then
            // indexes the pose list chosen by actor.kind.
            if ((actor = game.rival).locked && actor.state == 11 && actor.frame >= 41) {
                // 对手处于状态 11 的第 41 帧之后：按动作类型播放预设帧序列
                int l = actor.frame - 41;
                byte[] poses = null;
                switch (actor.kind) {
                    case 6:
                        // Toggles flags[2], which the type 99 case reads: 0 draws it and 2 hides
                        // it, so that sprite blinks. The 14 poses cover frames 41 to 54.
                        if (l == 1) {
                            flags[2] = 0;
                        } else if (l > 2) {
                            // 交替切换状态
                            flags[2] = (byte) (l % 2 == 0 ? 0 : 2);
                        }
                        poses = new byte[]{2, 3, 4, 5, 6, 5, 6, 5, 6, 5, 6, 4, 0, 0};
                        if (l >= 3) {
                            byte[] compassIndex = new byte[]{0, 1, 2, 1, 2, 1, 2, 1, 3};
                            // compassIndex has 9 entries for l from 3 to 11.
                            SpriteRenderer.addImageRegion(24, 446, 89, LevelMap.glyphTable[compassIndex[l - 3]], 36, (byte) 0, LevelMap.blendMode + 1);
                        }
                        break;

                    case 12:
                        poses = new byte[]{2, 4 , 8, 8, 7, 7, 8, 8, 7, 7, 8, 8, 7, 0, 0, 2, 2, 2, 0, 0, 0, 2, 2, 2, 0, 0, 0, 2, 2, 2};
                        // flags[4] equal to 1 hides entity type 64 in the default branch, so it
                        // blinks on the low poses.
                        if (poses[l] <= 2) {
                            flags[4] = (byte) (l % 2);
                        }
                        break;
                }
                // Used below as both the elephant frame and the index into elephantOffsets.
                currentSlot = poses[l];
            } else {
                // 默认在前三帧之间循环
                currentSlot = GameLevel.frameCount / 3 % 3;
            }
            // elephantOffsets holds an x,y pair per slot: x is subtracted from 546 and y is added
            // to 41. Slots 7 and above drop 5 more pixels.
            LevelMap.drawElephant(546 - LevelMap.elephantOffsets[2 * currentSlot], 41 + LevelMap.elephantOffsets[2 * currentSlot + 1] + (currentSlot >= 7 ? 5 : 0), currentSlot, false);
        }
        // 底部四组随机漂移的动画
        for (int k = 0; k < 4; k++) {
            // 计数达到 50 后重新随机该组的相位与位置
            byte[] array = frameCounters;
            // The group's counter is read before it is incremented, and that older value drives
            // the reset check and the frame choice.
            int n = k * 3 + 2;
            byte moveState = array[n];
            array[n] = (byte) (moveState + 1);
            // Past 50 all three bytes are rerandomized, which also overwrites the increment, so
            // the counter stays well below the byte limit. The group is then drawn at x = 15 +
            // k*135 + slot0*6 (for example 174 for k 1 and slot0 4), with frame moveState / 2 % 4.
            if (moveState >= 50) {
                for (int m = 0; m < 3; m++) {
                    byte frameOffset = (byte) Math.abs(GameLevel.random.nextInt() / 1000 % 20);
                    frameCounters[k * 3 + m] = frameOffset;
                }
            }
            // 绘制动画帧
            SpriteRenderer.addImageRegion(33, 15 + k * 135 + frameCounters[k * 3] * 6, 260 + frameCounters[k * 3 + 1] % 3, LevelMap.tileTable[moveState / 2 % 4], 3, (byte) 0, 50);
        }
    }

    /**
     * Compares column 0 (hint), column 2 (layoutB) and column 3 (layoutA), ignoring any argument
     * that is -1. The first row that matches any criterion wins, so among repeated hints the
     * earliest row is returned, and -1 means no match.
     */
    public static int findEntry(int startId, int targetId, int eventId) {
        // 任一给定（非 -1）条件匹配即返回
        for (int i = 0; i < MapScreen.stageTable.length; i++) {
            if (startId != -1 && MapScreen.stageTable[i][0] == startId || targetId != -1 && MapScreen.stageTable[i][2] == targetId || eventId != -1 && MapScreen.stageTable[i][3] == eventId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * pathId must be a valid layoutA index. Since initLevel sets each referenced count to 1, this
     * succeeds once per index, then returns false. It hands over and completes every row sharing
     * that index.
     */
    public final boolean activate(byte pathId) {
        boolean updated;
        updated = false;
        // Completion in column 4 only moves from 0 to 1, and any other nonzero value is kept.
        // render reads this column to hide types 12 and 13.
        if (litCounts[pathId] >= 1) {
            // 收集提示框提示文本激活计数减 1
            litCounts[pathId]--;
            // 遍历收集物库，找到对应的收集物并激活它
            for (int i = 0; i < stageTable.length; i++) {
                // 匹配路径 A 索引的条目
                if (stageTable[i][3] == pathId) {
                    updated = true;
                    // Passes the row array itself to game.addItem.
                    game.addItem(stageTable[i]);
                    if (stageTable[i][4] == 0) {
                        stageTable[i][4] = 1;
                    }
                }
            }
        }
        return updated; 
    }

    /**
     * The selected item's bytes are read like a stage row: byte 0 as hint index and byte 2 as
     * layoutB index.
     */
    public final boolean canSelect(byte dir) {
        // 检查当前是否有收集提示框/对话框弹出
        if (game.items.size() > 0) {
            // 当前选中的消息数据
            byte[] referenceMsg = (byte[]) game.items.elementAt(game.selectedIndex);
            int i = 0;
            // 类型 13 的消息：路径 B 索引 10 或 8 需对应条目附加值为 2
            if (referenceMsg[0] == 13 && (dir == 10 || dir == 8)) {
                // With a hint-13 item and dir 10, the row whose column 2 is 10 must hold 2 in
                // column 6. If it holds anything else, the direct match below is not tried.
                i = findEntry(-1, dir, -1);
                if (stageTable[i][6] == 2) {
                    return true;
                }
            } else if (referenceMsg[0] == 17 && dir == 15) {
                // 类型 17 的消息：路径 B 索引 15 需对应条目附加值为 2
                i = findEntry(-1, dir, -1);
                if (stageTable[i][6] == 2) {
                    return true;
                }
            } else if (referenceMsg[2] == dir) {
                // 路径 B 索引直接匹配
                return true;
            }
        }
        // Also reached when game.items is empty.
        return false;
    }

}
