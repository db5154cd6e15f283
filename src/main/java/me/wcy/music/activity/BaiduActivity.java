/*
 * Runs a Baidu OAuth login inside a JavaScript-enabled WebView and turns the callback page's
 * content into a signed-in session. The page client records every URL it starts or finishes. When
 * a page under CALLBACK_URL_PREFIX finishes loading, it injects a script that hands the body text
 * to JsInterface.showSource. showSource parses that text as JSON. On success it stores the user
 * key and name and opens MusicActivity; on refusal or bad data it shows a toast and opens
 * RegisteredActivity.
 */
package me.wcy.music.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import me.wcy.music.R;
import me.wcy.music.UserSession;
import me.wcy.music.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduActivity extends BaseActivity {
    private static final String CALLBACK_URL_PREFIX = "https://www.musicapp.example/auth/";
    private WebView webView;
    /**
     * Volatile because WebViewClient callbacks write it on the main thread, while showSource,
     * which WebView invokes on a separate background thread, reads it.
     */
    private volatile String currentUrl;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo);
        webView = findViewById(R.id.loginWebView);
        webView.addJavascriptInterface(new JsInterface(), "local_obj");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl("https://openapi.baidu.com/oauth/2.0/authorize?response_type=code&client_id=YOUR_BAIDU_CLIENT_ID&redirect_uri=https%3a%2f%2fwww.musicapp.example%2fauth%2fbaiducallback&display=mobile");
        webView.setWebViewClient(new UrlOverrideClient());
        // 设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
            }

            // 页面完全加载完毕会回调
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                currentUrl = url;
                // 回调页加载完毕后，把页面内容交给 local_obj.showSource 解析
                if (url != null && url.startsWith(CALLBACK_URL_PREFIX)) {
                    // The body HTML is wrapped in <head> and </head> markers, which showSource
                    // strips off again before parsing.
                    view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                            "document.getElementsByTagName('body')[0].innerHTML+'</head>');");
                }
            }
        });
    }

    private class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    final class JsInterface {
        @JavascriptInterface
        public void showSource(String html) {
            String pageUrl = currentUrl;
            // Returns without effect unless the page currently loaded is under the callback
            // prefix, so the same bridge called from any other page changes nothing.
            if (pageUrl == null || !pageUrl.startsWith(CALLBACK_URL_PREFIX)) {
                return;
            }
            try {
                // The callback body must be bare JSON text: for example
                // '<head>{"userinfo":{"userkey":"k1"}}</head>' becomes
                // '{"userinfo":{"userkey":"k1"}}'.
                String json = html.replace("<head>", "").replace("</head>", "");
                JSONObject obj = new JSONObject(json);
                // getJSONObject throws JSONException when 'userinfo' is absent or not an object,
                // which leads to the '请求失败' toast in the catch block.
                JSONObject userInfo = obj.getJSONObject("userinfo");

                if (userInfo != null) {
                    // optString yields an empty string for a missing key, so an absent or empty
                    // userkey is treated as a refused authorisation.
                    String userKey = userInfo.optString("userkey");
                    if (!userKey.isEmpty()) {
                        String userName = userInfo.optString("username");
                        String message = userInfo.optString("message");
                        if (!message.isEmpty()) {
                            Toast.makeText(BaiduActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        // UserPrefs.save is given no values of its own, so the UserSession fields
                        // are assigned before it is called.
                        UserSession.userKey = userKey;
                        UserSession.userName = userName;
                        UserPrefs.save(BaiduActivity.this);
                        // 跳转到首页
                        startActivity(new Intent(BaiduActivity.this, MusicActivity.class));
                    } else {
                        Toast.makeText(BaiduActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(BaiduActivity.this, RegisteredActivity.class));
                    }
                } else {
                    Toast.makeText(BaiduActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(BaiduActivity.this, RegisteredActivity.class));
                }
            } catch (JSONException e) {
                Toast.makeText(BaiduActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(BaiduActivity.this, RegisteredActivity.class));
            }
        }
    }
}
