/*
 * Keeps one lazily created ImageManager on the application context, and initialize also starts
 * Fresco and ImageDownloader. View methods either show a known address at once through show, or go
 * through loadTask, which stamps the view with the task and drops a late result if the view has
 * been stamped again (a recycled row, for instance). Bitmap methods either subscribe to Fresco
 * asynchronously (fetchBitmap) or block on a decode (fetchBitmapNow) inside backgroundBitmap,
 * which returns the result on the main thread. Bitmaps handed out are copies of the pipeline's
 * own. Downloads are written to a ".part" file first and renamed into place only once complete.
 */
package com.elvavo.elvavo.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBChatParticipantView;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBSuggestedProfile;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.improve.dto.CallLogItem;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.call.CallUser;
import com.elvavo.elvavo.ui.channel.MemberAdapter;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.AdminSettingItem;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Shows avatars, covers and images in ElvavoImageViews (Fresco drawees) and fetches bitmaps for
 * notifications and the media session. Avatar and cover addresses are looked up off the main
 * thread through AvatarTask and CoverTask; the view shows the task's placeholder (a gradient with
 * initials, or a fixed icon) until the image is there, and keeps it when there is none.
 */
public class ImageManager {
    private static final String TAG = ImageManager.class.getSimpleName();

    /** Size of bitmaps fetched for notifications, in pixels. */
    private static final int NOTIFICATION_ICON_SIZE = 256;

    /** A decoded bitmap, or null when it could not be loaded. */
    public interface BitmapCallback {
        /**
         * backgroundBitmap and fetchBitmap's Fresco subscriber deliver this on the main thread,
         * but fetchBitmap's null-URI case calls it straight away on the caller's thread.
         */
        void onBitmapLoaded(Bitmap bitmap);
    }

    /** A downloaded file, or null when the download failed. */
    public interface MediaCallback {
        /**
         * downloadMedia posts this to the main thread on both success and failure.
         */
        void onMediaDownloaded(File file);
    }

    /**
     * getInstance reads this without a lock, so volatile makes an instance written inside the
     * synchronized initialize visible to other threads.
     */
    private static volatile ImageManager instance;

