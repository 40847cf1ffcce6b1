/*
 * One method that takes a TypedFile and a Callback for the raw Response.
 */
package mellaria.mobi.ws.log;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public interface LogSendClient
{
    void sendLogFile(TypedFile file, Callback<Response> callback);
}
