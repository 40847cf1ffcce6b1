/*
 * Builds a Dagger module that supplies every web-service client of the app from one shared
 * Retrofit RestAdapter. The constructor reads the static context to set the server endpoint, HTTP
 * client and request interceptor, so that field must be assigned before the module is created.
 * Each provider passes the same context, the AppBus instance and the adapter to its client. The
 * providers for device, SMS, SMS batch, user, telephony, log, notification, social and CEM clients
 * also receive the AuthenticationClient binding, which resolves to the single
 * AuthenticationClientMellaRia. Singleton providers yield one client per object graph.
 */
package mellaria.mobi.injects.modules;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

import mellaria.mobi.R;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.ws.ClientRequestInterceptor;
import mellaria.mobi.ws.MellariaClient;
import mellaria.mobi.ws.SyncV2Client;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.AuthenticationClientMellaRia;
import mellaria.mobi.ws.calllogs.CallLogSyncClient;
import mellaria.mobi.ws.calllogs.CallLogSyncClientRetrofit;
import mellaria.mobi.ws.calllogs.CallLogSyncV2ClientRetrofit;
import mellaria.mobi.ws.cem.CEMClient;
import mellaria.mobi.ws.cem.CEMClientRetrofit;
import mellaria.mobi.ws.contact.ContactSyncClient;
import mellaria.mobi.ws.contact.ContactSyncClientRetrofit;
import mellaria.mobi.ws.contact.ContactSyncV2ClientRetrofit;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.device.DeviceClientRetrofit;
import mellaria.mobi.ws.log.LogSendClient;
import mellaria.mobi.ws.log.LogSendClientRetrofit;
import mellaria.mobi.ws.notification.NotificationClient;
import mellaria.mobi.ws.notification.NotificationClientRetrofit;
import mellaria.mobi.ws.registration.RegistrationClient;
import mellaria.mobi.ws.registration.RegistrationClientMellaRia;
import mellaria.mobi.ws.sms.SmsBatchClient;
import mellaria.mobi.ws.sms.SmsBatchClientRetrofit;
import mellaria.mobi.ws.sms.SmsClient;
import mellaria.mobi.ws.sms.SmsClientRetrofit;
import mellaria.mobi.ws.sms.SmsSyncClient;
import mellaria.mobi.ws.sms.SmsSyncClientRetrofit;
import mellaria.mobi.ws.sms.SmsSyncV2ClientRetrofit;
import mellaria.mobi.ws.social.SocialClient;
import mellaria.mobi.ws.social.SocialClientRetrofit;
import mellaria.mobi.ws.telephony.TelephonyClient;
import mellaria.mobi.ws.telephony.TelephonyClientRetrofit;
import mellaria.mobi.ws.timeline.TimeLineSyncClient;
import mellaria.mobi.ws.timeline.TimeLineSyncClientRetrofit;
import mellaria.mobi.ws.user.UserClient;
import mellaria.mobi.ws.user.UserClientRetrofit;
import mellaria.mobi.ws.util.UtilClient;
import mellaria.mobi.ws.util.UtilClientRetrofit;

import retrofit.RestAdapter;

/**
 * Dagger Client module
 **/
@Module(library = true)
public class ClientModule {

	/**
	 * Built once per module instance in the constructor and shared by every provider, so all
	 * clients hit the same endpoint with the same interceptor and executors.
	 */
	private RestAdapter restAdapter;
	/**
	 * Static, and read both at construction and by each provider; if it is still null when the
	 * module is built, context.getString throws a NullPointerException before any client exists.
	 */
	public static Context context;

