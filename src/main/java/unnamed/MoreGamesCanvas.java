/*
 * Shows a full-screen carousel of the products that MoreGamesController loaded: one image per
 * product, with left and right arrows to cycle and up to two buttons that lead to a confirm
 * screen, which opens the chosen URI. The screen has three states: 0 is the carousel, 1 is a
 * wrapped text message and 2 is the confirm screen. initScreen must run before painting, because
 * paint relies on the font and sizes it sets. keyPressed turns keys into action codes for
 * handleAction, which moves productIndex or focus or calls setState; setState wraps that state's
 * text into lines, and drawLines paints them. A background thread pulses the arrows and repaints
 * every pass.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MoreGamesCanvas extends Canvas implements Runnable
{
	/**
	 * Static defaults that initScreen replaces with the midlet's reported screen size.
	 */
	private static short SCREEN_WIDTH = 176;
	private static short SCREEN_HEIGHT = 204;
	/**
	 * Index into the controller's parallel arrays; left and right wrap it around products.length.
	 */
	private byte productIndex = 0;
	/**
	 * Focused button index: in state 0 it runs from 0 to itemCount-1, in state 2 it is 0 or 1.
	 */
	private byte focus = 0;
	/**
	 * Stays -1 until initScreen sets 0; setState then switches between 0, 1 and 2.
	 */
	private byte state = -1;
	private int yCursor = 0;
	private Font font = null;
	/**
	 * Set on a left or right key press or by the pulsing thread; a held arrow is drawn 5 px
	 * further out.
	 */
	private boolean leftHeld = false;
	private boolean rightHeld = false;
	private String selectedUri = null;

	/**
	 * Static, so once initScreen raises it to the font height it stays raised for later instances
	 * too.
	 */
	private static short ROW_HEIGHT = 20;
	private static short PADDING = 5;
	/**
	 * Top of the product image in state 0 and of the text in states 1 and 2, just below the title
	 * bar.
	 */
	private static short imageY = 0;

	/**
	 * 1-based index of the first wrapped line drawn; setState resets it to 1.
	 */
	private byte firstLine = 1;
	/**
	 * Zero until setState picks state 1 or 2, so drawLines draws nothing before then.
	 */
	private byte visibleLines = 0;
	/**
	 * Count of buttons drawn by the last state-0 paint; handleAction uses it to wrap focus, so
	 * focus moves are based on the most recent frame.
	 */
	private byte itemCount = 0;
	private Vector lines = null;

	private Thread thread = null;
	private int animCount = 0;
	private int delayCount = 0;
	/**
	 * Ends the run loop once the screen is left through handleAction.
	 */
	private boolean isDead = false;
	/**
	 * Buttons take 90% of the width and are centred by buttonX.
	 */
	private int buttonWidth = 0;
	private int buttonX = 0;

	public final void initScreen()
	{
		// If the thread can't start, the screen still works, only without the pulsing arrows.
		try
		{
			isDead = false;
			thread = new Thread(this);
			thread.start();
		}
		catch(Exception e)
		{
		}

		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		// For example, a 22 px font raises ROW_HEIGHT from 20 to 22, while a 16 px font leaves it
		// at 20.
		ROW_HEIGHT = (short)(ROW_HEIGHT<font.getHeight()?font.getHeight():ROW_HEIGHT);

		SCREEN_WIDTH = (short) MoreGamesController.instance.midlet.getScreenWidth();
		SCREEN_HEIGHT = (short) MoreGamesController.instance.midlet.getScreenHeight();

		// With a width of 176: 176/10 = 17, so buttonWidth is 159 and buttonX is 17>>1 = 8.
		buttonWidth = SCREEN_WIDTH - SCREEN_WIDTH/10;
		buttonX = (SCREEN_WIDTH - buttonWidth)>>1;
		imageY = (short)(ROW_HEIGHT + PADDING);

		state = 0;
	}

	public final void run()
	{
		try
		{
			// A thread started by an earlier initScreen stops once a newer one replaces it.
			while(!isDead && thread==Thread.currentThread())
			{
				if(state==0)
				{
					// With delayCount/2 at zero, each pass flips the arrows: animCount goes 0 to 1
					// with them at rest, then 1 to 0 with them shifted. The 400 ms sleep plus the
					// 150 ms below gives about 550 ms per phase.
					if((delayCount/2)==0)
					{
						if(animCount==1)
						{
							rightHeld = true;
							leftHeld = true;
							animCount = 0;
						}
						else
						{
							animCount++;
							rightHeld = false;
							leftHeld = false;
						}
						Thread.sleep(400);
					}
					else
					{
						delayCount++;
					}
				}
				// Repaints in every state, so changes from key handling also show within one pass.
				repaint();
				Thread.sleep(150);
			}
		}
		catch(Exception ex)
		{
		}
	}

    public final void paint(Graphics g)
	{
		// Both are rebuilt on every frame; itemCount must count only the buttons of the current
		// product.
		yCursor = 0;
		itemCount = 0;

		try
		{
		// Centres text vertically in a row: ROW_HEIGHT 20 with a 14 px font gives 3; a font that
		// fills the row gives 0, which becomes 2.
		int textOffset = (ROW_HEIGHT-font.getHeight())/2;
		textOffset = (textOffset<=0?2:textOffset);

		g.setColor(0x00ffffff);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		g.setFont(font);

		g.setColor(0x00004D8F);
		g.fillRect(0, 0, SCREEN_WIDTH, ROW_HEIGHT);
		g.setColor(0x00ffffff);
		g.drawString(TextTable.get((short) 290), SCREEN_WIDTH/2, textOffset, Graphics.TOP|Graphics.HCENTER);

		switch(state)
		{
			case 0:
				g.drawImage(MoreGamesController.instance.images[productIndex], SCREEN_WIDTH/2, imageY, Graphics.TOP|Graphics.HCENTER);

				// Arrows appear only when there is more than one product; a held arrow gets a 5 px
				// shift.
				if(leftHeld && (MoreGamesController.productCount>1))
					drawLeftArrow(g, leftHeld, 5);
				else if(MoreGamesController.productCount>1)
					drawLeftArrow(g, leftHeld, 0);

				if(rightHeld && (MoreGamesController.productCount>1))
					drawRightArrow(g, rightHeld, 5);
				else if(MoreGamesController.productCount>1)
					drawRightArrow(g, rightHeld, 0);

				// The height of image 0 is used for every product, so the text and buttons sit at
				// the same y whatever image is shown.
				yCursor = imageY + MoreGamesController.instance.images[0].getHeight() + PADDING;
				g.setColor(0x00004D8F);

				// Only the LOG product shows a wrapped description. When getLabel returns an empty
				// string, wrapText still yields one empty line.
				if(MoreGamesController.products[productIndex].equals("LOG"))
				{
					lines = wrapText(getLabel((byte)0), SCREEN_WIDTH);
					if(lines!=null)
					{
						for(int i=0; i<lines.size(); i++)
						{
							g.drawString((String)lines.elementAt(i), SCREEN_WIDTH/2, yCursor, Graphics.TOP|Graphics.HCENTER);
							// The last line's height is left out here because the step below adds
							// it.
							if(i!=lines.size()-1)
							{
								yCursor+=font.getHeight();
							}
						}
					}
				}

				yCursor += font.getHeight() + PADDING;

				// The buy button is item 0 and appears only outside mode 1 when the product has a
				// non-empty buy URI.
				if(MoreGamesController.mode!=1 && MoreGamesController.buyUris[productIndex]!=null && !MoreGamesController.buyUris[productIndex].equals(""))
				{
					itemCount++;
					g.setColor(0x00004D8F);
					if(focus==0)
					{
						drawButton(g, yCursor);
						// The white arrow points right, with its tip PADDING pixels left of the
						// centred label.
						drawArrow(g, (SCREEN_WIDTH/2 - font.stringWidth(TextTable.get((short) 293))/2 - PADDING), yCursor+ROW_HEIGHT/2, 5);
						// A focused button gets yellow text on a filled button; an unfocused one
						// gets blue text in an outline.
						g.setColor(0x00FFF105);
					}
					else
					{
						g.drawRect(buttonX, yCursor, buttonWidth-1, ROW_HEIGHT);
						g.setColor(0x00004D8F);
					}
					g.drawString(TextTable.get((short) 293), SCREEN_WIDTH/2, yCursor+textOffset, Graphics.TOP|Graphics.HCENTER);
					yCursor += ROW_HEIGHT + 3 + 3;
				}

				// The catalogue button is hidden only in mode 2 without a catalogue URI. Because
				// itemCount++ compares before it increments, this button's index equals the number
				// of buttons above it, 0 or 1.
				if(!(MoreGamesController.mode==2 && (MoreGamesController.catUris[productIndex]==null || MoreGamesController.catUris[productIndex].equals(""))))
				{
					g.setColor(0x00004D8F);
					if(focus==itemCount++)
					{
						drawButton(g, yCursor);
						drawArrow(g, (SCREEN_WIDTH/2 - font.stringWidth(getLabel((byte)1))/2 - PADDING), yCursor+ROW_HEIGHT/2, 5);
						g.setColor(0x00FFF105);
					}
					else
					{
						g.drawRect(buttonX, yCursor, buttonWidth-1, ROW_HEIGHT);
						g.setColor(0x00004D8F);
					}
					g.drawString(getLabel((byte)1), SCREEN_WIDTH/2, yCursor+textOffset, Graphics.TOP|Graphics.HCENTER);
				}

				break;
			case 1:
				g.setColor(0x00004D8F);
				drawLines(g, imageY);
				break;
			case 2:
				g.setColor(0x00004D8F);
				// drawLines returns the y just below the last line it drew.
				yCursor = drawLines(g, imageY) + PADDING;

				// Focus 0 is the button that handleAction turns into opening selectedUri; focus 1
				// returns to state 0.
				if(focus==0)
				{
					drawButton(g, yCursor);
					drawArrow(g, (SCREEN_WIDTH/2 - font.stringWidth(TextTable.get((short) 297))/2 - PADDING), yCursor+ROW_HEIGHT/2, 5);
					g.setColor(0x00FFF105);
				}
				else
				{
					g.drawRect(buttonX, yCursor, buttonWidth-1, ROW_HEIGHT);
					g.setColor(0x00004D8F);
				}
				g.drawString(TextTable.get((short) 297), SCREEN_WIDTH/2, yCursor+textOffset, Graphics.TOP|Graphics.HCENTER);

				yCursor += ROW_HEIGHT + 3 + 3;

				g.setColor(0x00004D8F);
				if(focus==1)
				{
					drawButton(g, yCursor);
					drawArrow(g, (SCREEN_WIDTH/2 - font.stringWidth(TextTable.get((short) 298))/2 - PADDING), yCursor+ROW_HEIGHT/2, 5);
					g.setColor(0x00FFF105);
				}
				else
				{
					g.drawRect(buttonX, yCursor, buttonWidth-1, ROW_HEIGHT);
					g.setColor(0x00004D8F);
				}
				g.drawString(TextTable.get((short) 298), SCREEN_WIDTH/2, yCursor+textOffset, Graphics.TOP|Graphics.HCENTER);

				break;
		}
		// Soft-key labels in the bottom corners: the right one is always drawn, the left one only
		// outside state 1 and for an enabled product.
		g.setColor(0x00000000);
		g.drawString(TextTable.get((short) 294), SCREEN_WIDTH-2, SCREEN_HEIGHT, Graphics.BOTTOM|Graphics.RIGHT);
		if(state!=1 && MoreGamesController.enabled[productIndex])
		{
			g.drawString(TextTable.get((short) 295), 2, SCREEN_HEIGHT, Graphics.BOTTOM|Graphics.LEFT);
		}
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Black fill, then a blue fill one pixel short on the right and bottom, leaving a dark shadow
	 * edge; light lines on the top and left give a highlight.
	 */
	private void drawButton(Graphics g, int y)
	{
		g.setColor(0x00000000);
		g.fillRect(buttonX, y, buttonWidth, ROW_HEIGHT);
		g.setColor(0x00004D8F);
		g.fillRect(buttonX, y, buttonWidth-1, ROW_HEIGHT-1);
		g.setColor(0x006F9DC7);
		g.drawLine(buttonX+1, y+1, buttonWidth+buttonX-2, y+1);
		g.drawLine(buttonX+1, y+1, buttonX+1, y+ROW_HEIGHT-3);
	}

	/**
	 * Column i is 2i+1 pixels tall at x-i, so the triangle widens leftward from its tip at x and
	 * points right; l=5 gives five columns.
	 */
	private static void drawArrow(Graphics g, int x, int y, int l)
	{
		for(int i=0; i<l; i++)
		{
			g.setColor(0x00ffffff);
			g.drawLine(x-i, y-i, x-i, y+i);
		}
	}

	/**
	 * x lies halfway across the gap between the screen's left edge and the image. An 11-column
	 * blue triangle, widening rightward from its tip at x, is overlaid by a 9-column white one
	 * shifted 1 px right, leaving a blue outline pointing left.
	 */
	private void drawLeftArrow(Graphics g, boolean leftHeld, int offs)
	{
		int x = (SCREEN_WIDTH - MoreGamesController.instance.images[productIndex].getWidth())/4;
		int y = imageY + MoreGamesController.instance.images[0].getHeight()/2;

		for(int i=0; i<=10; i++)
		{
			g.setColor(0x00004D8F);
			if(leftHeld) g.drawLine(x+i-offs, y-i, x+i-offs, y+i);
			else g.drawLine(x+i, y-i, x+i, y+i);
		}
		for(int i=0; i<=8; i++)
		{
			g.setColor(0x00ffffff);
			if(leftHeld) g.drawLine(x+i-offs+1, y-i, x+i-offs+1, y+i);
			else g.drawLine(x+i+1, y-i, x+i+1, y+i);
		}
	}

	/**
	 * Mirror of drawLeftArrow: placed in the right-hand gap, pointing right, and shifted right by
	 * offs when held.
	 */
	private void drawRightArrow(Graphics g, boolean rightHeld, int offs)
	{
		int x = SCREEN_WIDTH - (SCREEN_WIDTH - MoreGamesController.instance.images[productIndex].getWidth())/4;
		int y = imageY + MoreGamesController.instance.images[0].getHeight()/2;

		for(int i=0; i<=10; i++)
		{
			g.setColor(0x00004D8F);
			if(rightHeld) g.drawLine(x-i+offs, y-i, x-i+offs, y+i);
			else g.drawLine(x-i, y-i, x-i, y+i);
		}
		for(int i=0; i<=8; i++)
		{
			g.setColor(0x00ffffff);
			if(rightHeld) g.drawLine(x-i+offs-1, y-i, x-i+offs-1, y+i);
			else g.drawLine(x-i-1, y-i, x-i-1, y+i);
		}
	}

	private short drawLines(Graphics g, short y)
	{
		short returnY = y;
		try
		{
			for(int i=firstLine; i<firstLine+visibleLines; i++)
			{
				if(lines!=null && i<=lines.size())
				{
					g.drawString((String)lines.elementAt(i-1), SCREEN_WIDTH/2, returnY, Graphics.TOP|Graphics.HCENTER);
					returnY += font.getHeight();
				}
			}
		}
		catch(Exception e)
		{
		}
		return returnY;
	}

	/**
	 * Breaks text at spaces into lines whose measured width, plus a 10 px start margin, stays
	 * under screenWidth; "~!" forces a break and is appended so the last piece is flushed. A word
	 * too wide for an empty line is kept whole on its own line.
	 */
	private Vector wrapText(String longText, int screenWidth)
	{
		Vector returnVector = null;
		String tmpString = longText;
		String tmpLine = "";
		String tmp = null;
		boolean skip = false;
		// running width of the current line, starting with a margin
		int lineWidth = 10;

		if(!longText.endsWith("~!"))
		{
			longText = longText+"~!";
		}

		returnVector = new Vector();

		if(longText==null||longText.equals("")) return returnVector;
		tmpString = longText;

		while(tmpString!=null)
		{
			skip = false;
			// Reached once the remaining text holds neither a space nor a marker; blank remaining
			// text ends the loop.
			if((tmpString.indexOf(' ')==-1) && (tmpString.indexOf("~!")==-1))
			{
				skip = true;
				if(tmpString.trim().equals(""))
				{
					tmpString = null;
				}
				else if(tmpLine.equals(""))
				{
					tmpLine = tmpString;
					tmpString = null;
				}
			}
			else
			{
				if(tmpString.indexOf(' ')!=-1)
				{
					tmp = tmpString.substring(0, tmpString.indexOf(' ')+1);
				}
				else
				{
					tmp = tmpString;
				}

				// The marker comes before the next space, so the text up to it ends the line. If
				// that text doesn't fit on a non-empty line, only the line is flushed and the same
				// text is retried on the next pass.
				if(tmp.indexOf("~!")!=-1)
				{
					tmp = tmpString.substring(0, tmpString.indexOf("~!"));
					lineWidth += font.stringWidth(tmp);
					if(lineWidth < screenWidth || tmpLine.equals(""))
					{
						tmpLine = tmpLine + tmp;
						tmpString = tmpString.substring(tmpString.indexOf("~!")+2);
					}
					skip = true;
				}
				else
				{
					lineWidth += font.stringWidth(tmp);
					// The word doesn't fit: the current line is flushed and tmpString is left as
					// it is, so the same word starts the next line.
					if(lineWidth>=screenWidth && !tmpLine.equals(""))
					{
						skip = true;
						if(tmpString.trim().equals(""))
						{
							tmpString = null;
						}
					}
					else
					{
						tmpLine = tmpLine + tmp;
						tmpString = tmpString.substring(tmpString.indexOf(' ')+1);
					}
				}
			}
			// Flushes a finished line and resets the width; on the final pass, when nothing is
			// left, nothing is added.
			if(skip && (!tmpLine.equals("") || tmpString!=null))
			{
				returnVector.addElement(tmpLine);

				tmpLine = "";
				lineWidth = 10;
			}
		}

		return returnVector;
	}

	/**
	 * Looks up a product's text for operation 0 (description) or 1 (catalogue button label), among
	 * others; unknown product codes get "More".
	 */
	private String getLabel(byte operation)
	{
		String returnLabel = "More";
		if(MoreGamesController.products[productIndex].equals("BLOCKD"))
		{
			if(operation==0)
				returnLabel = TextTable.get((short) 288);
			else if(operation==1)
				returnLabel = TextTable.get((short) 291);
			else if(operation==2)
				returnLabel = TextTable.get((short) 285);
		}

		if(MoreGamesController.products[productIndex].equals("SIMSOC"))
		{
			if(operation==0)
				returnLabel = TextTable.get((short) 286);
			else if(operation==1)
				returnLabel = TextTable.get((short) 292);
			else if(operation==2)
				returnLabel = TextTable.get((short) 283);
		}

		if(MoreGamesController.products[productIndex].equals("TETRIS"))
		{
			if(operation==0)
				returnLabel = TextTable.get((short) 287);
			else if(operation==1)
				returnLabel = TextTable.get((short) 291);
			else if(operation==2)
				returnLabel = TextTable.get((short) 284);
		}

		if(MoreGamesController.products[productIndex].equals("LOG"))
		{
			if(operation==0)
			{
				// For LOG, the description depends on whether a catalogue URI exists. Outside
				// modes 2 and 3 it is empty, so nothing meaningful is wrapped.
				boolean hasCatUri = true;
				if(MoreGamesController.catUris[productIndex]==null || MoreGamesController.catUris[productIndex].equals(""))
					hasCatUri = false;

				if(MoreGamesController.mode==2 || MoreGamesController.mode==3)
				{
					returnLabel=(hasCatUri?TextTable.get((short) 289):TextTable.get((short) 299));
				}
				else
				{
					return "";
				}
			}
			else if(operation==1)
				returnLabel = TextTable.get((short) 301);
			else if(operation==2)
				returnLabel = TextTable.get((short) 300);
		}

		return returnLabel;
	}

	/**
	 * Every state change resets scrolling and focus and empties the old lines. State 0 gets no
	 * text here, because paint wraps its text itself.
	 */
	private void setState(byte s)
	{
		state = s;
		firstLine = 1;
		focus = 0;

		if(lines!=null) lines.removeAllElements();

		switch(state)
		{
			case 1:
				visibleLines = 5;
				lines = wrapText(TextTable.get((short) 299), SCREEN_WIDTH);
				break;
			case 2:
				visibleLines = 5;
				lines = wrapText(TextTable.get((short) 296), SCREEN_WIDTH);
				break;
		}

		repaint();
	}

	public final void keyPressed(int keyCode)
	{
		int gameAction = 0;
		short actionFlag = -1;

		try
		{
			// If getGameAction throws, only the two soft keys are matched.
			gameAction = getGameAction(keyCode);
		}
		catch(Exception e)
		{
			actionFlag = 0;
			if(Math.abs(keyCode)==Math.abs(MoreGamesController.instance.midlet.getLeftKeyCode()))
			{
				actionFlag = 102;
			}
			else if(Math.abs(keyCode)==Math.abs(MoreGamesController.instance.midlet.getRightKeyCode()))
			{
				actionFlag = 103;
			}

			handleAction(actionFlag);
			return;
		}

		actionFlag = 0;

		// Codes are compared by absolute value, so a key reported with either sign matches. Soft
		// and menu keys are checked before game actions and so take priority. An unmatched key
		// gives 0, which handleAction only repaints.
		if(Math.abs(keyCode)==Math.abs(MoreGamesController.instance.midlet.getLeftKeyCode()))
		{
			actionFlag = 102;
		}
		else if(Math.abs(keyCode)==Math.abs(MoreGamesController.instance.midlet.getRightKeyCode()))
		{
			actionFlag = 103;
		}
		else if(Math.abs(keyCode)==Math.abs(MoreGamesController.instance.midlet.getMenuKeyCode()))
		{
			actionFlag = 101;
		}
		else if(Math.abs(gameAction)==Math.abs(Canvas.UP))
		{
			actionFlag = 1;
		}
		else if(Math.abs(gameAction)==Math.abs(Canvas.DOWN))
		{
			actionFlag = 2;
		}
		else if(Math.abs(gameAction)==Math.abs(Canvas.LEFT))
		{
			actionFlag = 3;
		}
		else if(Math.abs(gameAction)==Math.abs(Canvas.RIGHT))
		{
			actionFlag = 4;
		}
		else if(Math.abs(gameAction)==Math.abs(Canvas.FIRE))
		{
			actionFlag = 5;
		}
		handleAction(actionFlag);
	}

	public final void keyReleased(int keyCode)
	{
		// Returns both arrows to rest and redraws at once.
		leftHeld = false;
		rightHeld = false;
		repaint();
	}

	// actions: 1 up, 2 down, 3 left, 4 right, 5 fire, 101 menu key, 102 left soft key, 103 right soft key
	private void handleAction(short action)
	{
		switch(action)
		{
			case 1:
				if(state==0)
					focus=(byte)(focus>0?focus-1:itemCount-1);
				else if(state==2)
					focus=(focus==0?(byte)1:(byte)0);
				break;
			case 2:
				if(state==0)
					focus=(byte)(focus>itemCount-2?0:focus+1);
				else if(state==2)
					focus=(focus==0?(byte)1:(byte)0);
				break;

			case 3:
				leftHeld = true;
				if(state==0)
				{
					// Wraps around the product list: index 0 goes to the last product.
					productIndex=(byte)(productIndex>0?productIndex-1:MoreGamesController.products.length-1);
					// Items are indexed from 0, top to bottom: the buy button is item 0 when
					// shown, and the catalogue button comes next. A product may show fewer
					// buttons than the last one, so the focus goes back to its first.
					focus = 0;
				}
				break;
			case 4:
				rightHeld = true;
				if(state==0)
				{
					productIndex=(byte)(productIndex>MoreGamesController.products.length-2?0:productIndex+1);
					focus = 0;
				}
				break;

			case 5:
			case 102:
				if(state==0)
				{
					// In modes 2 and 3 the catalogue is checked first. When only the catalogue
					// button shows, itemCount is 1, so focus 0 selects it rather than the buy
					// branch. In mode 3, with neither URI usable, the message state is shown.
					if(MoreGamesController.mode==2 || MoreGamesController.mode==3)
					{
						if(focus==itemCount-1 && MoreGamesController.catUris[productIndex]!=null && !MoreGamesController.catUris[productIndex].equals(""))
						{
							selectedUri = MoreGamesController.catUris[productIndex];
							setState((byte)2);
						}
						else if(focus==0 && MoreGamesController.buyUris[productIndex]!=null && !MoreGamesController.buyUris[productIndex].equals(""))
						{
							selectedUri = MoreGamesController.buyUris[productIndex];
							setState((byte)2);
						}
						else if(MoreGamesController.mode==3)
						{
							setState((byte)1);
						}
					}
					else
					{
						setState((byte)1);
					}
				}
				else if(state==2)
				{
					if(focus==0)
					{
						// The screen stays in state 2 after the URL is handed to the midlet.
						MoreGamesController.instance.midlet.openUrl(selectedUri);
					}
					else
					{
						setState((byte)0);
					}
				}
				break;

			case 101:
			case 103:
				if(state==0)
				{
					// The pulsing thread is told to stop before control goes back to the midlet.
					isDead = true;
					MoreGamesController.instance.midlet.goBack();
				}
				else if(state==2 || state==1)
					setState((byte)0);
				break;
		}

		repaint();
	}
}
