/*
 * Reduces an inflected English word to candidate base forms (prototypes) for five kinds of
 * inflection: noun plural, verb third person, past tense, past participle and present participle.
 * For each kind, a reverse method strips likely suffixes to guess a base. It keeps a guess only
 * when the matching To... method rebuilds exactly the input word and the dictionary caller lists a
 * part of speech accepted for that kind. Irregular forms, suffix rules and excluded words come
 * from an IrregularWords file that prepare loads into per-kind arrays indexed by the kind
 * constants, and consonant doubling is decided from phonetic transcriptions coded through
 * phoneticMap. Callers obtain the shared object through instance(); changing the base path clears
 * isInit so the next instance() call reloads the data.
 */
package com.youdao.sdk.utils.stemmer;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton with a private constructor; every lookup table is an instance field that prepare fills
 * before instance() hands the object out.
 */
public class StemmerWithoutDict
{
    /**
     * Returned by the To... methods when the word lacks the needed part of speech, so
     * isContainString then finds nothing; also passed to toArray in readData as the array type.
     */
    final private String[] emptyStringArray   =  new String[]{};

    private SelfDictCaller dictCaller = new SelfDictCaller();

    //词性定义
    final private int nounPlural        =       0;
    final private int verbThirdPerson   =       1;
    final private int verbPastTense     =       2;
    final private int verbPastParticiple=       3;
    final private int verbPresentParticiple=    4;
    /**
     * Number of kinds and the length of every per-kind array; the constants above index those
     * arrays as well as POSSIGN and posForm, so all of them must stay in the same order.
     */
    final private int totalSpecailForm    =       5;

    private static Context                      mContext;
    /**
     * Used as an asset path when a Context is set and as a file system path otherwise; see
     * readData.
     */
    private static String                       basePath         =      Environment.getExternalStorageDirectory().getAbsolutePath()+"/Youdao/localdict/";
    /**
     * Tags in kind order; readData appends "." to a file's kind token before matching, so a line
     * starting "VBD" maps to index 2.
     */
    final private String[]                      POSSIGN          =     {"NNS.", "VBZ.","VBD.","VBN.","VBG."};
    /**
     * Dictionary part-of-speech labels that isContainPOS accepts for each kind; the four verb
     * kinds share one list.
     */
    final private String[][]                    posForm          =     {{"n."} , {"v.","vt.","vi.","vbl."},{"v.","vt.","vi.","vbl."}, {"v.","vt.","vi.","vbl."},{"v.","vt.","vi.","vbl."}};
    /**
     * Per kind, inflected words that the reverse method rejects at once, before any rule is tried.
     */
    private Set<String>[]                       nonPrototype     =     new HashSet[totalSpecailForm];
    /**
     * Base word to its irregular forms; the suffix variant maps a base ending to form endings,
     * applied by getIrregularity.
     */
    private Map<String, String[]>[]              irregularity        =  new HashMap[totalSpecailForm];
    private Map<String, String[]>[]              suffixIrregularity  =  new HashMap[totalSpecailForm];
    /**
     * Reverse of the two maps above, from a form to one base; when two bases list the same form,
     * the line read last wins.
     */
    private Map<String, String>[]              oppIrregularity        =  new HashMap[totalSpecailForm];
    private Map<String, String>[]              oppSuffixIrregularity  =  new HashMap[totalSpecailForm];
    /**
     * Filled in prepare; codes 0–10 are single symbols and 11–29 are merged pairs, and the
     * isPhonetic... tests depend on those ranges.
     */
    private Map<String, Integer>                phoneticMap      =     new HashMap<String, Integer>();

    /**
     * Shared result list for getStemPos; each call clears it, so calls on the singleton overwrite
     * each other's results.
     */
    private List<String> prototypes = new ArrayList<String>();

    private static StemmerWithoutDict instance;
    /**
     * Volatile and set only after readData succeeds, so a failed load makes the next instance()
     * call try again.
     */
    private  static volatile boolean isInit = false;


    private StemmerWithoutDict()
    {
    }

    public static Context getContext(){
        return mContext;
    }

    public static String getBasePath(){
        return basePath;
    }

    /**
     * Clearing isInit makes the next instance() reload the tables from the new path, keeping
     * whatever Context was set before.
     */
    public static void setAbsoluteBasePath(String bPath){
        basePath = bPath;
        isInit = false;
    }

    /**
     * With a Context, readData opens the path through the app's assets instead of the file system.
     */
    public static void setAbsoluteBasePath(String bPath,Context context){
        basePath = bPath;
        mContext = context;
        isInit = false;
    }

