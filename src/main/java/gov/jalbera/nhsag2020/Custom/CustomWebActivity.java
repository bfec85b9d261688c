/*
 * Fills the screen with a WebView that loads the page named by the intent's url extra. The plain
 * WebViewClient keeps followed links inside that view instead of handing them to a browser.
 */
package gov.jalbera.nhsag2020.Custom;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrevan.android.framework.activity.FMActivity;

/**
 * Shows the page of the "url" extra inside the app.
 */
public class CustomWebActivity extends FMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
