/*
 * Holds the settings of one format specification: field length and decimals start at -1, the flags
 * start false, convchar starts blank, and prefix and suffix start empty. toString prints every
 * field except basetype, each on its own labelled line.
 */
package com.dorlabex.goldtrade.util;

class FormatParas {


	char basetype;

	boolean specfound = false;

	int fieldlen = -1;

	int decimals = -1;

	boolean alignleft = false;

	boolean padzero = false;

	boolean plussign = false;

	boolean aslong = false;

	char convchar = ' ';

	StringBuffer prefix = new StringBuffer("");

	StringBuffer suffix = new StringBuffer("");


	public FormatParas() {
	}


	@Override
	public String toString() {
		String ret = "";

		ret += "specfound........: " + specfound + "\n";
		ret += "fieldlen.........: " + fieldlen + "\n";
		ret += "decimals.........: " + decimals + "\n";
		ret += "alignleft........: " + alignleft + "\n";
		ret += "padzero..........: " + padzero + "\n";
		ret += "plussign.........: " + plussign + "\n";
		ret += "aslong...........: " + aslong + "\n";
		ret += "convchar.........: " + convchar + "\n";
		ret += "prefix...........: " + prefix + "\n";
		ret += "suffix...........: " + suffix + "\n";

		return ret;
	}

}
