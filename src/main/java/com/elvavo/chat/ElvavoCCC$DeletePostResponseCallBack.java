/*
 * Reports post deletion; only the result method receives post keys and error details.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

import java.util.List;

public interface ElvavoCCC$DeletePostResponseCallBack {
    void onDeletePostSuccess();

    void onDeletePostResult(List<String> postKeys, ElvavoError error, String description);
}
