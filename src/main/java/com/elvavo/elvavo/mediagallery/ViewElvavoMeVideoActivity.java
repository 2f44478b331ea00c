/*
 * Plays a user's ElvavoMe video, picking a tall or short layout from the screen's aspect ratio and
 * asking ElvavoMediaUtil for the video on every resume. A ready result is posted to MHandler,
 * which calls startPlayback only while the activity is not finishing and its state has not been
 * saved. MediaPlayerCallbacks loop and mute the video once it is prepared. On a player error they
 * evict the cached copy and post a retry to the same handler, or show an error dialog once the
 * retries run out. The share menu item stays hidden until startPlayback has set videoUri, and the
 * share dialog then forwards the file to this app's ReceiveContentActivity or offers it to other
 * apps through a chooser.
 */
package com.elvavo.elvavo.mediagallery;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.welvetra.wispiapp.R;
import android.content.DialogInterface;
import java.lang.ref.WeakReference;
import android.media.MediaPlayer;
import com.elvavo.elvavo.receive.ReceiveContentActivity;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileProvider.MediaType;

/**
 * Shows a user's ElvavoMe video, looped and muted, and receives the fetch results through the
 * ElvavoMediaUtil callbacks.
 */
public class ViewElvavoMeVideoActivity extends BaseFragmentActivity implements ElvavoMediaUtil.MediaUtilCallback
{
	static final String TAG = ViewElvavoMeVideoActivity.class.getSimpleName();

	VideoView videoView;

	ProgressBar progressBar;

	String userJid;

	Uri videoUri;

	boolean defaultElvavoMe;

	/**
	 * Set in onSaveInstanceState and cleared in onPostResume, so MHandler drops messages that
	 * arrive between those two points rather than touching the view or starting a fetch after
	 * state is saved.
	 */
	boolean isInstanceStateSaved = false;

	private MenuItem shareMenuItem;

	private IElvavoConnect elvavoConnect;

	/**
	 * Built during field initialization, before onCreate runs, and holds the activity only weakly;
	 * both the fetch results and the player's retries go through it.
	 */
	Handler handler = new MHandler(this);

	/**
	 * Comes from the launching intent and is passed to the first fetch in onResume.
	 */
	private boolean failOverToDefault = false;

	private AlertDialog optionsDialog;

	private AlertDialog connectionDialog;

	/**
	 * Set by startPlayback and read in onCreateOptionsMenu, so a menu rebuilt after
	 * invalidateOptionsMenu still shows the share item.
	 */
	private boolean hasVideo = false;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		Log.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int width = size.x;
		int height = size.y;

		float aspectRatio = (float) height / (float) width;
		Log.debug(TAG, String.format("Width=%1$d Height=%2$d aspectRatio=%3$f", width, height, aspectRatio));
		// Height is divided by width, so a 720x960 display gives 1.333 and gets the short layout,
		// while 1080x1920 gives 1.778 and gets the normal one.
		final boolean isShort = aspectRatio < 1.40;
		if (isShort)
		{
			Log.debug(TAG, "isVeryShort display == true");
			setContentView(R.layout.maaiime_view_layout_short);
		}
		else
		{
			Log.debug(TAG, "isShort display == false");
			setContentView(R.layout.maaiime_view_layout);
		}

		Intent intent = getIntent();

		userJid = intent.getStringExtra("com.elvavo.elvavo.ViewElvavoMeVideoActivity.JID");
		failOverToDefault = intent.getBooleanExtra("failOverToDefault", false);

		if (Strings.isNullOrEmpty(userJid))
		{
			Log.error(TAG, "ERROR");
		}

		videoView = (VideoView) findViewById(R.id.video_preview_player);
		// Register Media player callbacks
		MediaPlayerCallbacks callbacks = new MediaPlayerCallbacks(this);
		// One callbacks object serves all three listeners, so its retry counter is shared by every
		// error raised on this view.
		videoView.setOnPreparedListener(callbacks);
		videoView.setOnCompletionListener(callbacks);
		videoView.setOnErrorListener(callbacks);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Stays visible until onPrepared hides it, so a fetch that never delivers a URI leaves the
		// spinner showing.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume()
	{
		Log.debug(TAG, "onResume");
		super.onResume();

		if (userJid == null)
		{
			Log.error(TAG, "ERROR mUserJid is null. Ignore if debugging");
			// Falls back to the signed-in user's own id when the intent carried none.
			userJid = ElvavoDatabase$User.currentUser.getString();
		}

		// A fetch is started on every resume, and the result comes back through onElvavoMeReady or
		// onElvavoMeFailed on this activity.
		ElvavoMediaUtil.getInstance().fetchElvavoMe(userJid, this, false, failOverToDefault);
	}

