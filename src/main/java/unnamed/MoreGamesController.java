/*
 * Reads application properties to pick a display mode and a product list, then fills parallel
 * static arrays, indexed like products, with each product's buy URI, catalogue URI, enabled flag
 * and image. The constructor publishes itself through the static instance, which the canvas reads
 * while painting and handling keys. If MG_Impl is missing, "off" or unrecognised, loading stops
 * early: mode stays 0 and the arrays stay null. showCanvas prepares the canvas and then makes it
 * current.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MoreGamesController
{
	private static boolean isKnownProduct(String name)
	{
		if(name.equals("BLOCKD")) return true;
		if(name.equals("SIMSOC")) return true;
		if(name.equals("TETRIS")) return true;
		if(name.equals("LOG")) return true;
		return false;
	}

	private MoreGamesCanvas canvas = null;

	public GameMidlet midlet = null;

	/**
	 * Entries stay null when the image can't be loaded.
	 */
	public Image[] images = null;

	public static String[] products = null;

	/**
	 * Entries are null where the matching property is absent.
	 */
	public static String[] buyUris = null;

	public static String[] catUris = null;

	public static boolean[] enabled = null;

	public boolean hasProducts = false;

	/**
	 * Stays 0 when loading stops early; the mode comments below give the meaning of 1, 2 and 3.
	 */
	public static byte mode = 0;
	public static MoreGamesController instance = null;
	public static int productCount = 0;

	private static byte profileType;
	private static final byte PROFILE_MIDP_20 = 1;
	private static final byte PROFILE_MIDP_10 = 0;
	private static final byte PROFILE_SPRINT = 2;

	/**
	 * Starts as MIDP 2.0; the constructor may lower it to MIDP 1.0 or switch it to PROFILE_SPRINT.
	 */
	static
	{
		profileType = PROFILE_MIDP_20;
	}

	public MoreGamesController(GameMidlet midlet)
	{
		instance = this;
		this.midlet = midlet;
		this.midlet.getDisplay();
		canvas = new MoreGamesCanvas();

		String profile = this.midlet.getAppProperty("MicroEdition-Profile");
		if(profile!=null && profile.equals("MIDP-1.0"))
		{
			profileType = PROFILE_MIDP_10;
		}

		if(profileType==PROFILE_MIDP_10)
		{
			try
			{
				// If the named class loads, the profile becomes PROFILE_SPRINT; on any failure it
				// stays MIDP 1.0.
				Class.forName("com.sprintpcs.util.System");
				profileType = PROFILE_SPRINT;
			}
			catch(Exception e)
			{

			}
		}

		loadMoreGames();
	}

	private void loadMoreGames()
	{
		String impl = midlet.getAppProperty("MG_Impl");

		if(impl!=null && !impl.equals("off"))
		{
			// The mode is matched without regard to case. For example, "wapstatic" on MIDP 1.0
			// gives mode 1, while "wap" on MIDP 1.0 matches no branch, so nothing loads.
			if(impl.toLowerCase().equals("static") || ((impl.toLowerCase().equals("wapstatic") && profileType == PROFILE_MIDP_10)))
			{
				mode = 1; //static product icons
			}
			else if(impl.toLowerCase().equals("wap") && profileType != PROFILE_MIDP_10)
			{
				mode = 2; //proper wap
			}
			else if(impl.toLowerCase().equals("wapstatic"))
			{
				mode = 3; //wap for midp2, static for midp1
			}
			else
			{
				return; //unknown mode
			}
		}
		else
		{
			return; //mode unspecified
		}

		String productList = midlet.getAppProperty("MG_PRODUCTS");
		String[] fullProductList = parseProducts(productList);
		products = fullProductList;

		if(fullProductList!=null && fullProductList.length>0)
		{
			productCount = products.length;
			hasProducts = true;
			images = new Image[fullProductList.length];
			buyUris = new String[fullProductList.length];
			catUris = new String[fullProductList.length];
			enabled = new boolean[fullProductList.length];

			for(int i=0; i<fullProductList.length; i++)
			{
				buyUris[i] = midlet.getAppProperty("MG_BUYURI_"+fullProductList[i]);
				catUris[i] = midlet.getAppProperty("MG_CATURI_"+fullProductList[i]);

				// Unlike the mode match above, this compares impl case-sensitively with "wap".
				if((buyUris[i]==null) && (catUris[i]==null) && impl.equals("wap"))
				{
					//no uris specified in plain wap mode: don't enable the product
					enabled[i] = false;
				}
				else
				{
					enabled[i] = true;
				}

				try
				{
					// The image path comes from the product code in lower case; if loading fails,
					// that entry stays null.
					images[i] = Image.createImage("/moregames/"+fullProductList[i].toLowerCase()+".png");
				}
				catch(Exception im)
				{
				}
			}
		}
		else
		{
			hasProducts = false;
		}
	}

	/**
	 * Splits on commas, keeping known codes in their order, duplicates included, and dropping the
	 * rest without trimming. For example, "LOG,FOO,BLOCKD" gives {"LOG","BLOCKD"}. Returns null
	 * for null or empty input.
	 */
	private static String[] parseProducts(String productList)
	{
		if(productList==null || productList.equals("")) return null;
		Vector returnVector = new Vector();
		String tmpString = productList;
		String code = null;

		do
		{
			if(tmpString.indexOf(',')!=-1)
			{
				code = tmpString.substring(0, tmpString.indexOf(','));
				if(isKnownProduct(code) && "BLOCKD,SIMSOC,TETRIS,LOG".indexOf(code) != -1)
				{
					returnVector.addElement(code);
				}
				tmpString = tmpString.substring(tmpString.indexOf(',')+1);
			}
			else
			{
				code = tmpString;
				if(isKnownProduct(code) && "BLOCKD,SIMSOC,TETRIS,LOG".indexOf(code) != -1)
				{
					returnVector.addElement(code);
				}
				tmpString = null;
			}
		}while(tmpString!=null);

		String[] returnArray = new String[returnVector.size()];
		for(int i=0; i<returnArray.length; i++)
		{
			returnArray[i] = (String)returnVector.elementAt(i);
		}

		return returnArray;
	}

    public final void showCanvas()
	{
		// initScreen runs before the canvas is made current, so its size and font are ready for
		// the first paint.
		canvas.initScreen();
		midlet.getDisplay().setCurrent(canvas);
	}
}
