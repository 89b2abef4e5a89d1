/*
 * Provides the shared base for a full-screen game canvas, with static state and helpers for input,
 * clipped image drawing, sound and saved data. Key presses become bit masks in s_keyMask and
 * heldKeyMask, which resetKeys clears. Sprites are drawn by clipping to a screen rectangle and
 * offsetting the whole image so that the wanted source region lands inside it, with Nokia
 * DirectGraphics used for flips and rotations. Sounds are byte arrays set up by allocateSounds and
 * setSoundData and played through one shared Player. Records are stored one per RecordStore, named
 * by a prefix plus a number.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends Canvas {

    /**
     * The caller of playMusic chooses the index into this array; playEffect passes the
     * defaultVolumes entry, so 0 selects audio/midi and 4 selects audio/amr.
     */
    public static final String mimeTypes[] = { "audio/midi", "audio/x-wav", "audio/mp3", "audio/x-tone-seq", "audio/amr" };
    /**
     * Holds the sound index that the current musicPlayer was built from, or -1 when there is none
     * or after playTheme; playMusic rebuilds the player only when the index differs.
     */
    public static byte currentSound = -1;
    /**
     * playMusic plays only when both soundEnabled and soundPlaying are true; soundPlaying is set
     * through setSoundPlaying.
     */
    public static boolean soundEnabled = true;
    public static boolean soundPlaying = false;
    public static short speed = 60;
    /**
     * The single player shared by playMusic, stopMusic and playTheme, so at most one sound is
     * loaded at a time.
     */
    public static Player musicPlayer = null;

    /**
     * Indexed by sound index, sized by allocateSounds and filled by setSoundData; a null slot
     * makes playMusic do nothing.
     */
    public static byte[][] soundData = null;

    /**
     * -1 marks "no key" for all three fields.
     */
    public static int s_keyMask = -1, heldKeyMask = -1, lastKeyCode = -1;

    public static long stamp = -1;

    public static Image[] images = null;

    public static int screenWidth = 0;

    /**
     * Fixed by the constructor rather than read from the canvas, and used by resetClip as the clip
     * height.
     */
    public static int screenHeight = 0;

    public static int halfWidth = 0;

    public static int halfHeight = 0;

    public static final String emptyText = null;

    /**
     * Maps the effect index given to playEffect to the soundData index that is actually played.
     */
    public static final byte indexMap[] = { 0, 1, 2, 3, 4, 4, 6, 7, 8, 9};
    
     public static final String soundFiles[] = { "theme.mid", 
                                                "genblock1.amr",
                                                "genblock2.amr",
                                                "genblock3.amr",
                                                "goalactivate.amr",
                                                "levelwin.amr",
                                                "levellose.amr",
                                                "pointsgain.amr",
                                                "pointslost.amr",
                                                "bombactivate.amr"};
         
      /**
       * playEffect looks this up with the mapped sound index and passes the value to playMusic as
       * the mimeTypes index, so entry 0 plays as MIDI and the rest play as AMR.
       */
      public static final byte defaultVolumes[] = { 0, 4, 4, 4, 4, 4, 4, 4, 4, 4};

    /**
     * Full-screen mode is set before getWidth so that the width covers the whole display; the
     * record name buffer is created here, so the record methods need a GameCanvas to have been
     * built first.
     */
    public GameCanvas() {
        setFullScreenMode(true);

        screenWidth = getWidth();
        screenHeight = 208;

        // A width of 176 gives halfWidth 88, and the fixed height of 208 gives halfHeight 104.
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;

        recordNameBuffer = new StringBuffer(15);
    }

    /**
     * Turns a key into a mask in s_keyMask, copies it to heldKeyMask and records it in
     * lastKeyCode; keys 4, 6, 2, 8 and 5 share the bits 1, 2, 4, 8 and 16 with LEFT, RIGHT, UP,
     * DOWN and FIRE, so either input reads the same.
     */
    public void keyPressed(int keyCode) {
        // Ignore presses that follow the previous one within 100 ms
        if ((System.currentTimeMillis() - lastKeyTime) < 100) {
            // A dropped press does not update lastKeyTime, so the window counts from the last
            // accepted press: a press at 0 ms is accepted, one at 60 ms is dropped, and one at 120
            // ms is accepted.
            try {
                Thread.sleep(10);
            } catch (Exception exception) {
            }
            Thread.yield();
            return;
        }

        switch (keyCode) {
            // Key code -10 is ignored entirely, leaving the masks and lastKeyTime unchanged.
            case -10:
                return;

            // Key -8 clears the press mask but still counts as a press for lastKeyCode and for the
            // debounce time.
            case -8: {
                s_keyMask = -1;
                lastKeyCode = keyCode;
            } break;

            case -7: {
                s_keyMask = 512;
                lastKeyCode = keyCode;
            } break;

            case -6: {
                s_keyMask = 256;
                lastKeyCode = keyCode;
            } break;

            case KEY_STAR: {
                s_keyMask = 64;
                lastKeyCode = keyCode;
            } break;

            case KEY_POUND: {
                s_keyMask = 128;
                lastKeyCode = keyCode;
            } break;

            case KEY_NUM0: {
                s_keyMask = 1024;
                lastKeyCode = keyCode;
            } break;

            case KEY_NUM1: {
                s_keyMask = 2048;
                lastKeyCode = keyCode;
            } break;

            case KEY_NUM2: {
                s_keyMask = 4;
                lastKeyCode = keyCode;
            } break;

            case KEY_NUM3: {
                s_keyMask = 4096;
                lastKeyCode = keyCode;
            } break;

            case KEY_NUM4: {
                s_keyMask = 1;
                lastKeyCode = keyCode;
            } break;

            case KEY_NUM5: {
                s_keyMask = 16;
                lastKeyCode = keyCode;
            } break;

            case KEY_NUM6: {
                s_keyMask = 2;
                lastKeyCode = keyCode;
            } break;

            case KEY_NUM7: {
                s_keyMask = 32;
                lastKeyCode = keyCode;
            } break;

            case KEY_NUM8: {
                s_keyMask = 8;
                lastKeyCode = keyCode;
            } break;

            case KEY_NUM9: {
                s_keyMask = 0;
                lastKeyCode = keyCode;
            } break;

            default: {
                // For a game action not listed here, s_keyMask keeps its previous value, and that
                // value is then copied to heldKeyMask.
                switch (getGameAction(keyCode)) {
                    case LEFT: {
                         s_keyMask = 1;
                    } break;

                    case RIGHT: {
                        s_keyMask = 2;
                    } break;

                    case UP: {
                        s_keyMask = 4;
                    } break;

                    case DOWN: {
                        s_keyMask = 8;
                    } break;

                    case FIRE: {
                        s_keyMask = 16;
                    } break;
                }

                // In this branch lastKeyCode holds the game action constant, not the raw key code.
                lastKeyCode = getGameAction(keyCode);
            }
        }

        heldKeyMask = s_keyMask;
        lastKeyTime = System.currentTimeMillis();
    }

    /**
     * Only the held mask is cleared on release; s_keyMask keeps the last press until resetKeys, so
     * it can still be read after the key is up.
     */
    public void keyReleased(int keyCode) {
        heldKeyMask = -1;
    }

    public static final void resetKeys() {
        s_keyMask = -1;
        heldKeyMask = -1;
        lastKeyCode = -1;
    }

    public abstract void paint(Graphics graphics);

    /**
     * Shows the source region that starts at (posX, posY), breadth wide and height tall, at screen
     * position (viewportX, viewportY), flipped as asked.
     */
    public static final void drawFlippedImage(Graphics graphics, Image image, int viewportX, int viewportY, int posX, int posY, int breadth, int height, boolean mirrored, boolean upsideDown) {
        // Mirrored and upside down together give transform 3, which drawTransformedImage draws as
        // a 180-degree rotation.
        if (mirrored || upsideDown) {
            // The clip is set both here and inside drawTransformedImage; that method puts back the
            // clip set here, and restoreClip then returns to the caller's clip.
            saveAndSetClip(graphics, viewportX, viewportY, breadth, height);

            // 2 selects the horizontal flip, 1 the vertical flip in drawTransformedImage
            drawTransformedImage(graphics, image, posX, posY, breadth, height, (mirrored ? 2 : 0) | (upsideDown ? 1 : 0), viewportX, viewportY);

            restoreClip(graphics);

            return;
        }

        saveAndSetClip(graphics, viewportX, viewportY, breadth, height);

        // The whole image is offset so that source pixel (posX, posY) lands on (viewportX,
        // viewportY): viewport (10, 20) with pos (32, 0) draws the image at (-22, 20), and the
        // clip shows only columns 32 to 32 + breadth - 1.
        graphics.drawImage(image, viewportX - posX, viewportY - posY, Graphics.TOP | Graphics.LEFT);
        restoreClip(graphics);
    }

    /**
     * Draws the source region (viewposX, viewposY, breadth, height) of the image at (x, y) with a
     * DirectGraphics transform, clipped to that region within the caller's clip. The caller's clip
     * is saved first and put back at the end.
     */
    public static void drawTransformedImage(Graphics graphics, Image image, int viewposX, int viewposY, int breadth, int height, int transform, int x, int y) {
        int oldClipX = graphics.getClipX();
        int oldClipY = graphics.getClipY();
        int oldClipWidth = graphics.getClipWidth();
        int oldClipHeight = graphics.getClipHeight();

        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);

        // For flips, the wanted region moves to its mirrored place in the flipped image: with
        // width 100, viewposX 10 and breadth 20, a horizontal flip puts it at column 100 - 10 - 20
        // = 70, so the image is drawn at x - 70.
        switch (transform) {
            case 1: {
                graphics.clipRect(x, y, breadth, height);
                directGraphics.drawImage(image, x - viewposX, y - (image.getHeight() - viewposY - height), 0, DirectGraphics.FLIP_VERTICAL);
            }
            break;

            case 2: {
                graphics.clipRect(x, y, breadth, height);
                directGraphics.drawImage(image, x - (image.getWidth() - viewposX - breadth), y - viewposY, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
            break;

            case 3: {
                graphics.clipRect(x, y, breadth, height);
                directGraphics.drawImage(image, x - (image.getWidth() - viewposX - breadth), y - (image.getHeight() - viewposY - height), 0, DirectGraphics.ROTATE_180);
            }
            break;

            // Cases 4 to 7 turn the image a quarter turn, so the clip swaps breadth and height and
            // the source coordinates swap axes in the offset.
            case 4: {
                graphics.clipRect(x, y, height, breadth);
                directGraphics.drawImage(image, x - viewposY, y - viewposX, 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
            }
            break;

            case 5: {
                graphics.clipRect(x, y, height, breadth);
                directGraphics.drawImage(image, x - (image.getHeight() - viewposY - height), y - viewposX, 0, DirectGraphics.ROTATE_270);
            }
            break;

            case 6: {
                graphics.clipRect(x, y, height, breadth);
                directGraphics.drawImage(image, x - viewposY, y - (image.getWidth() - viewposX - breadth), 0, DirectGraphics.ROTATE_90);
            }
            break;

            case 7: {
                graphics.clipRect(x, y, height, breadth);
                directGraphics.drawImage(image, x - (image.getHeight() - viewposY - height), y - (image.getWidth() - viewposX - breadth), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
            }
            break;

            case 0:
            default: {
                graphics.clipRect(x, y, breadth, height);
                directGraphics.drawImage(image, x - viewposX, y - viewposY, 0, 0);
            }
            break;
        }

        graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Only one clip can be saved at a time, in static shorts, so each call must be paired with
     * restoreClip before the next call; values above 32767 do not fit in the short fields.
     */
    public static final void saveAndSetClip(Graphics graphics, int x, int y, int breadth, int height) {
        savedClipX = (short) graphics.getClipX();
        savedClipY = (short) graphics.getClipY();
        savedClipWidth = (short) graphics.getClipWidth();
        savedClipHeight = (short) graphics.getClipHeight();

        graphics.clipRect(x, y, breadth, height);
    }

    private static void restoreClip(Graphics graphics) {
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * Sets the clip to the full screen using the fixed screenHeight, ignoring the caller's clip.
     */
    public static final void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Replaces any earlier array, so all sound data must be set again afterwards; this must run
     * before playMusic is reached.
     */
    public static final void allocateSounds(int numOfSounds) {
        soundData = new byte[numOfSounds][];
    }

    public static final void setSoundData(byte[] buffer, byte index) {
        // An index outside the allocated array, or a call before any array exists, raises an
        // exception that is dropped, so nothing is stored.
        try {
            soundData[index] = buffer;
        } catch (Exception exception1) {
        }
    }

    public static final void playEffect(byte soundIndex, boolean limited) {
        // Effects other than index 0 are dropped within 800 ms of the last sound; the time is
        // stamped again after playMusic, so the gap counts from after the player was built and
        // started.
        if (((System.currentTimeMillis() - lastSoundTime) < 800) && (soundIndex != 0)) return;
        lastSoundTime = System.currentTimeMillis();
        playMusic(indexMap[soundIndex], defaultVolumes[indexMap[soundIndex]]);
        lastSoundTime = System.currentTimeMillis();
    }
    
    /**
     * Stops any playing sound, then either starts the same player again for the same index or
     * builds a new player from soundData for a new index; any failure is dropped silently.
     */
    public static final void playMusic(byte soundIndex, byte mimeType) {
        if ((!soundEnabled) || (!soundPlaying) || ((soundIndex >= soundData.length) || (soundData[soundIndex] == null))) return;

        stopMusic();

        try {
            if (soundIndex != currentSound) {
                // Stop, deallocate and close sit in separate try blocks, so one failing step does
                // not skip the others.
                if (musicPlayer != null) {
                    try {
                        musicPlayer.stop();
                    } catch (Exception exception1) {
                    }

                    try {
                        musicPlayer.deallocate();
                    } catch (Exception exception1) {
                    }

                    try {
                        musicPlayer.close();
                    } catch (Exception exception1) {
                    }

                    musicPlayer = null;
                }

                currentSound = soundIndex;

                musicPlayer = Manager.createPlayer(new ByteArrayInputStream(soundData[soundIndex]), mimeTypes[mimeType]);

                // Realizing and prefetching here does the loading up front, so start begins with
                // less delay.
                musicPlayer.realize();
                musicPlayer.prefetch();
            }

            musicPlayer.start();
        } catch (Exception exception) {
        }
    }

    /**
     * Only stops the player and keeps it, so playMusic can start the same sound again without
     * rebuilding it.
     */
    public static final void stopMusic() {
        try {
            if (musicPlayer == null) return;
            try {
                musicPlayer.stop();
            } catch (Exception exception1) {
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Starting from 60, four calls reach 100, and later calls leave it there.
     */
    public static final void increaseSpeed() {
        if (speed != 100) speed += 10;
    }

    /**
     * Reused by the record methods to build store names; the constructor creates it.
     */
    public static StringBuffer recordNameBuffer = null;

    public static final void setSoundPlaying(boolean soundPlaying) {
        GameCanvas.soundPlaying = soundPlaying;
    }

    /**
     * Time of the last accepted key press; it starts at class load, so presses in the first 100 ms
     * are dropped.
     */
    public static long lastKeyTime = System.currentTimeMillis();

    private static short savedClipX;
    private static short savedClipY;
    private static short savedClipWidth;
    private static short savedClipHeight;

    /**
     * The whole array is written, so data must not be null.
     */
    public static final void saveRecord(byte[] data, String recordName, int storeID) {
        writeRecord(data, data.length, recordName, storeID);
    }

    /**
     * Stores the first datalength bytes of buffer as record 1 of the store named recordName
     * followed by storeID, creating the store if needed; for example, "save" and 2 give "save2".
     * Failures are dropped.
     */
    public static final void writeRecord(byte[] buffer, int datalength, String recordName, int storeID) {
        RecordStore recordStore = null;

        try {
            recordNameBuffer.delete(0, recordNameBuffer.length());

            recordNameBuffer.append(recordName).append(storeID);

            recordStore = RecordStore.openRecordStore(recordNameBuffer.toString(), true);

            // A next record ID of 1 means no record was ever added, so the data is added;
            // otherwise record 1 is overwritten.
            if (1 == recordStore.getNextRecordID()) {
                recordStore.addRecord(buffer, 0, datalength);
            } else {
                recordStore.setRecord(1, buffer, 0, datalength);
            }
        } catch (Exception exception) {
        } finally {
            // Closing in finally keeps the store from staying open after a failed write.
            if (null != recordStore) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception exception1) {
                }
            }
        }
    }

    /**
     * Time of the last accepted sound, checked by playEffect's 800 ms gap; it starts at class
     * load.
     */
    public static long lastSoundTime = System.currentTimeMillis();

    /**
     * Returns record 1 of the named store, or null when the store does not exist (it is opened
     * without creating) or when reading fails.
     */
    public static final byte[] readRecord(String recordName, int storeID) {
        RecordStore recordStore = null;
        byte[] buffer = null;

        try {
            recordNameBuffer.delete(0, recordNameBuffer.length());
            recordNameBuffer.append(recordName).append(storeID);

            recordStore = RecordStore.openRecordStore(recordNameBuffer.toString(), false);
            buffer = recordStore.getRecord(1);

        } catch (Exception exception) {
        } finally {
            if (null != recordStore) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception exception1) {
                }
            }
        }

        return buffer;
    }

    /**
     * Deletes the whole store named recordName plus storeID; a missing store raises an exception
     * that is dropped.
     */
    public static final void deleteRecord(String recordName, int storeID) {
        try {
            recordNameBuffer.delete(0, recordNameBuffer.length());
            recordNameBuffer.append(recordName).append(storeID);

            RecordStore.deleteRecordStore(recordNameBuffer.toString());

        } catch (Exception exception) {
        }
    }

    /**
     * Plays the theme from the bundled resource rather than from soundData, and unlike playMusic
     * it does not check soundEnabled or soundPlaying.
     */
    public final void playTheme() {
        try {
            Player themePlayer = Manager.createPlayer(getClass().getResourceAsStream("/theme.mid"), mimeTypes[0]);
            // The new player is fully prepared before the old one is closed, so a failure while
            // loading leaves the old player as it was.
            themePlayer.realize();
            themePlayer.prefetch();
            // The theme takes the music player's place, so the last player is closed, and
            // stopMusic and the next playMusic stop and release the theme like any other sound.
            if (musicPlayer != null) musicPlayer.close();
            // -1 matches no sound index, so the next playMusic call builds a new player instead of
            // restarting the theme.
            currentSound = -1;
            musicPlayer = themePlayer;
            musicPlayer.start();
        } catch (Exception exception) {
        }
    }

}
