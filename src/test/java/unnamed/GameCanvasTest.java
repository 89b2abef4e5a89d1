/*
 * Tests GameCanvas's static key, drawing, sound, record-store and speed helpers on a headless
 * emulator that runs GameMidlet from the shipped JAD. The class setup starts the emulator once,
 * reads the theme's bytes and builds a source image whose pixels encode their own position. Before
 * each test, key and sound state is reset, because all tests share GameCanvas's static fields and
 * the one Game instance. Tests that press keys go through press, which clears the last key time so
 * that the press is not dropped.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.MidiSystem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The GameCanvas jobs, through a game's canvas made as a game makes one, on the emulator's device. */
public class GameCanvasTest {

    /**
     * A canvas with an empty paint, so the tests can call the instance methods keyPressed,
     * keyReleased and playTheme.
     */
    static class Game extends GameCanvas {
        public void paint(Graphics graphics) {
        }
    }

    static Game game;
    static byte[] theme;
    /** A 5 x 4 image whose every pixel tells where it is. */
    static Image source;

    @BeforeClass
    public static void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/jad/moregames.jad", "unnamed.GameMidlet"});
        // Polls for up to 200 × 25 ms = 5 s until the controller exists, and stops early once it
        // does.
        for (int i = 0; i < 200 && MoreGamesController.instance == null; i++) Thread.sleep(25);
        game = new Game();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = GameCanvas.class.getResourceAsStream("/theme.mid")) {
            // The theme's raw bytes, later given to setSoundData.
            for (int b = in.read(); b != -1; b = in.read()) bytes.write(b);
        }
        theme = bytes.toByteArray();
        int[] rgb = new int[20];
        // Row-major fill: index i is pixel (i % 5, i / 5), so i = 7 is (2, 1).
        for (int i = 0; i < 20; i++) rgb[i] = pixel(i % 5, i / 5);
        source = Image.createRGBImage(rgb, 5, 4, false);
    }

    @Before
    public void reset() {
        GameCanvas.resetKeys();
        GameCanvas.soundEnabled = true;
        GameCanvas.setSoundPlaying(true);
        // A fresh set of 10 sound slots for each test, so data loaded by one test does not carry
        // into the next.
        GameCanvas.allocateSounds(10);
    }

    /** A press long enough after the last one not to be dropped. */
    static void press(int keyCode) {
        GameCanvas.lastKeyTime = 0;
        game.keyPressed(keyCode);
    }

    @Test
    public void keys() {
        press(Canvas.KEY_NUM5);
        game.keyPressed(Canvas.KEY_NUM6);
        // NUM6 comes right after NUM5 without clearing lastKeyTime, so it is dropped: both masks
        // stay at NUM5's 16, and NUM5 stays the last key.
        assertArrayEquals(new int[] {16, 16, Canvas.KEY_NUM5}, new int[] {GameCanvas.s_keyMask, GameCanvas.heldKeyMask, GameCanvas.lastKeyCode});
        game.keyReleased(Canvas.KEY_NUM5);
        // Releasing the key clears only the held mask, to -1.
        assertEquals(-1, GameCanvas.heldKeyMask);
        GameCanvas.resetKeys();
        assertArrayEquals(new int[] {-1, -1, -1}, new int[] {GameCanvas.s_keyMask, GameCanvas.heldKeyMask, GameCanvas.lastKeyCode});
    }

    @Test
    public void eachKeyCodeSetsItsMask() {
        // Each row holds a key code, the mask expected in both s_keyMask and heldKeyMask, and the
        // expected lastKeyCode.
        int[][] codeMaskLast = {{-8, -1, -8}, {-7, 512, -7}, {-6, 256, -6}, {42, 64, 42}, {35, 128, 35}, {48, 1024, 48}, {49, 2048, 49},
                {50, 4, 50}, {51, 4096, 51}, {52, 1, 52}, {53, 16, 53}, {54, 2, 54}, {55, 32, 55}, {56, 8, 56}, {57, 0, 57},
                // No own case: the game action's mask, and the game action as the last key.
                {-1, 4, Canvas.UP}, {-2, 8, Canvas.DOWN}, {-3, 1, Canvas.LEFT}, {-4, 2, Canvas.RIGHT}, {-5, 16, Canvas.FIRE},
                // No game action either: the mask stays.
                {-12, 16, 0}};
        for (int[] key : codeMaskLast) {
            press(key[0]);
            assertArrayEquals("key " + key[0], new int[] {key[1], key[1], key[2]},
                    new int[] {GameCanvas.s_keyMask, GameCanvas.heldKeyMask, GameCanvas.lastKeyCode});
        }
        // -10 has no case and no game action, so the last key becomes 0.
        press(-10);
        assertEquals(0, GameCanvas.lastKeyCode);
    }


    static int pixel(int x, int y) {
        // x goes into red and y into green, as 20, 60, 100 and so on, with a fixed blue and full
        // alpha. For example, pixel(2, 1) is 0xFF643C80.
        return 0xFF000000 | (x * 40 + 20) << 16 | (y * 40 + 20) << 8 | 0x80;
    }

    /** Draws the 3 x 2 window at (1, 1) of the source at (2, 3) and checks every pixel of a 10 x 10 target. */
    static void checkWindow(int transform, boolean flags) {
        Image target = Image.createImage(10, 10);
        Graphics graphics = target.getGraphics();
        // A clip smaller than the image, which the draw must leave unchanged, as checked next.
        graphics.setClip(1, 1, 8, 8);
        // Bit 2 of the flags goes to the first boolean and bit 1 to the second. The expected table
        // then matches transform 2 for the first (mirrored x) and transform 1 for the second
        // (mirrored y).
        if (flags) GameCanvas.drawFlippedImage(graphics, source, 2, 3, 1, 1, 3, 2, (transform & 2) != 0, (transform & 1) != 0);
        else GameCanvas.drawTransformedImage(graphics, source, 1, 1, 3, 2, transform, 2, 3);
        assertArrayEquals(new int[] {1, 1, 8, 8}, new int[] {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()});
        int[] drawn = new int[100];
        target.getRGB(drawn, 0, 10, 0, 0, 10, 10);
        // Transforms 4 to 7 swap the window's sides, so the drawn area is 2 wide and 3 tall
        // instead of 3 by 2.
        boolean turned = transform >= 4;
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                int i = x - 2, j = y - 3;
                // Pixels outside the drawn area keep the new image's white.
                int expected = 0xFFFFFFFF;
                if (i >= 0 && j >= 0 && i < (turned ? 2 : 3) && j < (turned ? 3 : 2)) {
                    // Window coordinates of the source pixel that belongs at (i, j).
                    int u = new int[] {i, i, 2 - i, 2 - i, j, j, 2 - j, 2 - j}[transform];
                    int v = new int[] {j, 1 - j, j, 1 - j, i, 1 - i, i, 1 - i}[transform];
                    expected = pixel(1 + u, 1 + v);
                }
                // Comparing as hex strings makes a failing pixel readable in the message.
                assertEquals("transform " + transform + " at " + x + "," + y, Integer.toHexString(expected), Integer.toHexString(drawn[y * 10 + x]));
            }
        }
    }

    @Test
    public void drawing() {
        for (int transform = 0; transform < 8; transform++) checkWindow(transform, false);
        for (int flags = 0; flags < 4; flags++) checkWindow(flags, true);
        Graphics graphics = Image.createImage(176, 220).getGraphics();
        GameCanvas.saveAndSetClip(graphics, 10, 20, 30, 40);
        assertArrayEquals(new int[] {10, 20, 30, 40}, new int[] {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()});
        GameCanvas.resetClip(graphics);
        // After the reset, the expected clip is 176 × 208, not the image's full 176 × 220.
        assertArrayEquals(new int[] {0, 0, 176, 208}, new int[] {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()});
    }

    @Test
    public void sound() throws Exception {
        // The theme is a MIDI file whose one track holds only its end.
        assertEquals(1, MidiSystem.getSequence(GameCanvas.class.getResourceAsStream("/theme.mid")).getTracks()[0].size());
        GameCanvas.setSoundData(theme, (byte) 0);
        // Sound 0 is loaded first, because playMusic plays only a slot that holds data.
        GameCanvas.playMusic((byte) 0, (byte) 0);
        assertEquals(0, GameCanvas.currentSound);
        assertEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
        GameCanvas.stopMusic();
        // Stopping leaves the player prefetched rather than closed, so it can be started again.
        assertEquals(Player.PREFETCHED, GameCanvas.musicPlayer.getState());
        // The theme plays in the music player's place and closes the player it replaces.
        game.playTheme();
        Player theme = GameCanvas.musicPlayer;
        assertEquals(Player.STARTED, theme.getState());
        // The second call must close the player that the first call started.
        game.playTheme();
        assertEquals(Player.CLOSED, theme.getState());
    }

    @Test
    public void soundRules() {
        GameCanvas.setSoundData(theme, (byte) 1);
        GameCanvas.setSoundData(theme, (byte) 4);
        GameCanvas.playMusic((byte) 1, (byte) 0);
        Player kept = GameCanvas.musicPlayer;
        // Asking again for the music that is already playing keeps the same player and leaves it
        // running.
        GameCanvas.playMusic((byte) 1, (byte) 0);
        assertSame(kept, GameCanvas.musicPlayer);
        assertEquals(Player.STARTED, kept.getState());
        GameCanvas.soundEnabled = false;
        // With sound disabled, then with sound not playing, and then for slot 3 that holds no
        // data, the music request is ignored and sound 1 stays current.
        GameCanvas.playMusic((byte) 4, (byte) 0);
        GameCanvas.soundEnabled = true;
        GameCanvas.setSoundPlaying(false);
        GameCanvas.playMusic((byte) 4, (byte) 0);
        GameCanvas.setSoundPlaying(true);
        GameCanvas.playMusic((byte) 3, (byte) 0);
        assertEquals(1, GameCanvas.currentSound);
        // Effect 5 plays sound 4, and the one after it within 800 ms is dropped unless it is sound 0.
        GameCanvas.lastSoundTime = 0;
        GameCanvas.playEffect((byte) 5, false);
        assertEquals(4, GameCanvas.currentSound);
        // The effect took the place of the music player.
        assertNotSame(kept, GameCanvas.musicPlayer);
        GameCanvas.playEffect((byte) 1, false);
        assertEquals(4, GameCanvas.currentSound);
        GameCanvas.setSoundData(theme, (byte) 0);
        // Slot 0 now holds data, and sound 0 is exempt from the window, so it plays at once.
        GameCanvas.playEffect((byte) 0, false);
        assertEquals(0, GameCanvas.currentSound);
    }

    @Test
    public void records() throws Exception {
        assertNull(GameCanvas.readRecord("save", 7));
        // The store's name is the given name followed by the number, "save7", which is opened
        // directly below.
        GameCanvas.saveRecord(new byte[] {1, 2, 3}, "save", 7);
        GameCanvas.saveRecord(new byte[] {4, 5}, "save", 7);
        assertArrayEquals(new byte[] {4, 5}, GameCanvas.readRecord("save", 7));
        RecordStore store = RecordStore.openRecordStore("save7", false);
        // The second save replaced the first record instead of adding a second one.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        GameCanvas.deleteRecord("save", 7);
        assertNull(GameCanvas.readRecord("save", 7));
    }

    @Test
    public void speed() {
        GameCanvas.speed = 60;
        // From 60, each call adds 10 until the cap of 100, which a further call does not pass.
        for (int step = 70; step <= 100; step += 10) {
            GameCanvas.increaseSpeed();
            assertEquals(step, GameCanvas.speed);
        }
        GameCanvas.increaseSpeed();
        assertEquals(100, GameCanvas.speed);
    }
}
