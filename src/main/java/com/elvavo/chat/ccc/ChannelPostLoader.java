/*
 * Keeps an in-memory, newest-first view of one channel's posts and tells registered callbacks on
 * the main thread when that view changes. Load requests become LoadTasks on one deque, which a
 * LoadWorker drains on the service executor; each task reads the local database and may also ask
 * the server, and the rows it returns are queued as AddUpdates on a second deque. An UpdateWorker
 * drains that deque in batches. It applies each batch to the shared maps and the sorted id set,
 * records which post sits above each touched post, then posts onPostsChanged and
 * onUpdatingChanged. While listening is on, post updates and removals from ChannelPostManager feed
 * the same update queue, and thumbnail decodes report back through ThumbnailCallback.
 */
package com.elvavo.chat.ccc;

import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.asset.ElvavoAssetManager;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ChannelPostManager;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import com.elvavo.chat.ChannelPostManager.UpdateTask;
import com.elvavo.chat.ChannelPostManager.Listener;

/**
 * Implements Listener so that ChannelPostManager can route post changes and removals for this
 * channel here, once setListening(true) has registered it.
 */
public class ChannelPostLoader implements Listener {

	private static String TAG = ChannelPostLoader.class.getSimpleName();
	
	// Worker queue for load tasks:
	private final LinkedBlockingDeque<LoadTask> loadTasks = new LinkedBlockingDeque<LoadTask>();
	/**
	 * Future of the running LoadWorker. When it is null or done, no worker is draining loadTasks,
	 * so enqueueLoad submits one; the worker sets it back to null when it exits after five idle
	 * minutes.
	 */
	private Future<?> loadFuture = null;
	/**
	 * One Runnable instance is resubmitted each time, so every run drains the same loadTasks
	 * deque.
	 */
	private final Runnable loadRunnable = new LoadWorker();
	
	// Worker queue for update tasks:
	private final LinkedBlockingDeque<ChannelUpdate> updateTasks = new LinkedBlockingDeque<ChannelUpdate>();
	/**
	 * Future of the running UpdateWorker, with the same null-or-done rule as loadFuture; the
	 * worker clears it when it exits idle.
	 */
	private Future<?> updateFuture = null;
	private final Runnable updateRunnable = new UpdateWorker();

	/**
	 * Latest ThumbnailCallback per post id. An entry that is not yet decoded marks a decode in
	 * flight, so decodeThumbnail skips a second request for that post.
	 */
	private final Hashtable<String, ThumbnailCallback> decodeCallbacks = new Hashtable<String, ThumbnailCallback>();
	
	private String channelId = null;
	/**
	 * Ordered newest-first by the creation date cached in postDataById. The comparator returns 0
	 * for equal dates or missing data, and TreeSet treats a 0 result as the same element, so an id
	 * is matched by date rather than by string.
	 */
	private TreeSet<String> sortedIds = new TreeSet<String>(new CreationDateComparator());
	/**
	 * Registration order of callback keys; getActiveCallbacks walks this queue, so callbacks are
	 * notified in the order they were added.
	 */
	private Queue<String> callbackKeys = new ConcurrentLinkedQueue<String>();
	/**
	 * Weak references keyed like callbackKeys, so a registered callback is not kept alive by this
	 * loader alone.
	 */
	private Map<String, WeakReference<Callback>> callbackRefs = new ConcurrentHashMap<String, WeakReference<Callback>>();
	/**
	 * When non-null, AddUpdate passes each post's earlier prepared content and its body through
	 * this client and stores the result.
	 */
	private PrepareContentClient prepareClient = null;
	/**
	 * Holds each post under its local id and, once known, under its server id too, both pointing
	 * to the same ChannelPostData. The server-id alias lets linkPost find the post above by its
	 * previous server id.
	 */
	private Map<String, ChannelPostData> postDataById =
		new HashMap<String, ChannelPostData>();
	/**
	 * Content type per local id, recorded only when the post is first added; later updates to the
	 * same post do not change it.
	 */
	private Map<String, IM800Message.MessageContentType> contentTypes =
		new HashMap<String, IM800Message.MessageContentType>();
	/**
	 * Maps a post's local id, and its server id when different, to the local id of the post above
	 * it, or to "" when none exists. The first link recorded for a key is kept.
	 */
	private Map<String, String> previousLinks =
		new ConcurrentHashMap<String, String>();
	/**
	 * Keys of load requests still pending: "" for the latest page, otherwise the anchor's local
	 * id. A present key makes further requests for it no-ops until PendingRequestRemover removes
	 * it.
	 */
	private Map<String, Long> requestTimes =
		new ConcurrentHashMap<String, Long>();
	/**
	 * First id of currentIds after the last applied change, or "" when the list is empty;
	 * refreshLatest loads from it.
	 */
	private AtomicReference<String> newestId =
        new AtomicReference<String>("");
	/**
	 * Local id of the lowest post in currentIds that has a server id, or "" when none does.
	 * PreviousPostsTask falls back to it when an anchor has no server id.
	 */
	private AtomicReference<String> oldestServerId =
        new AtomicReference<String>("");
	/**
	 * Raised by the UpdateWorker when it takes a task, and lowered once the batch has been
	 * reported.
	 */
	private AtomicBoolean updating =
        new AtomicBoolean(false);
	private boolean listening = false;
	/**
	 * Replaced by a new list on each changed batch rather than edited in place; getCurrentIds
	 * hands out an array copy.
	 */
	private List<String> currentIds = new ArrayList<String>();

	public ChannelPostLoader(String channelId) {
		this.channelId = channelId;
	}
	
	/**
	 * Registers or unregisters only when the state actually flips, so repeated calls with the same
	 * value do not register twice.
	 */
	public void setListening(boolean isListening) {
		if (listening != isListening) {
			if (isListening) {
				ChannelPostManager.getInstance().registerListener(this);
			} else {
				ChannelPostManager.getInstance().unregisterListener(this);
			}
			listening = isListening;
		}
	}

	public boolean isUpdating() {
		return this.updating.get();
	}
	
