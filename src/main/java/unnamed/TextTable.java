/*
 * Reads numbered texts from a UTF-8 resource into a static table on the first lookup, then answers
 * every later lookup from that table. An id with no entry gives null.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class TextTable
{
	private static Hashtable texts = null;

	public static String get(short id)
	{
		if(texts==null) texts = load("/texts.txt");
		return (String)texts.get(new Integer(id));
	}

	// One entry a line: its number, '=', its text.
	private static Hashtable load(String name)
	{
		Hashtable table = new Hashtable();
		StringBuffer line = new StringBuffer();
		try
		{
			InputStream in = TextTable.class.getResourceAsStream(name);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			int c = 0;
			while(c!=-1)
			{
				c = reader.read();
				// A line ends at '\n' or at the end of the stream, so a last line with no newline
				// still counts. '\r' is dropped so CRLF files parse the same way.
				if(c!='\n' && c!=-1)
				{
					if(c!='\r') line.append((char)c);
					continue;
				}
				String entry = line.toString();
				int split = entry.indexOf('=');
				if(split>0)
				{
					table.put(Integer.valueOf(entry.substring(0, split).trim()), entry.substring(split+1));
				}
				line.setLength(0);
			}
			reader.close();
		}
		catch(Exception e)
		{
		}
		return table;
	}
}
