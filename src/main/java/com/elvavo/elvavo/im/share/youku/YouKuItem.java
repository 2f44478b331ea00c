/*
 * Serializable value holder for one video entry: an id, a title, a view count, a duration in
 * seconds and a thumbnail URL. The constructor fills all five, and the list rows, the history
 * writer and the details-screen intent extras read them back.
 */
package com.elvavo.elvavo.im.share.youku;

import java.io.Serializable;

/**
 * Being Serializable lets an instance travel inside a Bundle under the "youkuItem" key.
 */
public class YouKuItem implements Serializable {

	private String youkuID;
	private String title;
	private long numOfViews;
		/**
		 * The duration is kept in whole seconds, and the list row formats it for display.
		 */
		private int durationSec;
	private String thumbnailURL;

	public YouKuItem(String youkuID, String title, long numOfViews, int durationSec, String thumbnailURL) {
		this.youkuID = youkuID;
		this.title = title;
		this.numOfViews = numOfViews;
		this.durationSec = durationSec;
		this.thumbnailURL = thumbnailURL;
	}

	public String getYoukuID() {
		return youkuID;
	}
	public void setYoukuID(String youkuID) {
		this.youkuID = youkuID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getNumOfViews() {
		return numOfViews;
	}
	public void setNumOfViews(int numOfViews) {
		this.numOfViews = numOfViews;
	}
	public int getDurationSec() {
		return durationSec;
	}
	public void setDurationSec(int durationSec) {
		this.durationSec = durationSec;
	}
	public String getThumbnailURL() {
		return thumbnailURL;
	}
	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}


}
