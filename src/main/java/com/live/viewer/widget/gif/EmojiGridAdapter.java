/*
 * Feeds a grid of emoji cells, one per EmojiInfo in the given list, each drawn as a 25dp square
 * ImageView. getView reuses recycled cells through a ViewHolder kept in the view's tag. It then
 * picks the image source by imgtype. For "native" it is a drawable looked up by name, or a fixed
 * transparent or delete drawable. For "still" it is a bitmap decoded from a local file.
 */
package com.live.viewer.widget.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.model.EmojiInfo;

import java.util.ArrayList;

public class EmojiGridAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held as given, not copied, so getCount and getItem always read the caller's current list.
	 */
	private ArrayList<EmojiInfo> items;
	private int page = 0;

	public EmojiGridAdapter(Context context, ArrayList<EmojiInfo> items, int page)
	{
		this.context = context;
		this.items = items;
		this.page = page;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new cell is inflated without a parent and its ImageView is cached in a holder; a
		// recycled cell reuses that holder, so neither path needs another findViewById.
		ViewHolder viewhHolder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.gif_gridview_item, null);
			viewhHolder = new ViewHolder();
			viewhHolder.icon = (ImageView) convertView.findViewById(R.id.id_gif_icon);
			viewhHolder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(viewhHolder);
		}
		else
		{
			viewhHolder = (ViewHolder) convertView.getTag();
		}
		try
		{
			EmojiInfo emojiInfo = items.get(position);
			Resources res = context.getResources();
			// 25dp in pixels, e.g. 50 at density 2.0; every bitmap below is stretched to this
			// square without filtering.
			int imagesize = EmojiManager.dpToPx(context, 25);
			if (emojiInfo.imgtype.equals("native"))
			// 本地
			{
				String drawable = emojiInfo.drawable;
				if (!StringUtils2.isEmpty(drawable))
				{
					// Resolves the name against this package's drawable resources; the icon's tag
					// carries the resulting resource id.
					int drawableId = res.getIdentifier(drawable, "drawable", context.getPackageName());
					viewhHolder.icon.setTag(Integer.valueOf(drawableId));
					Bitmap b = BitmapFactory.decodeResource(res, drawableId);
					Bitmap bitmap = Bitmap.createScaledBitmap(b, imagesize, imagesize, false);
					viewhHolder.icon.setImageBitmap(bitmap);
				}
				// Checked after drawable, so these two filenames replace any image set just above
				// with a fixed drawable and tag.
				if (!StringUtils2.isEmpty(emojiInfo.filename))
				{
					if ("emoji_transparent".equals(emojiInfo.filename))
					{
						viewhHolder.icon.setTag(Integer.valueOf(R.drawable.emoji_transparent));
						viewhHolder.icon.setImageResource(R.drawable.emoji_transparent);
					}
					else if ("live_emojiitemdelete".equals(emojiInfo.filename))
					{
						viewhHolder.icon.setTag(Integer.valueOf(R.drawable.live_emojiitemdelete));
						viewhHolder.icon.setImageResource(R.drawable.live_emojiitemdelete);
					}
				}
			}
			else if (emojiInfo.imgtype.equals("still"))
			{
				// Here the tag holds the emoji id rather than a resource id, and the image comes
				// from the file at native_url.
				viewhHolder.icon.setTag(emojiInfo.emoji_id);
				Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(emojiInfo.native_url), imagesize,
						imagesize, false);
				viewhHolder.icon.setImageBitmap(bitmap);
			}
		}
		catch (Exception e)
		{
			// Any failure here, such as a null imgtype or a file that does not decode, is only
			// printed. The cell's image is cleared so a recycled cell does not show its previous emoji.
			e.printStackTrace();
			viewhHolder.icon.setImageDrawable(null);
		}
		if (position == items.size() - 1)
		{
			switch (page)
			{
			case 0:

				break;
			case 1:
			case 2:

			}
		}
		return convertView;
	}

	/**
	 * Holds the cell's ImageView so recycled cells reach it through the view tag.
	 */
	public class ViewHolder
	{
		ImageView icon;
	}
}