    /**
     * Synchronized so that creation and prepare run on one thread at a time; prepare runs again on
     * each call until a load succeeds.
     */
    public static synchronized StemmerWithoutDict instance()
    {
        if (instance == null)
        {
            instance = new StemmerWithoutDict();
        }

        if (isInit == false){
            instance.prepare();
        }
        return instance;
    }

    /**
     * Runs the five reverse methods in a fixed order on a fresh list, passing the current size as
     * the start index so duplicates are removed only within one kind. After each call the new
     * entries get that kind's tag, so POSs.get(i) tags prototypes.get(i). For example, "works" can
     * yield "work" twice, tagged NNS. and VBZ., if the dictionary lists it as both noun and verb.
     */
    public List<String> getStem(String word,List<String> POSs)
    {
        POSs.clear();
        List<String> prototypes = new ArrayList<String>();
        int nowP =0;
        NounPlural(word, prototypes,  prototypes.size());
        for(int i=nowP;i<prototypes.size();i++)POSs.add(POSSIGN[0]);
        nowP =prototypes.size();
        VerbThirdPerson(word, prototypes,  prototypes.size());
        for(int i=nowP;i<prototypes.size();i++)POSs.add(POSSIGN[1]);
        nowP =prototypes.size();
        VerbPastTense(word, prototypes,  prototypes.size());
        for(int i=nowP;i<prototypes.size();i++)POSs.add(POSSIGN[2]);
        nowP =prototypes.size();
        VerbPastParticiple(word, prototypes,  prototypes.size());
        for(int i=nowP;i<prototypes.size();i++)POSs.add(POSSIGN[3]);
        nowP =prototypes.size();
        VerbPresentParticiple(word, prototypes,  prototypes.size());
        for(int i=nowP;i<prototypes.size();i++)POSs.add(POSSIGN[4]);
        return prototypes;
    }

    /**
     * Passes start index 0 to every reverse method, so a base already found by an earlier kind is
     * not added again; no tags are produced.
     */
    public List<String> getStemPrototypes(String word){
        List<String> prototypes = new ArrayList<String>();
        NounPlural(word, prototypes,  0);
        VerbThirdPerson(word, prototypes,  0);
        VerbPastTense(word, prototypes,  0);
        VerbPastParticiple(word, prototypes,  0);
        VerbPresentParticiple(word, prototypes,  0);
        return prototypes;
    }

    /**
     * Same sequence as getStem, but the results go into the shared prototypes field; only a
     * non-null POSs argument receives the tags.
     */
    public void getStemPos(String word,List<String> POSs)
    {
        if(POSs==null)POSs = new ArrayList<String> ();
        else POSs.clear();
        POSs.clear();
        prototypes.clear();
        int nowP =0;
        NounPlural(word, prototypes,  prototypes.size());
        for(int i=nowP;i<prototypes.size();i++)POSs.add(POSSIGN[0]);
        nowP =prototypes.size();
        VerbThirdPerson(word, prototypes,  prototypes.size());
        for(int i=nowP;i<prototypes.size();i++)POSs.add(POSSIGN[1]);
        nowP =prototypes.size();
        VerbPastTense(word, prototypes,  prototypes.size());
        for(int i=nowP;i<prototypes.size();i++)POSs.add(POSSIGN[2]);
        nowP =prototypes.size();
        VerbPastParticiple(word, prototypes,  prototypes.size());
        for(int i=nowP;i<prototypes.size();i++)POSs.add(POSSIGN[3]);
        nowP =prototypes.size();
        VerbPresentParticiple(word, prototypes,  prototypes.size());
        for(int i=nowP;i<prototypes.size();i++)POSs.add(POSSIGN[4]);
    }

    /**
     * Compares only entries from startP onward, so the same base may appear again under a
     * different kind.
     */
    private void addAPrototype(List<String> prototypes , String word,int startP)
    {
        for (int i=startP;i<prototypes.size();i++)
            if (prototypes.get(i).equals(word))return;
        prototypes.add(word);
    }

    //由原型构建复数
    /*
	 * noun plural:
	 * case 1 : normal add static s
	 * case 2 : end with ch, sh, x s, take es
	 * case 3 : end with y, use ies instead y
	 * case 4 : end with o, check if it need add es
	 * case 5 : f/fe words to ves
	 * case 6 : some irregularities
	 */

