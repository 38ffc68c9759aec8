/*
 * One sense of a dictionary entry: the explanation text plus its example sentences, built by
 * DictQuery from each tr item of the hh entry; examLines stays null when that item has no exam
 * array.
 */
package com.youdao.sdk.chdict;

import java.io.Serializable;
import java.util.List;

/**
 * @desc <释义列表>
 */
public class ChdictMeans implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 具体的释义
	 */
	private String translate;

	/**
	 * 示例句子列表
	 */
	private List<ExamLine> examLines;

	public String getTranslate() {
		return translate;
	}

	public void setTranslate(String translate) {
		this.translate = translate;
	}

	public List<ExamLine> getExamLines() {
		return examLines;
	}

	public void setExamLines(List<ExamLine> examLines) {
		this.examLines = examLines;
	}

}
