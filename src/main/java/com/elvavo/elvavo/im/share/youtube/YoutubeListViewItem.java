/*
 * A row inflates its layout once in the constructor and keeps the four child views, so rebinding a
 * recycled row only sets text and the image. The static addToHistory is separate from the view: it
 * writes a database row, and the recently viewed tab calls it on a background executor when a
 * video is chosen.
 */
package com.elvavo.elvavo.im.share.youtube;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.elvavo.database.DBYouTubeHistory;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.im.share.utility.LoadingThumbnail;
import com.elvavo.elvavo.im.share.utility.YoutubeUtils;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.text.NumberFormat;

/**
 * One row of a YouTube video list: thumbnail, title, view count and duration.
 */
public class YoutubeListViewItem extends LinearLayout {

    private LoadingThumbnail loadingThumbnail;
    private TextView titleView;
    private TextView numViewsView;
    private TextView durationView;

    public YoutubeListViewItem(Context context) {
        super(context);
        // inflate attaches the layout to this LinearLayout, so the ids below are found among its
        // children.
        View.inflate(context, R.layout.youtube_list_item, this);
        loadingThumbnail = (LoadingThumbnail) findViewById(R.id.loadingThumbnail);
        durationView = (TextView) findViewById(R.id.durationTextView);
        titleView = (TextView) findViewById(R.id.titleTextView);
        numViewsView = (TextView) findViewById(R.id.numViewsTextView);
    }

    /**
     * Rows are recycled, so every view is set again, the thumbnail included.
     */
    public void setYoutubeListViewItem(YoutubeItem item) {
        titleView.setText(ElvavoStringUtils.escapeSpecialChars(item.getTitle()));
        numViewsView.setText(getContext().getString(R.string.online_video_views,
                NumberFormat.getInstance().format(item.getNumOfViews())));
        // The seconds value is passed as it is, including -1 for a video YouTube gave no duration
        // for.
        durationView.setText(DateUtil.formatDuration(item.getDurationSec()));

        // Null and empty URLs are treated alike and clear the image instead of loading it.
        if (!Strings.isNullOrEmpty(item.getThumbnailURL())) {
            loadingThumbnail.setImageUrl(item.getThumbnailURL());
        } else {
            loadingThumbnail.clearImage();
        }
    }

    /**
     * Stores the video as viewed now. The thumbnail column keeps the default and the large
     * thumbnail as two lines (YoutubeUtils.mergeHistoryLines), which the recently viewed tab splits
     * again.
     */
    public static void addToHistory(YoutubeItem item) {
        DBYouTubeHistory history = ManagedObjectFactory.newYouTubeHistory();
        history.setYoutubeId(item.getYoutubeID());
        history.setTitle(item.getTitle());
        history.setDuration(item.getDurationSec());
        history.setNumOfViews(item.getNumOfViews());
        history.setThumbnailUrl(YoutubeUtils.mergeHistoryLines(item.getThumbnailURL(), item.getHiResThumbnailUrl()));
        // lastViewTime is the key the recently viewed tab sorts by, newest first, so saving again
        // moves the video to the top.
        history.setLastViewTime(System.currentTimeMillis());
        ManagedObjectContext context = new ManagedObjectContext();
        context.addManagedObject(history);
        context.saveContext(true);
    }
}