    private String[] ToNounPlural(String word)
    {
        // Irregular entries win and skip the part-of-speech check; otherwise the word must be a
        // noun. Regular rules in order: "leaf" gives "leaves" ("cliff" is excluded by the ff test
        // and gives "cliffs"), "city" gives "cities" but "boy" gives "boys", "box" and "hero" take
        // "es", "zoo" takes "s".
        String[] irr=getIrregularity(irregularity[nounPlural],suffixIrregularity[nounPlural],word);
        if(irr!=null)return irr;
        if (!isContainPOS(word, nounPlural))return emptyStringArray;
        if (word.endsWith("f") && !word.endsWith("ff"))
            return new String[]{ word.substring(0, word.length()-1)+"ves" };
        if (word.endsWith("fe"))return new String[]{ word.substring(0, word.length()-2)+"ves" };
        if (word.length()>=2 && word.endsWith("y") &&!isVowel(word.charAt(word.length()-2)))
            return new String[]{ word.substring(0, word.length()-1) + "ies"};
        if (word.endsWith("s") || word.endsWith("x") || word.endsWith("sh") || word.endsWith("ch") || word.endsWith("z")
                ||(word.length()>=2 && word.endsWith("o") &&!isVowel(word.charAt(word.length()-2))))
            return new String[]{ word + "es"};

        return new String[]{ word + "s" };

    }
    /**
     * True for words of two or more characters made only of uppercase A–Z, dots and hyphens, such
     * as "UFO" or "U.S."; "CDs" fails because of the lowercase s.
     */
    private boolean abbr(String word)
    {
        if (word.length()<=1)
            return false;
        for (int i=0;i<word.length();i++)
            if ((word.charAt(i)<'A' || word.charAt(i)>'Z' )&& word.charAt(i)!='.' && word.charAt(i)!='-')
                return false;
        return true;
    }

    //复数还原
    /*
	 * case 1: 去掉s，es
	 * case 2: 将ies->y，ves->fe 是fe结尾的 ves->f都是错的
	 * case 3: 一些不规则变复数的单词
	 */
    private void NounPlural(String word,List<String> prototypes , int startP )
    {
        // The suffix tests are independent ifs, not else-ifs, so a word ending in "ies" also tries
        // the "es" and "s" strips. Each candidate survives only if ToNounPlural rebuilds the exact
        // input: "boxes" gives "box", while "boxe" passes only if the dictionary lists it as a
        // noun.
        if (nonPrototype[nounPlural].contains(word)) return ;
        if(abbr(word))return;
        // An irregular base from the file is added without rebuilding or checking its part of
        // speech.
        String protoWord = getOppIrregularity(oppIrregularity[nounPlural],oppSuffixIrregularity[nounPlural],word);
        if (protoWord!=null)addAPrototype(prototypes, protoWord,startP);
        if (word.endsWith("ies"))
        {
            protoWord = word.substring(0, word.length()-3) + "y";
            if (isContainString(ToNounPlural(protoWord), word) && isContainPOS(protoWord, nounPlural))addAPrototype(prototypes, protoWord,startP);
        }
        if (word.endsWith("ves"))
        {
            protoWord = word.substring(0, word.length()-3)+ "f";
            if (isContainString(ToNounPlural(protoWord), word) && isContainPOS(protoWord, nounPlural))addAPrototype(prototypes, protoWord,startP);
            // Tries the "fe" base as well, so "knives" can yield "knife" while "wolves" yields
            // "wolf".
            protoWord+="e";
            if (isContainString(ToNounPlural(protoWord), word) && isContainPOS(protoWord, nounPlural))addAPrototype(prototypes, protoWord,startP);
        }
        if (word.endsWith("es"))
        {
            protoWord = word.substring(0, word.length()-2);
            if (isContainString(ToNounPlural(protoWord), word) && isContainPOS(protoWord, nounPlural))addAPrototype(prototypes, protoWord,startP);
        }
        if (word.endsWith("s"))
        {
            protoWord = word.substring(0, word.length()-1);
            if (isContainString(ToNounPlural(protoWord), word) && isContainPOS(protoWord, nounPlural))addAPrototype(prototypes, protoWord,startP);
        }
    }

    /* verb third person:
	 * - case 1: with normal suffix s
	 * - case 2: the verb end with ch, sh, x need to add es.
	 * - case 3: y use ies instead.
	 * */

    private String[] ToVerbThirdPerson(String word)
    {

        // Same regular rules as the plural without the f/fe case: "fly" gives "flies", "go" gives
        // "goes" (consonant before o), "watch" gives "watches".
        String[] irr=getIrregularity(irregularity[verbThirdPerson],suffixIrregularity[verbThirdPerson],word);
        if(irr!=null)return irr;
        if (!isContainPOS(word, verbThirdPerson))return emptyStringArray;
        if (word.length()>=2  && word.endsWith("y") && !isVowel(word.charAt(word.length()-2)) )
            return new String[]{ word.substring(0, word.length()-1) + "ies"};
        if (word.endsWith("s") || word.endsWith("x") || word.endsWith("sh") || word.endsWith("ch") || word.endsWith("z")
                ||(word.length()>=2 && word.endsWith("o") &&!isVowel(word.charAt(word.length()-2))))
            return new String[]{ word + "es"};
        return new String[]{word + "s"};

    }

