/*
 * Wraps a multipart HTTP body so that every byte written while the entity is serialized is
 * counted. The running total is reported to a progress listener after each write.
 */
package com.elvavo.filetransfer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void onProgress(long bytesWritten);
	}

	public static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener progressListener;
		private long bytesWritten;

		public CountingOutputStream(OutputStream out,
				ProgressListener progressListener) {
			super(out);
			this.progressListener = progressListener;
			this.bytesWritten = 0;
		}

		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			out.write(buffer, offset, length);
			bytesWritten += length;
			// The listener gets the cumulative count, not the size of the last write. For example,
			// a 10-byte write followed by a single byte reports 10, then 11.
			progressListener.onProgress(bytesWritten);
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten++;
			progressListener.onProgress(bytesWritten);
		}
	}

	private final ProgressListener progressListener;

	public CustomMultiPartEntity(final ProgressListener progressListener) {
		super();
		this.progressListener = progressListener;
	}

	@Override
	public boolean isChunked() {
		// Returning false tells HttpClient not to use chunked transfer encoding for this body.
		return false;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new counter is created on each writeTo call, so a repeated send counts from zero
		// again.
		super.writeTo(new CountingOutputStream(outstream, this.progressListener));
	}

}
