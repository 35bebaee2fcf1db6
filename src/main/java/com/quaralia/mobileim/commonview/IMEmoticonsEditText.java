/*
 * An EditText that draws emoticon codes as inline images and grows, together with a container the
 * caller supplies, by one text line at a time up to seven lines. Every non-empty setText runs
 * through replace, which builds one alternation regex from the emoticon list of EmojDataUtils and
 * lays a scaled ImageSpan over each match found in its id map. setRelativeLayout must be called
 * before text starts changing, because onTextChanged reads that container's height as a baseline.
 */
package com.quaralia.mobileim.commonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileim.utils.EmojDataUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMEmoticonsEditText extends EditText {

	private EmojDataUtils initDataUtils;

	private double defaultEditTextHeight;
	private double defaultRlHeight;

	private boolean isGetDefaultHeight = false;

	private LinearLayout rlImTextditor;

	public IMEmoticonsEditText(Context context) {
		super(context);
		initDataUtils = EmojDataUtils.getInstance();
	}

	public IMEmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDataUtils = EmojDataUtils.getInstance();
	}

	public IMEmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDataUtils = EmojDataUtils.getInstance();
	}

	public void setRelativeLayout(LinearLayout rlImTextditor) {
		this.rlImTextditor = rlImTextditor;
	}

	/**
	 * Records the current heights as baselines and reports whether both are positive; before
	 * layout they read 0, so onTextChanged retries on each later change.
	 */
	public boolean setDefaultHeight() {
		defaultEditTextHeight = IMEmoticonsEditText.this.getHeight();
		defaultRlHeight = rlImTextditor.getHeight();
		return defaultEditTextHeight > 0 && defaultRlHeight > 0;
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			super.setText(replace(text), type);
		} else {
			super.setText(text, type);
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Paste appends the clipboard text from IMChatAction to the end of the whole text, not at
		// the cursor, and goes through setText so emoticons in it become images.
		if (id == android.R.id.paste) {
			Context ctx = getContext();

			String clip = IMChatAction.paste(ctx);
			StringBuilder sb = new StringBuilder();
			sb.append(getText()).append(clip);
			setText(sb.toString());

			return true;
		}
		return super.onTextContextMenuItem(id);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		int line = getLineCount();
		// Growth stops at seven lines; zero lines, as before layout, skips resizing.
		line = line > 7 ? 7 : line;
		if (line > 0) {
			if (!isGetDefaultHeight) {
				isGetDefaultHeight = setDefaultHeight();
			}
			if (isGetDefaultHeight) {
				if (line > 1) {
					Paint.FontMetrics fm = getPaint().getFontMetrics();
					double textHeight = Math.ceil(fm.descent - fm.ascent);
					// Each line past the first adds one font height. Example: baselines 40 and 60,
					// font height 18 and three lines give 76 for the field and 96 for the
					// container.
					double newEditTextHeight = defaultEditTextHeight + (line - 1) * textHeight;
					double newRlHeight = defaultRlHeight + (line - 1) * textHeight;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							(int) (newRlHeight));
					ViewGroup.LayoutParams layoutParams = getLayoutParams();
					layoutParams.height = (int) (newEditTextHeight);
					rlImTextditor.setLayoutParams(params);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							(int) (defaultRlHeight));
					ViewGroup.LayoutParams layoutParams = getLayoutParams();
					layoutParams.height = (int) (defaultEditTextHeight);
					rlImTextditor.setLayoutParams(params);
				}
			}
		}
	}

	private Pattern buildPattern() {
		// Example: entries a and b give (\Qa\E|\Qb\E), the trailing '|' being swapped for ')'.
		// With an empty list the string is just ')', which fails to compile and lands in replace's
		// catch, returning the text unchanged.
		StringBuilder patternString = new StringBuilder(this.initDataUtils.mEmoticons.size() * 3);
		patternString.append('(');

		for (int i = 0; i < this.initDataUtils.mEmoticons.size(); i++) {
			String s = this.initDataUtils.mEmoticons.get(i);
			patternString.append(Pattern.quote(s)).append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	private CharSequence replace(CharSequence text) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);

			Pattern pattern = buildPattern();

			Matcher matcher = pattern.matcher(text);

			// Match offsets from the original text fit the builder because both hold the same
			// characters; each image is scaled to a square one line height on a side.
			while (matcher.find()) {
				if (this.initDataUtils.mEmoticonsId_p.containsKey(matcher.group())) {
					int id = this.initDataUtils.mEmoticonsId_p.get(matcher.group()).intValue();
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
					bitmap = Bitmap.createScaledBitmap(bitmap, getLineHeight(), getLineHeight(), true);
					if (bitmap != null) {
						ImageSpan span = new ImageSpan(getContext(), bitmap);
						builder.setSpan(span, matcher.start(), matcher.end(), 33);
					}
				}
			}
			return builder;
		} catch (Exception e) {
		}
		return text;
	}
}
