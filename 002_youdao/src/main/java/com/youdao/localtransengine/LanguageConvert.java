/*
 * Lists the supported translation directions, each with a display name, a short code and its
 * source and target `Language`. `getLanguageConvert` maps a language pair back to a constant. That
 * works only when Chinese is on one side, so the pair is matched on the other language.
 */
package com.youdao.localtransengine;

import com.youdao.sdk.app.Language;

public enum LanguageConvert {
	/**
	 * AUTO holds Chinese and English only as placeholders; the caller picks the real direction
	 * from the input text.
	 */
	AUTO ( "自动", "auto", Language.CHINESE, Language.ENGLISH),
	EN2CH( "英文转中文", "e2c", Language.ENGLISH, Language.CHINESE ),
	CH2EN( "中文转英文", "c2e", Language.CHINESE, Language.ENGLISH ),
	JA2CH( "日文转中文", "j2c", Language.JAPANESE, Language.CHINESE ),
	CH2JA( "中文转日文", "c2j", Language.CHINESE, Language.JAPANESE ),
	KO2CH( "韩文转中文", "k2c", Language.KOREAN, Language.CHINESE ),
	CH2KO( "中文转韩文", "c2k", Language.CHINESE, Language.KOREAN ),
	FR2CH( "法文转中文", "f2c", Language.FRENCH, Language.CHINESE ),
	CH2FR( "中文转法文", "c2f", Language.CHINESE, Language.FRENCH ),
	SP2CH( "西班牙文转中文", "s2c", Language.SPANISH, Language.CHINESE ),
	CH2SP( "中文转西班牙文", "c2s", Language.CHINESE, Language.SPANISH ),
	Vi2CH("越南文转中文","v2c",Language.Vietnamese,Language.CHINESE),
	CH2Vi("中文转越南文","c2v",Language.CHINESE,Language.Vietnamese);
	private final String name;
	private final String code ;
	private final Language from;
	private final Language  to;
	
	private LanguageConvert(String name,String code,Language from,Language to){
		this.name = name;
		this.code = code;
		this.from = from;
		this.to = to;
	}

	public String getName(){
		return name;
	}
	
	public String getCode(){
		return code;
	}
	
	public Language getFrom(){
		return from;
	}
	
	public Language getTo(){
		return to;
	}
	
	/**
	 * The Chinese-source branch is checked first. A pair with no Chinese side, an unlisted
	 * language or Chinese to Chinese returns null, and AUTO is never returned.
	 */
	public static LanguageConvert getLanguageConvert(Language from,Language to){
		LanguageConvert convert = null;
		if ( from == Language.CHINESE ){
			if ( to == Language.ENGLISH ){
				convert = CH2EN;
			} else if ( to == Language.JAPANESE ){
				convert = CH2JA;
			}  else if ( to == Language.KOREAN ){
				convert = CH2KO;
			} else if ( to == Language.FRENCH ){
				convert = CH2FR;
			} else if ( to == Language.SPANISH ){
				convert = CH2SP;
			}else if(to==Language.Vietnamese){
				convert = CH2Vi;
			}
		} else if ( to == Language.CHINESE ){
			if ( from == Language.ENGLISH ){
				convert = EN2CH;
			} else if ( from == Language.JAPANESE ){
				convert = JA2CH;
			} else if ( from == Language.KOREAN ){
				convert = KO2CH;
			} else if ( from == Language.FRENCH ){
				convert = FR2CH;
			} else if ( from == Language.SPANISH ){
				convert = SP2CH;
			}else if(from==Language.Vietnamese){
				convert = Vi2CH;
			}
		}
		return convert;
	}
}
