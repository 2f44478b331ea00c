package com.elvavo.elvavo.improve;

import com.elvavo.elvavo.improve.base.IChangeAction;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.DataItem;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.google.common.base.Predicate;

import java.util.Set;

/**
 * One load request for LoadObjectsPublisher: what to load (objectType), how (actionType), who hears
 * the result (listener), and optionally a filter on the delivered items, a search keyword, a page
 * size (-1: the default) and changes to apply to the cached list instead of reloading it.
 */
public class LoadParameters {
    final LoadObjectType objectType;
    final ActionLoadType actionType;
    final LoadEventListener listener;
    final Predicate<DataItem> filter;
    final String keyword;
    final int pageSize;
    final boolean forceRefresh;
    final boolean paging;
    final Set<IChangeAction<? extends DataItem>> changes;

    private LoadParameters(Builder builder) {
        this.objectType = builder.objectType;
        this.actionType = builder.actionType;
        this.listener = builder.listener;
        this.filter = builder.filter;
        this.keyword = builder.keyword;
        this.pageSize = builder.pageSize;
        this.forceRefresh = builder.forceRefresh;
        this.paging = builder.paging;
        this.changes = builder.changes;
    }

    public LoadObjectType getObjectType() {
        return objectType;
    }

    public ActionLoadType getActionLoadType() {
        return actionType;
    }

    public LoadEventListener getLoadListener() {
        return listener;
    }

    public Predicate<DataItem> getPredicate() {
        return filter;
    }

    @Override
    public String toString() {
        return "LoadParameters{" + objectType + " " + actionType + (keyword != null ? " '" + keyword + "'" : "") + "}";
    }

    public static class Builder {
        private LoadObjectType objectType;
        private ActionLoadType actionType = ActionLoadType.INITIAL;
        private LoadEventListener listener;
        private Predicate<DataItem> filter;
        private String keyword;
        private int pageSize = -1;
        private boolean forceRefresh = true;
        private boolean paging = true;
        private Set<IChangeAction<? extends DataItem>> changes;

        public Builder setObjectType(LoadObjectType objectType) {
            this.objectType = objectType;
            return this;
        }

        public Builder setActionType(ActionLoadType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setListener(LoadEventListener<? extends DataItem> listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Only items the filter accepts are delivered; the cache keeps the full list.
         */
        @SuppressWarnings("unchecked")
        public Builder setFilter(Predicate<? extends DataItem> filter) {
            this.filter = (Predicate<DataItem>) filter;
            return this;
        }

        /** Search keyword for SEARCH; an empty one searches everything. */
        public Builder setQuery(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * False lets an INITIAL load be answered from the cache when the type was loaded before.
         */
        public Builder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        /**
         * False: the result is one page at most (a search limited to the page size).
         */
        public Builder setPaging(boolean paging) {
            this.paging = paging;
            return this;
        }

        public Builder setChanges(Set<IChangeAction<? extends DataItem>> changes) {
            this.changes = changes;
            return this;
        }

        public LoadParameters build() {
            if (objectType == null) {
                throw new IllegalStateException("LoadParameters need an object type");
            }
            return new LoadParameters(this);
        }
    }
}
