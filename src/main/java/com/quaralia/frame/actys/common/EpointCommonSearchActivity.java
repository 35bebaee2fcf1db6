/*
 * Full-screen search page that returns a keyword to the caller through a static listener. Callers
 * open it with commonSearch, which stores the listener in targetHost and passes an optional hint
 * as an extra. A keyword can be typed, picked from the user's stored history, or dictated through
 * the iFlytek RecognizerDialog. doSearch saves the keyword for the current user, finishes the page
 * and passes the keyword to targetHost. onDestroy clears targetHost, so commonSearch has to set it
 * again before each launch.
 */
package com.quaralia.frame.actys.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.ifly.JsonParser;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.NbImageView;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用搜索页面
 */
public class EpointCommonSearchActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher {

    public static final String TAG = "EpointCommonSearchActivity";
    public static final String PLACEHOLDER = "placeholder";
    /**
     * Static and shared by all instances. It is set in commonSearch before the activity starts,
     * cleared in onDestroy, and null-checked before every call.
     */
    public static EpointCommonSearchListener targetHost;

    EditText etKeyWord;
    ListView lv;
    ListAdapter adapter;
    /**
     * Search history for the current user. The adapter adds one extra row after these entries for
     * the clear-history action.
     */
    List<String> keyWordsList;
    Button btSearch;

    /** iflytek SDK start **/
    NbImageView ivVoice;
    RecognizerDialog mIatDialog;
    /**
     * Maps each dictation segment's sn to its text. LinkedHashMap keeps insertion order, so the
     * segments are joined in the order they arrive.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    InitListener initListener = new InitListener() {
        // Any code other than 0 is reported to the user in a toast that includes the code.
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                EpointToast.showShort(EpointCommonSearchActivity.this, "语言初始化失败，错误码：" + code);
            }
        }
    };

    RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        // 返回结果
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Called for each result segment. isLast is ignored, so every partial result rewrites
            // the keyword field.
            printResult(results);
        }

        // Recognition errors are ignored, and no message is shown.
        public void onError(SpeechError error) {

        }
    };

    // 对语言识别结果进行解析
    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        // If the JSON cannot be parsed, sn stays null and the text is stored under the null key,
        // replacing any earlier segment stored under that key.
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Entries are cleared when a new dictation starts, so the field shows only the latest
        // dictation.
        mIatResults.put(sn, text);

        // Joins all segments in arrival order; for example, sn "1" → "今天" and sn "2" → "天气" gives
        // "今天天气".
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        // setText fires afterTextChanged, so the button switches to "搜索" once dictated text
        // appears.
        etKeyWord.setText(resultBuffer);
    }

    /** iflytek SDK end **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_common_search_layout);
        ivVoice = (NbImageView) findViewById(R.id.ivVoice);
        ivVoice.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        etKeyWord = (EditText) findViewById(R.id.etKeyWord);
        etKeyWord.setOnEditorActionListener(this);
        etKeyWord.addTextChangedListener(this);

        // A missing extra falls back to the default hint. An empty string passed by the caller is
        // used as is.
        String placeholder = getIntent().getStringExtra(PLACEHOLDER);
        if (placeholder == null) {
            etKeyWord.setHint("请输入关键字");
        } else {
            etKeyWord.setHint(placeholder);
        }

        btSearch = (Button) findViewById(R.id.btSearch);
        btSearch.setOnClickListener(this);
        // Must run before the adapter is created, because getCount reads keyWordsList.
        initKeyWords();
        adapter = new ListAdapter();
        lv.setAdapter(adapter);

        /** iflytek SDK start **/
        mIatDialog = new RecognizerDialog(this, initListener);
        mIatDialog.setParameter("asr_ptt", "0");
        /** iflytek SDK end **/
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        log(etKeyWord.getText().toString());
        // The label follows the same length test that onClick uses: with empty text the button
        // cancels, otherwise it searches.
        if (etKeyWord.getText().length() > 0) {
            btSearch.setText("搜索");
        } else {
            btSearch.setText("取消");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

    }

