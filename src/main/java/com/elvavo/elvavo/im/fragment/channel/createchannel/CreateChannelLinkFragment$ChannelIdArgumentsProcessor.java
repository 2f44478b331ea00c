package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;

/**
 * Runs on the fragment being switched to. Its arguments are replaced with CHANNEL_ID, which
 * CreateChannelMembersFragment reads.
 */
class CreateChannelLinkFragment$ChannelIdArgumentsProcessor implements FragmentNavigationManager.FragmentProcessor {
    final CreateChannelLinkFragment fragment;
    final String channelId;

    CreateChannelLinkFragment$ChannelIdArgumentsProcessor(CreateChannelLinkFragment fragment, String channelId) {
        this.fragment = fragment;
        this.channelId = channelId;
    }

    @Override
    public void onFragmentChanged(Fragment froInfo, FragmentInfo toInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("CHANNEL_ID", this.channelId);
        froInfo.setArguments(bundle);
    }
}
