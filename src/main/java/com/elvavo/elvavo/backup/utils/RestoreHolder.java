/*
 * Parcelable carrier for a restore choice: the option, the folder manager and, for a file restore,
 * a URI. It lets these pass between Android components. writeToParcel and the Parcel constructor
 * handle the three values in the same order, and that order must stay matched.
 */
package com.elvavo.elvavo.backup.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvavo.elvavo.backup.RestoreOption;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;

import java.io.File;

public class RestoreHolder implements Parcelable {
	private final RestoreOption option;
	private final BackupFolderManager folderManager;
	/**
	 * Stays null when the two-argument constructor is used; readValue brings a null back as null.
	 */
	private Uri uri;

	public RestoreHolder(RestoreOption option, BackupFolderManager folderManager) {
		this.option = option;
		this.folderManager = folderManager;
	}

	public RestoreHolder(RestoreOption option, BackupFolderManager folderManager, Uri uri) {
		this.option = option;
		this.folderManager = folderManager;
		this.uri = uri;
	}

	public RestoreOption getOption() {
		return option;
	}

	public BackupFolderManager getFolderManager() {
		return folderManager;
	}

	public Uri getUri() {
		return uri;
	}

	/**
	 * Returns the folder manager's zip file.
	 */
	public File getBackupFolder() {
		return folderManager.getZipFile();
	}

	/**
	 * Reads option, folder manager and URI in exactly the order writeToParcel writes them.
	 * writeValue accepts only types Parcel knows, so RestoreOption and BackupFolderManager must be
	 * such types.
	 */
	protected RestoreHolder(Parcel in) {
		option = (RestoreOption) in.readValue(RestoreOption.class.getClassLoader());
		folderManager = (BackupFolderManager) in.readValue(BackupFolderManager.class.getClassLoader());
		uri = (Uri) in.readValue(Uri.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(option);
		dest.writeValue(folderManager);
		dest.writeValue(uri);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no special objects such as file descriptors are flagged.
		return 0;
	}

	/**
	 * Android looks up this static CREATOR to rebuild holders; both callbacks delegate to the
	 * helper methods below.
	 */
	public static final Parcelable.Creator<RestoreHolder> CREATOR = new Parcelable.Creator<RestoreHolder>() {
		@Override
		public RestoreHolder createFromParcel(Parcel in) {
			return createHolder(in);
		}

		@Override
		public RestoreHolder[] newArray(int size) {
			return newHolderArray(size);
		}

		RestoreHolder createHolder(Parcel in) {
			return new RestoreHolder(in);
		}

		RestoreHolder[] newHolderArray(int size) {
			return new RestoreHolder[size];
		}
	};
}
