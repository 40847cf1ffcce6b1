/*
 * Dagger binding for SettingsMyAccountDeleteFragment. attach looks up the UserClient binding and
 * the BaseFragment members binding through the Linker, and getDependencies reports both as
 * members-injection dependencies. get and injectMembers then fill the fragment's fields. attach
 * must run before get or injectMembers, since both binding fields stay null until then.
 */
package mellaria.mobi.views.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.ws.user.UserClient;

public final class SettingsMyAccountDeleteFragment$$InjectAdapter extends Binding<SettingsMyAccountDeleteFragment> implements Provider<SettingsMyAccountDeleteFragment>, MembersInjector<SettingsMyAccountDeleteFragment> {
  private Binding<UserClient> userClient;
  private Binding<BaseFragment> supertype;

  public SettingsMyAccountDeleteFragment$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so every get call builds and injects a
    // new fragment. The second key, prefixed with members/, is the one requested when only field
    // injection into an existing object is needed.
    super("mellaria.mobi.views.settings.SettingsMyAccountDeleteFragment", "members/mellaria.mobi.views.settings.SettingsMyAccountDeleteFragment", false, SettingsMyAccountDeleteFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    userClient = (Binding<UserClient>)linker.requestBinding("mellaria.mobi.ws.user.UserClient", SettingsMyAccountDeleteFragment.class, getClass().getClassLoader());
    // The BaseFragment binding is requested under its members/ key, so it only fills fields on an
    // object handed to it and never constructs one.
    supertype = (Binding<BaseFragment>)linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", SettingsMyAccountDeleteFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into the members set and none into the get set, because the fragment is
    // built with its no-argument constructor and needs only its fields filled.
    injectMembersBindings.add(userClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsMyAccountDeleteFragment get() {
    SettingsMyAccountDeleteFragment result = new SettingsMyAccountDeleteFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsMyAccountDeleteFragment object) {
    object.userClient = userClient.get();
    // The subclass field is set first, then the BaseFragment binding fills the inherited fields on
    // the same instance.
    supertype.injectMembers(object);
  }
}
