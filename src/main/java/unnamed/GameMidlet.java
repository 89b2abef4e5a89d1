package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Runs the More Games screen as a MIDlet of its own. It gives the controller the display, the
 * screen size, the soft and menu key codes and URL opening.
 */
public final class GameMidlet extends MIDlet
{
	private static final int LEFT_SOFT_KEY = -6;
	private static final int RIGHT_SOFT_KEY = -7;
	// Matches no other key of the device by absolute value, or that key would act as Back.
	private static final int MENU_KEY = -12;

	private MoreGamesController controller = null;
	private Canvas fullScreen = null;

	protected void startApp()
	{
		// The phone calls startApp again when it resumes the MIDlet after pauseApp.
		if(controller!=null) return;

		controller = new MoreGamesController(this);
		// Without products the MIDlet ends at once, before any screen is set.
		if(controller.hasProducts)
		{
			controller.showCanvas();
		}
		else
		{
			notifyDestroyed(); //nothing to show
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public Display getDisplay()
	{
		return Display.getDisplay(this);
	}

	private Canvas getFullScreen()
	{
		// A full-screen canvas of the device, only to measure its size.
		if(fullScreen==null)
		{
			fullScreen = new Canvas()
			{
				protected void paint(Graphics g)
				{
				}
			};
			// This is set before the first size query, so the size is that of the whole screen.
			fullScreen.setFullScreenMode(true);
		}
		return fullScreen;
	}

	public int getScreenWidth()
	{
		return getFullScreen().getWidth();
	}

	public int getScreenHeight()
	{
		return getFullScreen().getHeight();
	}

	public int getLeftKeyCode()
	{
		return LEFT_SOFT_KEY;
	}

	public int getRightKeyCode()
	{
		return RIGHT_SOFT_KEY;
	}

	public int getMenuKeyCode()
	{
		return MENU_KEY;
	}

	public void openUrl(String url)
	{
		try
		{
			// A failed request is dropped, and the current screen stays as it was.
			platformRequest(url);
		}
		catch(Exception e)
		{
		}
	}

	public void goBack()
	{
		// The More Games screen is the program's only screen.
		notifyDestroyed();
	}
}
