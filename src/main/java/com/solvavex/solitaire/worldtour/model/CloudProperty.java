/*
 * Text paired with a top and a bottom adapter index; setIndexes sets both and returns this for
 * chaining, and both stay 0 until it is called.
 */
package com.solvavex.solitaire.worldtour.model;

public class CloudProperty {

	String text;
	int adapterIndexTop;
	int adapterIndexBottom;

	public CloudProperty(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public CloudProperty setIndexes(int top, int bottom) {
		this.adapterIndexBottom = bottom;
		this.adapterIndexTop = top;
		return this;
	}

	public int getAdapterIndexTop() {
		return adapterIndexTop;
	}

	public int getAdapterIndexBottom() {
		return adapterIndexBottom;
	}
}
