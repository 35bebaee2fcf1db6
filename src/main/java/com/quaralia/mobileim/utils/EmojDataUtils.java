/*
 * Lazily created singleton holding emoticon tags of the form "[EM]n[/EM]" in two lists and a map
 * from each tag to a drawable id that ResManager looks up by the name "pem" plus n. initEmoticons
 * fills these public collections and must run before readers expect them filled.
 */
package com.quaralia.mobileim.utils;

import android.content.Context;

import com.quaralia.frame.core.res.ResManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojDataUtils
{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile EmojDataUtils instance;
    
    protected EmojDataUtils()
    {
        
    }
    
    public static EmojDataUtils getInstance()
    {
        if (instance == null)
        {
            synchronized (EmojDataUtils.class)
            {
                if (instance == null)
                {
                    instance = new EmojDataUtils();
                }
            }
        }
        return instance;
    }
    
    public List<String> mEmoticons = new ArrayList<String>();
    public List<String> mEmoticons_Zem = new ArrayList<String>();
    public Map<String, Integer> mEmoticonsId_p = new HashMap<String, Integer>();
    public List<String> mEmoticons_Zem2 = new ArrayList<String>();
    
    /**
     * 初始化系统表情列表及其对应的图片资源
     */
    public synchronized void initEmoticons()
    {
        // i runs from 1 to 74, giving 74 tags; a second call appends the tags to both lists again
        // while the map entries are simply overwritten.
        for (int i = 1; i < 75; i++)
        {
            String em = "[EM]" + i + "[/EM]";
            mEmoticons.add(em);
            mEmoticons_Zem.add(em);
            
            mEmoticonsId_p.put(em, ResManager.getDrawableInt("pem" + i));
        }
    }
    
    public static void ClearIMData(Context context)
    {
    }
    
}
