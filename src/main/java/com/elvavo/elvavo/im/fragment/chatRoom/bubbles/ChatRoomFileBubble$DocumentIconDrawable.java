package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import com.welvetra.wispiapp.R;

import java.util.Arrays;
import java.util.List;

/**
 * Same mime sets as DocumentIcon, but returns the bubble background drawable instead of the icon.
 */
enum ChatRoomFileBubble$DocumentIconDrawable {

    PDF(R.drawable.file_bubble_pdf, "application/pdf"),
    DOC(R.drawable.file_bubble_doc,
            "application/msword",
            "application/vnd.openxmlformats-officedocument" +
                    ".wordprocessingml" + ".document"
    ),
    EXCEL(R.drawable.file_bubble_excel, "application/vnd.ms-excel",
            "application/vnd" + ".openxmlformats-officedocument.spreadsheetml" + ".sheet")
    ;

    private final List<String> mimeTypes;
    private final int drawableRes;

    ChatRoomFileBubble$DocumentIconDrawable(int drawableRes, String... mimeTypes) {
        this.mimeTypes = Arrays.asList(mimeTypes);
        this.drawableRes = drawableRes;
    }

    /**
     * The match is exact. Any other mime, including null, gets the general background.
     */
    static int getDrawableResForMime(String mime) {
        for (ChatRoomFileBubble$DocumentIconDrawable drawable : values()) {
            if (drawable.mimeTypes.contains(mime)) {
                return drawable.drawableRes;
            }
        }

        return R.drawable.file_bubble_general;
    }


}
