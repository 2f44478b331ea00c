/*
 * Reads the video and output path from the intent and sizes both seek bars to the video's length
 * in milliseconds. It keeps the start bar at or before the end bar, and on done hands the chosen
 * span to NativeWrapper on the I/O executor. The result is reported back on the main thread. The
 * video, the path and the bars are fields set in onCreate that trim() reads later. The trimming
 * flag lets the bottom button and the menu item start at most one trim between them.
 */
package com.elvavo.elvavo.utils.videoedit;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvavo.Log;
import com.elvavo.elvavo.camera.NativeWrapper;
import com.elvavo.elvavo.camera.RecordSample;
import com.elvavo.elvavo.main.LocaleCompatActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;

/**
 * Lets the user keep part of a video: the start and the end are chosen on two bars, and the part
 * is written to the OUTPUT path (NativeWrapper.trimVideo). The result is RESULT_OK with the output
 * file as data and type video/mp4, or RESULT_CANCELED when cancelled or when nothing was written.
 * Extras: EXTRA_VIDEO (the MediaObject to trim), OUTPUT, SHOW_TOPBAR_BUTTONS (the done action in
 * the action bar instead of the buttons at the bottom).
 */
public class TrimmerActivity extends LocaleCompatActivity {

    private static final String TAG = TrimmerActivity.class.getSimpleName();

    public static final String EXTRA_VIDEO = "EXTRA_VIDEO";
    public static final String EXTRA_OUTPUT = "OUTPUT";
    public static final String EXTRA_SHOW_TOPBAR_BUTTONS = "SHOW_TOPBAR_BUTTONS";

    private MediaObject video;
    private String outputPath;
    /**
     * Defaults to true when the extra is missing, which hides the bottom buttons and puts done in
     * the options menu.
     */
    private boolean topBarButtons;
    /**
     * Length in milliseconds from the file's metadata, or 0 when it cannot be read.
     */
    private long durationMillis;
    /**
     * Set when a trim starts and never cleared, since the activity finishes once the trim ends.
     */
    private boolean trimming;

    private VideoView videoView;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        video = (MediaObject) intent.getSerializableExtra(EXTRA_VIDEO);
        outputPath = intent.getStringExtra(EXTRA_OUTPUT);
        topBarButtons = intent.getBooleanExtra(EXTRA_SHOW_TOPBAR_BUTTONS, true);
        // Without a source path or an output path, the activity ends here, before any view exists.
        if (video == null || video.getPath() == null || outputPath == null) {
            Log.error(TAG, "Nothing to trim");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_trimmer);
        videoView = (VideoView) findViewById(R.id.trimmer_video);
        startBar = (SeekBar) findViewById(R.id.trimmer_start);
        endBar = (SeekBar) findViewById(R.id.trimmer_end);
        rangeText = (TextView) findViewById(R.id.trimmer_range);

        durationMillis = readDuration(video.getPath());
        // The bars count milliseconds. A 95,000 ms video gives bars from 0 to 95000, with the end
        // bar at 95000 so the whole video is chosen at first. An unreadable length of 0 still
        // gives a max of 1.
        int max = (int) Math.max(1, durationMillis);
        startBar.setMax(max);
        endBar.setMax(max);
        endBar.setProgress(max);
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start never passes the end, and the end never comes before the start.
                if (seekBar == startBar && progress > endBar.getProgress()) {
                    // Snapping back, for example a start dragged to 60000 with the end at 50000,
                    // becomes 50000. This setProgress re-enters the listener with the new value,
                    // which then passes the check.
                    startBar.setProgress(endBar.getProgress());
                } else if (seekBar == endBar && progress < startBar.getProgress()) {
                    endBar.setProgress(startBar.getProgress());
                }
                // Only the user's own drag of the start bar moves the preview; corrections made
                // through setProgress arrive with fromUser false.
                if (fromUser && seekBar == startBar) {
                    videoView.seekTo(startBar.getProgress());
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);
        showRange();

        // The bottom buttons show only when done is not in the action bar.
        findViewById(R.id.trimmer_buttons).setVisibility(topBarButtons ? View.GONE : View.VISIBLE);
        findViewById(R.id.trimmer_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.trimmer_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trim();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        // Without top-bar buttons the whole action bar is hidden, and the bottom buttons carry
        // cancel and done.
        if (actionBar != null && !topBarButtons) {
            actionBar.hide();
        }

        videoView.setVideoURI(Uri.fromFile(new File(video.getPath())));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (topBarButtons) {
            // The menu item reuses the bottom button's id, so onOptionsItemSelected can send it to
            // trim() as well.
            menu.add(Menu.NONE, R.id.trimmer_done, Menu.NONE, R.string.DONE)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.trimmer_done) {
            trim();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED and closes.
        cancel();
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void showRange() {
        // formatElapsedTime takes whole seconds, so 95,500 ms is divided down to 95 and shows as
        // 01:35.
        rangeText.setText(DateUtils.formatElapsedTime(startBar.getProgress() / 1000) + " - "
                + DateUtils.formatElapsedTime(endBar.getProgress() / 1000));
    }

    /** Writes the chosen part off the main thread, then returns the result. */
    private void trim() {
        if (trimming) {
            return;
        }
        trimming = true;
        // Start and length are read on the main thread before the work leaves it. Start 10000 with
        // end 25000 gives a 15000 ms span, and equal bars give a length of 0.
        final long start = startBar.getProgress();
        final int duration = endBar.getProgress() - startBar.getProgress();
        final File output = new File(outputPath);
        // Only the bottom button is found by this id; the menu item is held back by the trimming
        // flag alone.
        findViewById(R.id.trimmer_done).setEnabled(false);
        ElvavoServiceExecutor.submitIo(new Runnable() {
            @Override
            public void run() {
                // Any old file at the output path is removed first, so the check afterwards sees
                // only what this trim wrote.
                output.delete();
                NativeWrapper.trimVideo(new RecordSample(new File(video.getPath()), 0), output.getAbsolutePath(),
                        start, duration, false);
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success is judged by the file alone: it must exist and hold at least one
                        // byte, otherwise the result is RESULT_CANCELED.
                        if (output.isFile() && output.length() > 0) {
                            setResult(Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(output), "video/mp4"));
                        } else {
                            Log.error(TAG, "The trimmed video was not written");
                            setResult(Activity.RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Returns 0 when the metadata has no duration, or when the retriever or Long.parseLong throws.
     * release runs in every case, and its own errors are ignored.
     */
    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            Log.error(TAG, "Could not read the video's duration", e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }
}
