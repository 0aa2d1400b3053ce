package com.brabenor.client.device;

/**
 * A piece of typed text: a space (type 0) or a word (type 1).
 */
public class TextSegment {
	/**
	 * 0 for a space and 1 for a word, as the class comment says.
	 */
	private int type;
	private String text;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
