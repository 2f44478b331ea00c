/*
 * Feeds the grid of recently used emoticons or stickers from the lists held by the RecentsProvider
 * singleton. getView reuses or creates a square ImageView and bindItemView draws the entry in it.
 * Emoticons are drawn from a drawable resource id and stickers from a bitmap file path. Each
 * cell's tag carries the same four-element array the package adapters produce, so one click
 * handler can read either.
 */
package com.elvavo.elvavo.im.ui.sharepanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.ImageUtils;

import java.util.List;

public class RecentsAdapter extends BaseAdapter
{
	private static final String TAG = RecentsAdapter.class.getSimpleName();

	/**
	 * The provider's own list object, not a copy, so adds or removals made through RecentsProvider
	 * change getCount directly.
	 */
	private List<RecentItem> items;
	private SharePanelType panelType;
	private Context context;
	/**
	 * Pixels per dp, used to turn the panel type's dp dimension and padding into pixels.
	 */
	private final float density;

	public RecentsAdapter(SharePanelType panelType, Context context)
	{
		this.panelType = panelType;

		if (this.panelType == SharePanelType.emoticon)
		{
			items = RecentsProvider.getInstance().getEmoticonItems();
		}
		else if (this.panelType == SharePanelType.sticker)
		{
			items = RecentsProvider.getInstance().getStickerItems();
		}

		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		RecentItem item = items.get(position);
		// Array layout is assetId, packageId, iconPath, resourceId (boxed Integer); bindItemView
		// reads index 3 for emoticons and index 2 for stickers.
		return new Object[] { item.getAssetId(), item.getPackageId(), item.getIconPath(), item.getResourceId() };
	}

	@Override
	public long getItemId(int position)
	{
		// Every position reports the SendMessage ordinal, 0, as its id.
		return SharePanelActionType.SendMessage.ordinal();
	}

	protected void bindItemView(int position, ImageView itemView)
	{
		Object[] item = (Object[]) getItem(position);
		// The tag is set before any early return, so even hidden cells carry their item.
		itemView.setTag(item);
		// A recycled view may have been made invisible by an earlier bind, so visibility is reset
		// first.
		itemView.setVisibility(View.VISIBLE);

		if (panelType == SharePanelType.emoticon)
		{
			int resourceId = (Integer) item[3];

			// Resource id 0 means nothing to draw; the cell is hidden and its scale type is left
			// as it was.
			if (resourceId != 0)
			{
				itemView.setImageResource(resourceId);
			}
			else
			{
				itemView.setVisibility(View.INVISIBLE);
				return;
			}
		}
		else if (panelType == SharePanelType.sticker)
		{
			String iconPath = (String) item[2];

			if (iconPath != null)
			{
				Bitmap bitmap;

				// A view not yet laid out, such as a freshly created one, reports 0 here and gets
				// the full-size bitmap. A recycled view gets one scaled to its current size.
				int viewWidth = itemView.getWidth();
				int viewHeight = itemView.getHeight();

				if (viewWidth > 0 && viewHeight > 0)
				{
					Log.debug(TAG, "Use resized bitmap");
					bitmap = ImageUtils.loadScaledBitmap(iconPath, viewWidth, viewHeight);
				}
				else
				{
					Log.debug(TAG, "Use original bitmap");
					bitmap = ImageUtils.loadBitmap(iconPath);
				}

				// If loading fails, the previous image is cleared so a recycled view shows nothing.
				if (bitmap != null)
				{
					itemView.setImageBitmap(bitmap);
				}
				else
				{
					itemView.setImageDrawable(null);
				}
			}
			else
			{
				itemView.setVisibility(View.INVISIBLE);
				return;
			}
		}

		itemView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	protected ImageView createImageView()
	{
		ImageView imageView = new ImageView(context);
		// Square cell, for example emoticon 37 dp at density 2.0 gives 74 px; the int cast
		// truncates fractions.
		imageView.setLayoutParams(new AbsListView.LayoutParams((int) (panelType
				.getDimension() * density), (int) (panelType.getDimension() * density)));
		// 2 dp on every side, for example 4 px at density 2.0.
		int padding = (int) (2 * density);
		imageView.setPadding(padding, padding, padding, padding);
		return imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView itemView;

		// Only an ImageView is reused; any other convert view is replaced with a newly built one.
		if (convertView != null && convertView instanceof ImageView)
		{
			itemView = (ImageView) convertView;
		}
		else { itemView = createImageView(); }

		bindItemView(position, itemView);

		return itemView;
	}
}
