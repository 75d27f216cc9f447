/*
 * Shows a login page in a WebView and checks every navigation for a callback URL. When the
 * callback's fragment holds an id token, the activity returns the token to its caller as a
 * RESULT_OK extra named RESULT_ID_TOKEN and closes with no transition animation. The cancel button
 * returns RESULT_CANCELED instead. The page to load comes from getCognitoLoginUrl(this).
 */
package com.talvatia.solutionist.artistry2.activity.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.utils.Log;

public class CognitoLoginActivity extends ConnectActivity {
    private WebView mCognitoLoginWebview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cognito_login_activity);

        showCognitoWebview();
    }

    private void showCognitoWebview() {
        mCognitoLoginWebview = (WebView) findViewById(R.id.web_view);
        mCognitoLoginWebview.setWebViewClient(new WebViewClient( ) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The fragment carries the id token, so it is left out of the log
                Log.v("WEB", "url : " + url.split("#")[0]);
                // A callback URL is always consumed here by returning true. If it carries no
                // token, the activity stays open on the current page.
                if(url.startsWith("exampleapp://callback")) {
                    String id_token = null;

                    String[] parts = url.split("#");
                    // A URL without '#' gives an empty hash, so the loop sees one empty value and
                    // id_token stays null.
                    String hash = parts.length > 1 ? parts[1] : "";
                    String[] values = hash.split("&");
                    for(String value : values) {
                        if(value.startsWith("id_token=")) {
                            id_token = value.substring(9);
                        }
                    }
                    Log.v("WEB", "id_token : " + (TextUtils.isEmpty(id_token) ? "none" : "received"));

                    if(!TextUtils.isEmpty(id_token)) {
                        setResult(RESULT_OK, new Intent().putExtra("RESULT_ID_TOKEN", id_token));
                        finish();
                        overridePendingTransition(-1, -1);
                    }
                    return true;
                }
                // Any non-callback URL is loaded into this same WebView rather than handed to
                // another app.
                view.loadUrl(url);

                return false;
            }
        });
        mCognitoLoginWebview.getSettings( ).setJavaScriptCanOpenWindowsAutomatically(true);
        // The login page depends on scripts, so JavaScript and script-opened windows are enabled
        // before the first load.
        mCognitoLoginWebview.getSettings( ).setJavaScriptEnabled(true);

        mCognitoLoginWebview.loadUrl(getCognitoLoginUrl(this));
    }

    /**
     * Only the cancel button id is handled; clicks on other views fall through to the break and do
     * nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cognito_cancel_button : {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(-1, -1);
            }
            break;
        }
    }

}
