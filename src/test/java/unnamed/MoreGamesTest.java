/*
 * Drives the More Games canvas by calling keyPressed directly, and reads each screen by painting
 * it through a Graphics that records the texts and icons drawn. The class setup starts GameMidlet
 * from the shipped JAD, waits for its canvas, then makes an empty Form current so that only the
 * tests paint. An opened address is read from the emulator's message listener. Before each test,
 * the controller's static settings are restored and the screen is taken back to the first
 * product's first button. All tests share the one canvas and that static state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;

/** The More Games jobs, through GameMidlet started by the emulator from the shipped JAD. */
public class MoreGamesTest {
    /**
     * Key codes that match GameMidlet's soft and menu keys and the arrow and fire codes the canvas
     * handles.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, MENU = -12;
    /**
     * Filled by the emulator's message listener and drained by openedUrl, which removes one entry
     * at a time.
     */
    static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    static MoreGamesCanvas canvas;
    static Image frame;

    @BeforeClass
    public static void start() throws Exception {
        Message.addListener((level, title, text, error) -> messages.add(text));
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/jad/moregames.jad", "unnamed.GameMidlet"});
        // Waits for up to 5 s until the canvas is the current screen.
        for (int i = 0; i < 200 && !(current() instanceof MoreGamesCanvas); i++) Thread.sleep(25);
        canvas = (MoreGamesCanvas) current();
        // The tests paint the canvas themselves: hide it so that the emulator's repaints don't run alongside.
        MoreGamesController.instance.midlet.getDisplay().setCurrent(new Form(""));
        // Waits until the Form has replaced the canvas on the display.
        for (int i = 0; i < 200 && current() == canvas; i++) Thread.sleep(25);
    }

    static Object current() {
        // Gives null until the controller exists, so the polling loops can call it early.
        return MoreGamesController.instance == null ? null : MoreGamesController.instance.midlet.getDisplay().getCurrent();
    }

    static String t(int id) {
        return TextTable.get((short) id);
    }

    /** What one paint draws, in order: the texts (a focused button's label marked '*') and the product's icon. */
    static List<String> screen() {
        // A new white image for each paint, so that arrowAt sees only this frame.
        frame = Image.createImage(176, 220);
        final Graphics real = frame.getGraphics();
        final List<String> drawn = new ArrayList<String>();
        canvas.paint(new Graphics() {
            int color;
            public void setColor(int rgb) { color = rgb; real.setColor(rgb); }
            public void setFont(Font font) { real.setFont(font); }
            public void fillRect(int x, int y, int w, int h) { real.fillRect(x, y, w, h); }
            public void drawRect(int x, int y, int w, int h) { real.drawRect(x, y, w, h); }
            public void drawLine(int x1, int y1, int x2, int y2) { real.drawLine(x1, y1, x2, y2); }
            public void drawImage(Image image, int x, int y, int anchor) {
                // An icon is identified by its position in the controller's images, which lines up
                // with the products array.
                drawn.add("icon:" + MoreGamesController.products[Arrays.asList(MoreGamesController.instance.images).indexOf(image)]);
            }
            public void drawString(String text, int x, int y, int anchor) {
                // A text drawn in 0xFFF105 is recorded as focused and marked with '*'.
                drawn.add(color == 0xFFF105 ? "*" + text : text);
                real.drawString(text, x, y, anchor);
            }
        });
        return drawn;
    }

    static List<String> press(int keyCode) {
        canvas.keyPressed(keyCode);
        return screen();
    }

    static List<String> products(String icon, String... buttons) {
        // The expected product screen: text 290, the icon, the given buttons, then texts 294 and
        // 295.
        List<String> expected = new ArrayList<String>(Arrays.asList(t(290), "icon:" + icon));
        expected.addAll(Arrays.asList(buttons));
        expected.addAll(Arrays.asList(t(294), t(295)));
        return expected;
    }

    static String joined(List<String> screen) {
        return String.join("", screen);
    }

    /** Whether an arrow is drawn in that column beside the icon. */
    static boolean arrowAt(int x) {
        int[] column = new int[50];
        // Reads a 50-pixel column at rows 30 to 79. Any pixel that is not white counts as an
        // arrow.
        frame.getRGB(column, 0, 1, x, 30, 1, 50);
        for (int pixel : column) if ((pixel & 0xFFFFFF) != 0xFFFFFF) return true;
        return false;
    }

