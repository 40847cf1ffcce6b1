package mellaria.mobi.sync.contacts;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import mellaria.mobi.injects.base.BaseContentObserver;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.contact.repositories.ContactSyncRepository;

/**
 * A binding representing field injections and method injections for
 * {@link mellaria.mobi.sync.contacts.ContactsContentObserver}.
 * <p/>
 * Field injections:
 * <ul>
 * <li>
 * {@link mellaria.mobi.sync.contacts.ContactsContentObserver#contactRepository}
 * </li>
 * <li>
 * {@link mellaria.mobi.sync.contacts.ContactsContentObserver#contactSyncRepository}
 * </li>
 * </ul>
 */
public final class ContactsContentObserver$$InjectAdapter extends Binding<ContactsContentObserver>
        implements MembersInjector<ContactsContentObserver> {
    /**
     * Resolved in attach(). They remain null until the graph links this adapter.
     */
    private Binding<ContactRepository> contactRepository;
    private Binding<ContactSyncRepository> contactSyncRepository;
    private Binding<BaseContentObserver> supertype;

    public ContactsContentObserver$$InjectAdapter() {
        // There is no provide key, so Dagger never constructs this class; getInstance does. It
        // only injects fields into an existing instance, and the binding is not a singleton.
        super(null, "members/mellaria.mobi.sync.contacts.ContactsContentObserver", false, mellaria.mobi.sync.contacts.ContactsContentObserver.class);
    }

    /**
     * Used internally by ObjectGraph to link bindings/providers together at
     * graph-creation time. Do not invoke this method directly.
     */
    @Override
    public void attach(Linker linker) {
        contactRepository = (Binding<ContactRepository>) linker.requestBinding("mellaria.mobi.model.contact.repositories.ContactRepository", mellaria.mobi.sync.contacts.ContactsContentObserver.class, ContactsContentObserver$$InjectAdapter.class.getClassLoader());
        contactSyncRepository = (Binding<ContactSyncRepository>) linker.requestBinding("mellaria.mobi.model.contact.repositories.ContactSyncRepository", mellaria.mobi.sync.contacts.ContactsContentObserver.class, ContactsContentObserver$$InjectAdapter.class.getClassLoader());
        // Members binding of the superclass. The trailing flags allow it to have no injections of
        // its own.
        supertype = (Binding<BaseContentObserver>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseContentObserver", mellaria.mobi.sync.contacts.ContactsContentObserver.class, ContactsContentObserver$$InjectAdapter.class.getClassLoader(), false, true);
    }

    /**
     * Used internally to get the dependencies of a binding. Do not invoke this
     * method directly.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as members-injection dependencies so graph validation checks that each of them
        // resolves.
        injectMembersBindings.add(contactRepository);
        injectMembersBindings.add(contactSyncRepository);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects the fields of an instance of {@link mellaria.mobi.sync.contacts.ContactsContentObserver}.
     * Use this if you need to inject dependencies for an instance that was not created by Dagger. This
     * is necessary on Android, where activities and application objects are constructed by the OS.
     */
    @Override
    public void injectMembers(mellaria.mobi.sync.contacts.ContactsContentObserver object) {
        // Each get() is taken at injection time from the linked binding.
        object.contactRepository = contactRepository.get();
        object.contactSyncRepository = contactSyncRepository.get();
        // Superclass fields are injected after this class's own.
        supertype.injectMembers(object);
    }
}
