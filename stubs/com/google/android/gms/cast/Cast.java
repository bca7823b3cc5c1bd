// Stand-in for the Cast client's Cast (the classic client is not served here): the Cast API of a
// GoogleApiClient; its calls act on the stand-in device, CastReceiverStandIn.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {
    public static final Api<CastOptions> API = new Api<CastOptions>();

    private static final Status SUCCESS = new Status(0);
    private static final Status FAILED = new Status(1);

    public static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public static final class CastOptions {
        // The stand-in serves the one stand-in device, so the options carry nothing.
        public static Builder builder(CastDevice castDevice, Listener castListener) {
            // The device and listener are ignored, so a null one passes here.
            return new Builder();
        }

        public static final class Builder {
            public CastOptions build() {
                return new CastOptions();
            }
        }
    }

    public static final class ApplicationConnectionResult implements Result {
        private final Status mStatus;
        private final String mSessionId;

        ApplicationConnectionResult(Status status, String sessionId) {
            mStatus = status;
            mSessionId = sessionId;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public String getSessionId() {
            return mSessionId;
        }
    }

    /**
     * Static methods here, where the library exposes CastApi as an interface reached through a
     * static field; calls written as Cast.CastApi.method(...) compile against both.
     */
    public static final class CastApi {
        public static PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                String applicationId, boolean relaunchIfRunning) {
            // Completes before returning, so setResultCallback calls back at once rather than
            // later on the main looper.
            ApplicationConnectionResult result = client.isConnected()
                    ? new ApplicationConnectionResult(SUCCESS, CastReceiverStandIn.launch(applicationId, relaunchIfRunning))
                    : new ApplicationConnectionResult(FAILED, null);
            return new PendingResult<ApplicationConnectionResult>(result);
        }

        public static PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            return result(client.isConnected() && CastReceiverStandIn.stop(sessionId));
        }

        public static PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            return result(client.isConnected() && CastReceiverStandIn.receive(message));
        }

        public static void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks) throws IOException {
            checkConnected(client);
            CastReceiverStandIn.channels.put(namespace, callbacks);
        }

        public static void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
            checkConnected(client);
            CastReceiverStandIn.channels.remove(namespace);
        }

        private static void checkConnected(GoogleApiClient client) throws IOException {
            if (!client.isConnected()) {
                throw new IOException("GoogleApiClient is not connected");
            }
        }

        private static PendingResult<Status> result(boolean success) {
            return new PendingResult<Status>(success ? SUCCESS : FAILED);
        }
    }
}