    static String openedUrl() throws InterruptedException {
        // Waits for up to 2 s for the message.
        for (int i = 0; i < 100 && messages.isEmpty(); i++) Thread.sleep(20);
        // Strips the emulator's fixed message prefix, which leaves only the address.
        return messages.remove(0).replace("MIDlet requests that the device handle the following URL: ", "");
    }

    @Before
    public void home() {
        // Undo what a test changed of the shipped settings, then go to the first product, first button.
        MoreGamesController.mode = 3;
        MoreGamesController.catUris[3] = "http://localhost:8080/catalogue";
        MoreGamesController.buyUris[3] = null;
        // The shipped values: mode 3, a catalogue address for LOG (index 3), no buy address for
        // LOG, and every product enabled.
        Arrays.fill(MoreGamesController.enabled, true);
        // Bounded, so that a screen that no longer draws fails the test instead of hanging it.
        for (int i = 0; i < 2 && !joined(screen()).contains("icon:"); i++) canvas.keyPressed(RIGHT_SOFT);
        // Four products, so at most four presses of right reach BLOCKD.
        for (int i = 0; i < 4 && !screen().contains("icon:BLOCKD"); i++) canvas.keyPressed(RIGHT);
        // Moves the focus to the first button, labelled text 293.
        if (!screen().contains("*" + t(293))) canvas.keyPressed(UP);
    }

