/*
 * Shows and edits the signed-in user's profile. onCreate binds the form fields and then calls
 * loadUserInfo. That method asks UserRepository for the profile of the userKey stored in UserPrefs
 * and copies the returned data into the text fields, the gender radio buttons and the window
 * title. Save reads the same fields back into a UserInfoBuilder, sends it with updateUserInfo and
 * toasts the server's message. Choosing any options-menu item clears UserPrefs and returns to
 * MusicActivity.
 */
package me.wcy.music.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import me.wcy.music.R;
import me.wcy.music.api.ResultCallback;
import me.wcy.music.api.UserRepository;
import me.wcy.music.model.UserInfoResponse;
import me.wcy.music.utils.UserPrefs;

public class HomeActivity extends BaseActivity {
    /**
     * loadUserInfo fills these fields and Save reads them back, so both methods must be changed
     * together when a field is added.
     */
    EditText emailEdit, nameEdit, addressEdit, qqEdit, likeSingerEdit, signatureEdit;
    private RadioButton girlRadio;

    private RadioButton manRadio;

    private RadioButton unknownRadio;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        emailEdit = findViewById(R.id.txt_email);
        nameEdit = findViewById(R.id.txt_name);
        addressEdit = findViewById(R.id.txt_address);
        qqEdit = findViewById(R.id.txt_qq);
        likeSingerEdit = findViewById(R.id.txt_likesinger);
        signatureEdit = findViewById(R.id.txt_signature);
        girlRadio = findViewById(R.id.girl);
        manRadio = findViewById(R.id.man);
        unknownRadio = findViewById(R.id.unnow);
        loadUserInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UserPrefs.clear(this);
        Toast.makeText(HomeActivity.this, "退出成功", Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, MusicActivity.class));
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_music, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void loadUserInfo() {
        // The profile is requested asynchronously, and its callbacks write into views bound in
        // onCreate, which is why loadUserInfo runs last there.
        UserRepository.getUserInfo(UserPrefs.getValue(this, "userKey"),
                new ResultCallback<UserInfoResponse>() {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        progressDialog.cancel();
                        // Gender arrives as text: '男' checks the man button, '女' the girl button,
                        // and any other value, including an empty one, checks the unknown button.
                        String gender = response.getData().getSex();
                        if (gender.equals("男")) {
                            manRadio.setChecked(true);
                        } else if (gender.equals("女")) {
                            girlRadio.setChecked(true);
                        } else {
                            unknownRadio.setChecked(true);
                        }
                        emailEdit.setText(response.getData().getEmail());
                        nameEdit.setText(response.getData().getName());
                        addressEdit.setText(response.getData().getAddress());
                        qqEdit.setText(response.getData().getQq());
                        likeSingerEdit.setText(response.getData().getLikeSinger());
                        signatureEdit.setText(response.getData().getSignature());
                        // The title shows the user id; an id of 42 gives '个人资料（id:42）'.
                        setTitle("个人资料（id:" + response.getData().getId() + "）");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        progressDialog.cancel();
                    }
                });
    }

    /**
     * 保存
     */
    public void Save(View view) {
        RadioGroup mygroup = findViewById(R.id.myRadioGroup);
        // The checked button's label text, not its id, is sent as the gender, so labels must read
        // '男' or '女' for loadUserInfo to map them back to the same button.
        RadioButton radioButton = findViewById(mygroup.getCheckedRadioButtonId());
        String gender = radioButton.getText().toString();
        // The key comes from UserPrefs rather than UserSession, matching how loadUserInfo looks
        // the profile up.
        String userKey = UserPrefs.getValue(this, "userKey");
        UserInfoResponse.UserInfoBuilder builder = new UserInfoResponse.UserInfoBuilder();
        builder.setUserKey(userKey);
        builder.setAddress(addressEdit.getText().toString());
        builder.setEmail(emailEdit.getText().toString());
        builder.setLikeSinger(likeSingerEdit.getText().toString());
        builder.setQq(qqEdit.getText().toString());
        builder.setSignature(signatureEdit.getText().toString());
        builder.setSex(gender);
        builder.setName(nameEdit.getText().toString());
        UserRepository.updateUserInfo(builder,new ResultCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                // Only a non-empty server message is shown as a toast.
                if (!response.getData().getMessage().isEmpty()) {
                    progressDialog.cancel();
                    Toast.makeText(HomeActivity.this, response.getData().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                progressDialog.cancel();

            }
        });
    }
}