    /*
	 * no matter now what case, just remove the s word
	 * */

    private void VerbThirdPerson(String word,List<String> prototypes, int startP)
    {
        // Same strip-and-rebuild scheme as NounPlural, but with no abbreviation check and no "ves"
        // case.
        if (nonPrototype[verbThirdPerson].contains(word)) return ;
        String protoWord = getOppIrregularity(oppIrregularity[verbThirdPerson],oppSuffixIrregularity[verbThirdPerson],word);
        if (protoWord!=null)addAPrototype(prototypes, protoWord,startP);
        if (word.endsWith("ies"))
        {
            protoWord = word.substring(0, word.length()-3)+"y";
            if (isContainString(ToVerbThirdPerson(protoWord), word) && isContainPOS(protoWord,verbThirdPerson))addAPrototype(prototypes, protoWord,startP);
        }
        if (word.endsWith("es"))
        {
            protoWord = word.substring(0, word.length()-2);
            if (isContainString(ToVerbThirdPerson(protoWord), word) && isContainPOS(protoWord,verbThirdPerson))addAPrototype(prototypes, protoWord,startP);
        }
        if (word.endsWith("s"))
        {
            protoWord = word.substring(0, word.length()-1);
            if (isContainString(ToVerbThirdPerson(protoWord), word) && isContainPOS(protoWord,verbThirdPerson))addAPrototype(prototypes, protoWord,startP);
        }
    }

	/* verb past :
	 * - case 1: end with normal suffix ed
	 * - case 2: doubled the last character
	 * - case 2: y use ied instead
	 * - case 3: e+d
	 * - case 4: some irregularities
	 * */

    private String[] ToVerbPastTense(String word)
    {
        // Rules in order: consonant plus y gives "ied" ("carry" gives "carried"), a doubling
        // decided by needDoubled ("stop" gives "stopped"), a final e takes only "d" ("like" gives
        // "liked"), and anything else takes "ed".
        String[] irr=getIrregularity(irregularity[verbPastTense],suffixIrregularity[verbPastTense],word);
        if(irr!=null)return irr;
        if (!isContainPOS(word, verbPastTense))return emptyStringArray;
        if (word.endsWith("y") && !isVowel(word.charAt(word.length()-2)))
            return new String[]{word.substring(0, word.length()-1) + "ied" };
        if (needDoubled(word)) return new String[]{word + word.substring(word.length()-1)+"ed" };
        if (word.endsWith("e"))return new String[]{word + "d"};
        return new String[]{word+"ed"};
    }

    /**
     * Irregular bases are added directly; the regular candidates must each rebuild the word
     * through ToVerbPastTense.
     */
    private void VerbPastTense(String word, List<String> prototypes ,int startP)
    {
        if (nonPrototype[verbPastTense].contains(word)) return ;
        String protoWord = getOppIrregularity(oppIrregularity[verbPastTense],oppSuffixIrregularity[verbPastTense],word);
        if (protoWord!=null)addAPrototype(prototypes, protoWord,startP);
        if (word.endsWith("ied"))
        {
            protoWord = word.substring(0, word.length()-3) + "y";
            if (isContainString(ToVerbPastTense(protoWord), word) && isContainPOS(protoWord,verbPastTense))addAPrototype(prototypes, protoWord,startP);
        }
        // For "stopped", the stem "stopp" passes isDoubledWritten because the last two letters
        // match and "stop" needs doubling; dropping three characters then gives "stop".
        if (word.endsWith("ed") && isDoubledWritten(word.substring(0,word.length()-2)))
        {
            protoWord = word.substring(0, word.length()-3);
            if (isContainString(ToVerbPastTense(protoWord), word) && isContainPOS(protoWord,verbPastTense))addAPrototype(prototypes, protoWord,startP);
        }
        if (word.endsWith("ed"))
        {
            // "walked" gives "walk"; the next candidate drops only the "d", so "liked" gives
            // "like".
            protoWord = word.substring(0, word.length()-2);
            if (isContainString(ToVerbPastTense(protoWord), word) && isContainPOS(protoWord,verbPastTense))addAPrototype(prototypes, protoWord,startP);
            protoWord = word.substring(0, word.length()-1);
            if (isContainString(ToVerbPastTense(protoWord), word) && isContainPOS(protoWord,verbPastTense))addAPrototype(prototypes, protoWord,startP);
        }
    }

    /* verb past participle:
	 * same rule with verb past tense
	 * */

