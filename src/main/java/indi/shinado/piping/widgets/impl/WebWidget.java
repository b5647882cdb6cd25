/*
 * Shows a web page or an inline HTML snippet in a WebView as an ArisWidget. onCreate must run
 * before getView, because getView builds the WebView from the Context that onCreate stores. The
 * view is created on the first getView call and reused after that. Each getView call takes its
 * script as the content, and loadContent uses WebsiteUtil.isUrl to choose between loadUrl and
 * loadData. onPause, onResume and onDestroy do nothing.
 */
package indi.shinado.piping.widgets.impl;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.widget.ArisWidget;

import indi.shinado.piping.utils.WebsiteUtil;

public class WebWidget extends ArisWidget {

    private Context context;

    private WebView webView;

    private String url;

    private WebView createWebView(Context context) {
        final WebView webView = new WebView(context, null);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Not focusable in either mode, so the WebView does not take focus from the surrounding
        // views.
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setLayoutParams(params);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        return webView;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCreate(Context context, Console console) {
        this.context = context;
    }

    @Override
    public void onDestroy() {
    }

    private void loadContent(){
        // Does nothing while there is no script or no view yet.
        if (url != null && webView != null){
            // a URL is loaded as a page, anything else as inline HTML
            if (WebsiteUtil.isUrl(url)){
                webView.loadUrl(url);
            }else{
                webView.loadData(url, "text/html; charset=utf-8", "utf-8");
            }
        }
    }

    @Override
    public View getView(ViewGroup root, String script) {
        // Keeps the previous script so a repeated one does not reload, e.g. getView(root, "a")
        // twice loads only once.
        String shown = url;
        url = script;
        // The first call loads whatever script it gets, while a null script creates the view and
        // loads nothing.
        if (webView == null) {
            webView = createWebView(context);
            Log.d("WebWidget", "url: " + url);
            loadContent();
        } else if (url != null && !url.equals(shown)) {
            // the same view, given another script, shows that one instead
            loadContent();
        }

        return webView;
    }
}
