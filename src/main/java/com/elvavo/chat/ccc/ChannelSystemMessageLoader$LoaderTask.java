package com.elvavo.chat.ccc;

/**
 * prepare changes loader state; hasChanges and getIds are meant to be read after it runs.
 */
abstract class LoaderTask {

        final ChannelSystemMessageLoader loader;

        LoaderTask(ChannelSystemMessageLoader loader) {

            this.loader = loader;
        }

        public abstract void prepare();

        public abstract boolean hasChanges();

        public abstract String[] getIds();
    }
