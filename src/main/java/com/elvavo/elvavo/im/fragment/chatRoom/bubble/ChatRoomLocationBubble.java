/*
 * Renders a chat message that carries a shared location as a map snapshot bubble, with optional
 * area and description text, and opens the map when the bubble is tapped. Binding goes through
 * loadLocation. The location record is cached in geoLocation and reused only while its message id
 * matches the bound messageId. Otherwise the record is fetched on the database thread and the bind
 * is rerun on the item view's thread. The cached record then picks one of two layouts; each sizes
 * the image, styles the time label and requests a snapshot of matching proportions.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.google.android.gms.maps.model.LatLng;
import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBGeoLocation;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.share.location.googleplaces.PlacesSnapshotTask;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.AlphaCompositeImageView;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.List;

public class ChatRoomLocationBubble extends ChatRoomBubble {

    /**
     * Ordered as the right-side layout, then the left-side layout.
     */
    public static final int layoutIds[] = {R.layout.chat_room_location_bubble_right, R.layout.chat_room_bubble_location_left};

    /**
     * Snapshot size pairs whose entries are passed in order to PlacesSnapshotTask; the wide pair
     * goes with the no-area layout and the square pair with the area layout.
     */
    private static final int wideSnapshotSize[] = new int[]{500, 300};
    private static final int squareSnapshotSize[] = new int[]{200, 200};

    private String locationText;
    private ElvavoImageView venueImage;
    private android.view.View displayView;
    private android.widget.TextView areaTextView;
    private android.widget.TextView descriptionTextView;
    private android.widget.TextView timeTextView;

    /**
     * Location record loaded for a message. Bubbles are reused, so every read first checks the
     * record's message id against messageId.
     */
    private DBGeoLocation geoLocation;

    protected ChatRoomLocationBubble(android.view.View itemView, MainActivity activity) {
        super(itemView, activity);
        initViews(itemView);
    }

    @Override
    protected void onBind(final List<MessageHolder> holders) {
        loadLocation(holders);
    }

    @Override
    protected String getSenderName() {
        return locationText;
    }

    @Override
    protected int getLongClickViewId() {
        return 0;
    }

    @Override
    public void onItemClick(android.view.View v, int pos) {
        // Opens the map only outside selection mode and only when the cached location belongs to
        // this message. For example, area "Central" and description "Pier 7" give the marker title
        // "Central Pier 7"; if either is null, the sender display name is used instead.
        if(!mCallback.isSelectionMode() && geoLocation != null
                && TextUtils.equals(geoLocation.getMessageId(), messageId)) {
            final MessageElementFactory.GeoLocation location = geoLocation.getLocation();
            String area = location.getArea();
            String description = location.getDescription();
            String markerTitle = (area != null && description != null) ?
                    area + " " + description : getSenderDisplayName();
            mCallback.showOnMap(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    markerTitle
            );
        } else {
            super.onItemClick(v, pos);
        }
    }

    private void initViews(android.view.View view) {
        final Resources res = view.getResources();
        locationText = res.getString(R.string.cht_ss_location);
        // The view at msg_image must be an AlphaCompositeImageView, or this cast throws.
        venueImage = (AlphaCompositeImageView)view.findViewById(R.id.msg_image);
        venueImage.setDrawingCacheEnabled(true);
        displayView = itemView.findViewById(R.id.msg_display);
        areaTextView = (android.widget.TextView)itemView.findViewById(R.id.text_area);
        descriptionTextView = (android.widget.TextView)itemView.findViewById(R.id.text_description);
        timeTextView = (android.widget.TextView)itemView.findViewById(R.id.msg_time);
    }

    private void loadLocation(final List<MessageHolder> holders) {

        // The background is reset on every bind, before the location branch, so a recycled view
        // shows the right bubble even while the lookup is pending.
        displayView.setBackgroundResource(getBackgroundRes(holders));

        if(geoLocation != null && TextUtils.equals(geoLocation.getMessageId(), messageId)) {
            final MessageElementFactory.GeoLocation location = geoLocation.getLocation();
            if(!TextUtils.isEmpty(location.getArea())) {
                bindWithArea(location);
            } else {
                bindWithoutArea(location);
            }
        } else {
            // With no matching cached record, the record is looked up by the message's location
            // key off the main thread, using its own context. A missing record is only logged, and
            // the views keep whatever they showed before.
            ElvavoServiceExecutor.submitToDatabaseThread(new Runnable() {
                @Override
                public void run() {
                    ManagedObjectContext context = new ManagedObjectContext();
                    final DBGeoLocation found = ManagedObjectFactory.GeoLocation.find(message.getLocationKey(), false, context);
                    if (found == null) {
                        Log.e("Missing Geo Location for This Message!");
                    } else {
                        final android.view.View itemView = getItemView();
                        if (itemView != null) {
                            // Posting to the item view moves the field write and the rebind onto
                            // the thread that owns the view, and the result is dropped if there is
                            // no item view. The rerun takes the cached branch if messageId still
                            // matches, or starts another lookup if the bubble was rebound in the
                            // meantime.
                            itemView.post(new Runnable() {
                                @Override
                                public void run() {
                                    geoLocation = found;
                                    loadLocation(holders);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void bindWithArea(final MessageElementFactory.GeoLocation location) {
        applyDefaultStyle();

        String area = location.getArea();
        // loadLocation only calls this method with a non-empty area, so the area label is made
        // visible here; it is hidden only in bindWithoutArea.
        if(!TextUtils.isEmpty(area)) {
            areaTextView.setVisibility(android.view.View.VISIBLE);
            areaTextView.setText(area);

        }

        String description = location.getDescription();
        if(!TextUtils.isEmpty(description)) {
            descriptionTextView.setVisibility(android.view.View.VISIBLE);
            descriptionTextView.setText(description);
        } else {
            // Hidden when empty so that a recycled bubble doesn't keep a previous description.
            descriptionTextView.setVisibility(android.view.View.GONE);
        }

        setBubbleBackground(0);

        timeTextView.setTextColor(ContextCompat.c(
                timeTextView.getContext(),
                R.color.chat_room_forward_info_text_color_green
        ));

        // The time label's layout params must be MarginLayoutParams; its margins are zeroed for
        // this layout.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)timeTextView.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
        timeTextView.requestLayout();

        setViewSize(venueImage, R.dimen.location_bubble_venue_image, R.dimen.location_bubble_venue_image);
        loadSnapshot(location, squareSnapshotSize);
    }

    private void bindWithoutArea(final MessageElementFactory.GeoLocation location) {
        applyStatusStyle();

        areaTextView.setVisibility(android.view.View.GONE);
        descriptionTextView.setVisibility(android.view.View.GONE);

        setBubbleBackground(R.drawable.msg_image_time_bg);

        timeTextView.setTextColor(ContextCompat.c(
                timeTextView.getContext(),
                R.color.white
        ));

        setViewSize(venueImage, R.dimen.location_bubble_primary_width, R.dimen.location_bubble_empty_height);
        loadSnapshot(location, wideSnapshotSize);
    }

    private void loadSnapshot(final MessageElementFactory.GeoLocation location, final int[] size) {

        // Fallback map type for when the venue's value can't be read. Integer.valueOf throws on a
        // null or non-numeric string, and the empty catch leaves this value in place.
        int mapType = 1;
        MessageElementFactory.GeoLocation.Venue venue = location.getVenue();
        try {
            assert venue != null;
            mapType = Integer.valueOf(venue.getMapType());
        } catch (Exception e) {}

        Pair<Integer, Integer> intSnapshotSize = new Pair<>(size[0], size[1]);
        PlacesSnapshotTask task = new PlacesSnapshotTask(
                new LatLng(location.getLatitude(), location.getLongitude()),
                intSnapshotSize, mapType, 15);
        // The corner radius is read as a pixel dimension and applied as rounding to the loaded
        // snapshot.
        float rad = venueImage.getResources().getDimensionPixelSize(R.dimen.chat_room_image_bubble_corners);
        // The URL of the snapshot request built by the task is parsed into a Uri and handed to the
        // image manager, which loads it into venueImage.
        ImageManager
                .getInstance().loadImage(
                venueImage,
                Uri.parse(task.getSnapshotRequest().getUrl()),
                RoundingParams.fromCornersRadius(rad),
                ScalingUtils.ScaleType.h
        );
    }

    /**
     * w and h are dimension resource ids, not pixels, and are resolved to pixel sizes here. The
     * view must already have layout params.
     */
    private void setViewSize(android.view.View view, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        Resources res = view.getResources();
        lp.width = res.getDimensionPixelSize(w);
        lp.height = res.getDimensionPixelSize(h);
        view.setLayoutParams(lp);
        view.requestLayout();
    }
}
