import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frame's draw queue and the image store. Every add call queues one entry: a rect, arc, line
 * or text (stored as kind -1, -2, -3, -4) or a region of an image (stored as its id). GameCanvas
 * sorts the queue by depth and draws each entry with draw(). During play (state 7) positions are
 * world positions and are drawn shifted by the map's scroll.
 */
public final class SpriteRenderer {
    private static final int CAPACITY = 1024;
    // Transform bytes 0 none, 1 mirrored left-right, 2 flipped, 3 both, as Sprite transforms.
    private static final int[] TRANSFORMS = new int[]{0, 2, 1, 3};
    static int count;
    static int[] depth = new int[CAPACITY];
    static int[] order = new int[CAPACITY];
    private static int[] kind = new int[CAPACITY];
    // Per entry: x, y, width, height, source x (or start angle), source y (or arc angle), anchor,
    // transform, color, fill. An image entry with width -1 draws the whole image.
    private static int[][] values = new int[CAPACITY][10];
    private static String[] texts = new String[CAPACITY];
    private static Hashtable images = new Hashtable();

    private static void add(int entryKind, int x, int y, int width, int height, int srcX, int srcY, int anchor, int transform, int color, boolean fill, int layer) {
        int entry = count++;
        order[entry] = entry;
        depth[entry] = layer;
        kind[entry] = entryKind;
        int[] v = values[entry];
        v[0] = x;
        v[1] = y;
        v[2] = width;
        v[3] = height;
        v[4] = srcX;
        v[5] = srcY;
        v[6] = anchor;
        v[7] = transform;
        v[8] = color;
        v[9] = fill ? 1 : 0;
    }

    public static void addRect(byte type, int x, int y, int width, int height, boolean fill, int anchor, int color, int layer) {
        add(-type, x, y, width, height, 0, 0, anchor, 0, color, fill, layer);
    }

    public static void addArc(byte type, int x, int y, int width, int height, int startAngle, int arcAngle, boolean fill, int anchor, int color, int layer) {
        add(-type, x, y, width, height, startAngle, arcAngle, anchor, 0, color, fill, layer);
    }

    public static void addLine(byte type, int x1, int y1, int x2, int y2, int anchor, int color, int layer) {
        add(-type, x1, y1, x2, y2, 0, 0, anchor, 0, color, false, layer);
    }

    public static void addText(byte type, String text, int x, int y, int anchor, int color, int layer) {
        texts[count] = text;
        add(-type, x, y, 0, 0, 0, 0, anchor, 0, color, false, layer);
    }

    public static void addImage(int id, int x, int y, int anchor, byte transform, int layer) {
        add(id, x, y, -1, -1, 0, 0, anchor, transform, 0, false, layer);
    }

    public static void addImageRegion(int id, int x, int y, int srcX, int srcY, int width, int height, int anchor, byte transform, int layer) {
        add(id, x, y, width, height, srcX, srcY, anchor, transform, 0, false, layer);
    }

    public static void addImageRegion(int id, int x, int y, byte[] rect, int anchor, byte transform, int layer) {
        addImageRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    public static void addImageRegion(int id, int x, int y, short[] rect, int anchor, byte transform, int layer) {
        addImageRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    public static void addImageRegion(int id, int x, int y, int[] rect, int anchor, byte transform, int layer) {
        addImageRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    public static void draw(Graphics graphics, int entry) {
        int[] v = values[entry];
        int x = v[0];
        int y = v[1];
        if (GameCanvas.state == 7) {
            x -= MapScreen.scrollX;
            y -= MapScreen.scrollY;
        }

        graphics.setColor(v[8]);
        switch (kind[entry]) {
        case -1:
            if (v[9] == 1) {
                graphics.fillRect(x, y, v[2], v[3]);
            } else {
                graphics.drawRect(x, y, v[2], v[3]);
            }
            break;
        case -2:
            if (v[9] == 1) {
                graphics.fillArc(x, y, v[2], v[3], v[4], v[5]);
            } else {
                graphics.drawArc(x, y, v[2], v[3], v[4], v[5]);
            }
            break;
        case -3:
            graphics.drawLine(x, y, x + v[2] - v[0], y + v[3] - v[1]);
            break;
        case -4:
            // GameCanvas.font is set on the loading screen; until then the phone's font draws.
            if (GameCanvas.font != null) {
                graphics.setFont(GameCanvas.font);
            }
            graphics.drawString(texts[entry], x, y, v[6]);
            break;
        default:
            Image image = spriteImage(kind[entry]);
            int width = v[2] < 0 ? image.getWidth() : v[2];
            int height = v[3] < 0 ? image.getHeight() : v[3];
            graphics.drawRegion(image, v[4], v[5], width, height, TRANSFORMS[v[7] & 3], x, y, v[6]);
            break;
        }
    }

    public static void loadImage(int id) {
        Integer key = new Integer(id);
        if (images.get(key) == null) {
            try {
                images.put(key, Image.createImage("/images/" + id + ".png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Loads every step-th id of the list, e.g. the tile images a map names.
    public static void loadImages(short[] ids, int step) {
        for (int i = 0; i < ids.length; i += step) {
            loadImage(ids[i]);
        }
    }

    public static void releaseImage(int id) {
        images.remove(new Integer(id));
    }

    public static void clearImages() {
        images.clear();
    }

    // An image that is drawn before it was loaded is loaded here.
    public static Image spriteImage(int id) {
        loadImage(id);
        return (Image) images.get(new Integer(id));
    }

    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}
