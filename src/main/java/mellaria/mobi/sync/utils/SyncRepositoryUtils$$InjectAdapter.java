/*
 * Dagger members-injection binding that fills the seven @Inject fields of SyncRepositoryUtils. The
 * linker first calls attach to resolve a binding for each field's type key, then getDependencies
 * to learn what those bindings are, and injectMembers afterwards copies one instance from each
 * binding into the target object. Because the binding fields are only assigned in attach,
 * injectMembers depends on attach having run first; otherwise every get() call fails on a null
 * binding.
 */
package mellaria.mobi.sync.utils;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import mellaria.mobi.model.calllog.repositories.CallLogRepository;
import mellaria.mobi.model.calllog.repositories.CallLogSyncRepository;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.contact.repositories.ContactSyncRepository;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.model.sms.repositories.SmsSyncRepository;

/**
 * InjectAdapter for the SyncRepositoryUtils.
 */
public final class SyncRepositoryUtils$$InjectAdapter extends Binding<SyncRepositoryUtils>
        implements MembersInjector<SyncRepositoryUtils> {
    /**
     * One binding per injected field of SyncRepositoryUtils; each is null until attach runs.
     */
    private Binding<ContactRepository> contactRepository;
    private Binding<ContactSyncRepository> contactSyncRepository;

    private Binding<SmsRepository> smsRepository;
    private Binding<SmsSyncRepository> smsSyncRepository;

    private Binding<CallLogRepository> callLogRepository;
    private Binding<CallLogSyncRepository> callLogSyncRepository;

    private Binding<Bus> bus;

    public SyncRepositoryUtils$$InjectAdapter() {
        // Only a members key is given: the provide key is null and the singleton flag is false, so
        // this binding injects fields of an existing object rather than constructing one.
        super(null, "members/mellaria.mobi.sync.utils.SyncRepositoryUtils", false,
                SyncRepositoryUtils.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name of the field. SyncRepositoryUtils.class is
        // passed as the class that needs the binding, and this adapter's class loader is used to
        // load whatever binding satisfies the key.
        contactRepository = (Binding<ContactRepository>) linker.requestBinding(
                "mellaria.mobi.model.contact.repositories.ContactRepository", SyncRepositoryUtils.class,
                getClass().getClassLoader());
        contactSyncRepository = (Binding<ContactSyncRepository>) linker.requestBinding(
                "mellaria.mobi.model.contact.repositories.ContactSyncRepository", SyncRepositoryUtils.class,
                getClass().getClassLoader());

        smsRepository = (Binding<SmsRepository>) linker.requestBinding(
                "mellaria.mobi.model.sms.repositories.SmsRepository",
                SyncRepositoryUtils.class,
                getClass().getClassLoader());
        smsSyncRepository = (Binding<SmsSyncRepository>) linker.requestBinding(
                "mellaria.mobi.model.sms.repositories.SmsSyncRepository",
                SyncRepositoryUtils.class,
                getClass().getClassLoader());

        callLogRepository = (Binding<CallLogRepository>) linker.requestBinding(
                "mellaria.mobi.model.calllog.repositories.CallLogRepository",
                SyncRepositoryUtils.class,
                getClass().getClassLoader());
        callLogSyncRepository = (Binding<CallLogSyncRepository>) linker.requestBinding(
                "mellaria.mobi.model.calllog.repositories.CallLogSyncRepository",
                SyncRepositoryUtils.class,
                getClass().getClassLoader());

        // The bus is looked up by its library type name, so whatever module binds
        // com.squareup.otto.Bus supplies it.
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SyncRepositoryUtils.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All seven bindings go into injectMembersBindings, not getBindings, because they are
        // needed only to fill fields, never to call a constructor.
        injectMembersBindings.add(contactRepository);
        injectMembersBindings.add(contactSyncRepository);

        injectMembersBindings.add(smsRepository);
        injectMembersBindings.add(smsSyncRepository);

        injectMembersBindings.add(callLogRepository);
        injectMembersBindings.add(callLogSyncRepository);

        injectMembersBindings.add(bus);
    }

    @Override
    public void injectMembers(SyncRepositoryUtils object) {
        // Each get() returns whatever instance its binding yields, so how widely a repository is
        // shared depends on how that binding is scoped. Fields are assigned directly, which
        // requires them to be visible from this package; they are protected in the target class.
        object.contactRepository             = contactRepository.get();
        object.contactSyncRepository         = contactSyncRepository.get();

        object.smsRepository                 = smsRepository.get();
        object.smsSyncRepository             = smsSyncRepository.get();

        object.callLogRepository             = callLogRepository.get();
        object.callLogSyncRepository         = callLogSyncRepository.get();

        object.bus                           = bus.get();
    }
}
