/*
 * A list row view for one video, plus a static helper that records a viewed video in the local
 * history table. The row inflates its layout once, and setYouKuListViewItem rebinds the title,
 * formatted view count, duration and thumbnail each time the adapter reuses the row. saveToHistory
 * builds a history record stamped with the current time and saves it through a new
 * ManagedObjectContext. The recently viewed tab reads those records back, sorted by that time.
 */
package com.elvavo.elvavo.im.share.youku;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.elvavo.database.DBYouKuHistory;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.im.share.utility.LoadingThumbnail;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.text.NumberFormat;

public class YouKuListViewItem extends LinearLayout {

	private LoadingThumbnail loadingThumbnail;
	private TextView titleView;
	private TextView numViewsView;
	private TextView durationView;
	private Context context;

	public YouKuListViewItem(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	private void initViews(Context context) {
		// Inflating with this as the root attaches the layout's children to this LinearLayout, so
		// the findViewById calls below find them.
		View.inflate(context, R.layout.youtube_list_item, this);
		loadingThumbnail = (LoadingThumbnail) findViewById(R.id.loadingThumbnail);
		durationView = (TextView) findViewById(R.id.durationTextView);
		titleView = (TextView) findViewById(R.id.titleTextView);
		numViewsView = (TextView) findViewById(R.id.numViewsTextView);
	}

	public void setYouKuListViewItem(YouKuItem item) {
		titleView.setText(ElvavoStringUtils.escapeSpecialChars(item.getTitle()));
		// NumberFormat.getInstance uses the default locale, so 12345 may show as "12,345" inside
		// the views string.
		numViewsView.setText(context.getString(R.string.online_video_views,
				NumberFormat.getInstance().format(item.getNumOfViews())));
		durationView.setText(DateUtil.formatDuration(item.getDurationSec()));

		// A reused row must clear its image when there is no URL, or the previous video's
		// thumbnail would stay visible.
		if (!Strings.isNullOrEmpty(item.getThumbnailURL())) {
			loadingThumbnail.setImageUrl(item.getThumbnailURL());
        } else {
			loadingThumbnail.clearImage();
		}
	}

	public static void saveToHistory(YouKuItem item) {
		DBYouKuHistory youkuHistory = ManagedObjectFactory.newYouKuHistory();
		youkuHistory.setYoukuId(item.getYoukuID());
		youkuHistory.setTitle(item.getTitle());
		youkuHistory.setDuration(item.getDurationSec());
		// This epoch-millisecond timestamp is the field the recently viewed tab sorts on, newest
		// first.
		youkuHistory.setLastViewTime(System.currentTimeMillis());
		youkuHistory.setNumOfViews(item.getNumOfViews());
		youkuHistory.setThumbnailUrl(item.getThumbnailURL());
		ManagedObjectContext context = new ManagedObjectContext();
		context.addManagedObject(youkuHistory);
		context.saveContext(true);
	}

}
