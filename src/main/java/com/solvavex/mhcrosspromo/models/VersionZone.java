/*
 * Describes one zone inside a banner version: a named rectangle with text, font size, color and
 * link.
 */
package com.solvavex.mhcrosspromo.models;

public class VersionZone {
	public class Bounds {
		public int left;
		public int top;
		public int width;
		public int height;

		public Bounds() { }
	}

	public String name;
	public Bounds bounds = new Bounds();
	public String text;
	public int fontSize;
	public String color;
	public String url;
}
