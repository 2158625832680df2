/*
 * Opens LIVE_CHAT_URL in a WebView inside this screen, with JavaScript turned on and page
 * navigation kept in the view.
 */
package com.obravex.icmbapp.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

/**
 * The broker's live chat page in a WebView.
 */
public class LiveChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Live Chat");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        WebView chat_webview = findViewById(R.id.chat_webview);
        // WebView starts with JavaScript off, so it is switched on here before the page loads.
        chat_webview.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes links and redirects load inside this WebView instead
        // of being handed to an external browser app.
        chat_webview.setWebViewClient(new WebViewClient());
        chat_webview.loadUrl(App.LIVE_CHAT_URL);
    }
}
