/*
 * A WebView that loads an animated loading GIF from the app's assets as soon as it is built; every
 * constructor calls init, which starts the load.
 */
package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class GifWebView extends WebView {

    public GifWebView(Context context) {
        super(context, null, R.attr.todoCardStyle);
        init(context);

    }

    public GifWebView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.todoCardStyle);
        init(context);
    }

    public GifWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        loadUrl("file:///android_asset/loading.gif");
    }
}
