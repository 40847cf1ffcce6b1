/*
 * Maps the two login calls onto GET requests whose inputs all travel as headers, returning an
 * AuthenticationSession asynchronously through the callback.
 */
package mellaria.mobi.ws.authentication;

import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

/**
 * Retrofit interface defining authentication interactions with the PPL
 * web service.
 */
public interface AuthenticationContract {

  @GET("/authentication")
  void login(@Header("PPL-Authentication") String authentication,
             @Header("PPL-DeviceId") String deviceId,
             @Header("PPL-DeviceType") String deviceType,
             Callback<AuthenticationSession> callback);


  /**
   * Uses the same headers as the password login; here the authentication header holds the Google
   * credential.
   */
  @GET("/authentication/google")
  void loginGoogle(@Header("PPL-Authentication") String authentication,
             @Header("PPL-DeviceId") String deviceId,
             @Header("PPL-DeviceType") String deviceType,
             Callback<AuthenticationSession> callback);
}
