/*
 * Lets Dagger create and fill SettingsCreditsFragment. attach looks up the bindings the fragment
 * needs, and getDependencies reports them to the graph. get or injectMembers then sets userClient
 * and runs BaseFragment's own member injection. attach must run first, because get and
 * injectMembers read the bindings it stores.
 */
package mellaria.mobi.views.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.ws.user.UserClient;

public final class SettingsCreditsFragment$$InjectAdapter extends Binding<SettingsCreditsFragment> implements Provider<SettingsCreditsFragment>, MembersInjector<SettingsCreditsFragment> {
  private Binding<UserClient> userClient;
  private Binding<BaseFragment> supertype;

  public SettingsCreditsFragment$$InjectAdapter() {
    // The first key serves whole instances and the "members/" key serves field injection only.
    // Passing false means no singleton, so each get call builds a new fragment.
    super("mellaria.mobi.views.settings.SettingsCreditsFragment", "members/mellaria.mobi.views.settings.SettingsCreditsFragment", false, SettingsCreditsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    userClient = (Binding<UserClient>) linker.requestBinding("mellaria.mobi.ws.user.UserClient", SettingsCreditsFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for BaseFragment's field injection, so inherited @Inject fields
    // are filled. It does not construct a BaseFragment.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", SettingsCreditsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into injectMembersBindings and none into getBindings, because the fragment
    // is built with its no-argument constructor.
    injectMembersBindings.add(userClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsCreditsFragment get() {
    SettingsCreditsFragment result = new SettingsCreditsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsCreditsFragment object) {
    object.userClient = userClient.get();
    supertype.injectMembers(object);
  }

}
