package com.elvavo.chat.ccc;

import com.elvavo.database.DBChannelSystemMessage;

import java.util.List;

/**
 * Base load task; load returns null, so a plain instance adds nothing.
 */
class LoadTask2 {

        final ChannelSystemMessageLoader loader;

        private String tag = LoadTask2.class.getSimpleName();

        LoadTask2(ChannelSystemMessageLoader loader) {

            this.loader = loader;
        }


        public List<DBChannelSystemMessage> load() {
            return null;
        }
    }
