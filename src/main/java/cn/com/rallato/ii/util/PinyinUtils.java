/*
 * Expands a string into every pinyin spelling it can have. getPinyinVariants has
 * splitToPinyinSegments cut the text into segments, each an array of choices: the readings of one
 * Han character, or a run of other characters kept literally. combinePinyin then joins one choice
 * from each segment, in every combination, with SEPARATOR between them.
 */
package cn.com.rallato.ii.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PinyinUtils {
	
	public static String SEPARATOR="-";
	
	/**
    * 将中文字符串转换成包含所有拼音的情况
    */
	public static List getPinyinVariants(String sChineseString){
		// Null or blank input, or a combination with no results, gives a list holding a single
		// space.
		if(sChineseString!=null&&!sChineseString.trim().equalsIgnoreCase("")){
			
			ArrayList alChinese=splitToPinyinSegments(sChineseString);
			
			String[][] s=new String[alChinese.size()][];
			for(int i=0;i<alChinese.size();i++){
				s[i]=(String[])alChinese.get(i);
			}
			String[] sFinal=combinePinyin(s);
		
			List<String> alFinal=new ArrayList<String>();
			for(int i=0;i<sFinal.length;i++){
				// Duplicates are dropped while the first occurrence keeps its place.
				if(!alFinal.contains(sFinal[i])){
					alFinal.add(sFinal[i]);
				}
			}
			if(alFinal!=null&&alFinal.size()>0){
				return alFinal;
			}
		}
		List<String> alRt=new ArrayList<String>();
		alRt.add(" ");
		return alRt;
	}
	
	/**
	 * 将汉字或字符转换成拼音列表
	 * @param sOriginal
	 * @return ArrayList
	 */
	public static ArrayList splitToPinyinSegments(String sOriginal){
		 net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat fmt = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();	//拼音格式化
		 fmt.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		 fmt.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		 fmt.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
		 sOriginal=sOriginal.trim();
		 char[] cChinese=sOriginal.toCharArray();
		
		 ArrayList alSegments=new ArrayList();
		 ArrayList alTemp=new ArrayList();
		 String sStringTemp="";
		
		 try {
			for(int i=0;i<cChinese.length;i++){
				// Only characters from U+4E00 to U+9FA5 are looked up; a pending run of other
				// characters is first closed as its own segment, so 'ab中c' yields three segments.
				if(Character.toString(cChinese[i]).matches("[\\u4E00-\\u9FA5]+")){
					if(!TextUtils.isEmpty(sStringTemp)){
						alSegments.add(new String[]{sStringTemp});
					}
					String[] sTemp=net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(cChinese[i],fmt);

					if(sTemp!=null){
						//多音字特殊处理
						if(cChinese.length>10&&sTemp.length>1){
							sTemp=new String[]{sTemp[0]};
						}
						
						alTemp.clear();
						int iTempLength = sTemp.length;
						for (int j = 0; j < iTempLength; ++j) {
							String sPinyin = sTemp[j];
							// Readings that differ only in tone become equal once tones are
							// stripped, so they are merged here.
							if (!alTemp.contains(sPinyin)) {
								alTemp.add(sPinyin);
							}
						}
			            alSegments.add((String[])alTemp.toArray(new String[0]));
		            	sStringTemp="";
					}else{
						//如果为特殊符号
						sStringTemp="";
						continue;
					}
				}else{
					sStringTemp+=Character.toString(cChinese[i]);
				}
			}
			if(!TextUtils.isEmpty(sStringTemp)){
				alSegments.add(new String[]{sStringTemp});
			}
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return alSegments;
	}
	
	/*
	 * 将分段的拼音List重组并输出拼音
	 * args[][] 核心参数 
	 */
	public static String[] combinePinyin(final String[][] args) {
        // The recursion ends with one array left, and element 0 of the result is that full list.
        return combinePinyinRecursive(args, true)[0];
    }
	
	/*
	 * 递归拼接拼音
	 */
    private static String[][] combinePinyinRecursive(final String[][] args, final boolean useSeparator) {
        final int numToMerge = args.length;
        if (numToMerge < 2) {
            return args;
        }
        final String[] first = args[0];
        final int firstLength = first.length;
        final String[] second = args[1];
        final int secondLength = second.length;
        int k = 0;
        final String[] merged = new String[firstLength * secondLength];
        for (int i = 0; i < firstLength; ++i) {
            for (int j = 0; j < secondLength; ++j) {
                // The outer loop over the first segment keeps order: [a], [b, c], [d] becomes
                // [a-b, a-c], [d] and then [a-b-d, a-c-d].
                merged[k++] = first[i] + (useSeparator ? PinyinUtils.SEPARATOR : "") + second[j];
            }
        }
        final String[][] result = new String[numToMerge - 1][];
        for (int l = 2; l < numToMerge; ++l) {
            result[l - 1] = args[l];
        }
        result[0] = merged;
        return combinePinyinRecursive(result, useSeparator);
    }
}
