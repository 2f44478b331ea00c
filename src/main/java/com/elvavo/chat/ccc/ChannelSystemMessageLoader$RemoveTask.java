package com.elvavo.chat.ccc;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the given ids from the sorted view only; their data stays in messagesByLocalId.
 */
class RemoveTask extends LoaderTask {

        final ChannelSystemMessageLoader loader3;

        private List<String> removedIds = new ArrayList<String>();
        private boolean changed = false;
        private String[] ids;

        public RemoveTask(ChannelSystemMessageLoader loader, String[] localIds) {
            super(loader);

            this.loader3 = loader;
            this.ids = localIds;
        }

        @Override
        public void prepare() {

            if (ids != null) {

                for (String localId : ids) {

                    // Null, empty or unknown ids are ignored and not reported.
                    if (!TextUtils.isEmpty(localId)
                            && loader3.sortedIds.contains(localId)) {

                        removedIds.add(localId);

                        loader3.sortedIds.remove(localId);

                        changed = true;
                    }
                }
            }
        }

        @Override
        public boolean hasChanges() {
            return changed;
        }

        @Override
        public String[] getIds() {

            // Holds only ids that were actually removed.
            return removedIds.toArray(new String[removedIds.size()]);
        }
    }
