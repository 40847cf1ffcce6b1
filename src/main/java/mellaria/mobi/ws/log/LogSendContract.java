/*
 * Retrofit interface for one multipart POST that fills userId and deviceId into the URL path and
 * sends the file as the part named logFile.
 */
package mellaria.mobi.ws.log;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface LogSendContract
{
    /**
     * A void return with a Callback makes Retrofit run the call asynchronously and hand the raw
     * Response or the error to the callback.
     */
    @Multipart
    @POST("/users/{userId}/log/{deviceId}/file")
    void sendLogFile(@Path("userId") String userId,
                     @Path("deviceId") String deviceId,
                     @Part("logFile") TypedFile logFile,
                     Callback<Response> callback);
}
