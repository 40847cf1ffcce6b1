package mellaria.mobi.sync.contacts;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import mellaria.mobi.injects.base.BaseSyncAdapter;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.contact.repositories.ContactSyncRepository;
import mellaria.mobi.ws.SyncV2Client;
import mellaria.mobi.ws.authentication.AuthenticationClient;

/**
 * A binding representing field injections and method injections for
 * {@link mellaria.mobi.sync.contacts.ContactsSyncAdapter}.
 * <p/>
 * Field injections:
 * <ul>
 * <li>
 * {@link mellaria.mobi.sync.contacts.ContactsSyncAdapter#contactSyncRepository}
 * </li>
 * <li>
 * {@link mellaria.mobi.sync.contacts.ContactsSyncAdapter#contactRepository}
 * </li>
 * <li>
 * {@link mellaria.mobi.sync.contacts.ContactsSyncAdapter#contactSyncV2Client}
 * </li>
 * <li>
 * {@link mellaria.mobi.sync.contacts.ContactsSyncAdapter#authenticationClient}
 * </li>
 * <li>
 * {@link mellaria.mobi.sync.contacts.ContactsSyncAdapter#bus}
 * </li>
 * </ul>
 */
public final class ContactsSyncAdapter$$InjectAdapter extends Binding<ContactsSyncAdapter>
        implements MembersInjector<ContactsSyncAdapter> {
    /**
     * Resolved in attach(). They remain null until the graph links this adapter.
     */
    private Binding<ContactSyncRepository> contactSyncRepository;
    private Binding<ContactRepository> contactRepository;
    private Binding<SyncV2Client<Contact>> contactSyncV2Client;
    private Binding<AuthenticationClient> authenticationClient;
    private Binding<Bus> bus;
    private Binding<BaseSyncAdapter> supertype;

    public ContactsSyncAdapter$$InjectAdapter() {
        // There is no provide key, so Dagger never constructs the adapter. Its constructors take a
        // context and are called elsewhere, and injectMembers fills the fields afterwards. The
        // binding is not a singleton.
        super(null, "members/mellaria.mobi.sync.contacts.ContactsSyncAdapter", false, mellaria.mobi.sync.contacts.ContactsSyncAdapter.class);
    }

    /**
     * Used internally by ObjectGraph to link bindings/providers together at
     * graph-creation time. Do not invoke this method directly.
     */
    @Override
    public void attach(Linker linker) {
        contactSyncRepository = (Binding<ContactSyncRepository>) linker.requestBinding("mellaria.mobi.model.contact.repositories.ContactSyncRepository", mellaria.mobi.sync.contacts.ContactsSyncAdapter.class, ContactsSyncAdapter$$InjectAdapter.class.getClassLoader());
        contactRepository = (Binding<ContactRepository>) linker.requestBinding("mellaria.mobi.model.contact.repositories.ContactRepository", mellaria.mobi.sync.contacts.ContactsSyncAdapter.class, ContactsSyncAdapter$$InjectAdapter.class.getClassLoader());
        // The key carries the type argument, so it must match exactly the key of the module that
        // provides SyncV2Client<Contact>.
        contactSyncV2Client = (Binding<SyncV2Client<Contact>>) linker.requestBinding("mellaria.mobi.ws.SyncV2Client<mellaria.mobi.model.contact.Contact>", mellaria.mobi.sync.contacts.ContactsSyncAdapter.class, ContactsSyncAdapter$$InjectAdapter.class.getClassLoader());
        authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mellaria.mobi.ws.authentication.AuthenticationClient", mellaria.mobi.sync.contacts.ContactsSyncAdapter.class, ContactsSyncAdapter$$InjectAdapter.class.getClassLoader());
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", mellaria.mobi.sync.contacts.ContactsSyncAdapter.class, ContactsSyncAdapter$$InjectAdapter.class.getClassLoader());
        // Members binding of BaseSyncAdapter. The trailing flags allow the superclass to have no
        // injections of its own.
        supertype = (Binding<BaseSyncAdapter>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseSyncAdapter", mellaria.mobi.sync.contacts.ContactsSyncAdapter.class, ContactsSyncAdapter$$InjectAdapter.class.getClassLoader(), false, true);
    }

    /**
     * Used internally to get the dependencies of a binding. Do not invoke this
     * method directly.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as members-injection dependencies so graph validation checks that each of them
        // resolves.
        injectMembersBindings.add(contactSyncRepository);
        injectMembersBindings.add(contactRepository);
        injectMembersBindings.add(contactSyncV2Client);
        injectMembersBindings.add(authenticationClient);
        injectMembersBindings.add(bus);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects the fields of an instance of {@link mellaria.mobi.sync.contacts.ContactsSyncAdapter}.
     * Use this if you need to inject dependencies for an instance that was not created by Dagger. This
     * is necessary on Android, where activities and application objects are constructed by the OS.
     */
    @Override
    public void injectMembers(mellaria.mobi.sync.contacts.ContactsSyncAdapter object) {
        // Each get() is taken at injection time from the linked binding.
        object.contactSyncRepository = contactSyncRepository.get();
        object.contactRepository = contactRepository.get();
        object.contactSyncV2Client = contactSyncV2Client.get();
        object.authenticationClient = authenticationClient.get();
        object.bus = bus.get();
        // Superclass fields are injected after this class's own.
        supertype.injectMembers(object);
    }
}
