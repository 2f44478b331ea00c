package com.elvavo.chat.ccc;

import com.elvavo.type.ElvavoError;

public interface PostRequestCallback<T extends PostRequestAsyncTask> {

	public void onSuccess(T task);
	
	public void onFailure(T task, ElvavoError error);
}
