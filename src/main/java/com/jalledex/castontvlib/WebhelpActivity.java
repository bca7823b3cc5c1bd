/*
 * Shows the help page: inflates the webview_help layout, enables JavaScript and automatic image
 * loading on its WebView, and loads the help_url string resource.
 */
package com.jalledex.castontvlib;

import android.os.Bundle;
import android.webkit.WebView;

public class WebhelpActivity extends WTActivity implements HttpServerConstTable
{
    private WebView webviewHelp;

    @Override
    public void onCreate(Bundle bundle )
    {
        super.onCreate(bundle);

        setContentView(R.layout.webview_help);

        webviewHelp = (WebView) findViewById(R.id.webViewHelp);
        webviewHelp.getSettings().setJavaScriptEnabled(true);
        webviewHelp.getSettings().setLoadsImagesAutomatically(true);

        webviewHelp.loadUrl( getResources().getString(R.string.help_url) );
    }


}
