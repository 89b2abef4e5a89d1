/*
 * Checks how JAD settings choose the mode, the products and their enabled flags, starting
 * GameMidlet in a new JVM for each case, because the emulator and the controller's static fields
 * are set up once per JVM. start writes the JAD text to a temporary file, runs this class's main
 * on it, and returns the one "result:" line that main prints. main polls until the MIDlet has
 * either shown its canvas or ended, then reports the controller's fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The set-up rules: each set of JAD settings starts GameMidlet in a JVM of its own. */
public class SetupTest {

    /** In the started JVM: starts the MIDlet from the JAD, then prints what it set up and whether it ended. */
    public static void main(String[] args) throws Exception {
        try {
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", args[0], "unnamed.GameMidlet"});
            // Polls for up to 5 s, until the canvas is shown or the MIDlet has ended.
            for (int i = 0; i < 200 && !endedOrShown(); i++) Thread.sleep(25);
            System.out.println("result: mode " + MoreGamesController.mode + " products " + Arrays.toString(MoreGamesController.products)
                    + " enabled " + Arrays.toString(MoreGamesController.enabled) + " shown " + MoreGamesController.instance.hasProducts
                    + " ended " + ended());
        } finally {
            // Exiting in finally ends the child JVM even when setup throws, so that the parent's
            // read reaches the end of the output.
            System.exit(0);
        }
    }

    static boolean ended() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }

    static boolean endedOrShown() {
        return MoreGamesController.instance != null
                && (ended() || MoreGamesController.instance.midlet.getDisplay().getCurrent() instanceof MoreGamesCanvas);
    }

    static String start(String jad) throws Exception {
        File file = File.createTempFile("setup", ".jad");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(jad);
        }
        // Runs the same Java with the same class path, without a display, and with errors merged
        // into the output that is read.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), SetupTest.class.getName(), file.getPath()).redirectErrorStream(true).start();
        try (InputStream out = process.getInputStream(); Scanner lines = new Scanner(out)) {
            while (lines.hasNextLine()) {
                String line = lines.nextLine();
                // Other output is skipped. If the child prints no result line, the answer is "no
                // result".
                if (line.startsWith("result: ")) return line.substring(8);
            }
        }
        return "no result";
    }

    @Test
    public void modeIgnoresCaseAndOnlyKnownCodesStayInOrder() throws Exception {
        // The product is disabled only for exactly "wap", so with "WAP" it stays enabled without addresses.
        assertEquals("mode 2 products [TETRIS, SIMSOC] enabled [true, true] shown true ended false",
                start("MG_Impl: WAP\nMG_PRODUCTS: TETRIS,FOO, LOG,SIMSOC\n"));
    }

    @Test
    public void plainWapDisablesAProductWithoutAddresses() throws Exception {
        // The exact "wap" disables LOG, which has no addresses, while BLOCKD, which has a
        // catalogue address, stays enabled.
        assertEquals("mode 2 products [BLOCKD, LOG] enabled [true, false] shown true ended false",
                start("MG_Impl: wap\nMG_PRODUCTS: BLOCKD,LOG\nMG_CATURI_BLOCKD: http://localhost:8080/c\n"));
    }

    @Test
    public void wapstaticOnMidp1IsStatic() throws Exception {
        // On a MIDP-1.0 profile, "wapstatic" gives mode 1.
        assertEquals("mode 1 products [LOG] enabled [true] shown true ended false",
                start("MicroEdition-Profile: MIDP-1.0\nMG_Impl: wapstatic\nMG_PRODUCTS: LOG\n"));
    }

    @Test
    public void offOrAnUnknownModeEndsAtOnce() throws Exception {
        // Both "off" and an unknown mode give mode 0: no product arrays are set up, nothing is
        // shown, and the MIDlet ends.
        assertEquals("mode 0 products null enabled null shown false ended true", start("MG_Impl: off\nMG_PRODUCTS: LOG\n"));
        assertEquals("mode 0 products null enabled null shown false ended true", start("MG_Impl: wapx\nMG_PRODUCTS: LOG\n"));
    }
}
