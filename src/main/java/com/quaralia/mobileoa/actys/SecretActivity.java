/*
 * Shows a full-screen web page in a WebView and hides the layout's two dialog buttons.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.db.service.FrmDBService;

public class SecretActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secretdialog);
        WebView wv = (WebView) findViewById(R.id.wv_secret);
        // A non-empty secret_url config value is loaded; otherwise the page bundled in the app
        // assets is shown.
        if(!FrmDBService.getConfigValue("secret_url").equals("")){
            wv.loadUrl(FrmDBService.getConfigValue("secret_url"));
        }else{
            wv.loadUrl("file:///android_asset/secret.html");
        }

        Button bt_cancel = (Button) findViewById(R.id.bt_cancel);
        Button bt_commit = (Button) findViewById(R.id.bt_commit);
        bt_commit.setVisibility(View.GONE);
        bt_cancel.setVisibility(View.GONE);
    }
}
