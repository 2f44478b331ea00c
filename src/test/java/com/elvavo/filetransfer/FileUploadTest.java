/*
 * Uploads a small text file through ElvavoConnectImpl's file upload for a second account on a
 * StandInServer. The test keeps the URL map passed to onComplete and downloads the first URL back
 * with FileDownload, then compares the bytes. The client must report connected before the upload
 * starts. onError throws an AssertionError naming the code, and the server is stopped in finally.
 */
package com.elvavo.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.utils.ElvavoUriUtil;
import com.m800.sdk.IM800Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    // A file uploaded for a user to the app file server can be downloaded back from the URL it is given.
    @Test
    public void uploadedFileDownloadsBack() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.signUp(server, "+85291230081", "Alice", "HK");
            // The recipient address joins the first element returned by createAccount to
            // server.domain() with "@".
            String friend = server.createAccount("+85291230082", "Bob", "bob-device")[0] + "@" + server.domain();
            StandIn.launch();
            assertTrue("signed in", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));

            byte[] content = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
            Files.write(file.toPath(), content);
            // An AtomicReference carries the listener's result to the test thread, which polls it,
            // in case onComplete runs on another thread.
            AtomicReference<Map<String, String>> urls = new AtomicReference<>();
            ElvavoConnectImpl.getInstance().getFileUpload().uploadItemToUser("upload-153", friend,
                    UploadItem.fromPath(file.getAbsolutePath()), IM800Message.MessageContentType.file,
                    FileServer.Store.files, false, new _ProgressListener() {
                        @Override
                        public void onStart(UploadItem uploadItem, long length) {
                        }

                        @Override
                        public void onProgress(long progress) {
                        }

                        @Override
                        public void onComplete(int code, String message, UploadItem targetItem, Map<String, String> fileUrlPath) {
                            urls.set(fileUrlPath);
                        }

                        @Override
                        public void onError(int code, UploadItem targetItem) {
                            throw new AssertionError("upload failed: " + code);
                        }
                    });
            // Waits up to 15 seconds for onComplete to store a non-null URL map.
            assertTrue("uploaded", StandIn.waitFor(() -> urls.get() != null, 15_000));
            // Takes the first value the map yields; the test expects one URL for the single
            // uploaded file.
            String url = urls.get().values().iterator().next();
            assertNotNull(url);

            File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "copy.txt");
            // The URL given is relative to the file server, as the app resolves it.
            URI download = ElvavoUriUtil.getFileServerUri().resolve(url);
            // The last argument is null. The download must report true and leave a file whose
            // bytes equal the upload.
            assertTrue(FileDownload.download(download, copy.getAbsolutePath(), null));
            assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
        } finally {
            server.stop();
        }
    }
}
