/*
 * Shows a registration form with email, password and nickname fields, plus buttons that open the
 * QQActivity, WeiboActivity and BaiduActivity login screens. Register checks the fields, calls
 * UserRepository.register behind a blocking progress dialog and, on success, moves to
 * LoginActivity.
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
import me.wcy.music.api.ResultCallback;
import me.wcy.music.api.UserRepository;
import me.wcy.music.model.UserInfoResponse;

public class RegisteredActivity extends BaseActivity {


    /**
     * Assigned in onCreate, and Register reads them, so they are non-null only after onCreate has
     * run.
     */
    Button registerButton;
    EditText emailInput;
    EditText passwordInput;
    EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registered);
        setTitle("注册");
        registerButton = findViewById(R.id.btnRegister);
        emailInput = findViewById(R.id.txt_email);
        passwordInput = findViewById(R.id.txt_password);
        nameInput= findViewById(R.id.txt_name);
    }


    //QQ登录
    public void LoginQQ(View view) {
        startActivity(new Intent(RegisteredActivity.this, QQActivity.class));
    }

    //微博登录
    public void LoginWeibo(View view) {
        startActivity(new Intent(RegisteredActivity.this, WeiboActivity.class));
    }

    //百度登录
    public void LoginBaidu(View view) {
        startActivity(new Intent(RegisteredActivity.this, BaiduActivity.class));
    }

    /**
     * Has the single View-parameter signature used for click handlers. Fields are checked in the
     * order email, password, nickname, and only the first empty one is reported. Whitespace-only
     * input counts as filled because isEmpty does not trim.
     */
    public void Register(View view) {

        String Email = emailInput.getText().toString();
        String Password = passwordInput.getText().toString();
        String Name=nameInput.getText().toString();
        if (Email.isEmpty()) {
            Toast.makeText(RegisteredActivity.this, "请填写邮箱", Toast.LENGTH_SHORT).show();
        } else if (Password.isEmpty()) {
            Toast.makeText(RegisteredActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
        } else if (Name.isEmpty()) {
            Toast.makeText(RegisteredActivity.this, "请填写昵称", Toast.LENGTH_SHORT).show();
        } else {

            final ProgressDialog progressDialog = new ProgressDialog(RegisteredActivity.this);
            // Not cancelable, so the user cannot dismiss it and submit again while the request is
            // pending; only the callbacks close it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            UserRepository.register(Email, Password, Name, new ResultCallback<UserInfoResponse>() {
                @Override
                public void onSuccess(UserInfoResponse response) {
                    progressDialog.cancel();
                    // A non-empty server message is shown first. Navigation happens whenever
                    // onSuccess fires, whatever the message says.
                    if(!"".equals(response.getData().getMessage())) {
                        Toast.makeText(RegisteredActivity.this, response.getData().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent();
                    intent.setClass(RegisteredActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Finishing removes the registration screen, so Back from LoginActivity does
                    // not return to it.
                    finish();


                }

                @Override
                public void onFailure(Exception e) {
                    // On failure only the dialog closes; the form keeps its input and no message
                    // is shown.
                    progressDialog.cancel();
                }
            });
        }
    }
}
