/*
 * Signs a user in by email and password, or hands off to the QQ, Weibo or Baidu login screens and
 * to the registration screen. The last email stored under 'userEmail' in UserPrefs is pre-filled.
 * Login validates the fields, stores the email, then calls UserRepository.login behind a
 * non-cancellable progress dialog. When the response carries a user key, it saves the session and
 * opens MusicActivity.
 */
package me.wcy.music.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import me.wcy.music.R;
import me.wcy.music.UserSession;
import me.wcy.music.api.ResultCallback;
import me.wcy.music.api.UserRepository;
import me.wcy.music.model.UserInfoResponse;
import me.wcy.music.utils.UserPrefs;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
    EditText emailEdit, pwdEdit;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录");
        loginButton = findViewById(R.id.btn_login);
        emailEdit = findViewById(R.id.et_email);
        pwdEdit = findViewById(R.id.et_pwd);
        String email = UserPrefs.getValue(this, "userEmail");
        // Only a non-empty stored email overwrites the field.
        if (!email.isEmpty()) {
            emailEdit.setText(email);
        }
    }

    //   第三方登录按钮
    public void LoginQQ(View view) {
        startActivity(new Intent(this, QQActivity.class));
    }

    public void LoginWeibo(View view) {
        startActivity(new Intent(this, WeiboActivity.class));
    }

    public void LoginBaidu(View view) {
        startActivity(new Intent(this, BaiduActivity.class));
    }

    /**
     * 点击注册
     */
    public void clickReg(View view) {
        startActivity(new Intent(this, RegisteredActivity.class));
    }

    /**
     * 登录
     */
    public void Login(View view) {
        String account = emailEdit.getText().toString();
        String password = pwdEdit.getText().toString();
        if (account.isEmpty()) {
            Toast.makeText(this, "请填写邮箱", Toast.LENGTH_SHORT).show();
        } else {
            // The email is stored as soon as it is non-empty, before the password is checked, so
            // it is kept even when the password is missing or sign-in fails.
            UserSession.userEmail = account;
            UserPrefs.save(this);
            if (password.isEmpty()) {
                Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
            } else {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                // Non-cancellable so the user cannot start a second login while one is pending;
                // both callbacks dismiss it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                UserRepository.login(account, password, new ResultCallback<UserInfoResponse>() {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        progressDialog.cancel();
                        if (!response.getData().getMessage().isEmpty()) {
                            Toast.makeText(LoginActivity.this, response.getData().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // An empty user key means the login was refused: the server message is
                        // still shown, but nothing is stored and the screen stays open.
                        if (!response.getData().getUserKey().isEmpty()) {
                            UserSession.userKey = response.getData().getUserKey();
                            UserSession.userName = response.getData().getName();
                            UserPrefs.save(LoginActivity.this);
                            // 跳转到首页
                            startActivity(new Intent(LoginActivity.this, MusicActivity.class));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        progressDialog.cancel();
                    }
                });
            }
        }
    }
}
