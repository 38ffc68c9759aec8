/*
 * Holds the result of one dictionary lookup: the queried word with its phonetics, part of speech,
 * translation and example, plus numbered explanations and a list of inflected forms.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import java.util.ArrayList;

public class WordInfo {
	
	public static class Explanation{
		public int index;						//说明序号
		public String text;						//说明文本
		public Explanation(int index, String text) {
			this.index = index;
			this.text = text;
		}
	}
	
	/**
	 * Labels for eight inflection kinds, in order: comparative, noun, third person singular,
	 * present participle, plural, past, superlative, past participle.
	 */
	public static final String[] grammarLabels = {
        "比较级",				//	-er
        "名词",				//	-s
        "第三人称单数",		//	-s,-es
        "现在分词",			//	-ing
        "复数",				//	-s,-es
        "过去式",				//	-ed
        "最高级",				//	-est
        "过去分词",			//	-ed 
	};
	
	public String word = null;							//原始的要查的词
	public String phonetic = null;						//发音标记
	public String partOfSpeech = null;					//词性
	public String translation = null;					//释义
	public String example = null;						//例句
	public int level = -1;

	public ArrayList<Explanation> explanations = new ArrayList<Explanation>();
	public ArrayList<String> forms = new ArrayList<String>();		//变形列表

}
