/*
 * Displays a short toast with either a notice that no user key is stored or the stored user key
 * itself.
 */
package me.wcy.music.activity;

import android.os.Bundle;
import android.widget.Toast;

import me.wcy.music.R;
import me.wcy.music.utils.UserPrefs;

public class MyMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        // Calling isEmpty on the result requires getValue to return a non-null string here.
        String key= UserPrefs.getValue(MyMessageActivity.this,"userKey");
        if(key.isEmpty())
            Toast.makeText(MyMessageActivity.this,"没有key",Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(MyMessageActivity.this,key,Toast.LENGTH_SHORT).show();
    }


}