    private String[] ToVerbPastParticiple(String word)
    {
        // Same rules as ToVerbPastTense, but reads the past-participle tables, so irregular forms
        // may differ between the two kinds.
        String[] irr=getIrregularity(irregularity[verbPastParticiple],suffixIrregularity[verbPastParticiple],word);
        if(irr!=null)return irr;
        if (!isContainPOS(word, verbPastParticiple))return  emptyStringArray;
        if (word.endsWith("y") && !isVowel(word.charAt(word.length()-2)))
            return new String[]{word.substring(0, word.length()-1) + "ied" };
        if (needDoubled(word)) return  new String[]{word + word.substring(word.length()-1)+"ed" };
        if (word.endsWith("e"))return  new String[]{word + "d"};
        return  new String[]{ word+"ed"};
    }

    /**
     * Mirrors VerbPastTense, using the past-participle tables and rebuild method.
     */
    private void VerbPastParticiple(String word,List<String> prototypes , int startP)
    {
        if (nonPrototype[verbPastParticiple].contains(word)) return ;
        String protoWord = getOppIrregularity(oppIrregularity[verbPastParticiple],oppSuffixIrregularity[verbPastParticiple],word);
        if (protoWord!=null)addAPrototype(prototypes, protoWord,startP);
        if (word.endsWith("ied"))
        {
            protoWord = word.substring(0, word.length()-3) + "y";
            if (isContainString(ToVerbPastParticiple(protoWord), word) && isContainPOS(protoWord,verbPastParticiple))addAPrototype(prototypes, protoWord,startP);
        }
        if (word.endsWith("ed") && isDoubledWritten(word.substring(0,word.length()-2)))
        {
            protoWord = word.substring(0, word.length()-3);
            if (isContainString(ToVerbPastParticiple(protoWord), word) && isContainPOS(protoWord,verbPastParticiple))addAPrototype(prototypes, protoWord,startP);
        }
        if (word.endsWith("ed"))
        {
            protoWord = word.substring(0, word.length()-2);
            if (isContainString(ToVerbPastParticiple(protoWord), word) && isContainPOS(protoWord,verbPastParticiple))addAPrototype(prototypes, protoWord,startP);
            protoWord = word.substring(0, word.length()-1);
            if (isContainString(ToVerbPastParticiple(protoWord), word) && isContainPOS(protoWord,verbPastParticiple))addAPrototype(prototypes, protoWord,startP);
        }
    }

	/* verb present participle:
	 * - case 1: end with normal suffix ing
	 * - case 2: doubled the last character
	 * - case 2: drop the trailing e after a consonant or u
	 * - case 3: some irregularities
	 * */

    private String[] ToVerbPresentParticiple(String word)
    {
        // A doubling case such as "run" gives "running" when the phonetics allow it. A final e is
        // dropped after a consonant or u ("make" gives "making", "argue" gives "arguing") but kept
        // after another vowel ("see" gives "seeing").
        String[] irr=getIrregularity(irregularity[verbPresentParticiple],suffixIrregularity[verbPresentParticiple],word);
        if(irr!=null)return irr;
        if (!isContainPOS(word, verbPresentParticiple))return emptyStringArray;
        if (needDoubled(word)) return new String[]{word + word.substring(word.length()-1)+"ing" };
        if (word.length()>=2 && word.endsWith("e") && (!isVowel(word.charAt(word.length()-2)) || word.charAt(word.length()-2)=='u'))
            return new String[]{word.substring(0, word.length()-1) + "ing"};
        return new String[]{word + "ing"};
    }

    private void VerbPresentParticiple(String word, List<String> prototypes, int startP)
    {
        if (nonPrototype[verbPresentParticiple].contains(word)) return ;
        String protoWord = getOppIrregularity(oppIrregularity[verbPresentParticiple],oppSuffixIrregularity[verbPresentParticiple],word);
        if (protoWord!=null)addAPrototype(prototypes, protoWord,startP);
        // For "running", the stem "runn" has length 4, a doubled n, and "run" needs doubling, so
        // dropping four characters gives "run".
        if (word.endsWith("ing") && isDoubledWritten(word.substring(0,word.length()-3)))
        {
            protoWord = word.substring(0, word.length()-4);
            if (isContainString(ToVerbPresentParticiple(protoWord), word) && isContainPOS(protoWord,verbPresentParticiple))addAPrototype(prototypes, protoWord,startP);
        }
        if (word.endsWith("ing"))
        {
            protoWord = word.substring(0, word.length()-3);
            if (isContainString(ToVerbPresentParticiple(protoWord), word) && isContainPOS(protoWord,verbPresentParticiple))addAPrototype(prototypes, protoWord,startP);
            // Restores a dropped e, so "making" gives "mak" and then "make"; each candidate still
            // has to rebuild the word.
            protoWord += "e";
            if (isContainString(ToVerbPresentParticiple(protoWord), word) && isContainPOS(protoWord,verbPresentParticiple))addAPrototype(prototypes, protoWord,startP);
        }
    }
    /* for irregularities. */

