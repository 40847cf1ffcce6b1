/*
 * Dagger binding for ContactDetailsFragment. attach asks the linker for the ContactRepository
 * binding and for the members binding of BaseFragment. injectMembers then sets the repository
 * field and lets the BaseFragment binding fill the inherited members, while get builds a fragment
 * with the no-argument constructor and injects it. attach must run before get or injectMembers,
 * because both binding fields stay null until then.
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
public final class ContactDetailsFragment$$InjectAdapter extends Binding<ContactDetailsFragment>
      implements Provider<ContactDetailsFragment>, MembersInjector<ContactDetailsFragment> {
  private Binding<ContactRepository> contactRepository;
  private Binding<BaseFragment> supertype;

  public ContactDetailsFragment$$InjectAdapter() {
    // The first key names the provided type and the second its members-injection form; false marks
    // the binding as not singleton.
    super("mellaria.mobi.views.contacts.ContactDetailsFragment", "members/mellaria.mobi.views.contacts.ContactDetailsFragment", false, ContactDetailsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mellaria.mobi.model.contact.repositories.ContactRepository", ContactDetailsFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", ContactDetailsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed only as members-injection dependencies, because the fragment's
    // constructor takes no arguments.
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ContactDetailsFragment get() {
    ContactDetailsFragment result = new ContactDetailsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContactDetailsFragment object) {
    // Each call takes a fresh value from the repository binding; whether that instance is shared
    // depends on the binding's scope.
    object.contactRepository = contactRepository.get();
    supertype.injectMembers(object);
  }

}