	public String[] getCurrentIds() {
		return currentIds.toArray(new String[currentIds.size()]);
	}

	/**
	 * Returns null for an empty id or a post not yet applied by an AddUpdate; a server id works
	 * too once the post has one.
	 */
	public ChannelPostData getPostData(String id) {
		ChannelPostData rv = null;
		if (hasPostData(id)) {
			rv = postDataById.get(id);
		}
		return rv;
	}

	/**
	 * Returns the type cached when the post was first added, or null for an id never added under
	 * that local id.
	 */
	public IM800Message.MessageContentType getContentType2(String id) {
		IM800Message.MessageContentType rv = null;
		if (contentTypes.containsKey(id)) {
			rv = contentTypes.get(id);
		}
		return rv;
	}
	
	public boolean hasPostData(String id) {
		return (!TextUtils.isEmpty(id) && postDataById.containsKey(id));
	}
	
	/**
	 * True once recordLink has stored a link for the id, including the "" end marker.
	 */
	public boolean hasPreviousLink(String id) {
		return (!TextUtils.isEmpty(id) && previousLinks.containsKey(id));
	}
	
	/**
	 * Resolves the post above through the server-id alias in postDataById. Example: post L1 with
	 * server S1 and previous S0, where post L0 was stored under S0, gives L1 -> L0. With no
	 * previous server id it records the end marker. If the post above is not loaded yet, nothing
	 * is stored, and the next batch touching L1 tries again.
	 */
	private void linkPost(String id) {
		if (!TextUtils.isEmpty(id) && !previousLinks.containsKey(id)) {
			// The id hasn't been linked before.
			ChannelPostData postData = getPostData(id);
			if (postData != null) {
				// There is post data for the id.
				String serverId = postData.getServerId();
				if (!TextUtils.isEmpty(serverId)) {
					// The post has a serverId.
					String upServerId = postData.getPreviousServerId();
					if (!TextUtils.isEmpty(upServerId)) {
						// The post has a previous serverId.
						ChannelPostData upPostData = getPostData(upServerId);
						if (upPostData != null) {
							// We found upward post data.
							recordLink(id, serverId, upPostData.getLocalId());
						}
					} else {
						// The post does not have a upward link, so its
						// upward link would be "END", an empty string.
						recordLink(id, serverId, "");
					}
				}
			}
		}
	}

	/**
	 * A null upId stores nothing. Both the local id and the server id key get the same upward id,
	 * and an existing entry for either key is left as it is.
	 */
	private void recordLink(String localId, String serverId, String upId) {
		if (upId != null) {
			if (!TextUtils.isEmpty(localId) && !previousLinks.containsKey(localId)) {
				previousLinks.put(localId, upId);
				if (upId.length() > 0) {
					Log.info(TAG, "Confirmed Channel Post Link, " + localId + " -> " + upId);
				} else {
					Log.info(TAG, "Confirmed Channel Post Link, " + localId + " -> END");
				}
			}
			// The server-id entry is skipped when it equals the local id, since that key was
			// already handled above.
			if (!TextUtils.isEmpty(serverId) && !serverId.equals(localId) && !previousLinks.containsKey(serverId)) {
				previousLinks.put(serverId, upId);
			}
		}
	}

	/**
	 * Uses "" as the request key for the latest page. Example: two calls before the first task
	 * finishes enqueue a single LatestPostsTask.
	 */
	public void loadLatestPosts() {
		String key = "";
		boolean loadable = !requestTimes.containsKey(key);
		if (loadable) {
			// The request was not in queue...
			requestTimes.put(key, System.currentTimeMillis());
			LatestPostsTask task = new LatestPostsTask();
			task.setListener(new PendingRequestRemover(key));
			enqueueLoad(task);
		}
	}
	
	public void refreshLatest() {
		// An empty newestId, as before any batch is applied, makes refreshPost do nothing.
		refreshPost(newestId.get());
	}

	/**
	 * Only posts already held in postDataById can be refreshed; their server and previous server
	 * ids become the anchor of a PreviousPostsTask.
	 */
	public void refreshPost(String localId) {
		if (!TextUtils.isEmpty(localId)) {
			ChannelPostData postData = getPostData(localId);
			if (postData != null) {
				String localId2 = localId;
				String serverId = postData.getServerId();
				String upServerId = postData.getPreviousServerId();
				loadPreviousPosts(localId2, serverId, upServerId);
			}
		}
	}
	
	/**
	 * Keyed by the anchor's local id, so only one pending load per anchor; the key is cleared when
	 * the task's listener fires.
	 */
	public void loadPreviousPosts(String localId, String serverId, String upServerId) {
		if (!TextUtils.isEmpty(localId)) {
			String key = localId;
			boolean loadable = !requestTimes.containsKey(key);
			if (loadable) {
				// The request was not in queue...
				requestTimes.put(key, System.currentTimeMillis());
				PreviousPostsTask task = new PreviousPostsTask(localId, serverId, upServerId);
				task.setListener(new PendingRequestRemover(key));
				enqueueLoad(task);
			}
		}
	}

	private void enqueueLoad(LoadTask task) {
		if (task != null) {
			// LoadTask does not override equals in this code, so contains only matches the same
			// instance; repeated requests are kept out by requestTimes instead.
			boolean unique = !loadTasks.contains(task);
			if (unique) {
				// Add the task to the back of the queue...
				loadTasks.offerLast(task);
				// loadFuture is null before the first submit and after the worker exits, and a
				// done future covers a worker that ended any other way.
				if (loadFuture == null || loadFuture.isDone()) {
					// Submit a run of the worker to the queue...
					loadFuture = ElvavoServiceExecutor.submit(loadRunnable);
				}
			} else {
				Log.info(TAG, "This task is already added into the queue.");
			}
		}
	}
	
	private void enqueueRemoval(String[] localIds) {
		if (localIds != null && localIds.length > 0) {
			enqueueUpdate(new RemoveUpdate(localIds));
		}
	}
	
	private void enqueuePost(DBChannelPost post, boolean forceUpdate) {
		if (post != null) {
			enqueueUpdate(new AddUpdate(post, forceUpdate));
		}
	}
	