	public ClientModule() {
        // A cached pool creates threads on demand and reuses idle ones, so concurrent requests are
        // not capped at a fixed thread count.
        ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
        // The same executor is passed as both the HTTP executor and the callback executor, so
        // Retrofit callbacks run on pool threads rather than the Android main thread.
        this.restAdapter = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.server_url))
                .setClient(new MellariaClient())
                .setRequestInterceptor(new ClientRequestInterceptor(context))
                .setExecutors(backgroundExecutor, backgroundExecutor)
                .build();
    }

	/**
	 * Not a singleton itself. It hands out the singleton AuthenticationClientMellaRia, so every
	 * consumer of AuthenticationClient shares one instance. The debug line is logged each time
	 * this binding is resolved.
	 */
	@Provides
	AuthenticationClient provideAuthenticationClient(
			AuthenticationClientMellaRia mellaRiaClient) {
		Logs.debug("provide Mellaria authenticator");
		return mellaRiaClient;
	}

	/**
	 * Scoped singleton and the only source for the AuthenticationClient binding, so every client
	 * that needs authentication shares this one object.
	 */
	@Provides
	@Singleton
	AuthenticationClientMellaRia provideAuthenticationClientMellaRia() {
		return new AuthenticationClientMellaRia(context, AppBus.getInstance(),
				restAdapter);
	}

	/**
	 * Registration, util and all sync clients get no AuthenticationClient; they receive only
	 * context, bus and adapter.
	 */
	@Provides
	@Singleton
	RegistrationClient provideRegistrationClient() {
		return new RegistrationClientMellaRia(context, AppBus.getInstance(),
				restAdapter);
	}

	@Provides
	@Singleton
	UtilClient provideUtilClient() {
		return new UtilClientRetrofit(context, AppBus.getInstance(), restAdapter);
	}

	/**
	 * Requesting this client also resolves AuthenticationClient, which creates the singleton
	 * AuthenticationClientMellaRia if it has not been built yet.
	 */
	@Provides
	@Singleton
	DeviceClient provideDeviceClient(AuthenticationClient authenticationClient) {
		return new DeviceClientRetrofit(context, AppBus.getInstance(),
				restAdapter, authenticationClient);
	}

	@Provides
	@Singleton
	SmsClient provideSmsClient(AuthenticationClient authenticationClient) {
		return new SmsClientRetrofit(context, AppBus.getInstance(),
				restAdapter, authenticationClient);
	}

	@Provides
	@Singleton
	SmsBatchClient provideSmsBatchClient(AuthenticationClient authenticationClient) {
		return new SmsBatchClientRetrofit(context, AppBus.getInstance(),
				restAdapter, authenticationClient);
	}

	/**
	 * The three V2 sync bindings differ only in their type argument; Dagger keys them separately,
	 * so requesting SyncV2Client<Sms> never yields the contact or call-log client.
	 */
	@Provides
	@Singleton
	SyncV2Client<Sms> provideSmsSyncV2Client() {
		return new SmsSyncV2ClientRetrofit(context, AppBus.getInstance(),
				restAdapter);
	}

	@Provides
	@Singleton
	SyncV2Client<Contact> provideContactSyncV2Client() {
		return new ContactSyncV2ClientRetrofit(context, AppBus.getInstance(),
				restAdapter);
	}

	@Provides
	@Singleton
	SyncV2Client<CallLog> provideCallLogSyncV2Client() {
		return new CallLogSyncV2ClientRetrofit(context, AppBus.getInstance(),
				restAdapter);
	}

	/**
	 * The non-V2 sync clients for SMS, call logs and contacts are bound alongside the V2 ones, so
	 * callers can request either kind; both use the same adapter.
	 */
	@Provides
	@Singleton
	SmsSyncClient provideSmsSyncClient() {
		return new SmsSyncClientRetrofit(context, AppBus.getInstance(),
				restAdapter);
	}

	@Provides
	@Singleton
	CallLogSyncClient provideCallLogSyncClient() {
		return new CallLogSyncClientRetrofit(context, AppBus.getInstance(),
				restAdapter);
	}

	@Provides
	@Singleton
	ContactSyncClient provideContactSyncClient() {
		return new ContactSyncClientRetrofit(context, AppBus.getInstance(),
				restAdapter);
	}

	@Provides
	@Singleton
	TimeLineSyncClient provideTimeLineSyncClient() {
		return new TimeLineSyncClientRetrofit(context, AppBus.getInstance(),
				restAdapter);
	}

	@Provides
	@Singleton
	UserClient provideUserClient(AuthenticationClient authenticationClient) {
		return new UserClientRetrofit(context, AppBus.getInstance(),
				restAdapter, authenticationClient);
	}

	@Provides
	@Singleton
	TelephonyClient provideTelephonyClient(
			AuthenticationClient authenticationClient) {
		return new TelephonyClientRetrofit(context, AppBus.getInstance(),
				restAdapter, authenticationClient);
	}

	@Provides
	@Singleton
	LogSendClient provideLogSendClient(
			AuthenticationClient authenticationClient) {
		return new LogSendClientRetrofit(context, AppBus.getInstance(),
				restAdapter, authenticationClient);
	}

	@Provides
	@Singleton
	NotificationClient provideNotificationClient(
			AuthenticationClient authenticationClient) {
		return new NotificationClientRetrofit(context, AppBus.getInstance(),
				restAdapter, authenticationClient);
	}

	@Provides
	@Singleton
	SocialClient provideSocialClient(
			AuthenticationClient authenticationClient) {
		return new SocialClientRetrofit(context, AppBus.getInstance(),
				restAdapter, authenticationClient);
	}

	/**
	 * Like the other authenticated clients it reuses the module's adapter, so changing the
	 * endpoint, interceptor or executors in the constructor affects it too.
	 */
	@Provides
	@Singleton
	CEMClient provideCEMClient(
			AuthenticationClient authenticationClient) {
		return new CEMClientRetrofit(context, AppBus.getInstance(),
				restAdapter, authenticationClient);
	}
}
