/*
 * Runs an OAuth login inside a WebView and turns the server's callback page into a stored user
 * session. When a page whose URL starts with CALLBACK_PREFIX finishes loading, injected JavaScript
 * passes the page body, wrapped in head tags, to LoginJsInterface.showSource. showSource strips
 * those tags, parses the text as JSON and reads userinfo.userkey. A non-empty key is saved to
 * UserSession and UserPrefs and opens MusicActivity; anything else sends the user back to
 * RegisteredActivity. The callbackPageLoaded flag ties each parse to one load of the callback
 * page.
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

public class QQActivity extends BaseActivity {

    private static final String CALLBACK_PREFIX = "https://www.auth-portal.example/auth/";

    private WebView webView;
    /**
     * Set by the WebViewClient and read and cleared by showSource, which the WebView invokes on a
     * separate thread, hence volatile. It lets only one showSource call act per load of the
     * callback page.
     */
    private volatile boolean callbackPageLoaded = false;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq);
        webView = findViewById(R.id.loginWebView);
        // Registered as local_obj, the name the injected script calls showSource on.
        webView.addJavascriptInterface(new LoginJsInterface(), "local_obj");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        webView.loadUrl("https://graph.qq.com/oauth2.0/authorize?state=qq&response_type=code&client_id=YOUR_QQ_APP_ID&redirect_uri=https%3a%2f%2fwww.auth-portal.example%2fauth%2fqqcallback");
        webView.setWebViewClient(new UrlOverrideClient());

        // Clears the flag whenever any page starts and sets it only when a finished URL is under
        // CALLBACK_PREFIX, so other pages never lead to parsing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                callbackPageLoaded = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url != null && url.startsWith(CALLBACK_PREFIX)) {
                    callbackPageLoaded = true;
                    // Sends the body HTML back into Java through the local_obj bridge; the head
                    // wrapper added here is removed again in showSource.
                    view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>');");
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
    final class LoginJsInterface {

        @JavascriptInterface
        public void showSource(String html) {
            // Ignores calls that are not tied to a freshly finished callback page. Clearing the
            // flag makes a repeated call for the same load do nothing.
            if (!callbackPageLoaded) {
                return;
            }
            callbackPageLoaded = false;

            try {
                html=html.replace("<head>","");
                html=html.replace("</head>", "");
                // The body must parse as a JSON object containing a userinfo object; any
                // JSONException goes to the catch below and returns the user to registration.
                JSONObject obj=new JSONObject(html);
                JSONObject userInfo= obj.getJSONObject("userinfo");
                if (userInfo!=null) {
                    // optString gives an empty string when userkey is absent, and that case is
                    // handled as a failed authorization.
                    String key= userInfo.optString("userkey");
                    if(!key.isEmpty())//key有值则授权成功
                    {
                        String name=userInfo.optString("username");
                        String message=userInfo.optString("message");
                        if (!message.isEmpty()) {
                            Toast.makeText(QQActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        // The key and name go into UserSession, and UserPrefs.save is then called
                        // with only this context.
                        UserSession.userKey=key;
                        UserSession.userName=name;
                        UserPrefs.save(QQActivity.this);
                        startActivity(new Intent(QQActivity.this,MusicActivity.class));
                    }
                    else//授权失败，返回注册页面；
                    {
                        Toast.makeText(QQActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(QQActivity.this,RegisteredActivity.class));
                    }
                } else{//授权失败，返回注册页面；
                    Toast.makeText(QQActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(QQActivity.this,RegisteredActivity.class));
                }
            } catch (JSONException e) {
                Toast.makeText(QQActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(QQActivity.this,RegisteredActivity.class));
            }
        }
    }
}