    private String[] getIrregularity(Map<String, String[]> irregularity, Map<String, String[]> suffixIrregularity, String word)
    {
        // Exact lookup first. Otherwise, suffixes are tried from the longest down to three
        // characters (i stays below length-2), and the first match has that ending replaced by
        // each listed form: with a table entry "man" mapped to "men", "fireman" matches at i=4 and
        // gives "firemen". Returns null when no rule applies, so the caller falls back to its
        // regular rules.
        if (irregularity.containsKey(word))
            return irregularity.get(word);
        else
            for (int i=0;i<word.length()-2;i++)
            {
                String suffix = word.substring(i);
                if (suffixIrregularity.containsKey(suffix))
                {
                    String[] suffixForms = suffixIrregularity.get(suffix);
                    String[] result = new String[suffixForms.length];
                    for (int j=0;j<result.length;j++)
                    {
                        result[j] =  word.substring(0, i) + suffixForms[j];
                    }
                    return result;
                }
            }
        return null;
    }

    /**
     * Same longest-suffix-first scan as getIrregularity but returns one base: with "men" mapped to
     * "man", "firemen" gives "fireman". Words of two characters or fewer only get the exact
     * lookup.
     */
    private String getOppIrregularity(Map<String, String> oppIrregularity, Map<String, String> oppSuffixIrregularity, String word)
    {
        if (oppIrregularity.containsKey(word))
            return oppIrregularity.get(word);
        else
            for (int i=0;i<word.length()-2;i++)
            {
                String suffix = word.substring(i);
                if (oppSuffixIrregularity.containsKey(suffix))
                    return word.substring(0, i) + oppSuffixIrregularity.get(suffix);
            }
        return null;
    }
    /* whether the array contains the string. */

    private boolean isContainString(String[] strings,String string)
    {
        // Exact, case-sensitive match; an empty array always gives false.
        for (int i=0;i<strings.length;i++)
            if (strings[i].equals(string))
                return true;
        return false;
    }

    /* whether the word is contain the pos. */
    private boolean isContainPOS(String word,int POS)
    {
        // True when any label the dictionary gives for the word equals any label in posForm for
        // this kind; matching is exact, so the trailing dot must be present.
        String[] posList = dictCaller.getPosList(word);
        for (int i=0;i<posList.length;i++)
        {
            for (int j=0;j<posForm[POS].length;j++)
                if (posList[i].equals(posForm[POS][j]))
                    return true;
        }
        return false;
    }
    //Is a vowel.
    private boolean isVowel(char c) {return "aeiou".indexOf(c)!=-1;}

    /**
     * Tokenizes a transcription: commas are skipped, an '&' starts a six-character entity looked
     * up in phoneticMap (an unknown one makes the result false), and any other character counts as
     * its own char code.
     */
    private boolean isStressedClosedSyllable(String word, String pho)
    {

        int single[] = new int[pho.length()];
        int count = 0;
        for (int i=0;i<pho.length();) {
            char ch = pho.charAt(i);
            int  now = 0;
            if (ch == ',') {
                i++;
                continue;
            } else if (ch == '&') {
                String subPho = pho.substring(i,i+6);
                if (phoneticMap.containsKey(subPho) == false) return false;
                now = phoneticMap.get(subPho).intValue();
                i += 6;
            } else {
                now = (int) ch;
                i++;
            }
            // Tries to merge each new symbol with the previous one. Codes below 10 are written as
            // a digit and others as their character, so entity codes 5 then 4 form the key "54",
            // which becomes 23 and replaces the previous slot instead of taking a new one.
            if (count>0)
            {

                String tmp = "";
                if (single[count-1]<10)tmp = Integer.toString(single[count-1]);
                else tmp = Character.toString((char)single[count-1]);
                if (now<10)tmp+=Integer.toString(now);
                else tmp+=Character.toString((char)now);
                if (phoneticMap.containsKey(tmp))
                    single[count-1] = phoneticMap.get(tmp).intValue();
                else single[count++] = now;
            } else single[count++] = now;
        }
        // A stressed closed syllable is the consonant, short vowel, consonant pattern at the end.
        // It holds when those are the only three symbols, when code 39 comes right before them, or
        // when no earlier symbol is a vowel.
        if (count>=3 && isPhoneticConsonant(single[count-1]) && isPhoneticShortVowel(single[count-2]) && isPhoneticConsonant(single[count-3]))
        {
            if (count == 3) return true;
            if (single[count-4] == 39) return true;
            for (int i=0;i<count-3;i++)if (isPhoneticVowel(single[i]))return false;
            return true;
        }else if (count>=2 && word.endsWith("r") && isPhoneticConsonant(single[count-2]))
        {
            if (single[count-1]<11 || single[count-1]>15) return false;
            if (count == 2) return true;
            if (single[count-3] == 39) return true;
            // When count is 3 this tests the same symbol as the check above, so for three symbols
            // the result depends only on the code 39 test.
            if (count == 3 && isPhoneticConsonant(single[count-3]))return true;
        }
        return false;
    }

