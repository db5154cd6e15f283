/*
 * Launch screen that makes sure the music service is running and bound before the main screen
 * opens. If AppState already holds a PlayService, it opens MusicActivity at once and finishes.
 * Otherwise it starts the service, shows the cached splash image, checks for a newer image in the
 * background, and binds the service after one second. When the connection arrives, the service is
 * stored in AppState and storage permission is requested. Granting opens MusicActivity; denying
 * finishes and releases the service.
 */
package me.wcy.music.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import me.wcy.music.R;
import me.wcy.music.application.AppState;
import me.wcy.music.api.ResultCallback;
import me.wcy.music.api.UserRepository;
import me.wcy.music.model.SplashInfo;
import me.wcy.music.service.PlayService;
import me.wcy.music.utils.FileUtils;
import me.wcy.music.utils.SplashPrefs;
import me.wcy.music.utils.binding.InjectView;
import me.wcy.music.utils.permission.Permissions;
import me.wcy.music.utils.permission.PermissionListener;
import me.wcy.music.utils.permission.PermissionRequest;

public class SplashActivity extends BaseActivity {
    @InjectView(R.id.iv_splash)
    private ImageView splashImage;
    @InjectView(R.id.tv_copyright)
    private TextView copyrightText;

    /**
     * Assigned only when binding begins. It stays null on the direct-launch path and until the
     * delayed bind runs, and onDestroy checks it.
     */
    private ServiceConnection connection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        copyrightText.setText(getString(R.string.copyright, year));

        checkPlayService();
    }

    /**
     * 检查音乐服务是否已存在
     */
    private void checkPlayService() {
        // 如果是第一次启动
        if (AppState.getPlayService() == null) {
            startPlayService();

            // 显示缓存的闪屏图片
            showCachedSplash();

            // 获取新的闪屏信息
            fetchSplashImage();

            // 延迟绑定音乐服务
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindPlayService();
                }
            }, 1000);
        } else {
            openMusicActivity();
            finish();
        }
    }

    /**
     * 开启音乐服务
     */
    private void startPlayService() {
        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);
        // The service is started as well as bound, so it keeps running after this activity unbinds
        // in onDestroy.
        startService(intent);
    }

    /**
     * 绑定音乐服务
     */
    private void bindPlayService() {
        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);
        connection = new PlayServiceConnection();
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 显示缓存的闪屏
     */
    private void showCachedSplash() {
        // Reads the file that downloadSplash writes under the same name, "splash", in the cache
        // directory. With no file, the image view is left unchanged.
        File file = new File(FileUtils.getCacheDir(this), "splash");
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            splashImage.setImageBitmap(bitmap);
        }
    }

    /**
     * 获取新的闪屏图片
     */
    private void fetchSplashImage() {
        // get splash info
        UserRepository.getSplashInfo(new ResultCallback<SplashInfo>() {
            @Override
            public void onSuccess(SplashInfo result) {
                if (result != null && !TextUtils.isEmpty(result.getImageUrl())) {
                    final String url = result.getImageUrl();
                    // if need download
                    if (!TextUtils.equals(SplashPrefs.getSplashUrl(), url)) {
                        // download splash
                        UserRepository.downloadSplash(url, FileUtils.getCacheDir(AppState.getContext()),
                                "splash", new ResultCallback<File>() {
                                    @Override
                                    public void onSuccess(File result) {
                                        SplashPrefs.saveSplashUrl(url);
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if a bind was started. The started service keeps running.
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    private void openMusicActivity() {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MusicActivity.class);
        // Passes the launching intent's extras on to MusicActivity.
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    private class PlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to PlayService.PlayBinder. The service is stored in AppState
            // before the permission request, so a later SplashActivity start in this process takes
            // the direct path.
            final PlayService playService = ((PlayService.PlayBinder) service).getService();
            AppState.setPlayService(playService);
            PermissionRequest.with(SplashActivity.this)
                    .permission(Permissions.STORAGE)
                    .setListener(new PermissionListener() {
                        @Override
                        public void onGranted() {
                            openMusicActivity();
                            finish();
                        }

                        @Override
                        public void onDenied() {
                            // Without storage permission the splash finishes and the service is
                            // released.
                            finish();
                            playService.release();
                        }
                    })
                    .request();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

}
