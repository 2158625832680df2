/*
 * Shows one mailbox item. The intent's "title" extra goes into the text view, and its "link" extra
 * is loaded in a WebView. The plain WebViewClient keeps followed links inside the view rather than
 * handing them to a browser, and the back arrow returns through onBackPressed.
 */
package com.obravex.icmbapp.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obravex.icmbapp.R;

/**
 * One mail from the mailbox: its "title" above the page at "link".
 */
public class ViewMailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_mail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Mailbox");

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
        TextView mail_title = findViewById(R.id.mail_title);
        // A missing extra gives null, which the text view shows as empty.
        mail_title.setText(getIntent().getStringExtra("title"));

        WebView mail_webview = findViewById(R.id.mail_webview);
        mail_webview.setWebViewClient(new WebViewClient());
        mail_webview.loadUrl(getIntent().getStringExtra("link"));
    }
}
