/*
 * Declares login with and without a callback, for callers that do or don't need the session result
 * directly.
 */
package mellaria.mobi.ws.authentication;

import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;

import retrofit.Callback;

/**
 * Interface representing an entity that provides authentication services.
 */

public interface AuthenticationClient {
    void login();
    void login(Callback<AuthenticationSession> callback);
}
