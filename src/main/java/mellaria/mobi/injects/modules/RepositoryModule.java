/*
 * Supplies seven repository interfaces to Dagger, each backed by a database implementation built
 * on the shared static context. Every provider reads context when the graph first asks for that
 * type, so context must be assigned before the first injection. A later reassignment does not
 * reach repositories already created, since each is a singleton.
 */
package mellaria.mobi.injects.modules;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import mellaria.mobi.model.calllog.repositories.CallLogRepository;
import mellaria.mobi.model.calllog.repositories.CallLogRepositoryDB;
import mellaria.mobi.model.calllog.repositories.CallLogSyncRepository;
import mellaria.mobi.model.calllog.repositories.CallLogSyncRepositoryDB;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.contact.repositories.ContactRepositoryDB;
import mellaria.mobi.model.contact.repositories.ContactSyncRepository;
import mellaria.mobi.model.contact.repositories.ContactSyncRepositoryDB;
import mellaria.mobi.model.sms.repositories.SmsBatchRepository;
import mellaria.mobi.model.sms.repositories.SmsBatchRepositoryDB;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.model.sms.repositories.SmsRepositoryDB;
import mellaria.mobi.model.sms.repositories.SmsSyncRepository;
import mellaria.mobi.model.sms.repositories.SmsSyncRepositoryDB;

/**
 * Setting library = true keeps the graph from rejecting providers that no injection point uses.
 */
@Module(library = true)
public class RepositoryModule {
    /**
     * Must be assigned from outside before injection starts. A null here is passed straight into
     * each repository constructor.
     */
    public static Context context;

    @Provides
    @Singleton
    ContactRepository getContactRepository() {
        return new ContactRepositoryDB(context);
    }

    @Provides
    @Singleton
    ContactSyncRepository getContactSyncRepository() {
        return new ContactSyncRepositoryDB(context);
    }

    @Provides
    @Singleton
    CallLogRepository getCallLogRepository() {
        return new CallLogRepositoryDB(context);
    }

    @Provides
    @Singleton
    CallLogSyncRepository getCallLogSyncRepository() {
        return new CallLogSyncRepositoryDB(context);
    }

    @Provides
    @Singleton
    SmsRepository getSmsRepository() {
        return new SmsRepositoryDB(context);
    }

    @Provides
    @Singleton
    SmsSyncRepository getSmsSyncRepository() {
        return new SmsSyncRepositoryDB(context);
    }

    @Provides
    @Singleton
    SmsBatchRepository getSmsBatchRepository() {
        return new SmsBatchRepositoryDB(context);
    }
}
