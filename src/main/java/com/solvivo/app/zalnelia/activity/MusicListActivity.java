/*
 * onCreate wires the back button and a RecyclerView over musicList, then loadMusicList fetches the
 * track list on OkHttp's worker thread. parse turns the body into MusicData, and the list is
 * swapped in on the UI thread. tv_music_tip shows the empty, load-failed, downloading and
 * download-failed states. Tapping an item's button calls useMusic, which reuses a cached file in
 * the module's music directory or downloads the track. finishWith then returns RESULT_OK with the
 * local file path set. The adapter's player is released in onDestroy.
 */
package com.solvivo.app.zalnelia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solvivo.app.zalnelia.BaseFragmentActivity;
import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.adapter.MusicListAdapter;
import com.solvivo.app.zalnelia.entity.MusicData;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;
import com.solvivo.app.zalnelia.utils.MusicDownloadUtil;
import com.solvivo.app.zalnelia.utils.StringUtils;
import com.solvivo.app.zalnelia.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Music picker of the effect editor: lists the tracks from DFSDKConstants.MUSICHTTPURL (sent with the host's
 * headers), plays the tapped one, and on "use" downloads it and hands it back as "MusicData".
 */
public class MusicListActivity extends BaseFragmentActivity {
    /**
     * The same list instance is shared with the adapter. It is changed only on the UI thread.
     */
    private final List<MusicData> musicList = new ArrayList<>();
    private MusicListAdapter adapter;
    private TextView tv_music_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.df_activity_music_list);
        tv_music_tip = findViewById(R.id.tv_music_tip);
        findViewById(R.id.iv_music_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rv_music = findViewById(R.id.rv_music);
        rv_music.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicListAdapter(this, musicList);
        adapter.buttonSetOnclick(new MusicListAdapter.ButtonInterface() {
            @Override
            public void onclick(View view, int position) {
                useMusic(adapter.getItem(position));
            }
        });
        rv_music.setAdapter(adapter);
        loadMusicList();
    }

    private void loadMusicList() {
        Request.Builder builder = new Request.Builder().url(DFSDKConstants.MUSICHTTPURL);
        // Headers with a null name or value are skipped. Each other header replaces any earlier
        // one of the same name.
        for (Map.Entry<String, String> header : DFSDKConstants.HeaderMap.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                // header values must be ASCII: encoded as the host's own requests send them
                try {
                    builder.header(header.getKey(), URLEncoder.encode(header.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // A new client is made per load. Its callbacks arrive off the UI thread, so all view work
        // goes through runOnUiThread or showTip.
        new OkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showTip("音乐加载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final List<MusicData> list;
                try {
                    // The status code is not checked, so the body of any response goes to parse. A
                    // null body, or one that parse rejects, shows the failure tip instead.
                    list = parse(response.body().string());
                } catch (Exception e) {
                    showTip("音乐加载失败");
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        musicList.clear();
                        musicList.addAll(list);
                        adapter.setLists(musicList);
                        // The empty-state text is written even when the tip is hidden, replacing
                        // any earlier failure text.
                        tv_music_tip.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        tv_music_tip.setText("暂无音乐");
                    }
                });
            }
        });
    }

    /** The tracks are the first list in the answer: the answer itself, or its first member that is a list. */
    static List<MusicData> parse(String body) throws Exception {
        // The body may be either a top-level array or an object. For an object, the first member
        // (in the object's key iteration order) that is an array is taken. For example,
        // {"code":1,"data":[...]} yields data. An object with no array member gives an empty list.
        String text = body.trim();
        JSONArray array = null;
        if (text.startsWith("[")) {
            array = new JSONArray(text);
        } else {
            JSONObject root = new JSONObject(text);
            for (Iterator<String> keys = root.keys(); keys.hasNext() && array == null; ) {
                array = root.optJSONArray(keys.next());
            }
        }
        List<MusicData> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; array != null && i < array.length(); i++) {
            // A non-object element makes getJSONObject throw, which fails the whole parse.
            list.add(gson.fromJson(array.getJSONObject(i).toString(), MusicData.class));
        }
        return list;
    }

    private void useMusic(final MusicData data) {
        // A null item or an empty material path stops here with a toast, and the screen stays
        // open.
        if (data == null || StringUtils.isNullOrEmpty(data.getMaterialpath())) {
            ToastUtil.showToast(this, "音乐地址无效");
            return;
        }
        String url = data.getMaterialpath();
        String dir = DFSDKConstants.SD_PATH + DFSDKConstants.ROOT_DIR_PATH + "/music";
        // The name is the URL's hash in hex plus its last path segment, for example 1a2b_song.mp3.
        // The hash prefix keeps two URLs that end in the same file name apart.
        String name = Integer.toHexString(url.hashCode()) + "_" + fileNameOf(url);
        File cached = new File(dir, name);
        // A zero-length file counts as absent, so an empty leftover file is downloaded again.
        if (cached.isFile() && cached.length() > 0) {
            finishWith(data, cached);
            return;
        }
        showTip("音乐下载中...");
        MusicDownloadUtil.get().download(url, dir, name, new MusicDownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success is moved to the UI thread before setting the result and
                        // finishing.
                        finishWith(data, file);
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
                showTip("音乐下载失败");
            }
        });
    }

    private static String fileNameOf(String url) {
        String path = Uri.parse(url).getPath();
        // A URL with no path falls back to the name "music".
        return path == null ? "music" : new File(path).getName();
    }

    private void finishWith(MusicData data, File file) {
        // The path is set on the item object itself, which is also the entry held in musicList.
        data.setMusicfilepath(file.getAbsolutePath());
        setResult(RESULT_OK, new Intent().putExtra("MusicData", data));
        finish();
    }

    private void showTip(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_music_tip.setVisibility(View.VISIBLE);
                tv_music_tip.setText(tip);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's preview player so playback stops when the picker closes.
        adapter.getmPlayer().release();
    }
}