	@Override
	protected void onPostResume()
	{
		Log.debug(TAG, "onPostResume");
		super.onPostResume();
		isInstanceStateSaved = false;
	}

	@Override
	protected void onPause()
	{
		Log.debug(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log.debug(TAG, "onSaveInstanceState");
		isInstanceStateSaved = true;
	}

	@Override
	protected void onStop()
	{
		Log.debug(TAG, "onStop");
		super.onStop();
		// Closes the share or error dialog, whichever is open, when the activity is no longer
		// visible; connectionDialog is not dismissed here.
		if (optionsDialog != null)
		{
			optionsDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy()
	{
		Log.debug(TAG, "onDestroy");
		super.onDestroy();
		// Detaching the listeners stops the player from calling back into an activity that has
		// been destroyed.
		videoView.setOnPreparedListener(null);
		videoView.setOnCompletionListener(null);
		videoView.setOnErrorListener(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Log.debug(TAG, "onCreateOptionsMenu");
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbar_background)));

			String title = getResources().getString(R.string.maaiime);
			Spannable spanText = new SpannableString(title);
			spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.toolbar_title)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(spanText);
		}

		shareMenuItem = menu.add(R.string.default_maaiime_share);
		shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		shareMenuItem.setIcon(R.drawable.ic_share_variant_white_24dp);

