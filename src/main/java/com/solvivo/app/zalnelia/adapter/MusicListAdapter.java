/*
 * Lists music entries and previews the selected one through a single shared MediaPlayer. Tapping a
 * row toggles the selected index and refreshes the affected rows. Rebinding the selected row
 * resets the player, loads that entry's material path and starts playback once asynchronous
 * preparation finishes. Binding also records the selected entry in musicdata, and isComplete flips
 * to 1 when playback ends. Callers reach the player, the chosen entry and the completion flag
 * through the getters, and the play button reports clicks through ButtonInterface.
 */
package com.solvivo.app.zalnelia.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.usertrack.FUTAnalytics;
import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.entity.MusicData;
import com.solvivo.app.zalnelia.utils.LoaderImageExpandUtil;
import com.solvivo.app.zalnelia.utils.TimeUtils;
import com.solvivo.app.zalnelia.utils.ToastUtil;
import com.solvivo.app.zalnelia.utils.Utils;

import java.io.IOException;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {
	private List<MusicData> Infos;
	private Context mContext;
	/**
	 * -1 means no row is selected; any other value is an adapter position.
	 */
	private int selected = -1;//当前选中的Item
	/**
	 * One player serves the whole list; starting another row reuses it through reset.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private MusicData musicdata = new MusicData();
	/**
	 * 0 while playing or idle and 1 after the current track has finished; it is reset to 0 on
	 * every bind.
	 */
	private int isComplete=0;
	private ButtonInterface buttonInterface;

	//获取接口回调显示
	public void buttonSetOnclick(ButtonInterface buttonInterface){
		this.buttonInterface=buttonInterface;
	}
	public interface ButtonInterface {
		public void onclick(View view, int position);
	}
	public MusicListAdapter(Context context, List<MusicData> Datas){
		mContext = context;
		Infos = Datas;
	}
	public void setLists(List<MusicData> Datas) {
		Infos = Datas;
		notifyDataSetChanged();
	}
	public MediaPlayer getmPlayer() {
		return mPlayer;
	}
	public MusicData getMusicdata() {
		return musicdata;
	}

	public void setMusicdata(MusicData musicdata) {
		this.musicdata = musicdata;
	}

	public int getIsComplete() {
		return isComplete;
	}
	public MusicData getItem(int position) {
		// Returns null only when the list itself is null; the index is passed straight to get.
		return Infos == null ? null : Infos.get(position);
	}

	@Override
	public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.df_musicitem, parent, false);
		return new MusicHolder(view);
	}

	@Override
	public void onBindViewHolder(MusicHolder holder, final int position) {
		holder.bindView(position,Infos.get(position));
		// This replaces the listener the holder set on bt_play in its constructor, so button taps
		// go to buttonInterface and the holder's onClick sees only row taps.
		holder.bt_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(buttonInterface != null){
					buttonInterface.onclick(view,position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return Infos.size();
	}

	public class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private LinearLayout rootView;
		private TextView mTextView, mtTextView;
		private ImageView iv_music, iv_play;
		private Button bt_play;
		private Uri musicPath;

		private MusicHolder(View view) {
			super(view);
			rootView = (LinearLayout) view.findViewById(R.id.ll_music);
			mTextView = (TextView) view.findViewById(R.id.tv_music);
			mtTextView = (TextView) view.findViewById(R.id.tv_musictime);
			bt_play = (Button) view.findViewById(R.id.bt_play);
			iv_play = (ImageView) view.findViewById(R.id.iv_play);
			iv_music = (ImageView) view.findViewById(R.id.iv_music);
			rootView.setOnClickListener(this);
			bt_play.setOnClickListener(this);
		}
		void bindView(final int position, MusicData data) {
			mTextView.setText(data.getName());
			LoaderImageExpandUtil.displayImage(mContext,data.getCoverpicpath(),iv_music);
			musicPath = Uri.parse(data.getMaterialpath());
			String timelen = TimeUtils.formateSecond(data.getTimelen());//时长
			mtTextView.setText(timelen);

			// Playback is driven from binding: the click handler only changes selected and calls
			// notifyItemChanged, which rebinds this row and lands here.
			if (position == selected) {
				musicdata = data;
				bt_play.setVisibility(View.VISIBLE);
				iv_play.setImageResource(R.drawable.df_bt_pause);

				try {
					isComplete = 0;
					// reset returns the player to idle, so setDataSource is allowed even if a
					// previous track was playing or has finished.
					mPlayer.reset();
					mPlayer.setDataSource(mContext, musicPath);
					mPlayer.prepareAsync();
						mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mPlayer.start();
							}
						});
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								isComplete = 1;
							}
						});

				} catch (IOException e) {
					// A failed data source leaves the row selected but shows the play icon and a
					// toast.
					e.printStackTrace();
					iv_play.setImageResource(R.drawable.df_bt_play);
					ToastUtil.showToast(mContext, "播放失败");
				}
			}else {
				// Binding an unselected row stops the shared player only when no row is selected.
				isComplete = 0;
				bt_play.setVisibility(View.GONE);
				iv_play.setImageResource(R.drawable.df_bt_play);
				if (selected == -1) {
					mPlayer.stop();
				}
			}
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.ll_music) {
				// A network type of -1 blocks selection and shows a toast instead.
				if (Utils.getNetWorkType(mContext) == -1) {
					ToastUtil.showToast(mContext, "网络不可用");
				} else {
					FUTAnalytics.trackEvent("音乐选择-音乐列表-" + (getAdapterPosition() + 1), null);
					// Tapping the selected row again deselects it and stops playback. Tapping
					// another row moves the selection and rebinds the old and new rows, so the new
					// row starts its track.
					if (selected == getAdapterPosition()) {
						selected = -1;
						mPlayer.stop();

						notifyItemChanged(getAdapterPosition());
					} else {
						int lastSelected = selected;
						selected = getAdapterPosition();
						notifyItemChanged(lastSelected);
						notifyItemChanged(selected);

					}
				}
			}
		}

	}
}