	private void enqueuePosts(List<DBChannelPost> posts, boolean forceUpdate) {
		if (posts != null && posts.size() > 0) {
			enqueueUpdate(new AddUpdate(posts, forceUpdate));
		}
	}

	private void enqueueUpdate(ChannelUpdate task) {
		if (task != null) {
			// ChannelUpdate does not override equals here either, so only the very same update
			// object is skipped.
			boolean unique = !updateTasks.contains(task);
			if (unique) {
				updateTasks.offerLast(task);
			}
			// Unlike enqueueLoad, the worker check runs even when the task was a duplicate.
			if (updateFuture == null || updateFuture.isDone()) {
				// Submit a run of the worker to the queue...
				updateFuture = ElvavoServiceExecutor.submit(updateRunnable);
			}
		}
	}

    /**
     * Reads the post afresh from the database on an executor thread, then decodes its embedded
     * data as a thumbnail.
     */
    public void fetchEmbeddedData(final String postId) {
        if (!TextUtils.isEmpty(postId)) {
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    DBChannelPost post = ElvavoCCC.getChannelPost(new ManagedObjectContext(), postId);
                    if (post != null) {
                        MessageElementFactory.EmbeddedData embeddedData = post.getEmbeddedData();
                        if (embeddedData != null) {
                            decodeThumbnail(postId, embeddedData.getData());
                        }
                    }
                }
            });
        }
    }

	/**
	 * A previous callback for the post that has not finished decoding counts as available, and the
	 * request is skipped. Example: two calls in quick succession start one decode; a call after
	 * the first result arrives starts a new one.
	 */
	private void decodeThumbnail(String postId, String base64) {
		if (!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(base64)) {
			ThumbnailCallback callback = null;
			boolean available = false;
			// Check if there was a previous decode request on the same post:
			if (decodeCallbacks.containsKey(postId)) {
				callback = decodeCallbacks.get(postId);
				if (callback != null) {
					available = !callback.isDecoded();
				}
			}
			if (!available) {
				// There is no pending decode request on the post:
				callback = new ThumbnailCallback(postId);
				decodeCallbacks.put(postId, callback);
				ImageHelper.decodeImageData(base64, callback);
			}
		}
	}
	
	@Override
	public boolean isInterestedInChannel(String channelId) {
		// A loader created with an empty or null channel id is never interested in any channel.
		return (!TextUtils.isEmpty(this.channelId) && this.channelId.equals(channelId));
	}

	@Override
	public void onChannelPostUpdated(DBChannelPost channelPost) {
		// Counts how many of the post's changed fields fall among the two names. Example: only
		// thumbnailToken changed gives 1 of 1, a light update; date and readStatus changed gives 1
		// of 2, a forced update; no changed fields gives 0 of 0, also light.
		int fieldsAffected = channelPost.countChangedFields(new String[] {"thumbnailToken", "readStatus"});
		if (fieldsAffected == channelPost.getChangedFieldCount()) {
            // Most likely to be a thumbnail change. Add locally without entire update.
            enqueuePost(channelPost, false);
		} else {
			// Change is unpredictable, do an entire update
			enqueuePost(channelPost, true);
		}
	}
	
	@Override
	public void onChannelPostsRemoved(String[] channelPostLocalId) {
		// Removal only drops ids from the sorted view, through a RemoveUpdate on the update queue.
		enqueueRemoval(channelPostLocalId);
	}

	/**
	 * The key is the callback's hashCode as a string, so two callbacks with equal hash codes share
	 * one slot and the later one replaces the earlier. Adding the same callback again only
	 * refreshes its reference.
	 */
	public void addCallback(Callback callback) {
		if (callback != null) {
			String key = String.valueOf(callback.hashCode());
			if (!callbackKeys.contains(key)) {
				callbackKeys.add(key);
			}
			callbackRefs.put(key, new WeakReference<Callback>(callback));
		}
	}
	
	/**
	 * Builds a snapshot in registration order, skipping callbacks already collected; their keys
	 * stay in the queue and map until removeCallback.
	 */
	private Callback[] getActiveCallbacks() {
		List<Callback> rvList = new ArrayList<Callback>();
		Callback rv = null;
		for (String key : callbackKeys) {
			WeakReference<Callback> ref = callbackRefs.get(key);
			if (ref != null) {
				rv = ref.get();
				if (rv != null) {
					rvList.add(rv);
				}
			}
		}
		return rvList.toArray(new Callback[rvList.size()]);
	}
	
	public void removeCallback(Callback callback) {
		if (callback != null) {
			String key = String.valueOf(callback.hashCode());
			if (callbackKeys.contains(key)) {
				callbackKeys.remove(key);
			}
			if (callbackRefs.containsKey(key)) {
				callbackRefs.remove(key);
			}
		}
	}

	/**
	 * Receives the post's earlier prepared content, which is null the first time, and its body,
	 * and returns the content to store.
	 */
	public interface PrepareContentClient {
		public CharSequence prepareContent(CharSequence preparedContent, String body);
	}
	
	/**
	 * Every method here is called through postToMainThread, so implementations run on the main
	 * thread.
	 */
	public interface Callback {
		void onThumbnailChanged(String postId, String thumbnailToken);
		void onUpdatingChanged(boolean updating);
		void onPostsChanged(String[] newIds, List<String> addedIds, List<String> replacedIds, List<String> olderIds, boolean addedToTop);
		void onUpdateStarted();
	}
	
	/**
	 * Flattened copy of a DBChannelPost that holds the fields the view needs, plus media details
	 * pulled from the embedded file or resource by content type.
	 */
	public static class ChannelPostData implements Serializable {

		private static final String TAG = ChannelPostData.class.getSimpleName();
				
		/**
		 * Set only by a constructor; the AddUpdate code here always passes 0.
		 */
		private int postDataType = 0;
		
		private String channelId = null;
		private String localId = null;
		private String serverId = null;
		private String previousServerId = null;
		private long creationDate;
		private String body = null;
		private IM800Message.MessageContentType contentType = null;
		private CharSequence preparedContent = null;
		private IM800Message.MessageStatus messageStatus=null;
		private String fileLocalPath = null;
		private float mediaAspectRatio;
		private String thumbnailToken = null;
		private String downloadUrl = null;
		/**
		 * Stays -1 until a media branch of updateFrom supplies a duration.
		 */
		private long duration = -1;
		
		private boolean flagged = false;
		private int statusCode = 0;
		private MessageElementFactory.EmbeddedFile embeddedFile;
		private EmbeddedResource embeddedResource;

		public ChannelPostData(int postDataType) {
			this.postDataType = postDataType;
		}
		
		public ChannelPostData(int postDataType, DBChannelPost channelPost) {
			this.postDataType = postDataType;
			updateFrom(channelPost);
		}
		
		/**
		 * A null post changes nothing. The plain fields are overwritten each call, while the media
		 * fields are set only by the branch matching the content type, so fields no branch sets
		 * keep their earlier values.
		 */
		public void updateFrom(DBChannelPost channelPost) {
			if (channelPost != null) {
				channelId = channelPost.getChannelId();
				localId = channelPost.getLocalId();
				serverId = channelPost.getServerId();
				previousServerId = channelPost.getPreviousServerId();
				// -1L is passed as the fallback date.
				creationDate = channelPost.getCreationDate(-1L);
				body = channelPost.getBody();
				contentType = channelPost.getContentType();
				mediaAspectRatio = channelPost.getMediaAspectRatio();
				thumbnailToken = channelPost.getThumbnailToken();
				messageStatus=channelPost.getStatus();
				fileLocalPath=channelPost.getFileLocalPath();
				flagged = channelPost.isFlagged();
				statusCode = channelPost.getStatusCode();

				if (contentType != null) {
					switch (contentType) {
					case image:
					case audio:
					case video:
						MessageElementFactory.EmbeddedFile file = channelPost.getEmbeddedFile();
						if (file != null) {
							embeddedFile = file;
							downloadUrl = embeddedFile.getUrl();
							// The file's float duration is cut to a whole number, so 12.7 becomes
							// 12.
							duration = Float.valueOf(file.getDuration()).longValue();
						}
						break;
					case youtube:
						try {
							EmbeddedResource resource = channelPost.getEmbeddedResource();
							if (resource instanceof MessageElementFactory.EmbeddedYouTubeResource) {
								embeddedResource = resource;
								// The resource's duration string is parsed and multiplied by 1000,
								// so "212.5" becomes 212500. A parse failure is caught below,
								// after embeddedResource has already been set.
								duration = ((long) (Double.parseDouble(((MessageElementFactory.EmbeddedYouTubeResource) embeddedResource).duration) * 1000));
								// Falls back to 1.33333334 when the post carries no positive
								// aspect ratio.
								if (mediaAspectRatio <= 0.0f) {
									mediaAspectRatio = 1.33333334f;
								}
							}
						} catch (Exception e) {
							Log.error(ChannelPostLoader.TAG, e.toString(), e);
						}
						break;
                    case youku:
                        try {
                            EmbeddedResource resource = channelPost.getEmbeddedResource();
                            if (resource instanceof MessageElementFactory.EmbeddedYouKuResource) {
                                embeddedResource = resource;
                                duration = ((long) (Double.parseDouble(((MessageElementFactory.EmbeddedYouKuResource) embeddedResource).duration) * 1000));
                                if (mediaAspectRatio <= 0.0f) {
                                    mediaAspectRatio = 1.33333334f;
                                }
                            }
                        } catch (Exception e) {
                            Log.error(ChannelPostLoader.TAG, e.toString(), e);
                        }
                        break;
					case itunes:
						try {
							EmbeddedResource resource = channelPost.getEmbeddedResource();
							if (resource instanceof MessageElementFactory.EmbeddedITunesResource) {
								embeddedResource = resource;
								// For this type, downloadUrl holds the resource's previewUrl, not
								// a file URL.
								downloadUrl = ((MessageElementFactory.EmbeddedITunesResource) embeddedResource).previewUrl;
							}
						} catch (Exception e) {
							Log.error(ChannelPostLoader.TAG, e.toString(), e);
						}
						break;
					// The resource is kept only when it has a resource id; no asset request is
					// made for this type.
					case voice_sticker:
                        EmbeddedResource resource = channelPost.getEmbeddedResource();
                        if (resource != null && !TextUtils.isEmpty(resource.getResourceId())) {
                            embeddedResource = resource;
                        }
						break;
					case sticker:
					case animation:
						// resource is the variable declared in the voice_sticker case, since a
						// switch body is one scope in Java.
						resource = channelPost.getEmbeddedResource();
						if (resource != null && !TextUtils.isEmpty(resource.getResourceId())) {
							embeddedResource = resource;
							// Asks the asset manager for the asset by resource id, with the
							// content type's enum name as its kind.
							ElvavoAssetManager.getInstance().requestAsset(resource.getResourceId(), contentType.name());
						}
						break;
                    default:
                        break;
					}
				}
			}
		}

		public int getPostDataType() {
			return postDataType;
		}

		public String getChannelId() {
			return channelId;
		}

		public String getLocalId() {
			return localId;
		}

		public String getServerId() {
			return serverId;
		}

		public String getPreviousServerId() {
			return previousServerId;
		}

		public long getCreationDate() {
			return creationDate;
		}

		public String getBody() {
			return body;
		}

		public IM800Message.MessageContentType getContentType() {
			return contentType;
		}
		
		public void setMessageContentType(IM800Message.MessageContentType messageType){
			this.contentType = messageType;
		}

		public void setMediaAspectRatio(float newValue) {
			this.mediaAspectRatio = newValue;
		}

		public float getMediaAspectRatio() {
			return mediaAspectRatio;
		}

		public String getThumbnailToken() {
			return thumbnailToken;
		}
		
		protected void setThumbnailToken(String token) {
			this.thumbnailToken = token;
		}

		public void setDownloadUrl(String url) {
			this.downloadUrl = url;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}
		
		public void setDuration(long duration) {
			this.duration = duration;
		}

		public long getDuration() {
			return duration;
		}

		public MessageElementFactory.EmbeddedFile getEmbeddedFile() {
			return embeddedFile;
		}
		
		@SuppressWarnings("unchecked")
		public <T extends EmbeddedResource> T getEmbeddedResource() {
			return (T) embeddedResource;
		}

		public IM800Message.MessageStatus getMessageStatus() {
			return messageStatus;
		}
		
		public String getFileLocalPath() {
			return fileLocalPath;
		}
		
		public void setFileLocalPath(String fileLocalPath){
			this.fileLocalPath = fileLocalPath;
		}
		
		public boolean isFlagged() {
			return flagged;
		}

		public boolean isAvailable() {
			// True for any nonzero status code taken from the post.
			return statusCode != 0;
		}

		public boolean isPending() {
			return statusCode == 2;
		}

        /**
         * For itunes content the result is -1 whether or not a resource is present; otherwise it
         * is the embedded file's size, or -1 with a log line when there is no file.
         */
        public long getEmbeddedFileOrResourceSize() {
            if (contentType == IM800Message.MessageContentType.itunes) {
                MessageElementFactory.EmbeddedITunesResource resource = getEmbeddedResource();
                if (resource != null) {
                    // No size is known for iTunes resources.
                    return -1;
                } else {
                    Log.info(TAG, "Content type is itunes but embedded resource is null");
                }
            } else if (getEmbeddedFile() != null) {
                return getEmbeddedFile().getSize();
            } else {
                Log.info(TAG, "Embedded file is null, are you calling correct method? Content type: " + contentType);
            }
            return -1;
        }

        /**
         * Returns the track name for itunes content, the embedded file's name otherwise, and null
         * when neither is present.
         */
        public String getEmbeddedFileOrResourceName() {
            if (contentType == IM800Message.MessageContentType.itunes) {
                MessageElementFactory.EmbeddedITunesResource resource = getEmbeddedResource();
                if (resource != null) {
                    return resource.trackName;
                } else {
                    Log.info(TAG, "Content type is itunes but embedded resource is null");
                }
            } else if (getEmbeddedFile() != null) {
                return getEmbeddedFile().getName();
            } else {
                Log.info(TAG, "Embedded file is null, are you calling correct method? Content type: " + contentType);
            }
            return null;
        }

		public void setEmbeddedResource(EmbeddedResource embeddedResource) {
			this.embeddedResource = embeddedResource;
		}

		public void setLocalId(String localId) {
			this.localId = localId;
		}

		protected void setPreparedContent(CharSequence preparedContent) {
			this.preparedContent = preparedContent;
		}
		
		public CharSequence getPreparedContent() {
			return preparedContent;
		}
		
	}
	
	/**
	 * Orders ids newest-first by the creation date in postDataById. An id without post data
	 * compares equal to everything, so it must be in postDataById before it is added to sortedIds.
	 */
	private class CreationDateComparator implements Comparator<Object> {

		@Override
		public int compare(Object a, Object b) {
			return compareIds((String) a, (String) b);
		}
		
		public int compareIds(String aId, String bId) {
			if (postDataById != null) {
				ChannelPostData aPostData = postDataById.get(aId);
				ChannelPostData bPostData = postDataById.get(bId);
				if (aPostData != null && bPostData != null) {
					long aDate = aPostData.getCreationDate();
					long bDate = bPostData.getCreationDate();
					if (aDate > bDate) {
						return -1; // -1 because this comparator is for descending order.
					} else if (aDate < bDate) {
						return 1;
					}
				}
			}
			return 0;
		}
		
	}

	/**
	 * Receives the result of one thumbnail decode for one post, and flags itself decoded so that a
	 * later decodeThumbnail may start a new one.
	 */
	private class ThumbnailCallback implements ImageHelper.DecodeImageDataCallback {

		private String postId = null;
		private boolean decoded = false;
		
		public ThumbnailCallback(String postId) {
			this.postId = postId;
			this.decoded = false;
		}
		
		@Override
		public boolean onDecodeResult(boolean success, final String token, Hashtable<ImageHelper.ImageCacheType, File> files, boolean fromCache) {
			if (success && !TextUtils.isEmpty(token)) {
				boolean updated = false;
				ChannelPostData postData = getPostData(postId);
				if (postData != null) {
					String oldToken = postData.getThumbnailToken();
					if (!token.equals(oldToken)) {
						postData.setThumbnailToken(token);
					} else {
						updated = true;
					}
				}
				// This branch is also taken when the post has no in-memory data, so the database
				// still gets the token.
				if (!updated) { 
					ManagedObjectContext moc = new ManagedObjectContext();
					DBChannelPost dbChannelPost = ElvavoCCC.getChannelPost(moc, postId);
					if (dbChannelPost != null) {
						String oldToken = dbChannelPost.getThumbnailToken();
						if (!token.equals(oldToken)) {
							dbChannelPost.setThumbnailToken(token);
							moc.saveContext();
						}
					}
				}
				// The callback list is read on the decoding thread before posting to the main
				// thread.
				final Callback[] list = getActiveCallbacks();
				ElvavoServiceExecutor.postToMainThread(new Runnable() {
					@Override
					public void run() {
						for (Callback callback : list) {
							if (callback != null) {
								callback.onThumbnailChanged(postId, token);
							}
						}
					}
				});
			}
			decoded = true;
			return false;
		}

		@Override
		public boolean isWeak() {
			return false;
		}

		public boolean isDecoded() {
			return decoded;
		}
		
	}
	
	/**
	 * Work unit for the UpdateWorker: apply changes the shared state, then getIds and isChanged
	 * report what that call did, so both are only meaningful after apply.
	 */
	private abstract class ChannelUpdate {
		public abstract void apply();
		public abstract boolean isChanged();
		public abstract String[] getIds();
	}
	
	/**
	 * Adds new posts or refreshes held ones from database rows, one or many per update.
	 */
	private class AddUpdate extends ChannelUpdate {

		private List<String> ids = new ArrayList<String>();
		private List<DBChannelPost> posts;
		private boolean forceUpdate = false;
		/**
		 * Set by apply when an id enters sortedIds that was not matched there before.
		 */
		private boolean newPostAdded = false;
		
		public AddUpdate(DBChannelPost post, boolean forceUpdate) {
			super();
			posts = new ArrayList<DBChannelPost>();
			if (post != null) {
				posts.add(post);
			}
			this.forceUpdate = forceUpdate;
		}
		
		public AddUpdate(List<DBChannelPost> posts, boolean forceUpdate) {
			super();
			if (posts != null) {
				this.posts = posts;
			} else {
				this.posts = new ArrayList<DBChannelPost>();
			}
			this.forceUpdate = forceUpdate;
		}

		@Override
		public void apply() {
			if (posts.size() > 0) {
				for (DBChannelPost post : posts) {
					String localId = post.getLocalId();
					String serverId = post.getServerId();
					if (!TextUtils.isEmpty(localId)) {
						ids.add(localId);
						ChannelPostData postData = null;
						if (postDataById.containsKey(localId)) {
							postData = postDataById.get(localId);
							// The comparator finds the id by its cached date, so a changed date
							// takes it out of the sorted set before the new one is read in; it
							// is added back below.
							if (post.isFieldChanged("date")) {
								sortedIds.remove(localId);
							}
							postData.updateFrom(post);
						} else {
							postData = new ChannelPostData(0, post);
							postDataById.put(localId, postData);
							contentTypes.put(localId, postData.getContentType());
						}
						// The server-id alias is stored only if that key is free, so an existing
						// entry under the server id is not replaced.
						if (!TextUtils.isEmpty(serverId) && !postDataById.containsKey(serverId)) {
							postDataById.put(serverId, postData);
						}
						applyPreparedContent(postData);
						if (!sortedIds.contains(localId)) {
                            // A post whose date changed was removed above, so it is re-added here
                            // and also marks the batch as changed.
                            newPostAdded = true;
							sortedIds.add(localId);
						} else {
							if (post.isFieldChanged("date")) {
								// The creation date has changed,
								// Remove and re-add the localId to the sorted set.
								sortedIds.remove(localId);
								sortedIds.add(localId);
							}
						}
					}
				}
			}
		}

		/**
		 * Runs on every add and refresh, so the client sees the content it produced last time
		 * together with the current body.
		 */
		private void applyPreparedContent(ChannelPostData postData) {
			if (prepareClient != null) {
				CharSequence preparedContent = postData.getPreparedContent();
				String body = postData.getBody();
				preparedContent = prepareClient.prepareContent(preparedContent, body);
				postData.setPreparedContent(preparedContent);
			}
		}

		@Override
		public boolean isChanged() {
			return (forceUpdate || newPostAdded);
		}

		@Override
		public String[] getIds() {
			return ids.toArray(new String[ids.size()]);
		}
		
	}
	
	/**
	 * Only takes ids out of sortedIds; postDataById, contentTypes and previousLinks keep their
	 * entries for those ids.
	 */
	private class RemoveUpdate extends ChannelUpdate {

		private List<String> removedIds = new ArrayList<String>();
		private String[] ids;
		private boolean changed = false;
		
		/**
		 * ids may be null, in which case apply does nothing and isChanged stays false.
		 */
		public RemoveUpdate(String[] ids) {
			super();
			this.ids = ids;
		}

		@Override
		public void apply() {
			if (ids != null) {
				for (String localId : ids) {
					if (!TextUtils.isEmpty(localId)) {
						if (sortedIds.contains(localId)) {
							removedIds.add(localId);
							sortedIds.remove(localId);
							changed = true;
						}
					}
				}
			}
		}

		@Override
		public boolean isChanged() {
			return changed;
		}

		@Override
		public String[] getIds() {
			return removedIds.toArray(new String[removedIds.size()]);
		}
		
	}
	
	/**
	 * Collects updates into a batch until the queue stays empty for 25 ms, then applies the batch,
	 * links the touched posts and reports on the main thread. It exits after waiting five minutes
	 * with nothing to do.
	 */
	private class UpdateWorker implements Runnable {

		@Override
		public void run() {
			List<ChannelUpdate> tasks = new ArrayList<ChannelUpdate>();
			boolean running = true;
			ChannelUpdate task = null;
			while (running) {
				task = null;
				try {
					// A null result, from timeout or interruption, ends the loop after any
					// collected tasks are handled below.
					task = updateTasks.pollFirst(5, TimeUnit.MINUTES);
				} catch (InterruptedException e) {
					Log.error(TAG, e.toString(), e);
					task = null;
				}
				if (task != null) {
					// onUpdateStarted is posted only for the first task of a busy spell, while
					// updating is still false.
					if (!updating.get()) {
						updating.set(true);
						ElvavoServiceExecutor.postToMainThread(new Runnable() {
							@Override
							public void run() {
								Callback[] list = getActiveCallbacks();
								for (Callback callback : list) {
									if (callback != null) {
										callback.onUpdateStarted();
									}
								}
							}
						});
					}
					// Matches only the same instance, as ChannelUpdate defines no equals here.
					boolean notExists = !tasks.contains(task);
					if (notExists) {
						tasks.add(task);
					}
					// A short pause gives closely spaced events time to arrive, so they join this
					// batch instead of each causing its own notification.
					boolean nextNull = (updateTasks.size() == 0);
					if (nextNull) {
						try {
							Thread.sleep(25);
						} catch (Exception e) {
							Log.error(TAG, e.toString(), e);
						}
					}
					boolean nextAvailable = (updateTasks.size() > 0);
					if (nextAvailable) {
						continue;
					}
				} else {
					running = false;
				}
				
				boolean empty = tasks.isEmpty();
				boolean changed = false;
				List<String> ids;
				
				if (!empty) {
					// Apply tasks...

					ids = new ArrayList<String>();
					// Updates are applied in arrival order, so a removal after an add of the same
					// id wins within one batch.
					for (ChannelUpdate update : tasks) {
						update.apply();

						// Collect the affected ids and check for a detected change:
						for (String id : update.getIds()) {
							if (!ids.contains(id)) {
								ids.add(id);
							}
						}
						if (!changed && update.isChanged()) {
							changed = true;
						}
					}
					
					// Removed ids are linked too; their post data is still held, so a link can be
					// recorded for them.
					for (String id : ids) {
						// Find the link for the post data:
						linkPost(id);
					}
					
					if (changed) {
						List<String> sorted = new ArrayList<String>(sortedIds);
						List<String> addedIds = new ArrayList<String>();
						List<String> replacedIds = new ArrayList<String>();
						List<String> olderIds = new ArrayList<String>();
						// Example: sortedIds [C, B, A], currentIds [B, A] and touched ids [C, B,
						// X], where X was removed. C is added, B is replaced, X counts as older
						// since it is not in the sorted list, and C at the top makes addedToTop
						// true.
						for (String id : ids) {
							if (!sorted.contains(id)) {
								olderIds.add(id); // The localId is not in the sorted list:
							} else if (!currentIds.contains(id)) {
								addedIds.add(id); // The localId is newly added:
							} else {
								replacedIds.add(id);
							}
						}
						
						boolean addedToTop = false;
						if (sorted.size() > 0) {
							if (addedIds.contains(sorted.get(0))) {
								addedToTop = true;
							}
						}
						
						// currentIds is replaced here on the worker thread before the main-thread
						// runnable is posted.
						currentIds = sorted;
                        final boolean finalAddedToTop = addedToTop;
                        final List<String> finalAddedIds = addedIds;
                        final List<String> finalReplacedIds = replacedIds;
                        final List<String> finalOlderIds = olderIds;
                        ElvavoServiceExecutor.postToMainThread(new Runnable() {
							@Override
							public void run() {
								// The runnable reads currentIds when it runs, not the list
								// captured here.
								updateNewestId(currentIds);
								updateOldestId(currentIds);

								// As the list has been updated, we can set
								// updating to false.
								updating.set(false);

								// Notify the update has been applied:
								for (Callback callback : getActiveCallbacks()) {
									if (callback != null) {
										callback.onPostsChanged(getCurrentIds(), finalAddedIds, finalReplacedIds, finalOlderIds, finalAddedToTop);
									}
								}
							}
                        });
					}
					
					tasks.clear();
				}
				
				// Posts onUpdatingChanged only if updating is still true at this point; if the
				// main-thread runnable above has already cleared it, this call is not made.
				if (updating.get()) {
					updating.set(false);
					final boolean updatingChanged = changed;
					ElvavoServiceExecutor.postToMainThread(new Runnable() {
						@Override
						public void run() {
							for (Callback callback : getActiveCallbacks()) {
								if (callback != null) {
									callback.onUpdatingChanged(updatingChanged);
								}
							}
						}
					});
				}

				// Only reached empty after the poll returned nothing, so the worker clears its
				// future before the loop ends.
				if (empty) {
					// Null the worker future, and exit.
					updateFuture = null;
					running = false;
				}
			}
		}
		
		/**
		 * Example: [C, B, A] makes C the newest; an empty list stores "".
		 */
		private void updateNewestId(List<String> ids) {
			int size = ids.size();
			if (size > 0) {
				newestId.set(ids.get(0));
			} else {
				newestId.set("");
			}
		}
		
		/**
		 * Walks from the oldest end. Example: [C, B, A] where A has no server id but B has one
		 * stores B.
		 */
		private void updateOldestId(List<String> ids) {
			int size = ids.size();
			if (size > 0) {
				String oldest = "";
				ChannelPostData postData = null;
				ListIterator<String> it = ids.listIterator(size);
				while (it.hasPrevious()) {
					oldest = it.previous();
					postData = getPostData(oldest);
					if (postData != null && !TextUtils.isEmpty(postData.getServerId())) {
						oldestServerId.set(oldest);
						return;
					}
				}
				// No post with a serverId was found.
				oldestServerId.set("");
			} else {
				oldestServerId.set("");
			}
		}
		
	}
		
	/**
	 * Base load returns null, so the LoadWorker enqueues nothing for it. Subclasses call their
	 * listener when done, which releases the request key in requestTimes.
	 */
	private class LoadTask {

		private String tag = LoadTask.class.getSimpleName();
		private OnCompleteListener listener = null;
		
		public LoadTask() {
		}
			
		public List<DBChannelPost> load() {
			return null;
		}
		
		public void setListener(OnCompleteListener listener) {
			this.listener = listener;
		}

		public OnCompleteListener getListener() {
			return this.listener;
		}

	}
	
	private interface OnCompleteListener {
		public void onComplete();
	}
	
	/**
	 * Clears one pending-request key so that the same load can be requested again.
	 */
	private class PendingRequestRemover implements OnCompleteListener {

		private String key = null;
		
		public PendingRequestRemover(String key) {
			this.key = key;
		}

		@Override
		public void onComplete() {
			requestTimes.remove(key);
		}
		
	}
	
	/**
	 * Reads the 20 newest stored posts of the channel. When the cache holds none, it asks the
	 * server instead, and the listener fires from the server callback rather than at once.
	 */
	private class LatestPostsTask extends LoadTask {

		private String tag = LatestPostsTask.class.getSimpleName();
		
		@Override
		public List<DBChannelPost> load() {
			List<DBChannelPost> posts = null;
			boolean proceeded = false;
			if (!TextUtils.isEmpty(channelId)) {
				// The channelId is available:
				ManagedObjectContext moc = new ManagedObjectContext();
				String selection = "channelId=?";
				String[] selectionArgs = new String[] { channelId };
				String sortOrder = "date DESC";
				String limitAsString = String.valueOf(20);
				posts = moc.query(ElvavoTable.ChannelPost,
						selection, selectionArgs, sortOrder, limitAsString);
				if (posts.size() == 0) {
					// No result from the cache.
					proceeded = true;
					// Do an update to fetch data from server immediately:
					updateLatest();
				}
			}
			if (!proceeded) {
				finish();
			}
			return posts;
		}
		
		private void updateLatest() {
			// The request key stays pending until this callback runs, whatever its success flag.
			ElvavoCCC.retrieveLatestChannelPosts(channelId, null, new ChannelPostManager.UpdateTaskCallback() {
				@Override
				public void onTaskCompleted(boolean success, UpdateTask task) {
					finish();
				}
			});
		}

		private void finish() {
			OnCompleteListener listener = getListener();
			if (listener != null) {
				listener.onComplete();
			}
		}
			
	}

	private class PreviousPostsTask extends LoadTask {

		private String tag = PreviousPostsTask.class.getSimpleName();
		
		private String localId = null;
		private String serverId = null;
		private String previousServerId = null;
		
		public PreviousPostsTask(String postId, String serverId, String previousServerId) {
			super();
			this.localId = postId;
			this.serverId = serverId;
			this.previousServerId = previousServerId;
		}
		
		/**
		 * Reads up to 20 stored posts of the channel dated no later than the anchor, excluding the
		 * anchor itself. If one of them is the post above the anchor, the link is recorded and the
		 * load ends; otherwise, or with nothing stored, it asks the server for the post before the
		 * anchor.
		 */
		@Override
		public List<DBChannelPost> load() {
			List<DBChannelPost> posts = null;
			if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(this.localId)) {
				// The channelId and id are both available:
				String table = ElvavoTable.ChannelPost.getTableName();
				// The subselect takes the anchor's own date by local id, so an anchor missing from
				// the table matches no rows.
				String selection = "SELECT * FROM " + table
						+ " WHERE channelId = ? AND localId != ? AND date <= (SELECT date FROM "
						+ table + " WHERE localId = ?) ORDER BY date DESC LIMIT 20";
				String[] selectionArgs = new String[] { channelId, this.localId, this.localId };

				Cursor cursor = null;
				try {
					cursor = ElvavoCursorFactory.rawQuery(selection, selectionArgs);
					if (cursor != null && !cursor.isClosed()) {
						posts = DBChannelPost.listFromCursor(
								ElvavoTable.ChannelPost, cursor);
					}
				} catch (Exception e) {
					Log.error(tag, e.toString(), e);
					posts = null;
				}
				// The cursor is closed here whether the read succeeded or threw.
				if (cursor != null && !cursor.isClosed()) {
					try {
						cursor.close();
					} catch (Exception e) {
						Log.error(tag, e.toString(), e);
					}
				}
				if (posts != null && posts.size() != 0) {
					// We continue load upon conditions...
					if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(previousServerId)) {
						// The post has all the data of a upward post.
						boolean ended = false;
						for (DBChannelPost upPost : posts) {
							// The post above is the one whose server id equals the anchor's
							// previous server id; the link is recorded under the anchor's local
							// and server ids.
							if (previousServerId.equals(upPost.getServerId())) {
								ChannelPostLoader.this.recordLink(this.localId, serverId, upPost.getLocalId());
								ended = true;
								break;
							}
						}
						if (!ended) {
							// We didn't find upward post data for this post:
							fetchPrevious(this.localId, serverId);
						} else {
							// The load is considered finished successfully:
							finish();
						}
					} else {
						// The post does not have a upward post link.
						finish();
					}
				} else {
					// There is no data available at local:
					if (!TextUtils.isEmpty(serverId)) {
						// The post is now accessible from the server.
						fetchPrevious(this.localId, serverId);
					} else {
						// We should access the first loaded post:
						String oldest = oldestServerId.get();
						if (!TextUtils.isEmpty(oldest)) {
							ChannelPostData postData = getPostData(oldest);
							if (postData != null) {
								fetchPrevious(postData.getLocalId(), postData.getServerId());
							} else {
								finish();
							}
						} else {
							finish();
						}
					}
				}
				
			} else {
				finish();
			}
			return posts;
		}
		
		// Fetches the previous item from the server; the request and the recorded link use the given anchor's ids.
		private void fetchPrevious(final String localId, final String serverId) {
			// With an empty server id no request is made.
			if (!TextUtils.isEmpty(serverId)) {
				RetrievePreviousChannelPostTask task = new RetrievePreviousChannelPostTask();
				task.setChannelId(channelId);
				task.setLastItemId(serverId);
				task.setPageSize(10);
				task.setUpdateTaskCallback(new ChannelPostManager.UpdateTaskCallback() {
					@Override
					public void onTaskCompleted(boolean success, UpdateTask task) {
						// Page size is 10. The first fetched item is recorded as the upward link
						// of the anchor post, and finish runs whether or not anything was
						// fetched.
						ElvavoPubSubItem[] fetchedItems = ((RetrievePreviousChannelPostTask) task).getFetchedItems();
						if (fetchedItems != null && fetchedItems.length > 0) {
							ElvavoPubSubItem fetchedItem = fetchedItems[0];
							String itemId = fetchedItem.getItemId();
							ChannelPostLoader.this.recordLink(localId, serverId, itemId);
						}
						finish();
					}
				});
				ChannelPostManager.getInstance().submitTask(task);
			}
		}
			
		private void finish() {
			OnCompleteListener listener = getListener();
			if (listener != null) {
				listener.onComplete();
			}
		}
		
	}

	/**
	 * Runs queued loads one at a time until five idle minutes pass, then clears loadFuture and
	 * exits.
	 */
	private class LoadWorker implements Runnable {

		@Override
		public void run() {
			boolean running = true;
			LoadTask task = null;
			while (running) {
				task = null;
				try {
					task = loadTasks.pollFirst(5, TimeUnit.MINUTES);
				} catch (InterruptedException e) {
					Log.error(TAG, e.toString(), e);
					task = null;
				}
				if (task != null) {
					// load runs on this worker thread and returns the locally stored rows even
					// when a server request it started is still pending.
					List<DBChannelPost> posts = task.load();
					if (posts != null) {
						// Passed as a light add, so these rows cause onPostsChanged only when they
						// bring ids not already in the sorted view.
						enqueuePosts(posts, false);
					}
				} else {
					// Null the worker future, and exit.
					loadFuture = null;
					running = false;
				}
			}
		}

	}
	
}
