/*
 * Supplies MessagesFragment instances to Dagger's object graph and fills their injected fields.
 * attach asks the Linker for the two repository bindings and for the members binding of
 * BaseFragment. getDependencies reports all three. get builds a fragment with the no-argument
 * constructor, and injectMembers sets the repositories and then hands the object to the base-class
 * binding. attach must run before get or injectMembers, because the binding fields stay null until
 * it does.
 */
package mellaria.mobi.views.messages;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sms.repositories.SmsRepository;

public final class MessagesFragment$$InjectAdapter
        extends Binding<MessagesFragment>
        implements Provider<MessagesFragment>,
        MembersInjector<MessagesFragment> {
    private Binding<SmsRepository> smsRepository;
    private Binding<ContactRepository> contactRepository;
    private Binding<BaseFragment> supertype;

    public MessagesFragment$$InjectAdapter() {
        // The first key serves get and the "members/" key serves injectMembers.
        super("mellaria.mobi.views.messages.MessagesFragment",
                "members/mellaria.mobi.views.messages.MessagesFragment",
                false, MessagesFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        smsRepository = (Binding<SmsRepository>) linker.requestBinding(
                "mellaria.mobi.model.sms.repositories.SmsRepository", MessagesFragment.class,
                getClass().getClassLoader());
        contactRepository = (Binding<ContactRepository>) linker.requestBinding(
                "mellaria.mobi.model.contact.repositories.ContactRepository", MessagesFragment.class,
                getClass().getClassLoader());
        // The base class is requested by its "members/" key, so only its field injection is used
        // and no BaseFragment is ever constructed here.
        supertype = (Binding<BaseFragment>) linker.requestBinding(
                "members/mellaria.mobi.injects.base.BaseFragment", MessagesFragment.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go into the members set and none into the get set, because get itself only
        // calls the constructor and needs no bindings.
        injectMembersBindings.add(smsRepository);
        injectMembersBindings.add(contactRepository);
        injectMembersBindings.add(supertype);
    }

    @Override
    public MessagesFragment get() {
        MessagesFragment result = new MessagesFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(MessagesFragment object) {
        object.smsRepository = smsRepository.get();
        object.contactRepository = contactRepository.get();
        // The fragment's own fields are set first, then the superclass binding fills the fields
        // BaseFragment declares.
        supertype.injectMembers(object);
    }

}
