/*
 * Adapts a list of Song to item_song rows showing title and artist, reusing convertView when the
 * list passes one. Taps on a row's more icon and long presses on the list both go to the
 * SingerActionListener with a position, so the listener must be set before either can happen.
 */
package me.wcy.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.wcy.music.R;
import me.wcy.music.model.Song;

/**
 * 歌曲列表：一行显示歌名和歌手
 */
public class SingerAdapter extends BaseAdapter {
    /**
     * The list is kept by reference, not copied, so the caller's changes show after
     * notifyDataSetChanged.
     */
    private List<Song> songs;
    private SingerActionListener listener;

    public SingerAdapter(List<Song> songs) {
        this.songs = songs;
    }

    public void setActionListener(SingerActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a song when rows shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        }
        Song song = songs.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(song.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_artist)).setText(song.getArtist());
        // A new click listener is set on every bind so that a reused row reports its current
        // position, not the one it was first inflated for.
        convertView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showSongMenu(position);
            }
        });
        // 长按交给列表处理，行本身的点击仍由列表的 OnItemClickListener 接收
        ((AdapterView<?>) parent).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> list, View view, int position, long id) {
                listener.onItemLongPress(position);
                // Returning true marks the long press as handled, so releasing the finger does not
                // also fire the item click.
                return true;
            }
        });
        return convertView;
    }
}
