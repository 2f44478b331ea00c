/*
 * Loads chat room style names and display names once from three parallel string arrays, keeping
 * only the entries whose enabled flag parses as true. Every public getter calls loadStyles first;
 * it fills the static lists only when they are null and a context is given. clearStyles forces the
 * next call to reload. getThemeResourceId builds a drawable name from a style name plus a type
 * postfix and falls back to a caller-supplied id.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomThemeManager {
    private static List<String> styles;
    private static List<String> styleDisplayNames;

    public static List<String> getStyles(Context context) {
        loadStyles(context);
        return styles;
    }

    /**
     * Returns null if the styles were never loaded, for example when the first call passed a null
     * context.
     */
    public static String getStyle(Context context, int position) {
        loadStyles(context);
        if (styles != null) {
            // Unlike getStyleDisplayName there is no range check here, so a bad position throws
            // IndexOutOfBoundsException.
            return styles.get(position);
        } else {
            return null;
        }
    }

    public static String getStyleDisplayName(Context context, int position) {
        loadStyles(context);
        String baseStyleName = null;
        // Gives null for a negative or too-large position, or when the lists were never loaded.
        if (styleDisplayNames != null &&
                position < styleDisplayNames.size() &&
                position >= 0) {
            baseStyleName = styleDisplayNames.get(position);
        }
        return baseStyleName;
    }

    public static int getThemeResourceId(Context context, String baseStyleName, ThemeResourceType type, int defaultResourceId) {
        loadStyles(context);
        int themeResourceId = 0;
        if (context != null && !TextUtils.isEmpty(baseStyleName) && type != null) {
            try {
                // For example, baseStyleName "blue" with PREVIEW looks up the drawable
                // "blue_theme_preview" in the app's package; getIdentifier returns 0 when no such
                // resource exists.
                themeResourceId = context.getResources().getIdentifier(baseStyleName + type.getPostfix(), "drawable", context.getPackageName());
            } catch (Exception ex) {
                // do nothing; just let the call return 0 which is the default
            }
        }
        // 0 means no resource was found, or the context, name or type was missing, so the caller's
        // default is used.
        if (themeResourceId == 0) {
            themeResourceId = defaultResourceId;
        }
        return themeResourceId;
    }

    private synchronized static void loadStyles(Context context) {
        if (context != null && styles == null) {
            styles = new ArrayList<>();
            styleDisplayNames = new ArrayList<>();
            final String[] styleStrings = context.getResources().getStringArray(R.array.chat_room_styles);
            final String[] displayNameStrings = context.getResources().getStringArray(R.array.chat_room_styles_display_name);
            final String[] enabledStrings = context.getResources().getStringArray(R.array.chat_room_styles_enabled);
            // The loop runs over the enabled array, so the style and display-name arrays must be
            // at least as long; Boolean.valueOf is true only for "true", ignoring case.
            for (int i = 0; i < enabledStrings.length; i++) {
                if (Boolean.valueOf(enabledStrings[i]) == true) {
                    styles.add(styleStrings[i]);
                    styleDisplayNames.add(displayNameStrings[i]);
                }
            }
        }
    }

    /**
     * Only styles is reset; styleDisplayNames keeps its old list until loadStyles replaces it,
     * which it does because styles is now null.
     */
    public synchronized static void clearStyles() {
        if (styles != null) {
            styles.clear();
            styles = null;
        }
    }

    /**
     * Each constant supplies the suffix appended to a base style name to form a drawable resource
     * name.
     */
    public enum ThemeResourceType {
        PREVIEW("_theme_preview"),
        GROUP_CHAT_DEFAULT("_theme_group_chat_default");

        private String postfix;

        ThemeResourceType(String postfix) {
            this.postfix = postfix;
        }

        public String getPostfix() {
            return postfix;
        }
    }
}
