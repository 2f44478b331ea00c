package com.elvavo.elvavo.im.fragment.channel.createchannel;

import com.elvavo.type.ElvavoError;

/**
 * Forwards create results to the fragment, which moves UI work to the main thread itself.
 */
class CreateChannelLinkFragment$CreateChannelCallback implements CreateChannelTask$Callback {

        final CreateChannelLinkFragment fragment;


        CreateChannelLinkFragment$CreateChannelCallback(CreateChannelLinkFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTaskCreated(CreateChannelTask task) {
            this.fragment.onChannelCreated();
        }

        @Override
        public void onTaskCreateFailed(CreateChannelTask task, ElvavoError error, String info) {
            CreateChannelLinkFragment.accessShowError(this.fragment, error, info);
        }

    }
