/*
 * Signs the user in through an OAuth authorization page in a WebView and turns the callback page
 * into a saved session. JavaScript is enabled, and a LoginJsInterface object is exposed to pages
 * as local_obj. When a page under the callback prefix finishes loading, injected script passes the
 * body HTML to showSource. showSource parses that HTML as JSON. It then either stores the user key
 * and name and opens MusicActivity, or shows a toast and opens RegisteredActivity.
 */
package me.wcy.music.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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

public class WeiboActivity extends BaseActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo);
        webView = findViewById(R.id.loginWebView);
        //动态代码加入Javascript
        webView.addJavascriptInterface(new LoginJsInterface(),
                "local_obj");
        WebSettings settings = webView.getSettings();
        //设置与Js交互的权限
        settings.setJavaScriptEnabled(true);

        settings.setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);//设置出现缩放工具
        webView.loadUrl("https://api.weibo.com/oauth2/authorize?client_id=YOUR_WEIBO_CLIENT_ID&redirect_uri=https%3a%2f%2fwww.auth-server.example%2fauth%2fsinacallback");
        webView.setWebViewClient(new UrlLoadingClient());

        //拦截拦截URL地址
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only pages under the callback prefix are read. The authorization pages
                // themselves are left as they are.
                if (url.startsWith("https://www.auth-server.example/auth/")) {
                    // 获取返回值
                    view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
                            + "document.getElementsByTagName('body')[0].innerHTML+'</head>');");
                }
            }
        });
    }

    private class UrlLoadingClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every navigation in this same WebView and returns true to mark it handled.
            view.loadUrl(url);
            return true;
        }
    }

    final class LoginJsInterface {
        @JavascriptInterface
        public void showSource(String html) {
            try{
                // Example: a body of {"userinfo":{"userkey":"k","username":"n"}} arrives as
                // <head>{...}</head> and becomes that JSON again once both markers are removed.
                String json = html.replace("<head>","").replace("</head>","");
                JSONObject obj = new JSONObject(json);
                JSONObject userInfo = obj.getJSONObject("userinfo");
                if (userInfo!=null){
                    String key = userInfo.optString("userkey");
                    // A missing or empty userkey counts as a failed authorization, because
                    // optString returns an empty string for an absent key.
                    if(!key.isEmpty()){
                        String name = userInfo.optString("username");
                        String message = userInfo.optString("message");
                        if(!message.isEmpty()){
                            Toast.makeText(WeiboActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        // UserSession is filled in before UserPrefs.save is called. MusicActivity
                        // then opens on top, and this activity is not finished.
                        UserSession.userKey = key;
                        UserSession.userName = name;
                        UserPrefs.save(WeiboActivity.this);
                        WeiboActivity.this.startActivity(new Intent(WeiboActivity.this,MusicActivity.class));
                    }else {
                        Toast.makeText(WeiboActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                        WeiboActivity.this.startActivity(new Intent(WeiboActivity.this,RegisteredActivity.class));
                    }
                }else {
                    Toast.makeText(WeiboActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    WeiboActivity.this.startActivity(new Intent(WeiboActivity.this,RegisteredActivity.class));
                }
            }catch (JSONException e){
                // Reached when the text is not valid JSON or has no userinfo object, since
                // getJSONObject throws for a missing key. The user is then sent to registration.
                Toast.makeText(WeiboActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                WeiboActivity.this.startActivity(new Intent(WeiboActivity.this,RegisteredActivity.class));
            }
        }

    }
}
