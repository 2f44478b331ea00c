/*
 * Serializable bundle describing what to show in one image view: the display type, a stack of user
 * types that are tried in pop order for fallback URLs, the URLs, a native contact id, and an icon
 * and gender used when no image loads. The two Drawable fields are transient and are not kept
 * through serialization.
 */
package com.elvavo.elvavo.utils.image;

import android.graphics.drawable.Drawable;

import com.elvavo.elvavo.utils.image.ImageDownloader.DisplayType;
import com.elvavo.elvavo.utils.image.ImageDownloader.UserType;

import java.io.Serializable;
import java.util.Stack;

@Deprecated
public class ImageHolder implements Serializable {
	public DisplayType displayType = DisplayType.PROFILE;
	public Stack<UserType> userTypes = new Stack<UserType>();
	public String thumbnailUrl = null;
	public String photoUrl = null;
	/**
	 * -1 means no native contact is known; the fallback can look one up and store it here.
	 */
	public long contactId = -1;
	/**
	 * -1 means unset, and display() then replaces it with the gender icon; 0 means no icon.
	 */
	public int iconResId = -1;
    public transient Drawable placeholder = null;
	public transient Drawable errorDrawable = null;
	public Gender gender = Gender.UNDEFINED;
	public String userId = null;
    public boolean clearOnChange = false;

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Never throws, since copy() does all the work.
		return copy();
	}

	public ImageHolder() {

	}

	public ImageHolder(DisplayType displayType, Stack<UserType> userTypes,
			long contactId, String userId, String thumbnailUrl, String url,
			Gender gender, int iconResId, Drawable placeholder) {
		super();
		this.displayType = displayType;
		this.userTypes = userTypes;
		this.contactId = contactId;
		this.userId = userId;
		this.photoUrl = url;
		this.thumbnailUrl = thumbnailUrl;
		this.gender = gender;
		this.iconResId = iconResId;
		this.placeholder = placeholder;
	}

	/**
	 * The userTypes stack is cloned, so popping from the copy leaves this holder's stack intact;
	 * errorDrawable and clearOnChange are not copied and keep their defaults.
	 */
	public ImageHolder copy() {
		ImageHolder copy = new ImageHolder();
		copy.displayType = this.displayType;
		copy.userTypes = (Stack<UserType>) userTypes.clone();
		copy.thumbnailUrl = this.thumbnailUrl;
		copy.photoUrl = this.photoUrl;
		copy.contactId = this.contactId;
		copy.iconResId = this.iconResId;
		copy.gender = this.gender;
		copy.userId = this.userId;
		copy.placeholder = this.placeholder;
		return copy;
	}
}
