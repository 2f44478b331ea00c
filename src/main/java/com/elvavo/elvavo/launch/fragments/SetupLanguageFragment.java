/*
 * Shows the supported locales in a list where tapping a row moves the check mark, and on the Done
 * menu item applies the chosen locale and tells the host activity. onCreateView builds a
 * LanguageAdapter that remembers the tapped position and reports the choice through
 * getSelectedLocale. onOptionsItemSelected compares that choice with the current locale and
 * switches language and clears the storefront cache only when they differ. The host must implement
 * SelectLanguageListener, because onAttach casts the context to it.
 */
package com.elvavo.elvavo.launch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.ResourcesUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.store.ElvavoStorefrontManager;
import com.welvetra.wispiapp.R;

import java.util.List;

public class SetupLanguageFragment extends Fragment {

    private MenuItem doneMenuItem;
    private SelectLanguageListener listener;
    private LanguageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the Done item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.setup_language_fragment, container, false);

        RecyclerView languageList = (RecyclerView) contentView.findViewById(R.id.language_list);
        languageList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LanguageAdapter(this);
        languageList.setAdapter(adapter);
        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host does not implement
        // SelectLanguageListener, so the listener is non-null after a successful attach.
        listener = (SelectLanguageListener) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_done, menu);
        // Kept in a field so the item can be disabled once it has been tapped.
        doneMenuItem = menu.findItem(R.id.menu_done);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_done:
                // Disabled first so further taps on Done are blocked while the language is applied
                // and the listener is notified.
                doneMenuItem.setEnabled(false);
                // If no row was tapped, getSelectedLocale returns the current locale itself, so
                // this check is false and nothing is changed.
                if (!LanguageUtil.getCurrentLocale().equals(adapter.getSelectedLocale())) {
                    LanguageUtil.setLanguage(adapter.getSelectedLocale());
                    ElvavoStorefrontManager storefrontManager = ElvavoStorefrontManager.getInstance();
                    // The storefront cache is cleared only when getInstance returns a manager.
                    if (storefrontManager != null) {
                        storefrontManager.clearCache();
                    }
                }
                // The listener is called whether or not the language actually changed.
                notifyLanguageSelected();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void notifyLanguageSelected() {
        if (listener != null) {
            listener.onLanguageSelected();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Language screen", SetupLanguageFragment.class.getSimpleName());
    }

    public interface SelectLanguageListener {
        void onLanguageSelected();
    }

    /**
     * Binds one row per supported locale and tracks the tapped row; it reads the fragment's
     * context when it is built, so it is created in onCreateView.
     */
    class LanguageAdapter extends AbsRecyclerViewAdapter implements AbsRecyclerViewAdapter.OnItemClickListener {

        final SetupLanguageFragment fragment;

        // -1 until the user picks a language; the current locale is shown as selected then
        private int selectedPosition = -1;
        private final List<LanguageUtil.AVAILABLE_LOCALE> locales = LanguageUtil.getSupportedLocales();
        private final LayoutInflater inflater;

        LanguageAdapter(SetupLanguageFragment fragment) {
            this.fragment = fragment;
            this.inflater = LayoutInflater.from(fragment.getContext());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LanguageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public LanguageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            LanguageViewHolder holder = new LanguageViewHolder(inflater.inflate(R.layout.setup_language_item, parent, false));
            holder.setOnItemClickListener(this);
            return holder;
        }

        public void bindItem(LanguageViewHolder holder, int position) {
            LanguageUtil.AVAILABLE_LOCALE locale = locales.get(position);
            holder.nameText.setText(locale.getDisplayName());
            // The flag resource is looked up from the locale's country code.
            holder.flagImage.setImageResource(ResourcesUtil.getFlagResIdForCode(
                fragment.getActivity(),
                locale.getLocale().getCountry()));

            // Until a row is tapped, the check mark sits on the row equal to the current locale.
            // After a tap it sits only on the row at selectedPosition, for example row 2 after
            // tapping the third item.
            if (selectedPosition == -1)
                holder.checkMark.setVisibility(locale.equals(LanguageUtil.getCurrentLocale()) ? View.VISIBLE : View.GONE);
            else
                holder.checkMark.setVisibility(locale.equals(locales.get(selectedPosition)) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return locales.size();
        }

        @Override
        public void onItemClick(View v, int position) {
            selectedPosition = position;
            // Rebinds every row so the old check mark is hidden and the new one is shown.
            notifyDataSetChanged();
        }

        /**
         * Returns the current locale when no row was tapped, so Done with no tap keeps the
         * language unchanged.
         */
        LanguageUtil.AVAILABLE_LOCALE getSelectedLocale() {
            if(selectedPosition == -1){
                return LanguageUtil.getCurrentLocale();
            }
            return locales.get(selectedPosition);
        }

        class LanguageViewHolder extends AbsViewHolder {

            ImageView flagImage;
            TextView nameText;
            View checkMark;

            LanguageViewHolder(View itemView) {
                super(itemView);

                flagImage = (ImageView) itemView.findViewById(R.id.language_country_flag);
                nameText = (TextView) itemView.findViewById(R.id.language_name);
                checkMark = itemView.findViewById(R.id.language_selection_check_mark);
            }
        }
    }
}
