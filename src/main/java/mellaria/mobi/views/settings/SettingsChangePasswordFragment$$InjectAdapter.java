/*
 * Dagger binding that creates and fills SettingsChangePasswordFragment. attach must run first to
 * look up the UserClient binding and the members binding of BaseFragment. get constructs the
 * fragment with no arguments, and injectMembers sets userClient before handing inherited fields to
 * the BaseFragment binding. getDependencies reports both bindings so the linker resolves them
 * before injection.
 */
package mellaria.mobi.views.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.ws.user.UserClient;

public final class SettingsChangePasswordFragment$$InjectAdapter extends Binding<SettingsChangePasswordFragment> implements Provider<SettingsChangePasswordFragment>, MembersInjector<SettingsChangePasswordFragment> {
  /**
   * Looked up in attach; injectMembers reads a value from it on every injection.
   */
  private Binding<UserClient> userClient;
  private Binding<BaseFragment> supertype;

  public SettingsChangePasswordFragment$$InjectAdapter() {
    super("mellaria.mobi.views.settings.SettingsChangePasswordFragment", "members/mellaria.mobi.views.settings.SettingsChangePasswordFragment", false, SettingsChangePasswordFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    userClient = (Binding<UserClient>) linker.requestBinding("mellaria.mobi.ws.user.UserClient", SettingsChangePasswordFragment.class, getClass().getClassLoader());
    // Asks for the members-only key of BaseFragment, so only its field injection is used, never
    // its construction.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", SettingsChangePasswordFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the members set only, because the fragment is built with a no-argument
    // constructor and needs nothing to construct it.
    injectMembersBindings.add(userClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsChangePasswordFragment get() {
    SettingsChangePasswordFragment result = new SettingsChangePasswordFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsChangePasswordFragment object) {
    // The fragment's own field is set first, then the superclass's fields through the supertype
    // binding.
    object.userClient = userClient.get();
    supertype.injectMembers(object);
  }

}
