package mellaria.mobi.ws.contact;

/**
 * Interface representing an entity that provides contact sync services; the v2 sync goes through
 * ContactSyncV2ClientRetrofit.
 */
public interface ContactSyncClient {
}
