/*
 * Holds one static String-to-Integer map that any code can share through the class.
 */
package me.Aldania.StatsSB;

import java.util.HashMap;

public class Lists {
	
	/**
	 * Created when the class loads; calling get on an absent key returns null, not zero.
	 */
	public static HashMap<String, Integer> kills = new HashMap<String, Integer>();

}
