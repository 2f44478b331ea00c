package com.elvavo.elvavo.ui.setting;

import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.elvavo.widget.ElvavoImageView;

/**
 * Views of one language row, cached in the row's tag. selected marks the row showing the current
 * locale.
 */
class SettingLanguageFragment$ViewHolder {
    TextView nameView;
    ElvavoImageView flagView;
    ImageView selectedImageView;
    boolean selected;
}
