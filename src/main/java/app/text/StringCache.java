/*
 * Fifty shared string slots; clearAll() resets each to an empty string.
 */
package app.text;

public final class StringCache
{
	private static String[] slots = new String[50];

	public static void clearAll()
	{
		for (int i = 0; i < slots.length; i++)
			StringCache.slots[i] = "";
	}
} //class StringCache
