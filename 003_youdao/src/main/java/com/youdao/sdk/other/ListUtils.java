package com.youdao.sdk.other;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtils {
    /**
     * 将列表中的字符串倒序用delim连接
     */
    public static String join(List<String> list, String delim) {
        // An empty list gives "". A null list throws.
        if (list.size() < 1) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int length = list.size();
        int i = length - 1;
        sb.append(list.get(i--));//从最后一个元素开始 所以连接的顺序倒序
        for (; i >= 0; i--) {
            sb.append(delim).append(list.get(i));
        }

        return sb.toString();
    }

    /**
     * Keeps the last occurrence of each string, in the original relative order. For example, [a,
     * b, a] gives [b, a], not [a, b].
     */
    public static List<String> removeDuplicates(List<String> input) {
        List<String> tempList = new ArrayList<String>(10);
        Map<String, Object> map = new HashMap<String, Object>();
        Object value = new Object();

        /*
         * Iterating backward and using Map to prevent duplicates, we preserve
         * the order of the original list.
         */
        for (int i = input.size() - 1; i >= 0; i--) {
            String key = input.get(i);
            // A presence check against a shared non-null marker. A null element is kept once,
            // because the HashMap accepts a null key.
            if (map.get(key) == null) {
                tempList.add(key);
                map.put(key, value);
            }
        }

        // Reversing, again, preserves the original order
        Collections.reverse(tempList);
        return tempList;
    }
}
