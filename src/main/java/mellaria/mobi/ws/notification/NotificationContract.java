package mellaria.mobi.ws.notification;

import java.util.List;

import mellaria.mobi.ws.notification.payloads.NotificationPayload;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Specifies the notification endpoints of the MellaRia REST API.
 * Server responses are delivered to retrofit.Callback objects.
 */
public interface NotificationContract
{
    /**
     * POST new notifications to server
     */
    @POST("/users/{userId}/notifications")
    void postNotifications(@Path("userId") String userId,
                           @Body List<NotificationPayload> notificationPayload,
                           Callback<Response> callback);

    /**
     * POST a invalidate notification by replyIds to server
     */
    @POST("/users/{userId}/notifications/reply/invalidate")
    void postInvalidateNotificationReplyByReplyIds(@Path("userId") String userId,
                                                   @Body List<String> replyIds,
                                                   Callback<Response> callback);
    /**
     * POST a invalidate notification by deviceId to server
     */
    @POST("/users/{userId}/notifications/reply/invalidate/{deviceId}")
    void postInvalidateNotificationReplyByDeviceId(@Path("userId") String userId,
                                                   @Path("deviceId") String deviceId,
                                                   Callback<Response> callback);
}
