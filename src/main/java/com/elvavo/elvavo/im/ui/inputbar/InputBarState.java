package com.elvavo.elvavo.im.ui.inputbar;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Define all functions of inputBar's view, change inputBar to specific mode with
 * a few actions
 */
@Deprecated
class InputBarState {

    /**
     * Contents currently shown. Only contents the current mode supports are added, and at most one
     * autoHide content is held at a time.
     */
    private final Set<InputContent> contents = new HashSet<>();
    private InputBarMode mode;
    private InputBarView view;

    void setView(InputBarView view) {
        this.view = view;
    }

    InputBarMode getMode() {
        return mode;
    }

    /**
     * Change the mode of input bar, and apply default contents to this mode
     * Before apply default contents, remove all current contents
     * @param mode new mode
     */
    void setMode(InputBarMode mode) {
        // Assign the mode first, since removeUnsupportedContents checks against the new mode.
        this.mode = mode;

        removeUnsupportedContents();
        hideAutoHidingContents();

        // Clearing without hiding views is enough for non-autoHide contents, because
        // applyModeDefaults resets their visibility next.
        contents.clear();
        applyModeDefaults();
    }

    /**
     * Add new content to display, it is possible to have a rule to hide other
     * default contents
     * @param content content to be added
     */
    void addContent(InputContent content) {
        // Do not change VISIBLE for contents already added to the list
        if (contents.contains(content)) {
            return;
        }

        // Do not add new content that is not supported by current mode
        if (mode.contains(content)) {
            // Hide other autoHide contents before adding, so the new one is not removed. In IM
            // mode, adding RECORDING hides SEND.
            if (content.autoHide) {
                hideAutoHidingContents();
            }
            contents.add(content);
            updateView(content, ViewState.VISIBLE, true);
        }
    }

    /**
     * Remove a supported content
     * @param content content to be removed
     */
    void removeContent(InputContent content) {
        if (contents.contains(content) && mode.contains(content)) {
            contents.remove(content);
            updateView(content, ViewState.VISIBLE, false);
        }
    }

    void setContentEnabled(InputContent content, boolean value) {
        if (mode.contains(content)) {
            updateView(content, ViewState.ENABLE, value);
        }
    }

    void setContentSelected(InputContent content, boolean value) {
        if (mode.contains(content)) {
            updateView(content, ViewState.SELECTED, value);
        }
    }

    void clearView() {
        view = null;
    }

    /**
     * Apply all default content for current mode
     */
    private void applyModeDefaults() {
        for (InputContent content : InputContent.values()) {
            if (!contents.contains(content) && !content.autoHide && mode.contains(content)) {
                contents.add(content);
            }

            if (content != InputContent.INVISIBLE && !content.autoHide) {
                updateView(content, ViewState.VISIBLE, mode.contains(content));
            }
        }
    }

    /**
     * Remove contents from list which are not in current mode
     */
    private void removeUnsupportedContents() {
        // Remove through the iterator to avoid ConcurrentModificationException.
        Iterator<InputContent> it = contents.iterator();
        while(it.hasNext()) {
            InputContent content = it.next();
            if (!mode.contains(content)) {
                updateView(content, ViewState.VISIBLE, false);
                it.remove();
            }
        }
    }

    /**
     * Hide all autoHiding contents
     */
    private void hideAutoHidingContents() {
        Iterator<InputContent> it = contents.iterator();
        while(it.hasNext()) {
            InputContent content = it.next();
            if (mode.contains(content) && content.autoHide) {
                updateView(content, ViewState.VISIBLE, false);
                it.remove();
            }
        }
    }

    /**
     * Set a specific view state to view
     * @param content what type of view
     * @param state which state of this view
     * @param value value of state
     */
    private void updateView(InputContent content, ViewState state, boolean value) {
        // Throws NullPointerException after clearView(). State and content pairs without a case
        // below are ignored.
        switch (content) {
            case EMOJI:
                switch (state) {
                    case VISIBLE:
                        view.setEmojiButtonVisible(value);
                        break;
                    case SELECTED:
                        view.setEmojiSelected(value);
                        break;
                }
                break;
            case ATTACHMENT:
                switch (state) {
                    case VISIBLE:
                        view.setAttachButtonVisible(value);
                        break;
                }
                break;
            case SEND:
                switch (state) {
                    case VISIBLE:
                        view.setSendButtonVisible(value);
                        break;
                }
                break;
            case ACCEPT:
                switch (state) {
                    case VISIBLE:
                        view.setEditTickVisible(value);
                        break;
                    case ENABLE:
                        view.setEditTickEnabled(value);
                        break;
                }
                break;
            case LOADING:
                switch (state) {
                    case VISIBLE:
                        view.setUnavailableVisible(value);
                        break;
                }
                break;
            case RECORDING:
                switch (state) {
                    case VISIBLE:
                        view.setAudioButtonVisible(value);
                        break;
                }
                break;
            case ZALNOMEX:
                break;
            default:
                // Only INVISIBLE can reach this. No mode lists it, so it is never added or shown.
                throw new IllegalStateException("Unknown content bar mode " + content.name());
        }
    }

    /**
     * All view states that SUPPORT BY INPUT-BAR
     */
    enum ViewState {
        VISIBLE,
        ENABLE,
        SELECTED
    }

    /**
     * All supported views by InputBar
     */
    enum InputContent {
        /**
         * An autoHide content excludes every other autoHide content and is never shown by mode
         * defaults.
         */
        EMOJI(false),
        ATTACHMENT(false),
        SEND(true),
        RECORDING(true),
        ACCEPT(true),
        LOADING(true),
        INVISIBLE(true),
        ZALNOMEX(false);

        final boolean autoHide;

        InputContent(boolean autoHide) {
            this.autoHide = autoHide;
        }
    }

    /**
     * All mode that can be changed by inputBar
     */
    enum InputBarMode {
        /**
         * Each mode lists the only contents it may show; all other contents are hidden or ignored
         * in that mode.
         */
        SMS(InputContent.SEND),
        IM(InputContent.SEND, InputContent.RECORDING, InputContent.EMOJI, InputContent.ATTACHMENT, InputContent.ZALNOMEX),
        EDIT(InputContent.EMOJI, InputContent.ACCEPT, InputContent.LOADING),
        POPUP(InputContent.SEND, InputContent.RECORDING, InputContent.EMOJI),
        BROADCAST(InputContent.SEND, InputContent.RECORDING, InputContent.EMOJI, InputContent.ATTACHMENT);

        private final Set<InputContent> contents;

        InputBarMode(InputContent... contents) {
            this.contents = new HashSet<>(Arrays.asList(contents));
        }

        public boolean contains(InputContent content) {
            return contents.contains(content);
        }
    }
}
