package com.elvavo.chat.ccc;

import android.text.TextUtils;

import com.elvavo.database.DBChannelSystemMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds or refreshes message data and places new ids into the sorted view.
 */
class AddTask extends LoaderTask {

        private List<DBChannelSystemMessage> messages;
        private List<String> ids = new ArrayList<String>();
        private boolean forceUpdate = false;
        private boolean changed = false;

        final ChannelSystemMessageLoader loader4;

        public AddTask(ChannelSystemMessageLoader loader, DBChannelSystemMessage message, boolean forceUpdate) {

            super(loader);

            loader4 = loader;

            messages = new ArrayList<DBChannelSystemMessage>();

            if (message != null) {

                messages.add(message);

            }

            this.forceUpdate = forceUpdate;
        }

        public AddTask(ChannelSystemMessageLoader loader, List messages, boolean forceUpdate) {

            super(loader);

            loader4 = loader;

            if (messages != null) {

                // The given list is kept as the same object, so changing it before prepare changes
                // what gets added.
                this.messages = messages;

            } else {

                this.messages = new ArrayList<DBChannelSystemMessage>();

            }

            this.forceUpdate = forceUpdate;
        }

        @Override
        public void prepare() {

            if (messages.size() > 0) {

                for (DBChannelSystemMessage systemMessage : messages) {

                    final String localId = systemMessage.getLocalId();

                    // Messages without a local id are skipped entirely.
                    if (!TextUtils.isEmpty(localId)) {

                        // Every valid id is reported, even when nothing in the view changes.
                        ids.add(localId);

                        if (loader4.messagesByLocalId.contains(localId)) {

                            ChannelSystemMessageData localData =
                                    loader4.messagesByLocalId.get(localId);

                            localData.update(systemMessage);

                        } else {

                            // Data goes into the map before the id enters sortedIds, because the
                            // comparator needs its date; without it the id would compare as 0.
                            ChannelSystemMessageData localData =
                                    new ChannelSystemMessageData(systemMessage);

                            loader4.messagesByLocalId.put(localId, localData);
                        }

                        // Prepare to sort the view list
                        if (!loader4.sortedIds.contains(localId)) {

                            // Only a new id counts as a change; refreshed data alone does not.
                            changed = true;
                            loader4.sortedIds.add(localId); // Comparator applies here

                        } else {

                            if (systemMessage.hasChange("date")) {

                                // Date changed, re-insert so the sorted list picks up the new position
                                loader4.sortedIds.remove(localId);
                                loader4.sortedIds.add(localId);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean hasChanges() {
            // forceUpdate makes this task notify even when no new id was added.
            return (forceUpdate || changed);
        }

        @Override
        public String[] getIds() {

            return ids.toArray(new String[ids.size()]);
        }
    }
