/*
 * Sets up a WebView with a progress bar and swaps in an inflated error view with a retry button
 * when the page cannot load. setWebViewInit must run first: it stores the view, bar and Context
 * that the client callbacks and error helpers read, applies settings, then either loads the URL
 * or, when offline, records it and shows the error view. The callbacks share state through fields:
 * loadError, set from error-looking page titles and cleared on retry, decides whether
 * onPageFinished brings the WebView back, and mFailingUrl holds the URL that the retry button
 * reloads.
 */
package com.garsavan.dayuanservice.Ctlib.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garsavan.dayuanservice.R;

public class DyWebViewUtil {
    private View mErrorView;
    private Context context;
    private LinearLayout webParentView;
    private WebView webviewInit;
    private ProgressBar progressBar;
    private  boolean loadError = false;

    private String mFailingUrl = null;

    public void setWebViewInit(WebView meWebview, ProgressBar meProgressBar, Context context,String strUrl) {
        this.webviewInit = meWebview;
        this.progressBar = meProgressBar;
        this.context = context;
        // WebChromeClient reports progress from 0 to 100, so this max lets the value be used
        // directly.
        progressBar.setMax(100);
        setWebView(meWebview, context);
        // When offline nothing is loaded; the URL is kept so the retry button can load it once
        // connected.
        if (DyNetUtils.isConnected(context)){
            webviewInit.loadUrl(strUrl);
        }else {
            mFailingUrl = strUrl;
            showErrorPage();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setWebView(WebView meWebview, Context context) {
        WebSettings settings = meWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Below API 19 images start off and onPageFinished turns them on, so text can show before
        // images.
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        meWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                DyLogUtils.i("Log.i", "newProgress-->" + newProgress);
                progressBar.setProgress(newProgress);
                // Hides the bar at full progress; onPageStarted shows it again for the next load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                // Matches "error" in any case or either of two fixed Chinese phrases. The flag
                // only stops onPageFinished from bringing the WebView back; it does not show the
                // error view itself.
                if (title.toLowerCase().contains("error") || title.contains("页面不存在")|| title.contains("找不到网页")) {
                    DyLogUtils.i("Log.i", "title-->" + title);
                    loadError = true;
                }

            }
        });

        meWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= 21) {
                    // Loads the URL in this same view and returns true, so links open here instead
                    // of being handed elsewhere.
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes any page with a certificate error fail to load.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                Log.i("Log.i", "onPageStarted-->" + s);
                super.onPageStarted(webView, s, bitmap);
                progressBar.setVisibility(View.VISIBLE);
            }


            @Override
            public void onPageFinished(WebView webView, String s) {
                progressBar.setVisibility(View.GONE);
                DyLogUtils.i("Log.i", "onPageFinished-->" + s);
                if (!loadError){
                    // Both fields are set only once showErrorPage has run, so before any error
                    // this block does nothing.
                    if (webParentView != null && mErrorView != null) {
                        mErrorView.setVisibility(View.GONE);
                        webviewInit.setVisibility(View.VISIBLE);
                    }
                }
                // Below API 19 this turns image loading on after the first finish; on later
                // versions it is already on.
                if (!settings.getLoadsImagesAutomatically()) {
                    settings.setLoadsImagesAutomatically(true);
                }
                super.onPageFinished(webView, s);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String s = request.getUrl().toString();
                DyLogUtils.i("Log.i", "error-->" + error.toString());
                // A main-frame URL is kept so the retry button reloads it. The error view is not
                // shown from here.
                if (request.isForMainFrame()) {
                    mFailingUrl = s;
                }
            }
        });

    }


    protected void showErrorPage() {

        // The parent must be a LinearLayout, or the cast throws.
        webParentView = (LinearLayout) webviewInit.getParent();

        initErrorPage();
        DyLogUtils.i("Log.i", "getChildCount-->" + webParentView.getChildCount());

        // Removes children from the front until one is left; with the WebView as last child, e.g.
        // [header, webView], only the WebView stays, and the error view is then inserted at index
        // 0, filling the parent.
        while(webParentView.getChildCount()>1){
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView,0,params);
    }

    protected void initErrorPage() {
        // The first call inflates dy_request_error and wires its img_err button; later calls
        // detach the old error view from its parent and inflate a new one with the same wiring.
        if (mErrorView == null) {
            mErrorView = View.inflate(context,R.layout.dy_request_error, null);
            ImageView button = (ImageView) mErrorView.findViewById(R.id.img_err);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry does nothing while offline; otherwise it clears loadError so the
                    // coming onPageFinished can restore the WebView, and reloads the remembered
                    // URL.
                    if(DyNetUtils.isConnected(context)){
                        loadError = false;
                        webviewInit.loadUrl(mFailingUrl);
                    }
                }
            });
            // Passing null still makes the view clickable, so taps on it outside the button are
            // taken by it with no action.
            mErrorView.setOnClickListener(null);
        } else {
            ViewParent parent = mErrorView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mErrorView);
            }
            mErrorView = View.inflate(context,R.layout.dy_request_error, null);
            ImageView button = (ImageView) mErrorView.findViewById(R.id.img_err);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(DyNetUtils.isConnected(context)){
                        loadError = false;
                        webviewInit.loadUrl(mFailingUrl);
                    }
                }
            });
            mErrorView.setOnClickListener(null);
        }
    }
}
