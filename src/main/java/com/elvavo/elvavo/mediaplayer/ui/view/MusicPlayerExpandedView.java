/*
 * Runs the full-size music player as a hideable bottom-sheet dialog holding a toolbar, a
 * searchable playlist and transport controls for an IMediaPlayer. The player's callbacks (queue,
 * metadata, playback, shuffle and repeat changes) come in here, and each one refreshes the
 * controls holder, the affected playlist rows or the toolbar. While playback runs with a known
 * duration, a progress animator moves the seek bar and elapsed-time text forward. Menu actions go
 * through a MediaMessageActionDelegate, which is rebuilt whenever the chat type moves into or out
 * of CHANNEL. Binding data (show/hide) is kept apart from opening the dialog (expand/hideDialog).
 */
package com.elvavo.elvavo.mediaplayer.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.mediaplayer.MediaMessageActionDelegate;
import com.elvavo.elvavo.mediaplayer.MediaPlayerProgressAnimator;
import com.elvavo.elvavo.mediaplayer.ui.adapter.AudioPlayerViewHolder;
import com.elvavo.elvavo.mediaplayer.ui.adapter.AudioPlaylistAdapter;
import com.elvavo.elvavo.mediaplayer.ui.adapter.BaseMetadataMediaPlayerViewHolder;
import com.elvavo.elvavo.mediaplayer.ui.adapter.MediaPlayerViewHolderControlsBuilder;
import com.elvavo.elvavo.mediaplayer.ui.menu.MusicPlayerMenu;
import com.elvavo.elvavo.mediaplayer.ui.menu.ShuffleSelectPopup;
import com.welvetra.wispiapp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MusicPlayerExpandedView extends MediaPlayerView implements MusicPlayerMenu.OnMenuItemSelectListener {
	private BottomSheetDialog bottomSheetDialog;
	private RecyclerView playlistView;
	final PlayerToolbar toolbar;
	private final View emptyListView;
	final AudioPlaylistAdapter playlistAdapter;
	/**
	 * Built from an anonymous listener that reads the player lazily, so the animator can be
	 * created as a field initializer before the constructor body runs.
	 */
	final MediaPlayerProgressAnimator progressAnimator = createProgressAnimator();
	private MediaMessageActionDelegate actionDelegate;
	private BottomSheetBehavior bottomSheetBehavior;
	private ElvavoChatType chatType;

	/**
	 * playlistView and bottomSheetBehavior are assigned only in createView, so they must already
	 * be set when this body dereferences them on the lines below.
	 */
	public MusicPlayerExpandedView(Context context, View rootLayout, IMediaPlayer player) {
		super(context, rootLayout, player);
		playlistAdapter = new AudioPlaylistAdapter(this.player);
		playlistView.setAdapter(playlistAdapter);
		// chatType has to be resolved before the toolbar and the action delegate are built,
		// because both read it.
		updateChatType();

		View toolbarView = getView().findViewById(R.id.toolbar);
		String roomJid = this.player.getQueueTitle();
		String title = this.player.getQueueName();
		int tracksCount = this.player.getQueue().size();
		// Each keystroke filters the playlist adapter. Submit returns false, so SearchView keeps
		// its default submit handling.
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				playlistAdapter.getFilter().filter(s);
				return true;
			}
		};
		// Closing the search puts back the full, unfiltered playlist.
		PlayerToolbar.OnSearchCloseListener closeListener = playlistAdapter::showAllItems;
		View.OnClickListener onClickListener = v -> hide();
		toolbar = new PlayerToolbar(toolbarView, chatType, roomJid, title, tracksCount, queryTextListener, closeListener, onClickListener);

		emptyListView = getView().findViewById(R.id.empty_list_view);

		initActionDelegate();

		setupBottomSheetCallback();
	}

	private void initActionDelegate() {
		actionDelegate = MediaMessageActionDelegate.MessageActionDelegateFactory.createDelegate(chatType);
	}

	private void setupBottomSheetCallback() {
		// A swipe that hides the sheet runs the same hide() path as the back arrow, which stops
		// the animator. The toolbar is visible only at a slide offset of exactly 1, which is the
		// fully expanded sheet.
		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(View view, int i) {
				if (i == BottomSheetBehavior.STATE_HIDDEN) {
					hide();
				}
			}

			@Override
			public void onSlide(View view, float slideOffset) {
				toolbar.setShown(slideOffset == 1);
			}
		});
	}

	/**
	 * The animator starts from the current position and runs for the remaining time. For example,
	 * with a duration of 200000 ms and a position of 50000 ms it animates over 150000 ms. The
	 * remaining time is clamped to 0 if the position is past the end.
	 */
	private MediaPlayerProgressAnimator createProgressAnimator() {
		return new MediaPlayerProgressAnimator(new MediaPlayerProgressAnimator.IProgressUpdateListener() {

			@Override
			public float getStartProgress() {
				return player.getCurrentPosition();
			}

			@Override
			public void onProgressUpdate(float progress) {
				AudioPlayerViewHolder holder = ((AudioPlayerViewHolder) viewHolder);
				holder.seekBar.setProgress((int) progress);
				// Progress is in milliseconds: 65000 ms becomes 65 s and is formatted as "1:05".
				String durationText = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds((int) progress));
				holder.durationText.setText(durationText);
			}

			@Override
			public float onFailure() {
				return player.getDuration();
			}

			@Override
			public int getDuration() {
				int duration = (int) (player.getDuration() - player.getCurrentPosition());
				return duration < 0 ? 0 : duration;
			}
		});
	}

	/**
	 * chatType starts out null. The delegate is rebuilt only when the type changes to or from
	 * CHANNEL; a change between two non-channel types only updates the field.
	 */
	private void updateChatType() {
		ElvavoChatType newChatType = ElvavoChatType.fromOrdinal(player.getAdditionalInfo());
		if (newChatType != chatType && (ElvavoChatType.CHANNEL == newChatType || ElvavoChatType.CHANNEL == chatType)) {
			chatType = newChatType;
			initActionDelegate();
		} else {
			chatType = newChatType;
		}
	}

	@Override
	protected View createView(Context context) {
		// Inflated with no parent; BottomSheetDialog.setContentView then wraps it in the sheet
		// container, which getParent returns below.
		View rootView = LayoutInflater.from(context).inflate(R.layout.player_expanded_view, null);
		bottomSheetDialog = new BottomSheetDialog(context);
		bottomSheetDialog.setContentView(rootView);

		View containerView = (View) rootView.getParent();
		containerView.setBackgroundColor(Color.TRANSPARENT);
		// The container made transparent here is the sheet itself, so its behaviour controls
		// hiding and the peek height.
		bottomSheetBehavior = BottomSheetBehavior.from(containerView);
		bottomSheetBehavior.setHideable(true);
		// getDimensionPixelSize returns pixels, which is what setPeekHeight takes.
		int peekHeightDp = context.getResources().getDimensionPixelSize(R.dimen.music_player_expanded_size);
		bottomSheetBehavior.setPeekHeight(peekHeightDp);
		// A fresh CoordinatorLayout.LayoutParams has no behaviour attached, so the next line puts
		// the bottom-sheet behaviour back.
		containerView.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((CoordinatorLayout.LayoutParams) containerView.getLayoutParams()).setBehavior(bottomSheetBehavior);
		playlistView = (RecyclerView) rootView.findViewById(R.id.playlist);
		playlistView.setLayoutManager(new LinearLayoutManager(context));
		playlistView.setHasFixedSize(true);
		View btnMenu = rootView.findViewById(R.id.btn_menu);
		// The chat type and filter type are read when the button is clicked, not when the view is
		// created.
		btnMenu.setOnClickListener(v ->
			MusicPlayerMenu.show(getView(), ElvavoChatType.fromOrdinal(player.getAdditionalInfo()), player.getQueueFilterType(), MusicPlayerExpandedView.this));
		return rootView;
	}

	@Override
	protected Map<Integer, Integer> getStateIcons() {
		// State codes 0–4 map to the pause, play and three repeat drawables. This map is what gets
		// passed into createHolder.
		Map<Integer, Integer> icons = new HashMap<>();
		icons.put(0, R.drawable.player_pause);
		icons.put(1, R.drawable.player_play);
		icons.put(2, R.drawable.repeat);
		icons.put(3, R.drawable.repeat_active);
		icons.put(4, R.drawable.repeat_one);
		return icons;
	}

	@Override
	protected BaseMetadataMediaPlayerViewHolder createHolder(View controlsView, Map map) {
		return createViewHolder(controlsView, map);
	}

	protected AudioPlayerViewHolder createViewHolder(View rootView, Map<Integer, Integer> stateIcons) {
		AudioPlayerViewHolder holder = new AudioPlayerViewHolder(rootView, new MediaPlayerViewHolderControlsBuilder(rootView)
				.setPlayPauseListener(v -> player.togglePlayback())
				.setForwardListener(v -> player.skipToNext())
				.setRewindListener(v -> player.skipToPrevious())
				.setRepeatListener(v -> player.toggleRepeatMode())
				.setShuffleListener(v -> {
					int curShuffleMode = player.getShuffleMode();
					// The popup starts from the player's current shuffle mode and hands the choice
					// straight to player.setShuffleMode.
					ShuffleSelectPopup.show(v, curShuffleMode, player::setShuffleMode);
				})
				.getButtons(), stateIcons);
		holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stopping the animator while the thumb is dragged keeps it from overwriting the
				// user's position.
				progressAnimator.stop();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seek bar progress is in milliseconds, the same unit onProgressUpdate writes, so
				// it goes straight to seekTo.
				player.seekTo(((AudioPlayerViewHolder) viewHolder).seekBar.getProgress());
			}
		});
		return holder;
	}

	@Override
	public void show() {
		Log.debug("bind ");

		// Rebinds the whole screen from the player's current state: playlist, metadata, progress,
		// play state, shuffle icon and toolbar.
		super.show();
		playlistAdapter.reload();
		playlistAdapter.notifyDataSetChanged();
		((AudioPlayerViewHolder) viewHolder).bindMetadata(player.getTitle(), player.getSubtitle(), player.getMediaUri());
		((AudioPlayerViewHolder) viewHolder).updateProgress(player.getCurrentPosition(), player.getDuration());
		((AudioPlayerViewHolder) viewHolder).setPlaying(player.isPlaying());
		((AudioPlayerViewHolder) viewHolder).setShuffleIcon(player.getShuffleMode());
		refreshToolbar();

		if (player.isPlaying()) {
			progressAnimator.start();
		}

		// show() only binds data and leaves the dialog closed. expand() opens the dialog after
		// calling this.
		bottomSheetDialog.dismiss();
	}

	@Override
	public void hide() {
		Log.debug("unbind ");

		super.hide();
		bottomSheetDialog.dismiss();
		// The animator is stopped on every hide so it doesn't keep updating views that are not
		// visible.
		progressAnimator.stop();
	}

	public void expand(boolean fullscreen) {
		Log.debug("expand ");
		// Data is bound only when the dialog isn't already open. Then the sheet opens fully
		// expanded or at its peek height.
		if (!isDialogShowing()) show();
		bottomSheetDialog.show();
		bottomSheetBehavior.setState(fullscreen ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
	}

	public void hideDialog() {
		Log.debug("hide ");
		// hide() runs only if the dialog is open, but the dismiss below always runs.
		if (isDialogShowing()) hide();
		bottomSheetDialog.dismiss();
	}

	public boolean isDialogShowing() {
		return bottomSheetDialog.isShowing();
	}

	private void refreshToolbar() {
		// Refreshing the chat type first keeps the action delegate and the avatar choice in step
		// with the current queue.
		updateChatType();
		toolbar.updateInfo(chatType, player.getQueueTitle(), player.getQueueName(), player.getQueue().size());
	}

	@Override
	public void onQueueChanged() {
		Log.debug("onQueueChanged()");
		refreshToolbar();
		playlistAdapter.reload();
		playlistAdapter.notifyDataSetChanged();

		// When the queue is empty, a placeholder is shown and the progress is reset to 0.
		if(playlistAdapter.isPlaylistEmpty()) {
			emptyListView.setVisibility(View.VISIBLE);
			((AudioPlayerViewHolder) viewHolder).updateProgress(0, player.getDuration());
		} else {
			emptyListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMetadataChanged() {
		Log.debug("");
		((AudioPlayerViewHolder) viewHolder).bindMetadata(player.getTitle(), player.getSubtitle(), player.getMediaUri());

		// adapter positions are shifted by one when the filter type is 1
		int shuffleItemsReservedNumber = player.getQueueFilterType() == 1 ? 1 : 0;
		// When filter type is 1, each queue index maps to adapter row index + 1. For example,
		// previous index 2 and current index 3 update rows 3 and 4. A previous index of -1 with no
		// shift gives -1, which is skipped.
		int previousIndexToUpdate = player.getPreviousQueueIndex() + shuffleItemsReservedNumber;
		if (previousIndexToUpdate >= 0)
			playlistAdapter.notifyItemChanged(previousIndexToUpdate, false);

		// The play state is passed as the payload so the current row can show playing or paused.
		// The previous row gets false.
		boolean needPlay = player.isPlaying();
		int indexToUpdate = player.getCurrentQueueIndex() + shuffleItemsReservedNumber;
		playlistAdapter.notifyItemChanged(indexToUpdate, needPlay);

		AudioPlayerViewHolder holder = (AudioPlayerViewHolder)viewHolder;
		holder.updateProgress((int) player.getCurrentPosition(), player.getDuration());
		updateProgressAnimation(needPlay);
	}

	@Override
	public void onPlaybackStateChanged() {
		super.onPlaybackStateChanged();
		Log.debug("");
		boolean needPlay = player.isPlaying();
		// Applies the same one-row shift for filter type 1 as onMetadataChanged.
		int shuffleItemsReservedNumber = player.getQueueFilterType() == 1 ? 1 : 0;
		updateProgressAnimation(needPlay);
		playlistAdapter.notifyItemChanged(player.getCurrentQueueIndex() + shuffleItemsReservedNumber, needPlay);
	}

	@Override
	public void onShuffleModeChanged(int newMode) {
		Log.debug("onShuffleModeChanged() " + newMode);
		((AudioPlayerViewHolder) viewHolder).setShuffleIcon(player.getShuffleMode());
		// The shuffle mode can change the playlist order, so the whole adapter is reloaded.
		playlistAdapter.reload();
		playlistAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRepeatModeChanged(int mode) {
		((AudioPlayerViewHolder) viewHolder).setRepeatIcon(mode);
	}

	private void updateProgressAnimation(boolean needPlay) {
		// Animates only while playing and when the duration is positive; otherwise, including when
		// the duration is unknown or 0, the animator is stopped.
		if (needPlay && player.getDuration() > 0) progressAnimator.start();
		else progressAnimator.stop();
	}

	@Override
	public void onForward() {
		// The sheet is dismissed before the delegate runs its action.
		bottomSheetDialog.dismiss();
		actionDelegate.sendFileWithCaption(context, player.getQueueTitle(), player.getCurrentMediaId());
	}

	@Override public void onShowInRoom() {
		bottomSheetDialog.dismiss();
		// The queue title is passed as the room identifier, which is the same value the toolbar
		// uses as roomJid.
		actionDelegate.sendFileToRoom(context, player.getQueueTitle(), player.getCurrentMediaId(), player.getQueueTitle(),
								ElvavoChatType.fromOrdinal(player.getAdditionalInfo()));
	}

	@Override
	public void onSave() {
		Log.debug("saveToMusic");
		// Unlike the other menu actions, saving leaves the sheet open.
		actionDelegate.sendPath(player.getCurrentMediaId());
	}

	@Override
	public void onShare() {
		bottomSheetDialog.dismiss();
		actionDelegate.sendFile(context, player.getCurrentMediaId());
	}

	@Override
	public void onFilterChanged(int filterType) {
		// Only forwards the filter to the player; this method doesn't reload the adapter.
		player.setQueueFilterType(filterType);
	}

}