    /**
     * 键盘搜索按钮
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles both the IME search action and a hardware Enter key. event can be null for IME
        // actions, hence the null check.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // With empty text the action is still consumed, but nothing happens.
            if (etKeyWord.getText().length() > 0) {
                doSearch(etKeyWord.getText().toString());
            }
            // 返回true表示自己处理
            return true;
        }
        return false;
    }

    /**
     * 初始化关键字历史
     */
    public void initKeyWords() {
        keyWordsList = FrmDBService.getSearchRecordByUserGuid(MOABaseInfo.getUserGuid());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the history size are keywords, and the position equal to the size is the
        // clear row. For example, with 3 records, positions 0–2 search and position 3 clears.
        if (position < keyWordsList.size()) {
            doSearch(keyWordsList.get(position));
        } else {
            FrmDBService.deleteAllSearchByUserGuid(MOABaseInfo.getUserGuid());
            // Reloads from the database after deleting, rather than emptying the list in memory,
            // then refreshes the list.
            keyWordsList = FrmDBService.getSearchRecordByUserGuid(MOABaseInfo.getUserGuid());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 取消|搜索按钮
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == btSearch.getId()) {
            if (etKeyWord.getText().length() == 0) {
                // The activity finishes first and then notifies the listener. searchCancel is sent
                // only from this empty-text path.
                finish();
                if (targetHost != null) {
                    targetHost.searchCancel();
                }
            } else {
                doSearch(etKeyWord.getText().toString());
            }
        } else if (view.getId() == ivVoice.getId()) {
            // Old segments are cleared before each dictation so earlier results do not appear
            // before the new text.
            mIatDialog.setListener(recognizerDialogListener);
            mIatResults.clear();
            mIatDialog.show();
        }
    }

    /**
     * 执行搜索
     * 
     * @param keyWord
     */
    public void doSearch(String keyWord) {
        // The keyword is saved to history for the current user before the page closes and the
        // listener receives it.
        FrmDBService.insertSearchRecord(keyWord, MOABaseInfo.getUserGuid());
        finish();
        if (targetHost != null) {
            targetHost.searchResult(keyWord.toString());
        }
    }

    public void log(String info) {
        Log.i(TAG, info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static listener so it is not held after this page is gone.
        targetHost = null;
    }

    /**
     * 通用搜索
     * 
     * @param context
     * @param placeholder
     */
    public static void commonSearch(Activity context, String placeholder, EpointCommonSearchListener mTargetHost) {
        Intent intent = new Intent(context, EpointCommonSearchActivity.class);
        intent.putExtra(PLACEHOLDER, placeholder);
        // Stored before startActivity, so the listener is in place before any search can be made.
        targetHost = mTargetHost;
        context.startActivity(intent);
    }

    /**
     * searchResult is called from every search path (button, keyboard, history, dictated text).
     * searchCancel is called only when the button is tapped with empty text.
     */
    public static interface EpointCommonSearchListener {
        public void searchCancel();

        public void searchResult(String result);
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The extra row is the clear-history entry, so even an empty history shows one row.
            return keyWordsList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            LayoutInflater li = LayoutInflater.from(EpointCommonSearchActivity.this);
            // A row is inflated only when there is no recycled view; its holder is kept in the
            // view's tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = li.inflate(R.layout.frm_common_search_list_layout, null);
                holder.tvWord = (TextView) convertView.findViewById(R.id.tvWord);
                // The original text colors are saved at inflate time so a recycled row that showed
                // the grey clear entry can be restored.
                holder.defaultColors = holder.tvWord.getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position < keyWordsList.size()) {
                // Gravity and color are reset on every bind, because a recycled view may last have
                // been the centered grey clear row.
                holder.tvWord.setGravity(Gravity.CENTER_VERTICAL);
                holder.tvWord.setTextColor(holder.defaultColors);
                holder.tvWord.setText(keyWordsList.get(position));
            } else {
                holder.tvWord.setTextColor(getResources().getColor(R.color.text_grey));
                holder.tvWord.setGravity(Gravity.CENTER);
                holder.tvWord.setText("清除历史记录");
            }
            return convertView;
        }

        class ViewHolder {
            public TextView tvWord;
            public ColorStateList defaultColors;
        }

    }
}
