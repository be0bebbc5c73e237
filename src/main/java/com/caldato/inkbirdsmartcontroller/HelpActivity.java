/*
 * Shows the help.html page bundled in the app's assets in a WebView with no title bar; tapping the
 * back area finishes the activity.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

/**
 * Help screen: shows the help page shipped in the app's assets.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
        ((WebView) findViewById(R.id.wv_Help)).loadUrl("file:///android_asset/help.html");
        findViewById(R.id.lo_Help_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
