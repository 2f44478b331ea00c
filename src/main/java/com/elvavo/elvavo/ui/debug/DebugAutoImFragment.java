/*
 * Runs a debug dialog that sends test chat items over and over to one room and counts what is
 * sent, failed, received and auto-replied. All run state is static: the timer, the counters in
 * statistics (indexed by AutoImStatisticKey ordinal), the selected types, the auto-reply flag, the
 * listener and the TimerHandler, so it outlives any single fragment instance. Checking the
 * auto-send box calls startAutoSend, which posts message 1 to TimerHandler; each runTick sends one
 * item and schedules a TimerTask that posts message 1 again after intervalMillis, until sentCount
 * reaches the target. MessageListener watches ChatMessage table changes, counts failures and
 * incoming messages, and can echo them back. Both post to uiHandler, which calls
 * refreshStatistics.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Sets;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.IChatParticipant;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareImageShareTask;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$AutoResendConfig;

import static com.elvavo.elvavo.ui.debug.DebugAutoImFragment.AutoImStatisticKey.*;

public class DebugAutoImFragment extends ElvavoDebugDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    final static String LOG_TAG = "DebugAutoImFragment";

    /**
     * Non-null only while a run is active; runTick returns at once when it is null, so
     * stopAutoSend and run completion both end the loop by clearing it. The timer only supplies
     * the delay between ticks.
     */
    static Timer timer;
    /**
     * Used both as the local part of the target address (prefix + "@" + server) in runTick and as
     * a startsWith filter on incoming JIDs in MessageListener.
     */
    static String phonePrefix = "+852";
    /**
     * Delay in milliseconds between ticks. It is re-parsed from the interval field by
     * startAutoSend and onPause, and falls back to 1000 when the field is not an integer.
     */
    static int intervalMillis = 1000;
    /**
     * Ticks done in the current run. startAutoSend resets it, and refreshStatistics writes it into
     * the times field.
     */
    static int sentCount;
    /**
     * One counter per AutoImStatisticKey, sized from values() so new keys get a slot. The
     * AutoSendTimes slot holds the run target: 0 means idle, and -1 is treated as unlimited by
     * runTick and refreshStatistics.
     */
    static int[] statistics = new int[AutoImStatisticKey.values().length];
    /**
     * Starts as Message only; collectSelectedTypes rebuilds it from the checkboxes when a run
     * starts.
     */
    static Set<ImType> selectedTypes = Sets.newHashSet(ImType.Message);
    static boolean autoReplyEnabled;
    /**
     * Created and registered once, the first time onResume finds it null; only its notify handler
     * changes on resume and pause.
     */
    private static MessageListener messageListener;
    static TimerHandler timerHandler;
    private EditText numberEdit;
    private EditText intervalEdit;
    private EditText timesEdit;
    private CheckBox autoSendFailureBox;

    /**
     * Runs on the main looper and refreshes the counters for any message. TimerHandler and
     * MessageListener post what == 1 here.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            refreshStatistics();
        }
    };

    /**
     * Each value has one checkbox and one send method chosen in runTick.
     */
    enum ImType{
        Message,
        Image,
        Audio,
        Video,
        Sticker,
        VoiceSticker,
        Animation
    }

    /**
     * Declaration order fixes each counter's index in statistics, and the static import lets the
     * code use these names bare.
     */
    enum AutoImStatisticKey{
        AutoSendTimes,
        SentCounter,
        ReceivedCounter,
        FailedCounter,
        SentMessage,SentImage,SentAudio,SentVideo,SentSticker,SentVoiceSticker,SentAnimation,
        ReceivedMessage,ReceivedImage,ReceivedAudio,ReceivedVideo,ReceivedSticker,ReceivedVoiceSticker, ReceivedAnimation,
        AutoRepliedCounter,
        AutoReplyFailedCounter }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(LOG_TAG, "onCreateView");
        return inflater.inflate(R.layout.debug_auto_im_layout, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.debug(LOG_TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Returns early unless a log level is set; in that case the reset button gets no click
        // listener.
        if (!Log.isLogLevelSet()) return;
        view.findViewById(R.id.reset_stat_button).setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Asked for on the dialog before any content is set, since a window feature must be
        // requested early.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug(LOG_TAG, "onResume");

        // Registering only when the static listener is null keeps a single listener on the
        // ChatMessage table across fragment instances.
        if(messageListener == null){
            messageListener = new MessageListener();

            ElvavoTable table = ElvavoTable.ChatMessage;
            ManagedObjectContext.addListener(table, messageListener);
        }

        View view = getView();
        if (view == null) {
            Log.error(LOG_TAG, "view is null! How come?!");
        }else {
            numberEdit = (EditText) view.findViewById(R.id.auto_im_number);
            intervalEdit = (EditText) view.findViewById(R.id.auto_im_interval);
            timesEdit = (EditText) view.findViewById(R.id.auto_im_times);
            CheckBox autoReplyIM = (CheckBox) view.findViewById(R.id.auto_reply_im_checkbox);
            CheckBox autoSend = (CheckBox) view.findViewById(R.id.auto_send_checkbox);
            // The fields are restored from the static values. The times field is filled instead by
            // refreshStatistics, which writes sentCount into it.
            numberEdit.setText(phonePrefix);
            intervalEdit.setText(String.valueOf(intervalMillis));

            // Runs before the checkbox listeners are attached below. refreshStatistics sets the
            // auto-reply and auto-send boxes, so doing it earlier keeps those writes from calling
            // onCheckedChanged.
            refreshStatistics();
            ((CheckBox)view.findViewById(R.id.send_message_box)).setChecked(selectedTypes.contains(ImType.Message));
            ((CheckBox)view.findViewById(R.id.send_image_box)).setChecked(selectedTypes.contains(ImType.Image));
            ((CheckBox)view.findViewById(R.id.send_audio_box)).setChecked(selectedTypes.contains(ImType.Audio));
            ((CheckBox)view.findViewById(R.id.send_video_box)).setChecked(selectedTypes.contains(ImType.Video));
            ((CheckBox)view.findViewById(R.id.send_sticker_box)).setChecked(selectedTypes.contains(ImType.Sticker));
            ((CheckBox)view.findViewById(R.id.send_voice_sticker_box)).setChecked(selectedTypes.contains(ImType.VoiceSticker));
            ((CheckBox)view.findViewById(R.id.send_animation_box)).setChecked(selectedTypes.contains(ImType.Animation));
            autoReplyIM.setOnCheckedChangeListener(this);
            autoSend.setOnCheckedChangeListener(this);

            autoSendFailureBox=(CheckBox)view.findViewById(R.id.auto_send_failure_count);
            // Bound to a stored config flag that defaults to false; every toggle writes the new
            // value back at once.
            autoSendFailureBox.setChecked(ElvavoDatabase$AutoResendConfig.displaySendFailureCountEnabled.getBooleanOrDefault(false));
            autoSendFailureBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ElvavoDatabase$AutoResendConfig.displaySendFailureCountEnabled.setBoolean(isChecked);
                }
            });
        }

        // TimerHandler is created only once because the field is static. It keeps the fragment it
        // was created with, and sendImage uses the application context.
        if(timerHandler == null){
            timerHandler = new TimerHandler(this);
        }
        // Both notifiers are attached on each resume and cleared in onPause, so ticks and listener
        // events that happen while the dialog is hidden post nothing to the UI.
        timerHandler.setNotifyHandler(uiHandler);
        messageListener.setHandler(uiHandler);
    }

    @Override
    public void onPause() {
        super.onPause();

        timerHandler.setNotifyHandler(null);

        // Saves the prefix and interval so the next onResume shows them. This also changes
        // intervalMillis for the next schedule of a run that is still going.
        phonePrefix = numberEdit.getEditableText().toString().trim();
        try {
            intervalMillis = Integer.valueOf(intervalEdit.getText().toString());
        }catch(Exception e){
            Toast.makeText(ApplicationClass.getInstance(), "Invalid interval value, set to default 1 second", Toast.LENGTH_SHORT).show();
            intervalMillis = 1000;
        }

        timerHandler.setNotifyHandler(null);

        messageListener.setHandler(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The static TimerHandler and MessageListener had their notify handlers cleared in
        // onPause, so nothing still posts to this handler.
        uiHandler = null;
        timesEdit = null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores callbacks that arrive before onResume has bound the edit fields.
        if(numberEdit == null || intervalEdit == null || timesEdit == null) return;

        View view = getView();
        if (view == null){
            Log.error(LOG_TAG, "View has been released.");
            return;
        }

        int id = buttonView.getId();
        if(id == R.id.auto_reply_im_checkbox){
            autoReplyEnabled = isChecked;
            // Toggling auto-reply either way resets only the replied counter; the reply-failure
            // counter keeps its value.
            statistics[AutoRepliedCounter.ordinal()] = 0;
        }
        if(id == R.id.auto_send_checkbox){
            if(isChecked){
                collectSelectedTypes();

                // Unchecking the box here calls back into this method with false, so stopAutoSend
                // and a refresh run as well.
                if(selectedTypes.isEmpty()){
                    Toast.makeText(ApplicationClass.getInstance(), "At least one type of message must be selected to send.", Toast.LENGTH_SHORT).show();
                    ((CheckBox)view.findViewById(R.id.auto_send_checkbox)).setChecked(false);
                }else{
                    startAutoSend();
                    refreshStatistics();
                }
            }else{
                stopAutoSend();
                refreshStatistics();
            }
        }
    }

    /**
     * Clears the set and adds one type per checked box. If the view is gone, it returns first and
     * the old set stays.
     */
    private void collectSelectedTypes(){
        View view = getView();
        if (view == null){
            Log.error(LOG_TAG, "View has been released.");
            return;
        }

        selectedTypes.clear();
        if(((CheckBox)view.findViewById(R.id.send_message_box)).isChecked()){
            selectedTypes.add(ImType.Message);
        }
        if(((CheckBox)view.findViewById(R.id.send_image_box)).isChecked()){
            selectedTypes.add(ImType.Image);
        }
        if(((CheckBox)view.findViewById(R.id.send_audio_box)).isChecked()){
            selectedTypes.add(ImType.Audio);
        }
        if(((CheckBox)view.findViewById(R.id.send_video_box)).isChecked()){
            selectedTypes.add(ImType.Video);
        }
        if(((CheckBox)view.findViewById(R.id.send_sticker_box)).isChecked()){
            selectedTypes.add(ImType.Sticker);
        }
        if(((CheckBox)view.findViewById(R.id.send_voice_sticker_box)).isChecked()){
            selectedTypes.add(ImType.VoiceSticker);
        }
        if(((CheckBox)view.findViewById(R.id.send_animation_box)).isChecked()){
            selectedTypes.add(ImType.Animation);
        }
    }

    public void startAutoSend(){
        // A positive target means a run is already in progress, so a second start only shows a
        // toast.
        if(statistics[AutoSendTimes.ordinal()] > 0){
            Toast.makeText(ApplicationClass.getInstance(), "Auto im progress", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            intervalMillis = Integer.valueOf(intervalEdit.getText().toString());
        }catch(Exception e){
            Toast.makeText(ApplicationClass.getInstance(), "Invalid interval value, set to default 1 second", Toast.LENGTH_SHORT).show();
            intervalMillis = 1000;
        }
        try {
            // The target count. For example, 3 sends on ticks one to three, and the fourth tick
            // sees sentCount 3 == 3 and completes. Entering 0 completes on the first tick with
            // nothing sent. A non-integer gives 10.
            statistics[AutoSendTimes.ordinal()] = Integer.valueOf(timesEdit.getText().toString());
        }catch(Exception e){
            Toast.makeText(ApplicationClass.getInstance(), "Invalid No. of time, set to default 10", Toast.LENGTH_SHORT).show();
            statistics[AutoSendTimes.ordinal()] = 10;
        }

        phonePrefix = numberEdit.getEditableText().toString().trim();

        // A fresh counter and Timer, then the first tick is posted right away with no delay; later
        // ticks come from the Timer.
        sentCount = 0;
        timer = new Timer();
        timerHandler.sendEmptyMessage(1);
    }

    public void stopAutoSend(){
        // Drops any queued tick first. A TimerTask that fires after this still posts a tick, but
        // runTick returns because timer is null by then.
        timerHandler.removeCallbacksAndMessages(null);
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        intervalMillis = -1;
        // A target of 0 marks the run idle for startAutoSend and refreshStatistics.
        statistics[AutoSendTimes.ordinal()] = 0;
    }

    /**
     * Handles ticks using the static run state; the fragment is kept but not read in the shown
     * code. notifyHandler is optional and receives message 1 after each tick.
     */
    static class TimerHandler extends Handler{

        final DebugAutoImFragment fragment;
        private Handler notifyHandler = null;

        TimerHandler(DebugAutoImFragment fragment){
            // The no-argument Handler constructor binds to the creating thread's looper. onResume
            // creates it on the main thread, so ticks and sends run there.
            super();
            this.fragment = fragment;
        }

        /**
         * Set to uiHandler on resume and to null on pause.
         */
        public void setNotifyHandler(Handler handler){
            notifyHandler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is a tick; startAutoSend and each TimerTask post it.
            if(msg.what == 1){
                runTick();
            }
        }

        private void runTick(){
            if(timer == null) return;
            // Completion applies only when the target is not -1 and has been reached. It resets
            // the target to 0, cancels and clears the timer, and notifies the UI once more.
            if(statistics[AutoSendTimes.ordinal()]!=-1 && sentCount == statistics[AutoSendTimes.ordinal()]){
                Toast.makeText(ApplicationClass.getInstance(), "Auto send complete", Toast.LENGTH_SHORT).show();
                statistics[AutoSendTimes.ordinal()] = 0;
                timer.cancel();
                timer = null;
                if (notifyHandler != null)
                    notifyHandler.sendEmptyMessage(1);
                return;
            }

            // The target is built from the prefix and the server parsed from the current user's
            // token. The room is looked up by that member's described id first, then by the
            // member.
            String token = ElvavoDatabase$User.currentUser.getString();
            ElvavoChatMember chatParticipant = new ElvavoChatMember(phonePrefix + "@" + ElvavoStringUtils.parseServer(token), "-1", ElvavoChatType.NATIVE, "Someone");
            ElvavoChatRoom room = ElvavoChatRoom.getRoomById(chatParticipant.describe());
            if(room == null){
                room = ElvavoChatRoom.getRoomByMember(chatParticipant);
            }

            // pick the selected type at a random position
            int random = (int)(Math.random() * selectedTypes.size());
            // random lies in [0, size). The do-while calls next() once and then once more per
            // decrement, so it stops on the element at that position. For example, size 3 and
            // random 2 means three next() calls and the third element. This needs a non-empty set,
            // which onCheckedChanged checks before starting.
            Iterator<ImType> iterator = selectedTypes.iterator();
            ImType selectedType;
            do {
                selectedType = iterator.next();
            } while (--random >= 0);

            switch (selectedType){
                case Message: sendMessage(room); break;
                case Image:   sendImage(room); break;
                case Audio:   sendAudio(room); break;
                case Video:   sendVideo(room); break;
                case Sticker: sendSticker(room); break;
                case VoiceSticker: sendVoiceSticker(room); break;
                case Animation: sendAnimation(room); break;
            }
            // Both counters go up after every send call whatever its outcome; failures are counted
            // apart in FailedCounter.
            statistics[SentCounter.ordinal()]++;
            sentCount++;

            if(notifyHandler != null)
                notifyHandler.sendEmptyMessage(1);
            // The TimerTask runs on the Timer's own thread and only posts message 1 through the
            // static timerHandler. The next send therefore happens on the handler's thread after
            // intervalMillis.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    DebugAutoImFragment.timerHandler.sendEmptyMessage(1);
                }
            }, intervalMillis);
        }

        private void sendMessage(final ElvavoChatRoom room) {
            Log.debug(LOG_TAG, "Send Message");
            // The current time in the text makes each test message different.
            statistics[SentMessage.ordinal()]++;
            room.sendTextMessage("SendMessage Test " + System.currentTimeMillis());
        }

        /**
         * Draws the image count on a 512x512 bitmap, saves it as a JPEG in image storage and hands
         * the file to ChatRoomUtil.shareImageFromFile. The room send happens in onImageReady, with
         * the returned file and mime type and the generated name.
         */
        private void sendImage(final ElvavoChatRoom room) {
            Log.debug(LOG_TAG, "Send Image");
            statistics[SentImage.ordinal()]++;

            FileOutputStream out = null;
            try {
                String filename = "Test_" + System.currentTimeMillis() + ".jpeg";

                File filePath = new File(FileUtil.getImageStorage(), filename);
                Bitmap bmp = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextSize(ApplicationClass.getInstance().getResources().getDimensionPixelSize(R.dimen.text_keyline_34));

                Rect bounds = new Rect();
                // The counter was raised just above, so the n-th image shows the number n.
                String text = String.valueOf(statistics[SentImage.ordinal()]);
                paint.getTextBounds(text, 0, text.length(), bounds);

                // Centres the text, with y as the baseline. Integer division happens before the
                // float conversion. For example, bounds 100x60 give x = (512 - 100) / 2 = 206 and
                // y = (512 + 60) / 2 = 286.
                float x = (bmp.getWidth() - bounds.width())/2;
                float y = (bmp.getHeight() + bounds.height())/2;
                canvas.drawText(text, x, y, paint);

                out = new FileOutputStream(filePath);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

                ChatRoomUtil.shareImageFromFile(ApplicationClass.getInstance(), filePath, false, new PrepareImageShareTask.EventListener() {
                    @Override
                    public void onStart(Context context) {

                    }

                    @Override
                    public void onImageReady(Context context,File file, final Bitmap bmpFile, boolean scaled, String mimeType) {
                        if (room != null) {
                            room.sendImageWithMime(file, mimeType, null, filename, 0d, 0d, null, null);
                        }
                    }

                    @Override
                    public void onFailure(Context context) {
                        // A failed preparation counts only as a failure; SentImage and SentCounter
                        // were already raised for this tick.
                        statistics[FailedCounter.ordinal()]++;
                    }
                });

            } catch (FileNotFoundException e) {
                Log.debug(LOG_TAG, e.getMessage());
                // A missing storage path counts as a failure. An OutOfMemoryError from creating
                // the bitmap is caught below and leaves FailedCounter unchanged.
                statistics[FailedCounter.ordinal()]++;
            } catch (OutOfMemoryError e) {
            }finally{
                // Closes the stream whether or not the write and share succeeded; an error on
                // close is ignored.
                try {
                    if(out != null)
                        out.close();
                }catch (IOException e){
                }
            }

        }

        /**
         * Nothing is passed to the room here; the tick counts under SentAudio and as a failure.
         * The next four methods work the same way for their own type.
         */
        private void sendAudio(final ElvavoChatRoom room) {
            Log.debug(LOG_TAG, "Send Audio");
            statistics[SentAudio.ordinal()]++;
            statistics[FailedCounter.ordinal()]++;
        }

        private void sendVideo(final ElvavoChatRoom room) {
            Log.debug(LOG_TAG, "Send Video");
            statistics[SentVideo.ordinal()]++;
            statistics[FailedCounter.ordinal()]++;
        }

        private void sendSticker(final ElvavoChatRoom room) {
            Log.debug(LOG_TAG, "Send Sticker");
            statistics[SentSticker.ordinal()]++;
            statistics[FailedCounter.ordinal()]++;
        }

        private void sendVoiceSticker(final ElvavoChatRoom room) {
            Log.debug(LOG_TAG, "Send Voice Sticker");
            statistics[SentVoiceSticker.ordinal()]++;
            statistics[FailedCounter.ordinal()]++;
        }

        private void sendAnimation(final ElvavoChatRoom room) {
            Log.debug(LOG_TAG, "Send Animation");
            statistics[SentAnimation.ordinal()]++;
            statistics[FailedCounter.ordinal()]++;
        }
    }

    /**
     * Returns when the fragment is detached or has no view, so TimerHandler and MessageListener
     * can request it at any time. The summaries read replied/reply-failed and
     * received/sent/failed.
     */
    final void refreshStatistics(){
        View view = getView();
        if(!isAdded() || view == null) {
            Log.debug(LOG_TAG, "The DebugAutoImFragment is not added.");
            return;
        }

        // timesEdit is cleared in onDestroy, hence the check.
        if(timesEdit != null)
            timesEdit.setText(String.valueOf(sentCount));
        ((CheckBox)view.findViewById(R.id.auto_reply_im_checkbox)).setChecked(autoReplyEnabled);
        ((TextView)view.findViewById(R.id.auto_replied_text)).setText(statistics[AutoRepliedCounter.ordinal()] + "/" + statistics[AutoReplyFailedCounter.ordinal()]);
        ((TextView)view.findViewById(R.id.received_sent_text)).setText(statistics[ReceivedCounter.ordinal()] + "/" + statistics[SentCounter.ordinal()] + "/" + statistics[FailedCounter.ordinal()]);

        ((TextView)view.findViewById(R.id.sent_message)).setText("message : " + statistics[SentMessage.ordinal()]);
        ((TextView)view.findViewById(R.id.sent_image)).setText("image : " + statistics[SentImage.ordinal()]);
        ((TextView)view.findViewById(R.id.sent_audio)).setText("audio : " + statistics[SentAudio.ordinal()]);
        ((TextView)view.findViewById(R.id.sent_video)).setText("video : " + statistics[SentVideo.ordinal()]);
        ((TextView)view.findViewById(R.id.sent_sticker)).setText("sticker : " + statistics[SentSticker.ordinal()]);
        ((TextView)view.findViewById(R.id.sent_voice_sticker)).setText("voice sticker : " + statistics[SentVoiceSticker.ordinal()]);
        ((TextView)view.findViewById(R.id.sent_animation)).setText("animation : " + statistics[SentAnimation.ordinal()]);

        ((TextView)view.findViewById(R.id.received_message)).setText("message : " + statistics[ReceivedMessage.ordinal()]);
        ((TextView)view.findViewById(R.id.received_image)).setText("image : " + statistics[ReceivedImage.ordinal()]);
        ((TextView)view.findViewById(R.id.received_audio)).setText("audio : " + statistics[ReceivedAudio.ordinal()]);
        ((TextView)view.findViewById(R.id.received_video)).setText("video : " + statistics[ReceivedVideo.ordinal()]);
        ((TextView)view.findViewById(R.id.received_sticker)).setText("sticker : " + statistics[ReceivedSticker.ordinal()]);
        ((TextView)view.findViewById(R.id.received_voice_sticker)).setText("voice sticker : " + statistics[ReceivedVoiceSticker.ordinal()]);
        ((TextView)view.findViewById(R.id.received_animation)).setText("animation : " + statistics[ReceivedAnimation.ordinal()]);

        int autoSendCount = statistics[AutoSendTimes.ordinal()];
        // A run counts as active if the target is non-zero and not yet reached, or is -1. For
        // example, target 5 with sentCount 2 is active, and after completion the target is 0 and
        // it is idle. Unchecking the auto-send box here when a run ends calls back into
        // onCheckedChanged and so stopAutoSend.
        boolean sendActive = (autoSendCount != 0 && autoSendCount != sentCount) || autoSendCount == -1;
        boolean sendIdle = !sendActive;
        ((CheckBox)view.findViewById(R.id.auto_send_checkbox)).setChecked(sendActive);
        // The type boxes are locked during a run, since selectedTypes is read from them only at
        // start.
        view.findViewById(R.id.send_message_box).setEnabled(sendIdle);
        view.findViewById(R.id.send_image_box).setEnabled(sendIdle);
        view.findViewById(R.id.send_audio_box).setEnabled(sendIdle);
        view.findViewById(R.id.send_video_box).setEnabled(sendIdle);
        view.findViewById(R.id.send_sticker_box).setEnabled(sendIdle);
        view.findViewById(R.id.send_voice_sticker_box).setEnabled(sendIdle);
        view.findViewById(R.id.send_animation_box).setEnabled(sendIdle);
    }

    @Override
    public void onClick(View v) {
        Log.debug(LOG_TAG, "onClick");
        int id = v.getId();

        if( id == R.id.reset_stat_button ) {
            // The reset goes through a confirmation first; handleAction reacts to the same id once
            // it is confirmed.
            showConfirmDialog(id);
        }
    }

    @Override
    protected void handleAction(int actionId) {
        if( actionId == R.id.reset_stat_button ) {
            // Zeroes every counter, including the AutoSendTimes target.
            for (int i = 0; i < statistics.length; i++) {
                statistics[i] = 0;
            }
            refreshStatistics();
        }
    };

    /**
     * Receives change callbacks for the ChatMessage table from ManagedObjectContext. It updates
     * the static counters and posts to the handler set on resume and cleared on pause.
     */
    public static class MessageListener implements ManagedObjectContext.ManagedObjectListener {

        private Handler handler;

        public void setHandler(Handler handler){
            this.handler = handler;
        }

        @Override
        public void onChanged(ManagedObject object) {
            // Changes to any other kind of object are ignored.
            if (!(object instanceof DBChatMessage))  return;

            DBChatMessage message = (DBChatMessage) object;

            String token = ElvavoDatabase$User.currentUser.getString();
            IChatParticipant chatParticipant = message.getChatParticipant();
            String jid = chatParticipant == null ? null : chatParticipant.getJid();
            IM800Message.MessageContentType messageType = message.getContentType();

            // One trace line with the sender, the expected address, the ids, the status and the
            // change details of this callback.
            Log.info(jid + ", " + phonePrefix + "@" + ElvavoStringUtils.parseServer(token)
                    + ", " + message.getMessageId() + ", " + message.getMessageType()
                    + ", " + message.getStatus() +  ", " + message.changedCount()
                    + ", " + message.hasChange("status") + ", " + messageType.isSystemMessage()
                    + ", " + message.getContent() + "," + messageType.getValue() );

            // A status change to delivery-failed counts as an auto-reply failure while auto-reply
            // is on, and as a general failure otherwise. It is checked before the direction filter
            // so that outgoing messages are counted.
            if(message.hasChange("status") && message.getStatus() == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED){
                if(autoReplyEnabled){
                    statistics[AutoReplyFailedCounter.ordinal()]++;
                }else{
                    statistics[FailedCounter.ordinal()]++;
                }
            }

            // From here on, only incoming messages are handled.
            if(!IM800Message.MessageDirection.INCOMING.equals(message.getDirection())){
                Log.debug(LOG_TAG, "Outgoing message state change.");
                return;
            }

            // An incoming change that touches only the status field is not a new message.
            if(message.changedCount() == 1 && message.hasChange("status") ){
                Log.debug(LOG_TAG, "outgoing message state change");
                return;
            }

            Log.info(LOG_TAG, "got incoming message");

            // Only illustrate user messages now
            if(messageType.isSystemMessage() || message.getRoomId() == null) return;

            // Only senders whose JID starts with the prefix count. For example, prefix "+852"
            // accepts a JID beginning "+852" and rejects one beginning "+853".
            if(jid == null || !jid.startsWith(phonePrefix)){
                Log.debug(LOG_TAG, "received message from not listening JID : " + jid);
                return;
            }

            // Changes touching at most two fields are treated as incoming state changes; only a
            // larger change counts as a received message.
            if(message.changedCount() <= 2){
                Log.debug(LOG_TAG, "Incoming message state change");
                return;
            }

            Log.debug(LOG_TAG, "incoming message");

            // Bumps the per-type counter. Other content types are only logged, but ReceivedCounter
            // below still goes up for them.
            switch (messageType){
                case normal: statistics[ReceivedMessage.ordinal()]++;break;
                case image:  statistics[ReceivedImage.ordinal()]++;break;
                case audio:  statistics[ReceivedAudio.ordinal()]++;break;
                case video:  statistics[ReceivedVideo.ordinal()]++;break;
                case sticker:  statistics[ReceivedSticker.ordinal()]++;break;
                case voice_sticker:  statistics[ReceivedVoiceSticker.ordinal()]++;break;
                case animation:  statistics[ReceivedAnimation.ordinal()]++;break;
                default:
                    Log.debug(LOG_TAG, "Received message type not yet counted. - " + messageType);
            }
            statistics[ReceivedCounter.ordinal()]++;
            Log.info(LOG_TAG, "received: " + statistics[ReceivedCounter.ordinal()]);

            // Echoes the received text back to its room. Only a return equal to the NO_ERROR code
            // is counted; a later delivery failure shows up as a status change above.
            if(autoReplyEnabled){
                // auto reply the message
                ElvavoChatRoom room = ElvavoChatRoom.getRoomById(message.getRoomId());
                // If the room id does not resolve, the room is found through the cached
                // ElvavoMessage. That cache holds weak references, so the entry can be gone.
                if (room == null) {
                    // see if we messing the mapping
                    WeakReference<ElvavoMessage> ref = ElvavoMessage.messageCache.get(message.getMessageId());
                    ElvavoMessage cached = ref == null ? null : ref.get();
                    if (cached == null) {
                        Log.error(LOG_TAG, "failed to map elvavo message");
                        return;
                    }
                    room = ElvavoChatRoom.getRoomByMessage(cached);
                }
                if(room.sendTextMessage(message.getContent()) == ElvavoError.NO_ERROR.getCode()){
                    Log.info(LOG_TAG, "auto reply sent");
                    statistics[AutoRepliedCounter.ordinal()]++;
                }
            }
            // Asks the dialog to redraw the counters if it is visible.
            if(handler != null)
                handler.sendEmptyMessage(1);
        }
    }
}
