package com.youdao.sdk.chdict;

import java.io.Serializable;

/**
 * One part of an example sentence of a meaning; highlighted parts show the looked-up word.
 */
public class ExamLine implements Serializable {

	/**
	 * Fixed at 1 so serialized lines stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String text;

	private boolean highlight;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

}
