/*
 * Shows the signed-in user's favourite songs as a paged, auto-loading list and lets the user play,
 * save or download each one. onCreate wires the adapter and starts the first fetch through
 * loadNextPage, which bumps the page counter and calls loadPlaylist. Each non-empty server page is
 * appended to songs, the list the adapter was built from and the one handed to AppState. A tap
 * runs a PlaySongTask, and the per-song menu runs a SaveSongTask or a DownloadSongTask. All three
 * tasks share one ProgressDialog, shown on start and cancelled on either outcome.
 */
package me.wcy.music.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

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
import me.wcy.music.model.Song;
import me.wcy.music.model.SongListResponse;
import me.wcy.music.task.DownloadSongTask;
import me.wcy.music.task.PlaySongTask;
import me.wcy.music.task.SaveSongTask;
import me.wcy.music.utils.FileUtils;
import me.wcy.music.utils.LayoutUtils;
import me.wcy.music.utils.ToastUtils;
import me.wcy.music.utils.UserPrefs;
import me.wcy.music.utils.binding.InjectView;
import me.wcy.music.widget.AutoLoadListView;

public class MyCollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SingerActionListener, AutoLoadListView.LoadMoreListener {
    @InjectView(R.id.lv_search_music_list)
    private AutoLoadListView musicListView;
    @InjectView(R.id.ll_loading)
    private LinearLayout loadingLayout;
    @InjectView(R.id.ll_load_fail)
    private LinearLayout loadFailLayout;

    private ProgressDialog progressDialog;

    /**
     * Changed only in place with clear and addAll, never reassigned, so the instance given to
     * SingerAdapter below stays the one being updated.
     */
    private List<Song> songs = new ArrayList<Song>();
    private SingerAdapter adapter = new SingerAdapter(songs);
    /**
     * Last page requested. It starts at 0, so the first loadNextPage call asks for page 1, the
     * page that clears the list and treats an empty result as a failure.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recomm);
        setTitle("我的收藏");

        // Uses the injected views, so the @InjectView fields must already be filled once
        // setContentView has returned.
        musicListView.setAdapter(adapter);
        musicListView.setOnLoadListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // The loading panel stays up until loadPlaylist's callback switches to success or failure.
        LayoutUtils.showState(musicListView, loadingLayout, loadFailLayout, LoadState.LOADING);
        loadNextPage();
    }

    @Override
    protected void bindListeners() {
        musicListView.setOnItemClickListener(this);
        adapter.setActionListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped index is recorded before the task runs; it indexes songs, the list last
        // passed to AppState.setMusicList.
        UserSession.position = position;
        new PlaySongTask(this, songs.get(position)) {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(Song song) {
                progressDialog.cancel();
                getPlayer().play(song);
                ToastUtils.show(getString(R.string.now_play, song.getTitle()));
            }

            @Override
            public void onFailure(Exception e) {
                progressDialog.cancel();
                ToastUtils.show(R.string.unable_to_play);
            }
        }.execute();
    }

    @Override
    public void showSongMenu(int position) {
        final Song song = songs.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(song.getTitle());
        // The local path is built from title and artist. If that file already exists, the menu
        // uses the variant without a download entry.
        File file = new File(FileUtils.getDir() + FileUtils.getFileName(song.getTitle(), song.getArtist()));
        builder.setItems(file.exists() ? R.array.search_music_dialog_no_download : R.array.search_music_dialog,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both menu arrays are read with the same mapping: item 0 saves, item 1
                        // downloads, and any other index is ignored.
                        switch (which) {
                            case 0:
                                saveSong(song);
                                break;
                            case 1:
                                downloadSong(song);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.show();
    }
    /**
     * A long press does nothing in this list.
     */
    @Override
    public void onItemLongPress(int position) {
    }

    /**
     * Runs a SaveSongTask with the song's title and URL. Unlike the other tasks, it shows no toast
     * on either outcome and only closes the progress dialog.
     */
    private void saveSong(final Song song) {
        new SaveSongTask(this, song.getTitle(), song.getUrl()) {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(Void result) {
                progressDialog.cancel();
            }

            @Override
            public void onFailure(Exception e) {
                progressDialog.cancel();
            }
        }.execute();
    }

    private void downloadSong(final Song song) {
        new DownloadSongTask(this, song) {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(Void result) {
                progressDialog.cancel();
                ToastUtils.show(getString(R.string.now_download, song.getTitle()));
            }

            @Override
            public void onFailure(Exception e) {
                progressDialog.cancel();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();
    }

    /**
     * Fetches one page of favourites for the key stored under "userKey"; the parameter shadows the
     * page field. A null response, an error or an empty first page shows the failure panel. A
     * non-empty page is appended, and page 1 first clears the list so a reload does not duplicate
     * rows. An empty later page changes nothing: if page 3 returns no songs, the two loaded pages
     * stay on screen.
     */
    private void loadPlaylist(int page) {
        UserRepository.getFavorites(page, UserPrefs.getValue(this,"userKey"), new ResultCallback<SongListResponse>() {
            @Override
            public void onSuccess(SongListResponse result) {
                if (result == null) {
                    LayoutUtils.showState(musicListView, loadingLayout, loadFailLayout, LoadState.LOAD_FAIL);
                } else if (result != null && result.getSongs() != null && result.getSongs().size() != 0) {
                    LayoutUtils.showState(musicListView, loadingLayout, loadFailLayout, LoadState.LOAD_SUCCESS);
                    if (page == 1) {
                        songs.clear();
                    }
                    // Called only when the page brought songs, just before they are appended.
                    musicListView.reset();
                    songs.addAll(result.getSongs());
                    adapter.notifyDataSetChanged();
                    // AppState receives the list again after every page that added songs.
                    AppState.setMusicList(songs);
                } else if (page == 1) {
                    LayoutUtils.showState(musicListView, loadingLayout, loadFailLayout, LoadState.LOAD_FAIL);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LayoutUtils.showState(musicListView, loadingLayout, loadFailLayout, LoadState.LOAD_FAIL);
            }
        });
    }

    @Override
    public void loadNextPage() {
        // The counter advances before the request, whatever the outcome, so pages 1, 2, 3 and so
        // on are requested in order as the list asks for more.
        page++;
        loadPlaylist(page);
    }
}
