/*
 * Classifies Retrofit errors into a small set of failure types and turns a failure into an error
 * toast. retrofit inspects the error: network errors become INTERNET_NOT_AVAILABLE or
 * SERVER_NOT_RESPONDING, the HTTP statuses 400, 409, 401 and 403 map to their own types, and
 * everything else becomes UNKNOWN. ToastsBuilder picks a string resource per type, with the
 * bad-request and conflict messages overridable, and shows it when build is called.
 */
package mellaria.mobi.ws;

import android.content.Context;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import mellaria.mobi.R;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Internet;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.Toasts;

import retrofit.RetrofitError;

public class ClientFailure {
    public static final String TAG = "[ClientFailure]";

    public static enum Type {
        UNAUTHORIZED, // 401
        FORBIDDEN, // 403 (unauthorized user)
        BAD_REQUEST, // 400
        CONFLICT, // 409
        INTERNET_NOT_AVAILABLE, // Network error
        SERVER_NOT_RESPONDING, // Network error
        UNKNOWN // General exception
    }
    /**
     * Shared UNKNOWN instance; retrofit still creates a fresh UNKNOWN each time, so compare
     * failures through getType, not by identity.
     */
    public static ClientFailure UNKNOWN = new ClientFailure(Type.UNKNOWN);
    private Type type = null;
    private ClientFailure(Type type) {
        this.type = type;
    }
    /**
     * Only the two network types count as retryable; HTTP status failures and UNKNOWN do not.
     */
    public boolean isRetryable() {
        return (
            type == Type.INTERNET_NOT_AVAILABLE
            || type == Type.SERVER_NOT_RESPONDING);
    }
    public static ClientFailure failureType(Type type) {
        return new ClientFailure(type);
    }

    /**
     * Analyze the retrofit error to return a classified representation.
     */
    public static ClientFailure retrofit(Context context, RetrofitError error) {
        // Any exception thrown while classifying is reported to ExceptionsHandler and yields
        // UNKNOWN instead of propagating.
        try {
            if (error.isNetworkError()) {
                Logs.debug("network error");

                // Connectivity is checked first, so a timeout while offline is reported as
                // INTERNET_NOT_AVAILABLE rather than SERVER_NOT_RESPONDING.
                if (!Internet.isAvailable(context))
                    return new ClientFailure(Type.INTERNET_NOT_AVAILABLE);

                if (error.getCause() instanceof ConnectTimeoutException)
                    return new ClientFailure(Type.SERVER_NOT_RESPONDING);

                if (error.getCause() instanceof HttpHostConnectException)
                    return new ClientFailure(Type.SERVER_NOT_RESPONDING);

                // A network error with any other cause is only logged and falls through to
                // UNKNOWN; a null cause makes this line throw, which the catch also turns into
                // UNKNOWN.
                Logs.error("Unknown error : " + error.getCause().getClass().getName());
            } else if (error.getResponse() == null) {
                Logs.warn(TAG, "[retrofit] Error response was null");
                // The exception is caught by the catch below, so a non-network error with no
                // response ends as UNKNOWN after being reported.
                throw new NullPointerException("Retrofit ClientFailure response is null");
            } else if (error.getResponse().getStatus() == 400) {
                return new ClientFailure(Type.BAD_REQUEST);
            } else if (error.getResponse().getStatus() == 409) {
                return new ClientFailure(Type.CONFLICT);
            } else if (error.getResponse().getStatus() == 401) {
                return new ClientFailure(Type.UNAUTHORIZED);
            } else if (error.getResponse().getStatus() == 403) {
                return new ClientFailure(Type.FORBIDDEN);
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }

        return new ClientFailure(Type.UNKNOWN);
    }

    public Type getType() {
        return type;
    }

    /**
     * Fluent helper: create it with clientFailure, optionally override messages, then call build
     * to show one error toast.
     */
    public static class ToastsBuilder {

        private Context context = null;
        private ClientFailure failure = null;

        /**
         * The message for UNAUTHORIZED defaults to the same string as FORBIDDEN; only badRequest
         * and conflict have setters, so the other messages are fixed.
         */
        private int authentication = R.string.error_forbidden;
        private int forbidden = R.string.error_forbidden;
        private int badRequest = R.string.error_unexpected;
        private int conflict = R.string.error_unexpected;
        private int internetNotAvailable = R.string.error_no_internet;
        private int serverNotFound = R.string.error_server_not_found;
        private int unexpectedError = R.string.error_unexpected;

        // Private: instances are created through clientFailure()
        private ToastsBuilder() {
        }

        /**
         * The failure given here must be non-null, because build reads its type without a check.
         */
        public static ToastsBuilder clientFailure(Context context, ClientFailure failure) {
            ToastsBuilder builder = new ToastsBuilder();
            builder.context = context;
            builder.failure = failure;
            return builder;
        }

        public ToastsBuilder withBadRequest(int message) {
            this.badRequest = message;
            return this;
        }

        public ToastsBuilder withConflict(int message){
            this.conflict = message;
            return this;
        }

        public void build() {
            // Example: a 409 response classified as CONFLICT shows error_unexpected unless
            // withConflict supplied another string.
            switch (this.failure.getType()) {
                case UNAUTHORIZED:
                    Toasts.error(this.context, this.authentication);
                    break;
                case FORBIDDEN:
                    Toasts.error(this.context, this.forbidden);
                    break;
                case BAD_REQUEST:
                    Toasts.error(this.context, this.badRequest);
                    break;
                case CONFLICT:
                    Toasts.error(this.context, this.conflict);
                    break;
                case INTERNET_NOT_AVAILABLE:
                    Toasts.error(this.context, this.internetNotAvailable);
                    break;
                case SERVER_NOT_RESPONDING:
                    Toasts.error(this.context, this.serverNotFound);
                    break;
                case UNKNOWN:
                    Toasts.error(this.context, this.unexpectedError);
                    break;
            }
        }
    }
}