    /**
     * The application context from ApplicationClass; it supplies drawables, the cache folder for
     * downloads and the placeholders drawn for notification bitmaps.
     */
    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    /** Starts the image pipelines (Fresco for drawees, Universal Image Loader for the rest). */
    public static synchronized void initialize() {
        Context context = ApplicationClass.getInstance();
        // Fresco may be set up only once, and initialize can run more than once because
        // getInstance calls it whenever instance is still null.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context);
        }
        // Unlike the two steps around it, this call runs again on every call of initialize, not
        // only the first.
        ImageDownloader.initialize(context);
        if (instance == null) {
            instance = new ImageManager(context);
        }
    }

    public static ImageManager getInstance() {
        // Two threads can both see null here; initialize is synchronized and checks again, so only
        // one ImageManager is created.
        if (instance == null) {
            initialize();
        }
        return instance;
    }

    /** Frees the decoded images held in memory. */
    public void release() {
        // The image pipeline cannot be obtained before Fresco.initialize, so release does nothing
        // until initialize has run.
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    /* ---------------------------------------------------------------- core */

    private static Uri toUri(String pathOrUrl) {
        // Null or empty means no image; callers pass the null on, and show then clears the view
        // down to its placeholder.
        if (TextUtils.isEmpty(pathOrUrl)) {
            return null;
        }
        Uri uri = Uri.parse(pathOrUrl);
        return uri.getScheme() == null ? Uri.fromFile(new File(pathOrUrl)) : uri;
    }

    private void show(ElvavoImageView view, Uri uri, Drawable placeholder) {
        // Clearing the task tag makes any pending loadTask result for this view fail its identity
        // check, so it cannot replace what is shown here.
        view.setTag(R.id.image_manager_task, null);
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        hierarchy.setPlaceholderImage(placeholder);
        // Using the placeholder as the failure image too means a failed load looks the same as one
        // still in progress.
        hierarchy.setFailureImage(placeholder);
        if (uri == null) {
            // Without an address the old controller is dropped, so the previous image disappears
            // and only the placeholder remains.
            view.setController(null);
        } else {
            view.setImageURI(uri);
        }
    }

    private Drawable drawable(int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Shows the task's placeholder at once, then looks the image up off the main thread and shows
     * it, unless the view has been given another task meanwhile.
     */
    private void loadTask(final ElvavoImageView view, final ImageHolderTask task, final FetchUriCallback callback) {
        // The tag must be set before the work is submitted, because the main-thread step compares
        // it by identity with this task object.
        view.setTag(R.id.image_manager_task, task);
        // The placeholder is built on the calling thread with the view's own context, so it shows
        // before the background lookup starts.
        Drawable placeholder = task.createPlaceholder(view.getContext());
        view.getHierarchy().setPlaceholderImage(placeholder);
        view.getHierarchy().setFailureImage(placeholder);
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final ImageHolderFactory.Holder holder;
                try {
                    if (callback != null) {
                        // The callback is registered on the task before loadHolder runs.
                        task.addCallback(callback);
                    }
                    holder = task.loadHolder();
                } catch (Exception e) {
                    Log.warn(TAG, "Image lookup failed: " + e.getMessage());
                    return;
                }
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null holder leaves the placeholder in place; if show or another
                        // loadTask has re-tagged the view since, this stale result is dropped.
                        if (holder != null && view.getTag(R.id.image_manager_task) == task) {
                            holder.display(view);
                        }
                    }
                });
            }
        });
    }

    /* ---------------------------------------------------------------- holders */

    public void showAvatarHolder(ElvavoImageView view, ImageHolderFactory.Avatar.AvatarHolder holder) {
        Drawable fallback = holder.getFallbackDrawable();
        // The holder's own fallback drawable takes precedence; the resource placeholder is used
        // only when it has none.
        if (fallback == null) {
            fallback = drawable(holder.getPlaceholderResId());
        }
        // show does not touch the overlay, so it is set here first and stays on the view's
        // hierarchy until something sets it again.
        view.getHierarchy().setOverlayImage(holder.getDrawable());
        show(view, holder.uri, fallback);
    }

    public void showCoverHolder(ElvavoImageView view, ImageHolderFactory.Cover.CoverHolder holder) {
        // A placeholder resource of 0 means none, so both the placeholder and the failure image
        // become null.
        show(view, holder.uri, holder.getPlaceholderResId() != 0 ? drawable(holder.getPlaceholderResId()) : null);
    }

    public void showCoverHolderWithOptions(ElvavoImageView view, ImageHolderFactory.Cover.CoverHolder holder, ImageOptions options) {
        // Unlike show, this sets only the placeholder and leaves the task tag and the failure
        // image as they were.
        view.getHierarchy().setPlaceholderImage(holder.getPlaceholderResId() != 0 ? drawable(holder.getPlaceholderResId()) : null);
        displayImageWithOptions(view, holder.uri, options);
    }

    /* ---------------------------------------------------------------- plain images */

    /** A null scale type keeps the view's own. */
    public void displayScaledImage(ElvavoImageView view, Uri uri, ScalingUtils.ScaleType scaleType) {
        if (scaleType != null) {
            view.getHierarchy().setActualImageScaleType(scaleType);
        }
        // Only the controller is replaced; rounding, placeholder and overlay already set on the
        // hierarchy carry over to the new image.
        view.setImageURI(uri);
    }

    public void displayResizedImage(ElvavoImageView view, Uri uri, ScalingUtils.ScaleType scaleType, ResizeOptions resizeOptions) {
        // The scale type is applied even when null here, unlike displayScaledImage.
        view.getHierarchy().setActualImageScaleType(scaleType);
        // A null resizeOptions decodes at full size; otherwise Fresco downsamples while decoding
        // to about the given width and height.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(resizeOptions).build();
        // Passing the old controller lets Fresco reuse it rather than build a new one for every
        // bind.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build());
    }

    public void displayImage(ElvavoImageView view, Uri uri, RoundingParams roundingParams, ScalingUtils.ScaleType scaleType) {
        // Rounding set on the hierarchy also applies to later images loaded into the same view
        // until it is changed.
        view.getHierarchy().setRoundingParams(roundingParams);
        displayScaledImage(view, uri, scaleType);
    }

    public void displayImageWithListener(ElvavoImageView view, Uri uri, ScalingUtils.ScaleType scaleType,
                                         ControllerListener<? super ImageInfo> listener) {
        view.getHierarchy().setActualImageScaleType(scaleType);
        // Animated images start playing on their own, and the listener receives Fresco's load
        // events, such as the final image being set or a failure.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build());
    }

    /** Shows the image with the options' blur applied (when it has one). */
    public void displayImageWithOptions(ElvavoImageView view, Uri uri, ImageOptions options) {
        if (uri == null) {
            // A null address clears the image, leaving whatever placeholder the hierarchy already
            // has.
            view.setController(null);
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // The blur runs only when both options and options.blur are present; otherwise the image
        // is shown unprocessed.
        if (options != null && options.blur != null) {
            builder.setPostprocessor(new BlurPostProcessor(options.blur.radius, options.blur.passes));
        }
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(builder.build())
                .setOldController(view.getController())
                .build());
    }

    public void displayBlurredImage(ElvavoImageView view, Uri uri, ImageOptions options) {
        displayImageWithOptions(view, uri, options);
    }

    /** A thumbnail with rounded corners of radius pixels. */
    public void loadImage(ElvavoImageView view, Uri uri, ScalingUtils.ScaleType scaleType, float radius) {
        // This replaces any rounding set before on the view, such as a circle from an earlier
        // avatar bind.
        view.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
        displayScaledImage(view, uri, scaleType);
    }

    public void loadImageUri(ElvavoImageView view, Uri uri, Drawable placeholder, ScalingUtils.ScaleType scaleType,
                             ControllerListener<? super ImageInfo> listener) {
        // Only the placeholder is set here; the failure image and task tag are left as they were.
        view.getHierarchy().setPlaceholderImage(placeholder);
        displayImageWithListener(view, uri, scaleType, listener);
    }

    /** A local file or web address. */
    public void loadImage(ElvavoImageView view, String pathOrUrl) {
        // With a null placeholder, the view is empty while loading and after a failure.
        show(view, toUri(pathOrUrl), null);
    }

    /** The first of the addresses that can be loaded (e.g. a thumbnail, then the full image). */
    public void loadImage(ElvavoImageView view, String[] urls) {
        java.util.List<ImageRequest> requests = new java.util.ArrayList<>();
        for (String url : urls) {
            // Null or empty entries are skipped, e.g. {"", thumbUrl, fullUrl} yields two requests,
            // thumbnail first.
            Uri uri = toUri(url);
            if (uri != null) {
                requests.add(ImageRequest.fromUri(uri));
            }
        }
        if (requests.isEmpty()) {
            // When every entry was empty, the view is cleared rather than given an empty request
            // array.
            view.setController(null);
            return;
        }
        view.setController(Fresco.newDraweeControllerBuilder()
                .setFirstAvailableImageRequests(requests.toArray(new ImageRequest[0]))
                .setOldController(view.getController())
                .build());
    }

    /** The first of the local files that exists; nothing when none does. */
    public void loadFirstExistingFile(ElvavoImageView view, String[] paths) {
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(Uri.parse(path).getPath() != null ? Uri.parse(path).getPath() : path);
                // isFile is false for missing files and for directories, so both fall through to
                // the next entry.
                if (file.isFile()) {
                    show(view, Uri.fromFile(file), null);
                    return;
                }
            }
        }
        // When no entry names an existing file, the image is cleared and the existing placeholder
        // stays.
        view.setController(null);
    }

    public void loadSystemTeamImage(ElvavoImageView view) {
        // With no address, the system icon is shown alone as the placeholder, and also serves as
        // the failure image.
        show(view, null, drawable(R.drawable.conf_system_chatroom_icon));
    }

    public void loadGradientAvatar(ElvavoImageView view, AvatarGradient gradient) {
        view.setTag(R.id.image_manager_task, null);
        // The gradient is itself a Drawable, shown as both the placeholder and the failure image
        // with no address behind it.
        show(view, null, gradient);
    }

    public void setAvatarGradient(ElvavoImageView view, AvatarGradient gradient) {
        loadGradientAvatar(view, gradient);
    }

    /* ---------------------------------------------------------------- avatars */

    /** An app user's avatar by jid (or phone number) and name. */
    public void loadAvatar(ElvavoImageView view, String jid, String name) {
        loadTask(view, AvatarTask.forProfile(jid, name), null);
    }

    /** An avatar from a local file. */
    public void loadAvatar(ElvavoImageView view, String path) {
        // The default contact icon is shown while the file loads and also when it is missing.
        show(view, toUri(path), drawable(R.drawable.ic_contact_default));
    }

    /** A channel's avatar by id, name and (as gradient seed) its owner's user name. */
    public void loadAvatar(ElvavoImageView view, String channelId, String name, String username) {
        loadTask(view, AvatarTask.forChannelUri(channelId, name, username), null);
    }

    public void loadAvatar(ElvavoImageView view, DBChatParticipantView participant) {
        loadTask(view, AvatarTask.forChatType(participant.getChatParticipantType(), participant.getChatParticipantId(),
                participant.getDisplayName()), null);
    }

    public void displayAvatar(ElvavoImageView view, DBElvavoUserView user) {
        loadTask(view, AvatarTask.forProfile(user.getJid(), user.getDisplayName()), null);
    }

    public void loadAltAvatar(ElvavoImageView view, String jid, String name) {
        loadTask(view, AvatarTask.forFreeChat(jid, name), null);
    }

    public void loadUserImage(ElvavoImageView view, String jidOrPhone, String name) {
        loadTask(view, AvatarTask.forChatType(ElvavoChatType.NATIVE, jidOrPhone, name), null);
    }

    public void loadAvatarByType(ElvavoImageView view, ElvavoChatType chatType, String jid, String title) {
        loadTask(view, AvatarTask.forChatType(chatType, jid, title), null);
    }

    /**
     * An avatar by two values: an image address and a gradient seed when the first is a URL,
     * else a call participant's id and name.
     */
    public void loadAvatarPair(ElvavoImageView view, String first, String second) {
        Uri uri = first != null && first.contains("://") ? Uri.parse(first) : null;
        if (uri != null) {
            show(view, uri, new AvatarGradient(second, first));
        } else {
            loadTask(view, AvatarTask.forCallParticipant(first, second), null);
        }
    }

    /** An image address, else the gradient of (title, id). */
    public void loadAvatarTriple(ElvavoImageView view, String imageUrl, String id, String title) {
        // The two triple variants take their arguments in different orders, but both seed the
        // gradient with the name first and the id second.
        show(view, toUri(imageUrl), new AvatarGradient(title, id));
    }

    public void loadAvatarTripleAlt(ElvavoImageView view, String jid, String name, String imageUrl) {
        show(view, toUri(imageUrl), new AvatarGradient(name, jid));
    }

    public void loadParticipantAvatar(ElvavoImageView view, String jid, String phoneNumber) {
        // The phone number is used only when jid is null; an empty jid is still passed on as it
        // is.
        loadTask(view, AvatarTask.forCallParticipant(jid != null ? jid : phoneNumber, null), null);
    }

    public void loadCallParticipantAvatar(ElvavoImageView view, ICallParticipant participant) {
        loadTask(view, AvatarTask.forParticipant(participant), null);
    }

    public void loadCallUserAvatar(ElvavoImageView view, CallUser user) {
        loadTask(view, AvatarTask.forParticipant(user.getParticipant()), null);
    }

    public void loadCallLogAvatar(ElvavoImageView view, CallLogItem item) {
        loadTask(view, AvatarTask.forCallLog(item), null);
    }

    public void loadContactAvatar(ElvavoImageView view, ContactItem item) {
        loadTask(view, AvatarTask.forContact(item), null);
    }

    /** A contact's avatar, with the blocked mark when blocked. */
    public void loadContactAvatarFlagged(ElvavoImageView view, ContactItem item, boolean blocked) {
        loadContactAvatar(view, item);
        // loadTask leaves the overlay alone, so the blocked mark set here is drawn over both the
        // placeholder and the avatar once it arrives.
        if (blocked) {
            view.getHierarchy().setOverlayImage(drawable(R.drawable.ic_profile_blocked));
        }
    }

    public void loadSuggestedAvatar(ElvavoImageView view, DBSuggestedProfile profile) {
        loadTask(view, AvatarTask.forSuggestedProfile(profile), null);
    }

    public void loadAdminAvatar(ElvavoImageView view, AdminSettingItem item) {
        loadTask(view, AvatarTask.forChannelAdmin(item), null);
    }

    public void loadImage(ElvavoImageView view, MemberAdapter.MemberItem item) {
        loadTask(view, AvatarTask.forProfile(item.getUserId(), item.getName()), null);
    }

    /** A room's avatar: a group picture or the peer's avatar. */
    public void loadRoomAvatar(ElvavoImageView view, String roomId, String name) {
        // A room known to ElvavoChatRoom gets the room-based task; otherwise the id and name are
        // treated as a group chat.
        ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId);
        if (room != null) {
            loadTask(view, AvatarTask.forChatRoom(room), null);
        } else {
            loadTask(view, AvatarTask.forGroupChat(roomId, name), null);
        }
    }

    public void loadGroupImage(ElvavoImageView view, String groupId, String name) {
        loadTask(view, AvatarTask.forGroupChat(groupId, name), null);
    }

    /** A channel's icon: its address, else the gradient of its name. */
    public void loadImage(ElvavoImageView view, String channelName, String iconUrl, String channelId) {
        // The parameter order here is (name, address, id); loadChannelIcon takes the address first
        // and reorders it for this call.
        show(view, toUri(iconUrl), new AvatarGradient(channelName, channelId));
    }

    public void loadChannelIcon(ElvavoImageView view, String iconUrl, String channelName, String channelId) {
        loadImage(view, channelName, iconUrl, channelId);
    }

    public void loadChannelAvatar(ElvavoImageView view, RoomItem item) {
        // Only a ChannelRoomItem carries an image address; any other RoomItem shows just the
        // gradient of its title and room id.
        String imageUrl = item instanceof ChannelRoomItem ? ((ChannelRoomItem) item).imageUrl : null;
        show(view, toUri(imageUrl), new AvatarGradient(item.title, item.roomId));
    }

    /* ---------------------------------------------------------------- own avatar and covers */

    /** The signed-in user's avatar; a local path or URI shows a picture just picked, a stored profile value its file on the server. */
    public void loadAvatarSingleWithCallback(ElvavoImageView view, String path, FetchUriCallback callback) {
        if (!TextUtils.isEmpty(path)) {
            Uri uri = toUri(path.startsWith("/") ? path : ManagedObjectFactory$UserProfile.getImageUrl(
                    ElvavoDatabase$User.getUserName(), path, UserProfile.ProfileImageType.profile_thumbnail));
            show(view, uri, drawable(R.drawable.ic_contact_default));
            if (callback != null) {
                // The callback hears the address at once on the calling thread, before the image
                // has loaded, and it may be null if toUri got an empty address.
                callback.onUriReady(uri);
            }
            return;
        }
        // An empty path falls back to looking up the signed-in user's own avatar, passing the
        // callback on to the task.
        loadTask(view, AvatarTask.forSelf(null), callback);
    }

    /** A user's avatar (by jid, else by the conversation's id). */
    public void loadAvatarPairWithCallback(ElvavoImageView view, String userId, String conversationId, FetchUriCallback callback) {
        // A null or empty userId falls back to the conversation id.
        String jid = !TextUtils.isEmpty(userId) ? userId : conversationId;
        loadTask(view, AvatarTask.forProfile(jid, null), callback);
    }

    public void loadAvatarWithCallback(ElvavoImageView view, String jidOrPhone, FetchUriCallback callback) {
        loadTask(view, AvatarTask.forProfile(jidOrPhone, null), callback);
    }

    /** The signed-in user's cover; a local path shows a picture just picked. */
    public void loadCoverWithCallback(ElvavoImageView view, String path, FetchUriCallback callback) {
        loadTask(view, CoverTask.createMyCover(path), callback);
    }

    /** A group's cover picture. */
    public void loadCover(ElvavoImageView view, String groupId) {
        loadTask(view, CoverTask.createGroupCover(groupId), null);
    }

    public void loadContactTypeCover(ElvavoImageView view, UserContactType type, String userId, FetchUriCallback callback) {
        loadTask(view, CoverTask.createContactCover(type, userId), callback);
    }

    public void loadProfileImage(ElvavoImageView view, UserContactType type, String userId, FetchUriCallback callback) {
        loadContactTypeCover(view, type, userId, callback);
    }

    /** A contact's cover, blurred (behind the call screen). */
    public void loadContactTypeCoverAlt(ElvavoImageView view, UserContactType type, String userId, FetchUriCallback callback) {
        loadTask(view, CoverTask.createBlurContactCover(type, userId), callback);
    }

    /* ---------------------------------------------------------------- bitmaps */

    private void fetchBitmap(Uri uri, ResizeOptions resizeOptions, final BitmapCallback callback) {
        if (uri == null) {
            // With no address the callback fires immediately on the calling thread, before any
            // pipeline work.
            callback.onBitmapLoaded(null);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(resizeOptions).build();
        // BaseBitmapDataSubscriber passes only static bitmap results to onNewResultImpl, and the
        // executor runs the callback on the main thread.
        Fresco.getImagePipeline().fetchDecodedImage(request, null).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline recycles its bitmap when the data source closes: hand out a copy.
                callback.onBitmapLoaded(bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : null);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Failures reach the caller as a null bitmap, so the callback fires whether or not
                // the load succeeded.
                callback.onBitmapLoaded(null);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /** Decodes an image synchronously (for notifications, off the main thread). */
    private Bitmap fetchBitmapNow(Uri uri) {
        if (uri == null) {
            return null;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(NOTIFICATION_ICON_SIZE, NOTIFICATION_ICON_SIZE)).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        CloseableReference<CloseableImage> reference = null;
        try {
            // This blocks until the pipeline finishes, so callers must stay off the main thread;
            // backgroundBitmap runs these calls on ElvavoServiceExecutor.
            reference = DataSources.waitForFinalResult(dataSource);
            // A result that is not a CloseableBitmap, such as an animated image, ends in the null
            // at the bottom.
            if (reference != null && reference.get() instanceof CloseableBitmap) {
                Bitmap bitmap = ((CloseableBitmap) reference.get()).getUnderlyingBitmap();
                // The copy outlives the reference, which is closed in the finally block below.
                return bitmap.copy(bitmap.getConfig(), false);
            }
        } catch (Throwable e) {
            Log.warn(TAG, "fetch " + uri + " failed: " + e.getMessage());
        } finally {
            // Closing both the reference and the data source releases the pipeline's hold on the
            // decoded image; without this its memory stays pinned.
            CloseableReference.closeSafely(reference);
            dataSource.close();
        }
        return null;
    }

    /** Draws a placeholder drawable (gradient or icon) into a bitmap. */
    private Bitmap draw(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(NOTIFICATION_ICON_SIZE, NOTIFICATION_ICON_SIZE, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // A drawable with no bounds draws nothing, so it is sized to the whole 256-pixel bitmap
        // first.
        drawable.setBounds(0, 0, NOTIFICATION_ICON_SIZE, NOTIFICATION_ICON_SIZE);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The avatar bitmap of a task: its image when it has one, else its placeholder drawn. */
    private Bitmap fetchTaskBitmap(ImageHolderTask task) {
        try {
            // The fallbacks go in order: the task's image, then the holder's fallback drawable,
            // then the task's placeholder drawn, e.g. an address that fails to load with no
            // fallback drawable yields the placeholder.
            ImageHolderFactory.Holder holder = task.loadHolder();
            Bitmap bitmap = holder != null ? fetchBitmapNow(holder.uri) : null;
            if (bitmap == null && holder != null) {
                bitmap = draw(holder.getFallbackDrawable());
            }
            return bitmap != null ? bitmap : draw(task.createPlaceholder(context));
        } catch (Exception e) {
            Log.warn(TAG, "avatar bitmap failed: " + e.getMessage());
            // Even a throwing lookup returns a bitmap, built from the task's placeholder.
            return draw(task.createPlaceholder(context));
        }
    }

    public Bitmap fetchRoomAvatar(ElvavoChatRoom room) {
        // This blocks on decoding through fetchTaskBitmap; main-thread callers should use
        // loadRoomAvatar with a callback instead.
        return fetchTaskBitmap(AvatarTask.forChatRoom(room));
    }

    public Bitmap fetchIncomingCallAvatar(String avatarKey, String callerId) {
        // A non-empty callerId wins; avatarKey is used only when callerId is null or empty.
        return fetchTaskBitmap(AvatarTask.forCallParticipant(!TextUtils.isEmpty(callerId) ? callerId : avatarKey, null));
    }

    /** A channel's icon for its notification: its address, else its gradient. */
    public Bitmap fetchAvatarBitmap(String url, String channelId, String title) {
        Bitmap bitmap = fetchBitmapNow(toUri(url));
        // Blocking like fetchRoomAvatar; with no loadable address, the gradient of (title,
        // channelId) is drawn at 256 pixels.
        return bitmap != null ? bitmap : draw(new AvatarGradient(title, channelId));
    }

    public void loadBitmapFromUri(String uri, BitmapCallback callback) {
        // An empty string becomes a null URI, so the callback fires at once with null.
        fetchBitmap(toUri(uri), null, callback);
    }

    public void loadBitmapWithSize(Uri uri, BitmapCallback callback, ResizeOptions resizeOptions) {
        fetchBitmap(uri, resizeOptions, callback);
    }

    /** A user's avatar bitmap: the given address, else the user's avatar. */
    public void loadBitmap(final String userId, final String avatarUrl, final BitmapCallback callback) {
        backgroundBitmap(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                Bitmap bitmap = fetchBitmapNow(toUri(avatarUrl));
                // An avatarUrl that is empty or fails to load falls back to looking up userId's
                // avatar, which itself ends in a drawn placeholder.
                return bitmap != null ? bitmap : fetchTaskBitmap(AvatarTask.forProfile(userId, null));
            }
        }, callback);
    }

    public void loadRoomAvatar(final ElvavoChatRoom room, final BitmapCallback callback) {
        backgroundBitmap(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return fetchRoomAvatar(room);
            }
        }, callback);
    }

    /** A channel's icon bitmap: the room picture, else the avatar address, else its gradient. */
    public void loadChannelBitmap(final String chatRoomImageUrl, final String channelId, final String avatarUrl, final BitmapCallback callback) {
        backgroundBitmap(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                Bitmap bitmap = fetchBitmapNow(toUri(chatRoomImageUrl));
                // If the room picture fails, fetchAvatarBitmap tries avatarUrl and then draws the
                // gradient, with a null title as the seed's name.
                return bitmap != null ? bitmap : fetchAvatarBitmap(avatarUrl, channelId, null);
            }
        }, callback);
    }

    private void backgroundBitmap(final Callable<Bitmap> work, final BitmapCallback callback) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    // Any exception thrown by the work becomes a null result, so the callback is
                    // still posted exactly once.
                    bitmap = work.call();
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoaded(result);
                    }
                });
            }
        });
    }

    /* ---------------------------------------------------------------- files */

    /** Puts an image into the pipeline's disk cache; the subscriber hears when it is there. */
    public void load(String url, DataSubscriber<Void> subscriber) {
        Uri uri = toUri(url);
        if (uri == null) {
            // An empty url returns without subscribing, so the subscriber is never notified.
            return;
        }
        // CallerThreadExecutor runs the subscriber on whichever thread the pipeline completes on,
        // possibly not the main thread.
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null)
                .subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    /**
     * Downloads a file into the app's cache folder under fileName (kept for next time) and hands it
     * over on the main thread.
     */
    public void downloadMedia(final String url, final String fileName, final MediaCallback callback) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // fileName is resolved inside the cache folder, so two calls with the same name
                // share one file.
                File target = new File(context.getCacheDir(), fileName);
                // An existing non-empty file is reused without any network call, while a
                // zero-length file counts as missing and is fetched again.
                File result = target.isFile() && target.length() > 0 ? target : download(url, target);
                final File file = result;
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMediaDownloaded(file);
                    }
                });
            }
        });
    }

    private File download(String url, File target) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        // Bytes are written to the ".part" file, so a half-finished download never sits under the
        // target name where the reuse check above would accept it.
        File partial = new File(target.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 15 seconds and each read may wait up to 30 seconds before
            // an IOException ends the download.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Integer division keeps only the status class, e.g. 200 and 206 give 2 and pass,
            // while 304 gives 3 and 404 gives 4 and return null.
            if (connection.getResponseCode() / 100 != 2) {
                Log.warn(TAG, "download " + url + ": HTTP " + connection.getResponseCode());
                return null;
            }
            // try-with-resources closes both streams even when a read or write throws, before the
            // catch below runs.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream; with a non-empty buffer it blocks until at
                // least one byte is available rather than returning 0.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // renameTo reports failure by returning false, and then the caller gets null.
            return partial.renameTo(target) ? target : null;
        } catch (IOException e) {
            Log.warn(TAG, "download " + url + " failed: " + e.getMessage());
            // On an I/O error the partial file is removed, so the next downloadMedia call starts
            // from scratch.
            partial.delete();
            return null;
        } finally {
            if (connection != null) {
                // Every path after the connection is opened, including early returns and errors,
                // ends by disconnecting it.
                connection.disconnect();
            }
        }
    }
}
