/*
 * Maps each storage kind to the URL path segments used for uploads and downloads, and to the file
 * name and MIME type sent for it.
 */
package com.elvavo.filetransfer;

public class FileServer {

	public static enum Store {
		files("files", null),
		video("transcoding", null),
		maaiime("profile", "video"),
		cover("profile", "cover"),
		profile("profile", null),
		channel_files("files", null);
		
		// this values are corresponding to download & upload url path
		String type = null;
		String path = null;
		/**
		 * filename is mutable state on a shared enum constant, so setFilename affects every user
		 * of that constant. getFileName returns it only for files and video.
		 */
		String filename = null;
		
		Store(String type, String path) {
			this.type = type;
			this.path = path;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public String getType() {
			return type;
		}
		
		public String getPath() {
			return path;
		}
		
		/**
		 * For example, id abc gives profile/abc for profile, profile/abc/cover/ for cover, and
		 * plain abc for channel_files, whose path is null.
		 */
		public String buildPath(String fileId) {
			if (this == channel_files) {
				if(path != null) {
					fileId = fileId + "/" + path;
				}
			} else {
				fileId = type + "/" + fileId;
				if(path != null) {
					fileId = fileId + "/" + path + "/";
				}
			}
			return fileId;
		}
		
		public String getFileName() {
			switch (this) {
			case video:
			case files:
				return filename;
				
			case maaiime:
				return "video.mp4";
				
			case profile:
				return "profileImage";

			case cover:
				return "cover";
			}
			
			return null;
		}

		public String getMimeType() {
			switch (this) {
			case maaiime:
				return "video/mp4";
			default:
				return "application/octet-stream";
			}
		}
	}
}