    @Test
    public void setUpFromTheJad() {
        assertEquals(3, MoreGamesController.mode);
        assertEquals(Arrays.asList("BLOCKD", "SIMSOC", "TETRIS", "LOG"), Arrays.asList(MoreGamesController.products));
        assertEquals("http://localhost:8080/buy/blockd", MoreGamesController.buyUris[0]);
        // TETRIS has no catalogue address.
        assertEquals(Arrays.asList("http://localhost:8080/catalogue/blockd", "http://localhost:8080/catalogue/simsoc", null,
                "http://localhost:8080/catalogue"), Arrays.asList(MoreGamesController.catUris));
        for (Image icon : MoreGamesController.instance.images) assertEquals(96, icon.getWidth());
        for (int id = 283; id <= 301; id++) assertTrue(t(id).length() > 0);
        // The canvas measures the device's full height, not the height left by a status bar.
        assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(), MoreGamesController.instance.midlet.getScreenHeight());
        assertEquals(products("BLOCKD", "*" + t(293), t(291)), screen());
    }

    @Test
    public void browse() throws Exception {
        assertEquals(products("BLOCKD", t(293), "*" + t(291)), press(DOWN));
        assertEquals(products("BLOCKD", "*" + t(293), t(291)), press(UP));
        press(DOWN);
        // Another product starts on its first button.
        assertEquals(products("SIMSOC", "*" + t(292)), press(RIGHT));
        // The arrows blink by themselves, both at once; a press of right moves the right arrow alone.
        boolean rightAlone = false;
        // The blinking runs on a timer, so this tries up to 20 presses 100 ms apart until a frame
        // shows the right arrow alone.
        for (int i = 0; i < 20 && !rightAlone; i++) {
            Thread.sleep(100);
            press(RIGHT);
            rightAlone = arrowAt(161) && !arrowAt(15);
        }
        assertTrue(rightAlone);
    }

    @Test
    public void chooseShowsTheConfirmOrTheTextScreen() {
        // Fire on the first button opens a confirm screen of three texts, with the middle one
        // focused.
        assertEquals(t(290) + t(296) + "*" + t(297) + t(298) + t(294) + t(295), joined(press(FIRE)));
        press(RIGHT_SOFT);
        press(RIGHT);
        press(RIGHT);
        // Fire on TETRIS, which has no catalogue address, opens a text screen (text 299) that
        // offers only text 294.
        assertEquals(t(290) + t(299) + t(294), joined(press(FIRE)));
    }

    @Test
    public void confirmOpensTheAddressOrGoesBack() throws Exception {
        press(FIRE);
        // The focused middle item opens the product's buy address.
        press(FIRE);
        assertEquals("http://localhost:8080/buy/blockd", openedUrl());
        press(DOWN);
        // The confirm screen stays open. Its third item leads back to the product page, where the
        // focus is on the first button again.
        assertEquals(products("BLOCKD", "*" + t(293), t(291)), press(FIRE));
    }

    @Test
    public void backFromEachScreen() throws Exception {
        press(LEFT);
        // From LOG, fire leaves the product page, and the right soft key brings it back.
        assertFalse(press(FIRE).contains("icon:LOG"));
        assertTrue(press(RIGHT_SOFT).contains("icon:LOG"));
        // The left soft key also leaves the page, and the menu key acts as Back.
        assertFalse(press(LEFT_SOFT).contains("icon:LOG"));
        assertTrue(press(MENU).contains("icon:LOG"));
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        // TETRIS's text screen goes back with the right soft key as well.
        assertFalse(press(FIRE).contains("icon:TETRIS"));
        assertTrue(press(RIGHT_SOFT).contains("icon:TETRIS"));
        assertSame(MoreGamesController.instance.midlet, MIDletBridge.getCurrentMIDlet());
        // The right soft key on a product page ends the MIDlet.
        press(RIGHT_SOFT);
        // Waits for up to 2 s until the emulator no longer runs GameMidlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof GameMidlet; i++) Thread.sleep(20);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
        // Leaving stopped the arrows' thread: open the screen again, as a game does, for the tests that follow.
        canvas.initScreen();
    }

    @Test
    public void productPageFollowsTheModeAndTheAddresses() {
        press(LEFT);
        // In mode 3, LOG has only a catalogue address: text 289 with a focused text 301 button.
        assertEquals(t(290) + "icon:LOG" + t(289) + "*" + t(301) + t(294) + t(295), joined(screen()));
        MoreGamesController.catUris[3] = null;
        // Without that address, text 299 takes the place of text 289.
        assertEquals(t(290) + "icon:LOG" + t(299) + "*" + t(301) + t(294) + t(295), joined(screen()));
        MoreGamesController.mode = 1;
        // In mode 1, LOG shows an empty first button text and a focused text 301.
        assertEquals(products("LOG", "", "*" + t(301)), screen());
        press(LEFT);
        // In mode 1, TETRIS shows a single focused text 291 button.
        assertEquals(products("TETRIS", "*" + t(291)), screen());
        MoreGamesController.mode = 2;
        // In mode 2, TETRIS shows no buttons at all.
        assertEquals(products("TETRIS"), screen());
        press(LEFT);
        assertEquals(products("SIMSOC", "*" + t(292)), screen());
        press(LEFT);
        MoreGamesController.mode = 1;
        // In mode 1, BLOCKD shows only the text 291 button, even though it has a buy address.
        assertEquals(products("BLOCKD", "*" + t(291)), screen());
    }

    @Test
    public void focusAndProductsWrapAround() {
        // Up from the first button wraps to the last one, and down wraps back to the first.
        assertEquals(products("BLOCKD", t(293), "*" + t(291)), press(UP));
        assertEquals(products("BLOCKD", "*" + t(293), t(291)), press(DOWN));
        assertTrue(press(LEFT).contains("icon:LOG"));
        // Left from the first product wraps to LOG, and right from LOG wraps to BLOCKD.
        assertTrue(press(RIGHT).contains("icon:BLOCKD"));
        // The LOG product with both addresses: down reaches its catalogue button.
        MoreGamesController.buyUris[3] = "http://localhost:8080/buy/log";
        press(LEFT);
        assertEquals(t(290) + "icon:LOG" + t(289) + t(293) + "*" + t(301) + t(294) + t(295), joined(press(DOWN)));
    }

    @Test
    public void chooseFollowsTheModeAndTheFocus() throws Exception {
        press(DOWN);
        // With the second button focused, fire and then the confirm item open the catalogue
        // address instead of the buy address.
        press(FIRE);
        press(FIRE);
        assertEquals("http://localhost:8080/catalogue/blockd", openedUrl());
        press(RIGHT_SOFT);
        MoreGamesController.mode = 1;
        // In mode 1, fire on BLOCKD opens the text screen instead of the confirm screen.
        assertEquals(t(290) + t(299) + t(294), joined(press(FIRE)));
        press(RIGHT_SOFT);
        MoreGamesController.mode = 2;
        press(RIGHT);
        press(RIGHT);
        // In mode 2, fire on TETRIS does nothing and leaves its screen as it was.
        assertEquals(products("TETRIS"), press(FIRE));
    }

    @Test
    public void leftSoftKeyLabelHiddenForADisabledProduct() {
        MoreGamesController.enabled[0] = false;
        List<String> expected = products("BLOCKD", "*" + t(293), t(291));
        // Only the last text drawn, 295, goes missing when the product is disabled.
        assertEquals(expected.subList(0, expected.size() - 1), screen());
    }
}