    private boolean isPhoneticConsonant(int k)
    {
        String consonant = "ptkfsbdgvzmnhrlwj";
        // Consonants are entity codes 6–10, merged pairs 24–29, or a plain letter from the string;
        // indexOf(int) matches by char code.
        return k>=6 && k<=10 || k>=24 && k<=29 || consonant.indexOf(k)!=-1;
    }

    private boolean isPhoneticShortVowel(int k)
    {
        String vowel = "ieu";
        // Short vowels are codes 1–4, merged pairs 16–23, or a plain i, e or u.
        return k>=1 && k<=4 || k>=16 && k<=23 || vowel.indexOf(k)!=-1;
    }

    private boolean isPhoneticVowel(int k)
    {
        String vowel = "ieu";
        // Like isPhoneticShortVowel but also counts codes 11–15, so the ':' pairs count as vowels
        // here but not as short ones.
        return k>=1 && k<=4 || k>=11 && k<=23 || vowel.indexOf(k)!=-1;
    }
    /* whether the word need double the last consonant. */
    private boolean needDoubledInPhonetic(String word)
    {
        // True if any of the word's transcriptions passes; no transcriptions means no doubling.
        String[] pho = dictCaller.getPhonetic(word);
        for (int i=0;i<pho.length;i++)
            if (isStressedClosedSyllable(word, pho[i]))
                return true;
        return false;
    }

    private boolean needDoubled(String word)
    {
        // A spelling gate before the phonetic check: the last three letters must be consonant,
        // vowel, consonant by isVowel, so "stop" goes on to the lookup while "need" stops here.
        // Words shorter than three letters never double.
        if (word.length()>=3 && !isVowel(word.charAt(word.length()-3))&&isVowel(word.charAt(word.length()-2))&&!isVowel(word.charAt(word.length()-1)))
            return needDoubledInPhonetic(word);
        return false;
    }

    //Whether the word is obeying the doubled last character rule.
    private boolean isDoubledWritten(String word)
    {
        // "stopp" qualifies: it has four or more letters, its last two are equal, and "stop" needs
        // doubling; "ebb" fails the length test.
        return word.length()>=4 && word.charAt(word.length()-1) == word.charAt(word.length()-2) && needDoubled(word.substring(0,word.length()-1));
    }
    /* the irregularities format is [prototype form1 form2 form3 form4 .......]. */

    private void readIrregularity(String line,Map<String,Set<String>> irregularity,Map<String,String> oppIrregularity)
    {
        // Expects "base form1 form2 ..." with single spaces. Repeated bases merge into one set,
        // and every form is mapped back to its base in the reverse map.
        int spacePos = line.indexOf(' ');
        String word = line.substring(0,spacePos);
        Set<String> set;
        if (irregularity.containsKey(word))set = irregularity.get(word);
        else set = new HashSet<String>();
        String[] forms = line.substring(spacePos+1).split(" ");
        for (int i = 0; i < forms.length; i++) {
            set.add(forms[i]);
            oppIrregularity.put(forms[i],word);

        }

        irregularity.put(word, set);
    }

