/*
 * Dagger binding that creates and injects ConnectFragment. attach must run first: it asks the
 * linker for the ContactRepository binding and for BaseFragment's members-only binding.
 * getDependencies reports both as member dependencies. get() builds a new fragment and passes it
 * to injectMembers, which fills contactRepository and then lets the BaseFragment binding inject
 * the inherited fields into the same object.
 */
package mellaria.mobi.views.connect;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.repositories.ContactRepository;

public final class ConnectFragment$$InjectAdapter extends Binding<ConnectFragment> implements Provider<ConnectFragment>, MembersInjector<ConnectFragment> {
  private Binding<ContactRepository> contactRepository;
  private Binding<BaseFragment> supertype;

  public ConnectFragment$$InjectAdapter() {
    // The first key is used to provide instances and the second to inject members; false marks the
    // binding as not a singleton.
    super("mellaria.mobi.views.connect.ConnectFragment", "members/mellaria.mobi.views.connect.ConnectFragment", false, ConnectFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mellaria.mobi.model.contact.repositories.ContactRepository", ConnectFragment.class, getClass().getClassLoader());
    // Only BaseFragment's members binding is requested, because the supertype's fields are
    // injected into this fragment rather than into a separate instance.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", ConnectFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConnectFragment get() {
    ConnectFragment result = new ConnectFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConnectFragment object) {
    object.contactRepository = contactRepository.get();
    // Superclass fields are injected after this class's own field.
    supertype.injectMembers(object);
  }
}
