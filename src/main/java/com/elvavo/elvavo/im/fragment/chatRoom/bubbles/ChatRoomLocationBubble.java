/*
 * Shows a location message as a map snapshot bubble that a tap opens through the event listener.
 * Binding needs the message's DBGeoLocation record. A cached record is used only when it belongs
 * to the current message; otherwise one is loaded on a background executor and the bind is
 * repeated on the main thread. A non-empty area selects a layout with a small square snapshot and
 * area and description text. Without an area, a larger snapshot is shown with the time over the
 * image.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBGeoLocation;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.share.location.googleplaces.PlacesSnapshotTask;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.AlphaCompositeImageView;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;
import com.elvavo.database.ManagedObjectFactory$GeoLocation;

public class ChatRoomLocationBubble extends ChatRoomBubble {

    public static final int[] layouts = new int[]{
            R.layout.chat_room_location_bubble_right,
            R.layout.chat_room_bubble_location_left,
    };

    /**
     * Snapshot request sizes as width and height: 500x300 for the layout without an area, 200x200
     * for the layout with one.
     */
    private static final int[] emptySnapshotSize = new int[]{500, 300};
    private static final int[] areaSnapshotSize = new int[]{200, 200};

    private ElvavoImageView mapImage;
    private TextView areaView;
    private TextView descriptionView;
    private TextView timeView;
    private View displayView;

    /**
     * The record from the last lookup. Rows are reused, so every reader first checks that its
     * message id matches the current message.
     */
    DBGeoLocation geoLocation;

    protected ChatRoomLocationBubble(final View itemView, final Context context) {

        super(itemView, context);
        bindViews(itemView);
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        getIncomingViewType(message);
    }

    @Override
    public void onClick(View view) {
        // The tap is handled only when the loaded record belongs to the current message; other
        // taps go to the superclass.
        if (view.getId() == R.id.msg_display && geoLocation != null
                && TextUtils.equals(geoLocation.getMessageId(), this.message.messageId)) {
            MessageElementFactory.GeoLocation geoLocation = this.geoLocation.toGeoLocation();

            String address = geoLocation.getArea();
            String shortRef = geoLocation.getDescription();
            // With both parts present the address joins them with a space, so area "Central" and
            // description "Pier 7" become "Central Pier 7". If either part is null, the raw
            // message content is used instead.
            if (address != null && shortRef != null) {
                address += " " + shortRef;
            }
            else {
                address = message.content;
            }

            eventListener.showLocation(new LatLng(geoLocation.getLatitude(), geoLocation.getLongitude()), address);
        } else {
            super.onClick(view);
        }
    }

    private void bindViews(final View itemView) {
        // The view is cast to AlphaCompositeImageView but stored through its ElvavoImageView type.
        mapImage = (AlphaCompositeImageView) itemView.findViewById(R.id.msg_image);
        mapImage.setDrawingCacheEnabled(true);
        displayView = itemView.findViewById(R.id.msg_display);
        displayView.setOnClickListener(this);
        areaView = (TextView) itemView.findViewById(R.id.text_area);
        descriptionView = (TextView) itemView.findViewById(R.id.text_description);
        timeView = (TextView) itemView.findViewById(R.id.msg_time);
    }

    /**
     * Two-pass bind. The cached geo location is used only when its message id equals this
     * message's id. Otherwise it is loaded on a background executor and this method runs again on
     * the main thread.
     */
    private void getIncomingViewType(final RoomStateMessage message) {
        // The background is set on both passes, so the bubble shape shows even before the record
        // loads.
        displayView.setBackgroundResource(getBubbleBackground());
        if (geoLocation != null && TextUtils.equals(geoLocation.getMessageId(), this.message.messageId)) {
            MessageElementFactory.GeoLocation geoLocation = this.geoLocation.toGeoLocation();
            // A non-empty area selects the rich layout.
            boolean isRich = !TextUtils.isEmpty(geoLocation.getArea());

            if (isRich) {
                renderWithArea(geoLocation);
            } else {
                renderWithoutArea(geoLocation);
            }
            return;
        }

        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Check geo location
                final DBGeoLocation found = ManagedObjectFactory$GeoLocation.getOrCreateGeoLocation(
                        message.messageId,
                        false,
                        new ManagedObjectContext()
                );

                // When no record is found, the bubble stays unrendered apart from its background.
                if (found == null) {
                    Log.error("Missing Geo Location for This Message!");
                    return;
                }

                if (itemView != null) {
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the row was rebound to another message during the lookup, the
                            // result is dropped. Otherwise it is cached and the bind reruns,
                            // taking the cached branch when the record's message id matches.
                            if (!TextUtils.equals(ChatRoomLocationBubble.this.message.messageId, message.messageId)) {
                                return;
                            }
                            ChatRoomLocationBubble.this.geoLocation = found;
                            getIncomingViewType(message);
                        }
                    });
                }
            }
        });
    }

    private void renderWithArea(MessageElementFactory.GeoLocation location) {
        // Bind time
        bindTimeColor(message);

        // Bind area
        String areaName = location.getArea();
        // The area is never empty here (it selects this layout); a missing description is hidden,
        // as a reused row may still show another location's.
        if (!TextUtils.isEmpty(areaName)) {
            areaView.setVisibility(View.VISIBLE);
            areaView.setText(areaName);
        }

        // Bind description
        String description = location.getDescription();
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Style the time view
        setTimeBackground(0);
        timeView.setTextColor(ContextCompat.getColor(timeView.getContext(), R.color.chat_room_forward_info_text_color_green));
        ((ViewGroup.MarginLayoutParams) timeView.getLayoutParams()).setMargins(0, 0, 0, 0);
        timeView.requestLayout();

        // Style and load image
        applySize(mapImage, R.dimen.location_bubble_venue_image, R.dimen.location_bubble_venue_image);
        loadSnapshot(location, areaSnapshotSize);
    }

    private void renderWithoutArea(MessageElementFactory.GeoLocation location) {
        // Bind naked time
        bindTimeDrawable(message);

        // Hide area and description
        areaView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);

        // Style the time view
        setTimeBackground(R.drawable.msg_image_time_bg);
        // White text over the time background drawable, unlike the green text in the layout with
        // an area.
        timeView.setTextColor(ContextCompat.getColor(timeView.getContext(), R.color.white));

        // Style and load image
        applySize(mapImage, R.dimen.location_bubble_primary_width, R.dimen.location_bubble_empty_height);
        loadSnapshot(location, emptySnapshotSize);
    }

    private void loadSnapshot(MessageElementFactory.GeoLocation location, int[] targetSize) {
        // Any exception while reading the venue's map type leaves MAP_TYPE_NORMAL in place. This
        // covers a missing venue, whether it is caught by the assert or by the call on null, and a
        // value that is not a number.
        MessageElementFactory.GeoLocation.Venue venue = location.getVenue();
        int mapType = GoogleMap.MAP_TYPE_NORMAL;
        try {
            assert venue != null;
            mapType = Integer.valueOf(venue.getMapType());
        } catch (Exception ex) {
            // Ignore
        }

        Pair<Integer, Integer> imageSize = new Pair<>(targetSize[0], targetSize[1]);
        PlacesSnapshotTask imageRequest = new PlacesSnapshotTask(
                new LatLng(location.getLatitude(), location.getLongitude()),
                imageSize,
                mapType,
                15
        );

        final Resources resources = mapImage.getResources();
        final float cornersRadius = resources.getDimensionPixelSize(
                R.dimen.chat_room_image_bubble_corners);

        // The snapshot request's URL is loaded through ImageManager with rounded corners and a
        // focus crop.
        ImageManager.getInstance().displayImage(mapImage,
                Uri.parse(imageRequest.buildRequest().url().toString()),
                RoundingParams.fromCornersRadius(cornersRadius),
                ScalingUtils.ScaleType.FOCUS_CROP
        );
    }

    /**
     * Layout params are replaced only when the pixel size changes, so rebinding a row to the same
     * layout triggers no extra layout pass.
     */
    private void applySize(View view, int widthResource, int heightResource) {
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        final Resources resources = view.getResources();
        int newWidth = resources.getDimensionPixelSize(widthResource);
        int newHeight = resources.getDimensionPixelSize(heightResource);
        if ((newWidth != layout.width) || (newHeight != layout.height)) {
            layout.width = newWidth;
            layout.height = newHeight;
            view.setLayoutParams(layout);
            view.requestLayout();
        }
    }
}