    /**
     * Builds fresh maps for every kind, so a reload replaces the old data. Forms are gathered in
     * sets while reading so that duplicates across lines collapse before being turned into arrays.
     */
    private void readData() throws IOException
    {

        Map<String,Set<String>>[] tmpIrregularity = new HashMap[totalSpecailForm];
        Map<String,Set<String>>[] tmpSuffixIrregularity = new HashMap[totalSpecailForm];
        for (int i=0;i<totalSpecailForm;i++)
        {

            nonPrototype[i] = new HashSet<String>();
            irregularity[i] = new HashMap<String, String[]>();
            suffixIrregularity[i] = new HashMap<String, String[]>();
            oppIrregularity[i] = new HashMap<String, String>();
            oppSuffixIrregularity[i] = new HashMap<String, String>();
            tmpIrregularity[i] = new HashMap<String,Set<String>>();
            tmpSuffixIrregularity[i] = new HashMap<String,Set<String>>();
        }
        BufferedReader reader = null;
        String path = new File(  basePath+"/"+"IrregularWords").getAbsolutePath();
        // With a Context the same path is opened from the app's assets; the absolute path is used
        // only for the file branch.
        if (mContext != null){
            reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(basePath+"/"+"IrregularWords")));
        }else {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
        }
        while (true)
        {
            String line = reader.readLine();
            if (line==null)break;
            // Line format: an optional "SUF", then an optional "NON" (SUF must come first), then a
            // kind token without its dot, then words. "SUF NNS man men" adds a suffix rule, and
            // "NON VBD word" adds an excluded word.
            int spacePos = line.indexOf(' ');
            String kindString = line.substring(0,spacePos);
            boolean suffix= false,non= false;
            if (kindString.equals("SUF"))
            {
                suffix = true;
                line = line.substring(spacePos+1);
                spacePos = line.indexOf(' ');
                kindString = line.substring(0,spacePos);
            }
            if (kindString.equals("NON"))
            {
                non = true;
                line = line.substring(spacePos+1);
                spacePos = line.indexOf(' ');
                kindString = line.substring(0,spacePos);
            }

            int kind = -1;
            for (int i=0;i<POSSIGN.length;i++)
            {
                if (POSSIGN[i].equals(kindString + ".")) {
                    kind = i;
                    break;
                }
            }
            // Lines whose kind token matches no POSSIGN entry are skipped; when a line has both
            // markers, NON takes precedence and its words go to nonPrototype.
            if (kind!=-1)
            {
                if (non)
                {
                    String[] forms = line.substring(spacePos+1).split(" ");
                    for (int i=0;i<forms.length;i++)
                    {
                        nonPrototype[kind].add(forms[i]);
                    }
                }
                else if (!suffix)readIrregularity(line.substring(spacePos+1), tmpIrregularity[kind], oppIrregularity[kind]);
                else readIrregularity(line.substring(spacePos+1), tmpSuffixIrregularity[kind], oppSuffixIrregularity[kind]);
            }
        }
        reader.close();
        // Turns each gathered set into the String[] form that getIrregularity returns.
        for (int i=0;i<totalSpecailForm;i++)
        {
            Iterator<String> iterator = tmpIrregularity[i].keySet().iterator();
            while (iterator.hasNext())
            {
                String word = iterator.next();

                irregularity[i].put(word, tmpIrregularity[i].get(word).toArray(emptyStringArray));
            }
            iterator = tmpSuffixIrregularity[i].keySet().iterator();
            while (iterator.hasNext())
            {
                String word = iterator.next();
                suffixIrregularity[i].put(word, tmpSuffixIrregularity[i].get(word).toArray(emptyStringArray));
            }
        }
    }

    private void prepare()
    {
        // Codes 0 to 10 are single symbols written as HTML entities. Codes 11 to 29 are
        // two-character pairs built in isStressedClosedSyllable. The phonetic tests rely on these
        // numeric ranges.
        phoneticMap.put("&#593;", 0);
        phoneticMap.put("&#230;", 1);
        phoneticMap.put("&#596;", 2);
        phoneticMap.put("&#652;", 3);
        phoneticMap.put("&#601;", 4);
        phoneticMap.put("&#603;", 5);
        phoneticMap.put("&#643;", 6);
        phoneticMap.put("&#240;", 7);
        phoneticMap.put("&#658;", 8);
        phoneticMap.put("&#952;", 9);
        phoneticMap.put("&#331;", 10);
        // Pairs 11–15 all end in ':' and count as vowels but not short vowels;
        // isStressedClosedSyllable builds pair keys from the previous and current symbols.
        phoneticMap.put("0:", 11);
        phoneticMap.put("i:", 12);
        phoneticMap.put("2:", 13);
        phoneticMap.put("u:", 14);
        phoneticMap.put("4:", 15);
        phoneticMap.put("0i", 16);
        phoneticMap.put("ei", 17);
        phoneticMap.put("2i", 18);
        phoneticMap.put("i4", 19);
        phoneticMap.put("u4", 20);
        phoneticMap.put("4u", 21);
        phoneticMap.put("0u", 22);
        phoneticMap.put("54", 23);
        // Codes 24–29 fall inside the range that isPhoneticConsonant accepts.
        phoneticMap.put("tr", 24);
        phoneticMap.put("ts", 25);
        phoneticMap.put("t6", 26);
        phoneticMap.put("dr", 27);
        phoneticMap.put("dz", 28);
        phoneticMap.put("d8", 29);

        // isInit is set only after readData returns normally; on an IOException the trace is
        // printed and it stays false.
        try
        {
            readData();
            isInit = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
