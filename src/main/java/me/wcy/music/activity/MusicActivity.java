/*
 * Home screen: open maps the clicked view's id to a page class and starts that page, so every
 * button routed to open launches its own screen.
 */
package me.wcy.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.wcy.music.R;

/**
 * 主页面：每个按钮打开一个页面
 */
public class MusicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
    }

    public void open(View view) {
        Class<?> page;
        // Switching on R.id values needs them to be compile-time constants, as they are in an app
        // module.
        switch (view.getId()) {
            case R.id.btn_login:
                page = LoginActivity.class;
                break;
            case R.id.btn_home:
                page = HomeActivity.class;
                break;
            case R.id.btn_collection:
                page = MyCollectionActivity.class;
                break;
            case R.id.btn_listen:
                page = MyListenActivity.class;
                break;
            case R.id.btn_recomm:
                page = MyRecommActivity.class;
                break;
            // Any id not listed above opens MyMessageActivity, not just one particular button.
            default:
                page = MyMessageActivity.class;
                break;
        }
        startActivity(new Intent(this, page));
    }
}
