/*
 * Shows either a still bitmap or an animated GIF decoded into an android.graphics.Movie. loadImage
 * reads the file, sets movie and the GIF's pixel size, then requests a redraw. onMeasure sizes the
 * view to the GIF, and onDraw picks a mode from movie, playing and playPending. With no movie it
 * draws as a normal ImageView.
 */
package com.live.viewer.widget.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PowerImageView extends ImageView implements View.OnClickListener
{


	/** 标尺 */
	private int gifWidth;
	/**
	 * Pixel size of the GIF's first frame, set in loadImage and used to measure the view and to
	 * center the play icon.
	 */
	private int gifHeight;
	/** 是否自动播放 */
	private boolean playing;
	/** 按键是否按下 */
	private boolean playPending;
	/**
	 * Uptime when the current loop began; 0 means not started, and drawFrame returns it to 0 after
	 * each full loop.
	 */
	private long startTime = 0;
	private Movie movie;
	private Bitmap playIcon;


	public PowerImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PowerImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}


	@Override
	public void onClick(View v)
	{
		if (v.getId() == this.getId())
		{
			playPending = true;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (movie == null)
		{
			super.onDraw(canvas);
		}
		else if (playing)
		{
			// 播放的时候
			drawFrame(canvas);
			// Asking for the next draw at once is what advances the animation; without it only one
			// frame would show.
			invalidate();
		}
		else if (playPending)
		{
			// 按键按下
			if (drawFrame(canvas))
			{
				// One full loop has played, so later draws fall to the still first frame with the
				// play icon.
				playPending = false;
			}
			invalidate();
		}
		else
		{
			movie.setTime(0);
			movie.draw(canvas, 0, 0);
			int x = (gifWidth - playIcon.getWidth()) / 2;
			int y = (gifHeight - playIcon.getHeight()) / 2;
			canvas.drawBitmap(playIcon, x, y, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// super must run first; for a GIF the measured size is then replaced by the GIF's pixel
		// size, whatever the specs asked.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (movie != null)
		{
			setMeasuredDimension(gifWidth, gifHeight);
		}
	}

	private boolean drawFrame(Canvas canvas)
	{
		long now = SystemClock.uptimeMillis();
		if (startTime == 0)
		{
			startTime = now;
		}
		int duration = movie.duration();
		// A zero duration would make the modulo below divide by zero, so 1000 ms is used instead.
		if (duration == 0)
		{
			duration = 1000;
		}
		// Elapsed time wrapped into one loop: 1000 ms elapsed in an 800 ms GIF shows the frame at
		// 200 ms, and since 1000 >= 800 the loop counts as done.
		int relTime = (int) ((now - startTime) % duration);
		movie.setTime(relTime);
		movie.draw(canvas, 0, 0);
		if (now - startTime >= duration)
		{
			startTime = 0;
			return true;
		}
		return false;
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the view; message 1 carries filePath and isGif in its data bundle.
	 */
	private Handler messageHandler = new Handler()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				Bundle bundle = msg.getData();
				String fillPath = bundle.getString("filePath");
				boolean isGif = bundle.getBoolean("isGif");
				loadImage(fillPath, isGif);
				break;
			case -1:
				LogUtils.logDebug("error:", "gifViewDownloadError!");
				break;
			}
		}
	};


	public void loadImage(String fillPath, boolean isGif)
	{
		Log.d("xuqiang", "fillPath = " + fillPath);
		this.setVisibility(VISIBLE);
		if (isGif)
		{
			FileInputStream fis = null;
			ByteArrayOutputStream baos = null;
			try
			{
				File file = new File(fillPath);
				fis = new FileInputStream(file);
				baos = new ByteArrayOutputStream(1000);
				byte[] bytes = new byte[1000];
				int len = 0;
				while ((len = fis.read(bytes)) != -1)
				{
					baos.write(bytes, 0, len);
				}
				fis.close();
				baos.close();
				bytes = baos.toByteArray();
				// If decoding returns null, movie is null and onDraw and onMeasure treat the view
				// as a plain ImageView.
				movie = Movie.decodeByteArray(bytes, 0, bytes.length);
				if (movie != null)
				{
					playing = true;
					// 直接从文件中
					Bitmap bitmap = BitmapFactory.decodeFile(fillPath);
					gifWidth = bitmap.getWidth();
					gifHeight = bitmap.getHeight();
					bitmap.recycle();
					if (playing == false)
					{
						// 加载播放图标
						playIcon = BitmapFactory.decodeResource(getResources(),
								R.drawable.chat_video_play_icon_medium);
						this.setOnClickListener(this);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (OutOfMemoryError e)
			{
				System.gc();// 添加gc
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (baos != null)
				{
					try
					{
						baos.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			try
			{
				movie = null;
				setImage(BitmapFactory.decodeFile(fillPath));
			}
			catch (OutOfMemoryError e)
			{
				System.gc();
			}
		}
		// postInvalidate rather than invalidate, so a redraw can be requested from any thread.
		postInvalidate();
	}

	private void setImage(Bitmap b)
	{
		setImageBitmap(b);
	}
}
