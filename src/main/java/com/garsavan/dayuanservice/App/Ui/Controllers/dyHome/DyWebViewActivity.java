/*
 * Full-screen page that shows a web URL and title passed in the intent. The WebView is created in
 * code and added to a layout container, which lets onDestroy detach and destroy it. Setup of the
 * view is passed to DyWebViewUtil together with the progress bar. The back key walks the page
 * history before it closes the screen.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsavan.dayuanservice.Ctlib.Utils.DyWebViewUtil;
import com.garsavan.dayuanservice.R;

public class DyWebViewActivity extends AppCompatActivity {
    // 声明布局对象，WebView对象
    LinearLayout linearLayout;
    WebView webView;
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the action bar and sets the window to fullscreen before the layout is set.
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_dy_web_view);
        String newsUrl = getIntent().getStringExtra("newsUrl");
        String title = getIntent().getStringExtra("title");
        linearLayout = (LinearLayout) findViewById(R.id.webview_layout);
        // 创建一个WebView对象
        webView = new WebView(this);
        // 使用软件渲染
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //清除缓存
        webView.clearCache(true);
        webView.clearHistory();
        linearLayout.addView(webView);
        TextView titlBar = (TextView) findViewById(R.id.goods_title);
        titlBar.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        // 创建一个WebUtil对象
        DyWebViewUtil webViewUtil = new DyWebViewUtil();
        // Passes the WebView, the progress bar, this activity and the intent's newsUrl to the
        // utility.
        webViewUtil.setWebViewInit(webView, progressBar, this, newsUrl);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back steps one page back; only at the first page does
        // back fall through and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void newsBack(View view) {
        finish();

    }

    @Override
    protected void onDestroy() {
        // The view is removed from its parent and stopped before destroy() is called; the
        // references are then nulled before super.onDestroy.
        linearLayout.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        linearLayout = null;
        super.onDestroy();
    }
}
