/*
 * Dagger binding that creates and fills SettingsAdminFragment. attach must run first to look up
 * the ContactRepository binding and the members binding of BaseFragment. get then constructs the
 * fragment, and injectMembers sets contactRepository before handing inherited fields to the
 * BaseFragment binding. getDependencies reports both bindings as members-injection dependencies so
 * the linker resolves them.
 */
package mellaria.mobi.views.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.repositories.ContactRepository;

public final class SettingsAdminFragment$$InjectAdapter extends Binding<SettingsAdminFragment> implements Provider<SettingsAdminFragment>, MembersInjector<SettingsAdminFragment> {
  private Binding<ContactRepository> contactRepository;
  private Binding<BaseFragment> supertype;

  public SettingsAdminFragment$$InjectAdapter() {
    // Passes the provide key, the members key, false for not a singleton, and the class as the
    // requester.
    super("mellaria.mobi.views.settings.SettingsAdminFragment", "members/mellaria.mobi.views.settings.SettingsAdminFragment", false, SettingsAdminFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mellaria.mobi.model.contact.repositories.ContactRepository", SettingsAdminFragment.class, getClass().getClassLoader());
    // Asks for the members-only key of BaseFragment, so only its field injection is used, never
    // its construction.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", SettingsAdminFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsAdminFragment get() {
    SettingsAdminFragment result = new SettingsAdminFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsAdminFragment object) {
    // The fragment's own field is set first, then the superclass's fields through the supertype
    // binding.
    object.contactRepository = contactRepository.get();
    supertype.injectMembers(object);
  }

}
