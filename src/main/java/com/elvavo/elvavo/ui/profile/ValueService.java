/*
 * Turns replies from three channels into two outcomes that subclasses implement. IQ results and
 * status presence packets succeed unless they carry a packet error, so a null response or packet
 * counts as success. An IQ error without error details fails with the UNKNOWN code and a null
 * message. File uploads ignore start and progress, succeed on completion and fail with the error
 * as given.
 */
package com.elvavo.elvavo.ui.profile;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.type.ElvavoError;

import java.util.Map;

/**
 * The outcome of one change of the user's own profile, whichever way the client sends it: a
 * profile IQ, the status presence or a file upload. Each answer ends in onValueSuccess or
 * onFailed(code, message).
 */
public abstract class ValueService implements ElvavoIQCallback, IElvavoPacketListener, ProgressListener {

    public abstract void onFailed(int errorCode, String errorMessage);

    public abstract void onValueSuccess();

    /* profile IQ */

    @Override
    public void onResult(String id, ElvavoIQ response) {
        // A null response leaves error null, so it falls through to success.
        ElvavoPacketError error = response != null ? response.getPacketError() : null;
        if (error != null) {
            onFailed(error.getErrorCode(), error.getMessage());
        } else {
            onValueSuccess();
        }
    }

    @Override
    public void onError(ElvavoIQ error) {
        ElvavoPacketError packetError = error != null ? error.getPacketError() : null;
        if (packetError != null) {
            onFailed(packetError.getErrorCode(), packetError.getMessage());
        } else {
            // The error reply has no usable details, so the failure is reported with
            // ElvavoError.UNKNOWN's code and no message.
            onFailed(ElvavoError.UNKNOWN.getCode(), null);
        }
    }

    /* status presence */

    @Override
    public void onPacketReceived(String id, IElvavoPacket packet) {
        // Same rule as onResult: only an attached packet error fails.
        ElvavoPacketError error = packet != null ? packet.getPacketError() : null;
        if (error != null) {
            onFailed(error.getErrorCode(), error.getMessage());
        } else {
            onValueSuccess();
        }
    }

    /* file upload */

    @Override
    public void onStart(String transferId, long totalSize) {
    }

    /**
     * Upload progress is not passed on to subclasses.
     */
    @Override
    public void onProgress(long totalTransferred) {
    }

    @Override
    public void onComplete(int responseCode, String transferId, String storedPath, Map<String, String> headers) {
        // Success is reported whatever responseCode, storedPath or headers hold.
        onValueSuccess();
    }

    @Override
    public void onError(int error, String message) {
        // This overload handles upload errors; code and message pass through unchanged.
        onFailed(error, message);
    }
}
