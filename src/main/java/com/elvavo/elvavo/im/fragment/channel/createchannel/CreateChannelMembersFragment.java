/*
 * Member-selection step that follows channel creation. It reads the channel id from the CHANNEL_ID
 * argument, shows a member counter as the action bar subtitle, and on Done runs
 * InviteChannelMembersTask for the selected contacts, with this fragment as the task's callback.
 * When the task reports it has finished, or when Back is pressed, it navigates with a reset back
 * stack to the channel's chat room, or to the chat list if there is no id. The selection list and
 * spans container come from MultiSelectUserFragment.
 */
package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;
import com.elvavo.elvavo.ui.select.MultiSelectUserFragment;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

public class CreateChannelMembersFragment extends MultiSelectUserFragment implements InviteChannelMembersTask.Callback, MainActivity$IOnBackPressedInterceptor {

   private static final String logTag = "CreateChannelMembersFragment";

   /**
    * Stays null when no arguments were passed, and onTaskFinished then goes to the chat list.
    */
   private String channelId;
   /**
    * Stored in onCreateOptionsMenu so that updateActionBarTitle can set the subtitle; null until
    * then.
    */
   private ActionBar actionBar;

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.spansContainer.setEditTextHint(R.string.hint_type_user);
      Bundle args = this.getArguments();
      if(args != null) {
         this.channelId = args.getString("CHANNEL_ID");
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      Analytics.logScreen(this.getActivity(), "Channel Add People screen", CreateChannelMembersFragment.class.getSimpleName());
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      AppCompatActivity activity = (AppCompatActivity)this.getActivity();
      this.actionBar = activity.getSupportActionBar();
      if(this.actionBar != null) {
         this.actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
         this.actionBar.setDisplayShowTitleEnabled(true);
         this.actionBar.setTitle(this.getString(R.string.add_member_channel));
      }

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if(item.getItemId() != R.id.select_menu_done) {
         return super.onOptionsItemSelected(item);
      } else {
         InviteChannelMembersTask task = new InviteChannelMembersTask(this.getContext(), this.channelId, this.getSelectedContacts(), this);
         // run is called directly on this thread rather than through an executor.
         task.run();
         return true;
      }
   }

   @Override
   public void onTaskFinished() {
      MainActivity activity = (MainActivity)this.getActivity();
      if(activity == null) {
         Log.error(logTag, "MainActivity has been released!!!");
      } else {
         FragmentNavigationManager manager = activity.getNavigationManager();
         FragmentNavigationManager.Transaction transaction = manager.beginTransaction();
         // An empty or null id skips the chat room; otherwise the lambda passes channelId to the
         // chat room as its CHANNEL_ID argument.
         if(!TextUtils.isEmpty(this.channelId)) {
            transaction.replace(FragmentInfo.CHANNEL_CHAT_ROOM).setTag(this.channelId).setFragmentProcessor((fragment, toInfo) -> {
               Bundle bundle = new Bundle();
               bundle.putString("CHANNEL_ID", this.channelId);
               fragment.setArguments(bundle);
            });
         } else {
            transaction.replace(FragmentInfo.CHATS);
         }

         transaction.setBackStackStrategy(FragmentInfo.BackStackStrategy.RESET).commit();
      }
   }

   @Override
   public boolean onBackPressed() {
      this.onTaskFinished();
      return true;
   }

   @Override
   protected void updateActionBarTitle() {
      super.updateActionBarTitle();
      if(this.actionBar != null) {
         // Example: with 0 selected contacts the counter uses R.color.white_50_transparent; with 3
         // it uses the platform white.
         int size = this.selectedContacts.size();
         Spannable spannable = new SpannableString(this.getString(R.string.member_counter, new Object[]{Integer.valueOf(size)}));
         int color = size > 0?android.R.color.white:R.color.white_50_transparent;
         spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), color)), 0, spannable.length(), 18);
         this.actionBar.setSubtitle(spannable);
      }
   }
}
