/*
 * Removes picture and post markers from chat-style text. splitString breaks the text into plain
 * runs and bracketed segments, and listToString joins them while dropping the marker segments.
 * Both work on the static resultList. The recursive calls append to it, and a join of a non-empty
 * list sets it back to null so the next getString starts empty.
 */
package com.elsadex.xmen.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 把String类型的数据分割成List的工具类
 */
public class StringToListUtil {

    /**
     * Accumulator shared by all recursive splitString calls. It is created when first needed and
     * cleared by listToString.
     */
    private static List<String> resultList = null;

    /**
     * 图片类型
     */
    private static final String SUB_PICTURE = "[图片]";

    /**
     * 帖子类型
     */
    private static final String SUB_POSTER = "[帖子";

    /**
     * Splits into plain text and the first-bracketed segment, recursing on the rest. "hi[图片]there"
     * gives ["hi", "[图片]", "there"]. Text without a "[" followed later by a "]" is added whole.
     */
    private static List<String> splitString(String str) {
        if (resultList == null) {
            resultList = new ArrayList<String>();
        }
        if (str != null && str.length() > 0) {
            int index = str.indexOf("[");
            // The search for "]" starts at the "[" position. When there is no "[", index is -1 and
            // the search starts from the beginning of the text.
            int index2 = str.indexOf("]", index);
            if (index == -1 || index2 == -1) {
                resultList.add(str);
            }
            if (index >= 0 && index2 >= 0) {
                String substring = str.substring(index, index2 + 1);
                // Because the segment starts at the first "[", this search finds the same position
                // as index.
                int indexOf = str.indexOf(substring);
                if (indexOf > 0) {
                    resultList.add(str.substring(0, indexOf));
                    str = str.substring(indexOf + substring.length(), str.length());
                    resultList.add(substring);
                }
                if (indexOf == 0) {
                    resultList.add(substring);
                    str = str.substring(substring.length(), str.length());
                }
                if (str != null && str.length() > 0) {
                    splitString(str);
                }
            }
        }
        return resultList;
    }


    /**
     * 把分割过的String型进行拼接，返回的String是已经过滤过的
     * @param str 需要分割的String
     * @return 分割后重新拼接的String
     */
    public static String getString(String str) {
        // For example, "a[图片]b[帖子1]c" splits into a, [图片], b, [帖子1], c and joins to "abc".
        List<String> list = splitString(str);
        return listToString(list);
    }


    private static String listToString(List<String> list) {
        StringBuffer stringBuffer = new StringBuffer();
        if (list != null && list.size() != 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String soFar =  list.get(i);
                // Segments equal to "[图片]" or containing "[帖子" are dropped, while other bracketed
                // text such as "[ok]" is kept.
                if (soFar != null && !soFar.equals(SUB_PICTURE) && !soFar.contains(SUB_POSTER)) {
                    stringBuffer.append(soFar);
                }
            }
            // Resetting here keeps one call's segments from leaking into the next call's result.
            resultList= null;
            return stringBuffer.toString();
        } else {
            return stringBuffer.toString();
        }
    }
}
