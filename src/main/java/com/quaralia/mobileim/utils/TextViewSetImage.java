/*
 * Shows emoticon codes in text as inline images and finds image markers in message text.
 * setSpannableText matches the codes from the shared EmojDataUtils instance, looks up each match's
 * drawable id and covers it with an ImageSpan sized to the view's line height. getImageList
 * restarts each search at the end of the previous marker pair and collects the start, end and
 * enclosed path of successive "[Msg_Image]...[/Msg_Image]" blocks.
 */
package com.quaralia.mobileim.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 静态表情显示
 *
 */
public class TextViewSetImage {
    private Context con;
    private EmojDataUtils initData;

    public TextViewSetImage(Context con) {
        this.con = con;
        initData = EmojDataUtils.getInstance();
    }

    public void setSpannableText(TextView view, String text) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

        Pattern pattern = buildPattern();
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            final int id;
            // Matches with no resource id stay as plain text.
            if (initData.mEmoticonsId_p.containsKey(matcher.group())) {
                id = initData.mEmoticonsId_p.get(matcher.group());
            }
            else {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(con.getResources(), id);
            int height = view.getLineHeight();
            // Scaling to the line height makes each emoticon a square one text line tall.
            bitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);

            if (bitmap != null) {
                ImageSpan span = new ImageSpan(this.con, bitmap);
                spannableString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if (view != null) {
            view.setText(spannableString);
        }
    }

    class facePos {
        int start, end, id;

        public facePos(int start, int end, int id){
            this.start = start;
            this.end = end;
            this.id = id;
        }
    }

    public List<imagePos> getImageList(String text) {
        List<imagePos> list = new ArrayList<imagePos>();
        int index = 0;
        while (getImagePoses(text, index) != null) {
            list.add(getImagePoses(text, index));
            index = list.get(list.size() - 1).end;
        }
        return list;
    }

    private imagePos getImagePoses(String text, int start) {
        // A block is taken only when an opening tag comes before the next closing tag; otherwise
        // null ends the scan in getImageList.
        if (text.substring(start).indexOf("[Msg_Image]") < text.substring(start).indexOf("[/Msg_Image]") && text.substring(start).indexOf("[Msg_Image]") > -1) {
            final int startpos = start + text.substring(start).indexOf("[Msg_Image]");
            // The closing tag is searched from one past the opening tag, and endpos points just
            // past it, so the next search starts after this block.
            final int endpos = startpos + 1 + text.substring(startpos + 1).indexOf("[/Msg_Image]") + "[/Msg_Image]".length();
            final String path = text.substring(startpos + "[Msg_Image]".length(), endpos - "[/Msg_Image]".length());
            return new imagePos(startpos, endpos, path);
        }
        return null;
    }

    public class imagePos {
        int start, end;
        public String path;

        public imagePos(int start, int end, String path){
            this.start = start;
            this.end = end;
            this.path = path;
        }
    }

    public Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(initData.mEmoticons.size() * 3);

        patternString.append('(');
        for (int i = 0; i < initData.mEmoticons.size(); i++) {
            // Each code is quoted so brackets and other regex characters match literally; the
            // trailing '|' is then swapped for ')'.
            patternString.append(Pattern.quote(initData.mEmoticons.get(i)));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }
}