		// Keep share disabled until we have resolved videoUri;
		// Share optioins doesn't do much without it
		if (hasVideo)
		{
			shareMenuItem.setVisible(true);
		}
		else
		{
			shareMenuItem.setVisible(false);
		}

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.debug(TAG, "onOptionsItemSelected");
		if (item == shareMenuItem)
		{
			Analytics.logEvent(EventCategories.Share.Single.share);
			showShareDialog();
			return true;
		}
		else if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		// Every item is reported as handled, including the home button and any item not matched
		// above.
		return true;
	}

	@Override
	public void onElvavoMeReady(final Uri videoUri, final boolean isDefaultElvavoMe)
	{
		Log.debug(TAG, "onVideoFetchComplete " + videoUri + " isDefaultElvavoMe =" + isDefaultElvavoMe);
		this.defaultElvavoMe = isDefaultElvavoMe;
		// The message is obtained before the null check, but it is only sent when a URI is
		// present, so a null URI leaves the screen as it was.
		Message msg = handler.obtainMessage(MHandlerEnum.ON_VIDEO_FILE_READY.ordinal());
		if (videoUri != null)
		{
			msg.obj = videoUri;
			// arg1 carries the failover flag, but the ON_VIDEO_FILE_READY branch of MHandler does
			// not read it.
			msg.arg1 = failOverToDefault ? 1 : 0;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onElvavoMeFailed(final boolean isDefaultElvavoMe)
	{
		Log.error(TAG, "onVideoFetchFailure");
		this.defaultElvavoMe = isDefaultElvavoMe;
		final boolean isNetAvailable = ElvavoNetworkUtil.isNetworkConnected();
		// A connection of 1 means no network and shows the connection-required text; -1 shows the
		// generic error.
		showConnectionErrorDialog(isNetAvailable ? -1 : 1);
	}

	void startPlayback(Uri videoUri)
	{
		if (videoUri == null)
		{
			return;
		}

		Log.debug(TAG, "startVideoPlayback of -> " + videoUri);

		try
		{
			// stopPlayback can throw IllegalStateException; it is logged and ignored so the new
			// URI is still set.
			videoView.stopPlayback();
		}
		catch (IllegalStateException e)
		{
			Log.warn(TAG, "", e);
		}
		videoView.setVideoURI(videoUri);
		this.videoUri = videoUri;

		hasVideo = true;
		if (shareMenuItem != null)
		{
			shareMenuItem.setVisible(true);
		}

		// Rebuilds the menu so the share item appears even if the menu was created before the
		// video arrived.
		invalidateOptionsMenu();
	}

	private void showShareDialog()
	{
		AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(this);
		builder.setTitle(R.string.SELECT_ACTION);
		builder.setItems(new CharSequence[] { getText(R.string.ss_forward), getText(R.string.ss_external_apps), getText(R.string.CANCEL) }, new ShareOptionClickListener(this));

		// Shares the optionsDialog field with showErrorDialog, so opening either closes the other
		// and at most one of them is open.
		if (optionsDialog != null)
		{
			optionsDialog.dismiss();
		}

		optionsDialog = builder.show();
	}

	final void showErrorDialog()
	{
		AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(this);
		builder.setMessage(R.string.error_generic);
		builder.setTitle(R.string.ERROR);
		builder.setNeutralButton(R.string.ALERT_POPUP_OK, new ErrorDialogOkListener(this));

		if (optionsDialog != null)
		{
			optionsDialog.dismiss();
		}

		optionsDialog = builder.show();
	}

	private void showConnectionErrorDialog(final int connectError)
	{
		// Repeated fetch failures would otherwise stack one dialog on another, so a second one is
		// skipped while the first is showing.
		if (connectionDialog != null && connectionDialog.isShowing())
		{
			return;
		}

		AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(this);
		if (connectError == 1)
		{
			builder.setMessage(R.string.CONNECTION_REQUIRED_MESSAGE);
		}
		else
		{
			builder.setMessage(R.string.error_generic);
		}
		// The dialog cannot be cancelled, so leaving it means pressing OK, which also closes the
		// activity.
		connectionDialog = builder.setTitle(R.string.ERROR).setCancelable(false).setNeutralButton(R.string.ALERT_POPUP_OK, (di, which) ->
		{
			di.dismiss();
			finish();
		}).create();

		connectionDialog.show();
	}

	static class ErrorDialogOkListener
	  implements DialogInterface.OnClickListener
	{
	  final ViewElvavoMeVideoActivity activity;

	  ErrorDialogOkListener(ViewElvavoMeVideoActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(DialogInterface dialog, int which)
	  {
	    dialog.dismiss();
	    // Closing the activity on OK ends the playback retries that led to this dialog.
	    this.activity.finish();
	  }
	}

	/**
	 * The weak reference lets a pending message outlive the activity without keeping it in memory;
	 * a cleared reference makes canHandle false.
	 */
	static class MHandler extends Handler
	{
	  private WeakReference<ViewElvavoMeVideoActivity> activityRef;

	  public MHandler(ViewElvavoMeVideoActivity activity)
	  {
	    this.activityRef = new WeakReference<>(activity);
	  }

	  public void handleMessage(Message message)
	  {
	    ViewElvavoMeVideoActivity activity = this.activityRef.get();
	    // Only act while the activity is alive and its state has not been saved
	    boolean canHandle = (activity != null) && (!activity.isInstanceStateSaved) && (!activity.isFinishing());
	    // message.what is used as an index into values(), so it must be a valid MHandlerEnum
	    // ordinal.
	    switch (MHandlerEnum.values()[message.what])
	    {
	    case ON_VIDEO_FILE_READY: 
	      if (canHandle) {
	        activity.startPlayback((Uri)message.obj);
	      }
	      break;
	    case RETRY_MAAIIME: 
	      if (canHandle)
	      {
	        Log.debug(ViewElvavoMeVideoActivity.TAG, "retrying ElvavoMe fetch");
	        // Retries come from sendEmptyMessage, whose arg1 is 0, so a retry always fetches with
	        // failover turned off.
	        ElvavoMediaUtil.getInstance().fetchElvavoMe(activity.userJid, activity, false, message.arg1 == 1);
	      }
	      break;
	    default: 
	      break;
	    }
	  }
	}

	enum MHandlerEnum
	{
	  ON_VIDEO_FILE_READY,  RETRY_MAAIIME;

	  private MHandlerEnum() {}
	}

	static class MediaPlayerCallbacks
	  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
	{
	  final ViewElvavoMeVideoActivity activity;

	  /**
	   * It counts down from 3. The first two errors each post a retry, and the third shows the
	   * error dialog and resets the count to 3.
	   */
	  private int remainingRetries;

	  MediaPlayerCallbacks(ViewElvavoMeVideoActivity activity)
	  {
	    this.activity = activity;
	    this.remainingRetries = 3;
	  }

	  public boolean onError(MediaPlayer player, int what, int extra)
	  {
	    Log.error(ViewElvavoMeVideoActivity.TAG, "<MediaPlayer> Error: " + what + " " + extra);
	    Log.debug(ViewElvavoMeVideoActivity.TAG, "requesting cache invalidation for unplayable video");
	    // A default video is cached without a user id, so null is passed; otherwise the cached
	    // entry is keyed by this user's id.
	    if (this.activity.defaultElvavoMe) {
	      ElvavoMediaUtil.getInstance().removeElvavoMeFromCache(null);
	    } else {
	      ElvavoMediaUtil.getInstance().removeElvavoMeFromCache(this.activity.userJid);
	    }
	    this.remainingRetries -= 1;
	    if (this.remainingRetries == 0)
	    {
	      this.remainingRetries = 3;
	      this.activity.showErrorDialog();
	    }
	    else
	    {
	      this.activity.handler.sendEmptyMessage(MHandlerEnum.RETRY_MAAIIME.ordinal());
	    }
	    // Returning true reports the error as handled, so the player does not go on to call
	    // onCompletion.
	    return true;
	  }

	  public void onCompletion(MediaPlayer player)
	  {
	    Log.debug(ViewElvavoMeVideoActivity.TAG, "<MediaPlayer> onCompletion Callback");
	  }

	  public void onPrepared(MediaPlayer player)
	  {
	    Log.debug(ViewElvavoMeVideoActivity.TAG, "<MediaPlayer> onPrepared Callback");
	    // Looping means onCompletion is not expected during normal playback, which is why it only
	    // logs.
	    player.setLooping(true);
	    // 8 is View.GONE, which hides the spinner once the video is ready to play.
	    this.activity.progressBar.setVisibility(8);
	    player.setVolume(0.0F, 0.0F);
	    this.activity.videoView.start();
	  }
	}

	static class ShareOptionClickListener
	  implements DialogInterface.OnClickListener
	{
	  final ViewElvavoMeVideoActivity activity;

	  ShareOptionClickListener(ViewElvavoMeVideoActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(DialogInterface dialog, int item)
	  {
	    // The indices follow the item order in showShareDialog: 0 forward, 1 external apps, 2
	    // cancel.
	    switch (item)
	    {
	    case 0: 
	    {
	      Analytics.logEvent(EventCategories.Share.Single.forward);
	      // Share local file directly
	      Intent sendIntent = new Intent("android.intent.action.SEND");
	      sendIntent.setType("video/mp4");
	      sendIntent.putExtra("android.intent.extra.STREAM", FileProvider.getContentUriForFile(this.activity.videoUri, FileProvider.MediaType.video));
	      // Setting the class makes the intent explicit, so the video goes to this app's
	      // ReceiveContentActivity instead of a chooser.
	      sendIntent.setClass(this.activity, ReceiveContentActivity.class);
	      this.activity.startActivity(sendIntent);
	      break;
	    }
	    case 1: 
	    {
	      Analytics.logEvent(EventCategories.Share.Single.externalApps);
	      Intent intent = new Intent("android.intent.action.SEND");
	      intent.setType("video/mp4");
	      // Access is granted before the content URI is placed in the intent that other apps will
	      // read.
	      FileProvider.grantAccessForUri(this.activity.videoUri);
	      intent.putExtra("android.intent.extra.STREAM", FileProvider.getContentUriForFile(this.activity.videoUri, FileProvider.MediaType.video));
	      // 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, so the app picked in the chooser can read
	      // the shared content URI.
	      intent.setFlags(1);
	      this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(R.string.SHARE_VIDEO_INTENT)));
	      break;
	    }
	    case 2: 
	      Analytics.logEvent(EventCategories.Share.Single.cancel);
	      dialog.dismiss();
	      break;
	    default: 
	      break;
	    }
	  }
	}
}
