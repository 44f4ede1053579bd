import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music: one track at a time from /music/N.mid. Tracks 0 to 2 are level music and loop; 3 level
 * cleared, 4 level failed and 5 caught play once. Nothing plays while musicMode is 1 (off).
 */
public final class ScreenManager {
    static int musicMode;
    static Player player;

    public static void playMusic(int track) {
        stopMusic();
        if (musicMode != 0) {
            return;
        }

        try {
            player = Manager.createPlayer(ScreenManager.class.getResourceAsStream("/music/" + track + ".mid"), "audio/midi");
            player.setLoopCount(track < 3 ? -1 : 1);
            player.start();
        } catch (Exception e) {
            // A phone that cannot play the track plays on without music.
            player = null;
        }
    }

    public static void stopMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
