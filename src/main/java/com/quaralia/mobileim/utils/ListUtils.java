/*
 * Orders maps by their "SendTime" string, newest first, with a selection sort that repeatedly
 * pulls the latest entry. sortList empties the list it is given while building the sorted list,
 * and every entry must carry a non-null SendTime.
 */
package com.quaralia.mobileim.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListUtils
{
    public static List<Map<String,Object>> sortList(List<Map<String,Object>> l)
    {
        List<Map<String,Object>> lm = new ArrayList<Map<String,Object>>();
        int size = l == null ? 0 : l.size();
        for (int i = 0; i < size; i++)
        {
            Map<String,Object> me = getMaxItem(l);
            lm.add(me);
            l.remove(me);
        }
        return lm;
    }
    
    public static Map<String,Object> getMaxItem(List<Map<String,Object>> l)
    {
        int maxi = 0;
        if (l.size() > 1)
        {
            for (int i = 1; i < l.size(); i++)
            {
                // Using >= 0 means that among equal SendTime values the entry with the highest
                // index is picked.
                if (DateUtils.timeLag(l.get(i)
                        .get("SendTime")
                        .toString(),
                        l.get(maxi).get("SendTime").toString()) >= 0)
                {
                    maxi = i;
                }
            }
        }
        return l.get(maxi);
    }
}
