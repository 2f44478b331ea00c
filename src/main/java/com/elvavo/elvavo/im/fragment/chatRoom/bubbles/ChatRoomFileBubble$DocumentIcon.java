package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import com.welvetra.wispiapp.R;

import java.util.Arrays;
import java.util.List;

 /**
  * Maps document mime types to the small type icon. The mime sets match DocumentIconDrawable, so
  * the icon and background agree.
  */
 public enum ChatRoomFileBubble$DocumentIcon {

    PDF(R.drawable.bubble_file_pdf, "application/pdf"),
    DOC(R.drawable.bubble_file_doc,
            "application/msword",
            "application/vnd.openxmlformats-officedocument" +
                    ".wordprocessingml" + ".document"
    ),
    EXCEL(R.drawable.bubble_file_excel, "application/vnd.ms-excel",
            "application/vnd" + ".openxmlformats-officedocument.spreadsheetml" + ".sheet")
    ;

    private final List<String> mimeTypes;
    private final int iconRes;

    ChatRoomFileBubble$DocumentIcon(int iconRes, String... mimeTypes) {
        this.mimeTypes = Arrays.asList(mimeTypes);
        this.iconRes = iconRes;
    }

    /**
     * The match is exact and case-sensitive, and the first constant listing the mime wins. A null
     * or unmatched mime gives the general icon.
     */
    public static int getIconResForMime(String mime) {
        for (ChatRoomFileBubble$DocumentIcon icon : values()) {
            if (icon.mimeTypes.contains(mime)) {
                return icon.iconRes;
            }
        }

        return R.drawable.bubble_file_general;
    }

}
