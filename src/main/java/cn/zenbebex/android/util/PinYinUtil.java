package cn.zenbebex.android.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * Pinyin of names for sorting and the alphabet bar. Chinese characters become their upper-case
 * pinyin without tones (the first reading of a character with several); other characters pass
 * through upper-cased, so anything that does not start with A-Z falls under "#". The first
 * character of a name is read as a surname where its surname reading differs.
 */
public class PinYinUtil {

    private static final Map<Character, String> SURNAMES = new HashMap<Character, String>();

    static {
        SURNAMES.put('曾', "ZENG");
        SURNAMES.put('单', "SHAN");
        SURNAMES.put('解', "XIE");
        SURNAMES.put('仇', "QIU");
        SURNAMES.put('朴', "PIAO");
        SURNAMES.put('查', "ZHA");
        SURNAMES.put('区', "OU");
        SURNAMES.put('乐', "YUE");
        SURNAMES.put('盖', "GE");
        SURNAMES.put('缪', "MIAO");
        SURNAMES.put('覃', "QIN");
        SURNAMES.put('秘', "BI");
        SURNAMES.put('柏', "BAI");
    }

    private PinYinUtil() {
    }

    /** Full pinyin, e.g. "张三" gives "ZHANGSAN". */
    public static String getPingYin(String inputString) {
        StringBuilder output = new StringBuilder();
        if (inputString == null) {
            return output.toString();
        }
        HanyuPinyinOutputFormat format = getFormat();
        for (int i = 0; i < inputString.length(); i++) {
            char c = inputString.charAt(i);
            String pinyin = toPinyin(c, i == 0, format);
            if (pinyin != null) {
                output.append(pinyin);
            } else {
                output.append(Character.toUpperCase(c));
            }
        }
        return output.toString();
    }

    /** First letters, e.g. "张三" gives "ZS". */
    public static String getFirstSpell(String chinese) {
        StringBuilder output = new StringBuilder();
        if (chinese == null) {
            return output.toString();
        }
        HanyuPinyinOutputFormat format = getFormat();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            String pinyin = toPinyin(c, i == 0, format);
            if (pinyin != null && pinyin.length() > 0) {
                output.append(pinyin.charAt(0));
            } else {
                output.append(Character.toUpperCase(c));
            }
        }
        return output.toString();
    }

    private static HanyuPinyinOutputFormat getFormat() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }

    /** The pinyin of a Chinese character, or null for any other character. */
    private static String toPinyin(char c, boolean surname, HanyuPinyinOutputFormat format) {
        if (c < '\u4E00' || c > '\u9FA5') {
            return null;
        }
        if (surname && SURNAMES.containsKey(c)) {
            return SURNAMES.get(c);
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return null;
    }
}
