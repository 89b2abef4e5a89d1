/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui): a Nokia phone provides it, the
 * emulator does not and no registry serves it. Draws through MIDP 2.0's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils
{
	// Sprite transforms for a counter-clockwise turn of 0, 90, 180 and 270 degrees, without and
	// with a horizontal flip after the turn.
	private static final int[] TURNED = { Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90 };
	private static final int[] FLIPPED = { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };

	public static DirectGraphics getDirectGraphics(final Graphics graphics)
	{
		return new DirectGraphics()
		{
			public void drawImage(Image img, int x, int y, int anchor, int manipulation)
			{
				int rotation = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
				boolean flipped = (manipulation & FLIP_HORIZONTAL) != 0;
				// A vertical flip is a half turn and a horizontal flip.
				if((manipulation & FLIP_VERTICAL) != 0)
				{
					rotation += ROTATE_180;
					flipped = !flipped;
				}
				int quarter = (rotation % 360) / 90;
				graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), flipped ? FLIPPED[quarter] : TURNED[quarter],
						x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}
		};
	}
}
