/*
 * Client for the app's HTTP backend. Each public method wraps its work in a Callable and hands it
 * to run, which executes it on a shared thread pool and posts onSuccess or onFailure to the main
 * looper, so callbacks may touch views. Server calls go through post, which sends name/value pairs
 * as a URL-encoded form to server_url plus a path and parses the reply as JSON; file calls go
 * through download. Both read the body with read, which turns any status other than 200 into an
 * IOException and so into onFailure.
 */
package me.wcy.music.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.wcy.music.R;
import me.wcy.music.application.AppState;
import me.wcy.music.model.SingerPage;
import me.wcy.music.model.Song;
import me.wcy.music.model.SongListResponse;
import me.wcy.music.model.SplashInfo;
import me.wcy.music.model.UserInfoResponse;
import me.wcy.music.utils.FileUtils;

/**
 * 服务端接口：请求在工作线程上进行，结果在主线程回调
 */
public class UserRepository {
    /**
     * A cached pool starts threads as needed, so concurrent requests run in parallel and their
     * callbacks arrive in no fixed order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Posting through this main-looper handler is what moves every callback back to the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void login(String email, String pwd, ResultCallback<UserInfoResponse> callback) {
        // Parameters are passed as alternating names and values, and user wraps the JSON reply in
        // UserInfoResponse.
        user("user/login", callback, "email", email, "password", pwd);
    }

    public static void register(String email, String pwd, String name, ResultCallback<UserInfoResponse> callback) {
        user("user/register", callback, "email", email, "password", pwd, "name", name);
    }

    public static void getUserInfo(String userKey, ResultCallback<UserInfoResponse> callback) {
        user("user/info", callback, "userKey", userKey);
    }

    public static void updateUserInfo(UserInfoResponse.UserInfoBuilder builder, ResultCallback<UserInfoResponse> callback) {
        // The builder's map is flattened into alternating names and values, two slots per entry;
        // since it is a LinkedHashMap, setUserKey then setSex gives userKey, key, sex, value.
        String[] params = new String[builder.getParams().size() * 2];
        int i = 0;
        for (Map.Entry<String, String> entry : builder.getParams().entrySet()) {
            params[i++] = entry.getKey();
            params[i++] = entry.getValue();
        }
        user("user/update", callback, params);
    }

    /**
     * favorites, recent and recommend differ only in path: all send page and userKey and parse a
     * songs array.
     */
    public static void getFavorites(int page, String userKey, ResultCallback<SongListResponse> callback) {
        songs("song/favorites", page, userKey, callback);
    }

    public static void getRecent(int page, String userKey, ResultCallback<SongListResponse> callback) {
        songs("song/recent", page, userKey, callback);
    }

    public static void getRecommend(int page, String userKey, ResultCallback<SongListResponse> callback) {
        songs("song/recommend", page, userKey, callback);
    }

    public static void getSingerPage(final int page, final String singerId, ResultCallback<SingerPage> callback) {
        run(new Callable<SingerPage>() {
            @Override
            public SingerPage call() throws Exception {
                // The reply carries both a song list and a singerInfo object, which SingerPage
                // reads together.
                return new SingerPage(post("singer", "page", String.valueOf(page), "singerId", singerId));
            }
        }, callback);
    }

    public static void getSplashInfo(ResultCallback<SplashInfo> callback) {
        run(new Callable<SplashInfo>() {
            @Override
            public SplashInfo call() throws Exception {
                // No parameters are given, so post sends an empty form body.
                return new SplashInfo(post("splash"));
            }
        }, callback);
    }

    public static void downloadSplash(final String url, final String dir, final String fileName, ResultCallback<File> callback) {
        run(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // new File(dir, fileName) has dir as its parent, which download creates if needed;
                // the written File goes to the callback.
                return download(url, new File(dir, fileName));
            }
        }, callback);
    }

    /**
     * 记录当前用户播放了这首歌（最近播放），歌曲文件不存在时失败
     */
    public static void addRecent(final String userKey, final Song song, ResultCallback<Song> callback) {
        run(new Callable<Song>() {
            @Override
            public Song call() throws Exception {
                // The reply is parsed but discarded: only a non-200 status or JSON that will not
                // parse fails the call, and the same Song is handed back so the caller can play
                // it.
                post("song/play", "userKey", userKey, "url", song.getUrl());
                return song;
            }
        }, callback);
    }

    public static void addFavorite(final String userKey, final String title, final String url, ResultCallback<Void> callback) {
        run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Void callbacks get null on success.
                post("song/favorite", "userKey", userKey, "title", title, "url", url);
                return null;
            }
        }, callback);
    }

    /**
     * 下载歌曲到 FileUtils.getDir() + FileUtils.getFileName(title, artist)
     */
    public static void downloadSong(final Song song, ResultCallback<Void> callback) {
        run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The path is joined by plain concatenation, so getDir has to end with a
                // separator; for artist A and title B the file is .../Music/A - B.mp3.
                download(song.getUrl(), new File(FileUtils.getDir() + FileUtils.getFileName(song.getTitle(), song.getArtist())));
                return null;
            }
        }, callback);
    }

    /**
     * Shared path for the user endpoints; params is captured by the Callable and read later on a
     * pool thread.
     */
    private static void user(final String path, ResultCallback<UserInfoResponse> callback, final String... params) {
        run(new Callable<UserInfoResponse>() {
            @Override
            public UserInfoResponse call() throws Exception {
                return new UserInfoResponse(post(path, params));
            }
        }, callback);
    }

    private static void songs(final String path, final int page, final String userKey, ResultCallback<SongListResponse> callback) {
        run(new Callable<SongListResponse>() {
            @Override
            public SongListResponse call() throws Exception {
                return new SongListResponse(post(path, "page", String.valueOf(page), "userKey", userKey));
            }
        }, callback);
    }

    /**
     * Any Exception thrown by task, runtime ones included, is delivered to onFailure instead of
     * escaping the worker thread; callback must be non-null, since it is called on the main
     * thread.
     */
    private static <T> void run(final Callable<T> task, final ResultCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = task.call();
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 以表单提交参数（名、值交替），返回服务端的 JSON
     */
    private static JSONObject post(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // The condition i + 1 < params.length pairs each name with the value after it and drops a
        // trailing unpaired name, so (a, 1, b) sends only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            // Only values are URL-encoded, names are sent as given, and a null value becomes
            // empty, so name with null is sent as name=.
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        // The base URL comes from a string resource and is joined to path directly, so it has to
        // end with a slash.
        String base = AppState.getContext().getString(R.string.server_url);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            // Enabling output makes HttpURLConnection send a POST with the form as its body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The output stream is closed before read, which is where the response is fetched.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            return new JSONObject(new String(read(connection), "UTF-8"));
        } finally {
            // disconnect runs in finally, so the connection is released whether parsing succeeds
            // or throws.
            connection.disconnect();
        }
    }

    /**
     * The whole body is read into memory before the file is opened, so a failed or non-200 request
     * writes nothing, while a successful one overwrites any existing file.
     */
    private static File download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            byte[] data = read(connection);
            // The result of mkdirs is not checked; if the directory cannot be made,
            // FileOutputStream throws and the call fails.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not gone yet; any status other than 200,
        // even 201, is a failure whose message holds the code and URL.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(connection.getResponseCode() + " " + connection.getURL());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
