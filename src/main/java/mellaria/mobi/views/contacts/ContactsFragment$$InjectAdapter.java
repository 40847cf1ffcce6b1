/*
 * Dagger binding that creates and injects ContactsFragment. attach resolves the ContactRepository
 * binding and the BaseFragment members binding, and getDependencies reports both for graph checks.
 * injectMembers assigns the repository, then hands the inherited fields to the superclass binding.
 * get constructs the fragment and injects it in one step, and is valid only after attach.
 */
package mellaria.mobi.views.contacts;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.repositories.ContactRepository;

/**
 * Dependency injection binding.
 */
public final class ContactsFragment$$InjectAdapter extends Binding<ContactsFragment>
      implements Provider<ContactsFragment>, MembersInjector<ContactsFragment> {
  private Binding<ContactRepository> contactRepository;
  private Binding<BaseFragment> supertype;

  public ContactsFragment$$InjectAdapter() {
    super("mellaria.mobi.views.contacts.ContactsFragment", "members/mellaria.mobi.views.contacts.ContactsFragment", false, ContactsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // Keys are fully qualified class names; the members/ prefix asks for members injection of
    // BaseFragment rather than for a provider.
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mellaria.mobi.model.contact.repositories.ContactRepository", ContactsFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", ContactsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ContactsFragment get() {
    ContactsFragment result = new ContactsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContactsFragment object) {
    // The fragment's own field is set first, then the inherited members through the supertype
    // binding.
    object.contactRepository = contactRepository.get();
    supertype.injectMembers(object);
  }

}
