/*
 * Shows one singer's header and a paged song list from UserRepository, and lets the user play,
 * save or download a song. onCreate shows the loading state and requests page 1. Later pages are
 * requested through loadNextPage whenever the list view asks for more. Each non-empty page is
 * appended to songs, which the adapter displays and which is also passed to AppState as the music
 * list. The play, save and download tasks all share one ProgressDialog: each shows it on start and
 * cancels it on success or failure.
 */
package me.wcy.music.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.wcy.music.R;
import me.wcy.music.UserSession;
import me.wcy.music.adapter.SingerActionListener;
import me.wcy.music.adapter.SingerAdapter;
import me.wcy.music.api.ResultCallback;
import me.wcy.music.api.UserRepository;
import me.wcy.music.application.AppState;
import me.wcy.music.enums.LoadState;
import me.wcy.music.model.SingerPage;
import me.wcy.music.model.Song;
import me.wcy.music.task.DownloadSongTask;
import me.wcy.music.task.PlaySongTask;
import me.wcy.music.task.SaveSongTask;
import me.wcy.music.utils.FileUtils;
import me.wcy.music.utils.LayoutUtils;
import me.wcy.music.utils.ToastUtils;
import me.wcy.music.utils.binding.InjectView;
import me.wcy.music.utils.image.ImageLoader;
import me.wcy.music.widget.AutoLoadListView;

public class SingerActivity extends BaseActivity implements AdapterView.OnItemClickListener, SingerActionListener, AutoLoadListView.LoadMoreListener {
    @InjectView(value = R.id.lv_search_music_list)
    private AutoLoadListView musicListView;
    @InjectView(value = R.id.ll_loading)
    private LinearLayout loadingLayout;
    @InjectView(value = R.id.ll_load_fail)
    private LinearLayout loadFailLayout;
    @InjectView(value = R.id.iv_cover)
    private ImageView coverImage;
    @InjectView(value = R.id.tv_title)
    private TextView titleView;
    @InjectView(value = R.id.tv_update_date)
    private TextView hotnessView;

    private ProgressDialog progressDialog;
    private String singerId;
    /**
     * The adapter is built with this same list, so any change to songs followed by
     * notifyDataSetChanged updates the rows.
     */
    private List<Song> songs = new ArrayList<>();
    private SingerAdapter adapter = new SingerAdapter(songs);
    /**
     * Holds the last requested page number. It starts at 0, so the first loadNextPage call
     * requests page 1.
     */
    private int page = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer);

        // 获取歌手ID
        singerId = getIntent().getExtras().getString("Singerid");


        musicListView.setAdapter(adapter);

        musicListView.setOnLoadListener(this);


        // 异步任务
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        // 将状态设置为 加载中 并 加载数据
        LayoutUtils.showState(musicListView, loadingLayout, loadFailLayout, LoadState.LOADING);
        // Requests page 1. The list view calls the same method for each following page.
        loadNextPage();
    }


    @Override
    protected void bindListeners() {
        musicListView.setOnItemClickListener(this);
        adapter.setActionListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is stored before playback starts. Because songs is also handed to AppState as
        // the music list, this index points into that list.
        UserSession.position = position;

        new PlaySongTask(this, songs.get(position)) {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(Song music) {
                progressDialog.cancel();
                getPlayer().play(music);
                ToastUtils.show(getString(R.string.now_play, music.getTitle()));
            }

            @Override
            public void onFailure(Exception e) {
                progressDialog.cancel();
                ToastUtils.show(R.string.unable_to_play);
            }
        }.execute();
    }


    @Override
    public void showSongMenu(final int position) {
        final Song music = songs.get(position);

        // 弹出AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(music.getTitle());

        // Builds the path a downloaded copy would have, from the song's title and artist. Whether
        // that file exists decides which menu array is shown.
        String path = FileUtils.getDir() + FileUtils.getFileName(music.getTitle(), music.getArtist());     // 文件路径
        File file = new File(path);
        // 若已下载，不显示 下载 选项
        builder.setItems(file.exists() ? R.array.search_music_dialog_no_download : R.array.search_music_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 adds the song to favorites and item 1 downloads it. Any other index does
                // nothing.
                switch (which) {
                    case 0:
                        addMusicToFavorites(music);
                        break;
                    case 1:
                        downloadMusic(music);
                        break;
                    default:
                        break;
                }
            }
        });

        builder.show();
    }

    @Override
    public void onItemLongPress(final int position) {
        Song music = songs.get(position);
        Intent intent = new Intent();
        // Opens a new instance of this activity for the long-pressed song's singer, on top of the
        // current one.
        intent.setClass(SingerActivity.this, SingerActivity.class);
        intent.putExtra("Singerid", music.getSingerId());
        startActivity(intent);
    }


    /**
     * 将音乐添加到收藏列表
     *
     * @param music
     */
    private void addMusicToFavorites(Song music) {
        new SaveSongTask(this, music.getTitle(), music.getUrl()) {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(Void aVoid) {
                progressDialog.cancel();
            }

            @Override
            public void onFailure(Exception e) {
                progressDialog.cancel();
            }
        }.execute();
    }

    /**
     * 下载音乐
     *
     * @param music
     */
    private void downloadMusic(final Song music) {
        new DownloadSongTask(this, music) {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(Void aVoid) {
                progressDialog.cancel();
                ToastUtils.show(getString(R.string.now_download, music.getTitle()));
            }

            @Override
            public void onFailure(Exception e) {
                progressDialog.cancel();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();
    }

    private void loadPage(int page) {
        // Inside the callback, page means this method's parameter, not the field. The page == 1
        // checks below therefore use the number that was requested.
        UserRepository.getSingerPage(page, singerId, new ResultCallback<SingerPage>() {
            @Override
            public void onSuccess(SingerPage result) {
                // 若第一页歌曲数为0，则认为加载失败
                if (result == null) {
                    LayoutUtils.showState(musicListView, loadingLayout, loadFailLayout, LoadState.LOAD_FAIL);
                } else {
                    if (result != null && result.getSongs() != null && result.getSongs().size() != 0) {
                        // The header is refreshed from singer info on every non-empty page, not
                        // only on page 1. The cover is replaced only when the image loader returns
                        // a bitmap.
                        Bitmap cover = new ImageLoader().load(result.getSingerInfo().getAvatarUrl());
                        if (cover != null) {
                            coverImage.setImageBitmap(cover);
                        }
                        titleView.setText(result.getSingerInfo().getName());
                        hotnessView.setText("热度："+result.getSingerInfo().getHotness());

                        LayoutUtils.showState(musicListView, loadingLayout, loadFailLayout, LoadState.LOAD_SUCCESS);
                        // Page 1 replaces the current rows and later pages add to them. For
                        // example, pages 1 and 2 returning 20 and 15 songs leave 35 rows.
                        if (page == 1) {
                            songs.clear();
                        }
                        musicListView.reset();
                        songs.addAll(result.getSongs());
                        adapter.notifyDataSetChanged();

                        // 设置播放列表
                        AppState.setMusicList(songs);
                    } else if (page == 1) {
                        LayoutUtils.showState(musicListView, loadingLayout, loadFailLayout, LoadState.LOAD_FAIL);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Any request error shows the failure layout, even if earlier pages are already on
                // screen.
                LayoutUtils.showState(musicListView, loadingLayout, loadFailLayout, LoadState.LOAD_FAIL);
            }
        });
    }

    @Override
    public void loadNextPage() {
        // The field is incremented before the load. It therefore advances even when that page
        // fails, and the next call asks for the page after it.
        ++page;
        loadPage(page);
    }


}
