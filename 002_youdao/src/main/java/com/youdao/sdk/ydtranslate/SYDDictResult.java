/*
 * Holds a headword and its raw slash-delimited interpretation, which DictParser matches by exact
 * headword and then parses.
 */
package com.youdao.sdk.ydtranslate;

class SYDDictResult {

	private String strWord;
	private String strInterp;

	public SYDDictResult() {
		super();
	}

	public SYDDictResult(final String wrod, final String interp) {
		strWord = wrod;
		strInterp = interp;
	}

	String getStrWord() {
		return strWord;
	}

	public void setStrWord(final String strWord) {
		this.strWord = strWord;
	}

	String getStrInterp() {
		return strInterp;
	}

	public void setStrInterp(final String strInterp) {
		this.strInterp = strInterp;
	}

}
