import org.junit.Test;
import java.awt.image.BufferedImage;

public class ShotScratchTest {
    static void save(String name) throws Exception {
        int[] rgb = new int[240 * 320];
        Phone.screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        BufferedImage b = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, 240, 320, rgb, 0, 240);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/" + name + ".png"));
    }
    @Test
    public void shots() throws Exception {
        GameLevel g = Phone.play(1);
        Phone.paint(1); save("p1a");
        for (int i = 0; i < 80; i++) Phone.paint(1);
        save("p1b");
        Phone.key(42); for (int i = 0; i < 10; i++) Phone.paint(1);
        save("p1c");
        System.out.println("rival " + g.rival.state + " " + g.rival.x + " lane " + g.rival.lane + " scroll " + MapScreen.scrollX);
        GameCanvas.counter = 0;
        Phone.key(-6); Phone.paint(1); save("p1menu");
    }
}
