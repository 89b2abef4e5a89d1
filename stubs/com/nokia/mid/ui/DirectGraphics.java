/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui): a Nokia phone provides it, the
 * emulator does not and no registry serves it. Only the members that GameCanvas calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
	int FLIP_HORIZONTAL = 0x2000;
	int FLIP_VERTICAL = 0x4000;
	int ROTATE_90 = 90;
	int ROTATE_180 = 180;
	int ROTATE_270 = 270;

	/**
	 * Draws the whole image turned counter-clockwise by the rotation, then flipped; an anchor of 0
	 * is the top left.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
