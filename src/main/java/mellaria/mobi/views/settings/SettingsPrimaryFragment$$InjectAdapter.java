/*
 * Dagger binding for SettingsPrimaryFragment that injects a DeviceClient and then the BaseFragment
 * fields. attach resolves both bindings through the Linker and must come before get or
 * injectMembers, which read them. getDependencies lists both only as members-injection
 * dependencies, since the fragment is built with a no-argument constructor.
 */
package mellaria.mobi.views.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.ws.device.DeviceClient;

public final class SettingsPrimaryFragment$$InjectAdapter extends Binding<SettingsPrimaryFragment> implements Provider<SettingsPrimaryFragment>, MembersInjector<SettingsPrimaryFragment> {
  private Binding<DeviceClient> deviceClient;
  private Binding<BaseFragment> supertype;

  public SettingsPrimaryFragment$$InjectAdapter() {
    // Not a singleton, so every get returns a newly constructed and newly injected fragment.
    super("mellaria.mobi.views.settings.SettingsPrimaryFragment", "members/mellaria.mobi.views.settings.SettingsPrimaryFragment", false, SettingsPrimaryFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    deviceClient = (Binding<DeviceClient>)linker.requestBinding("mellaria.mobi.ws.device.DeviceClient", SettingsPrimaryFragment.class, getClass().getClassLoader());
    // The BaseFragment binding is requested under its members/ key, which injects fields into an
    // existing object rather than creating one.
    supertype = (Binding<BaseFragment>)linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", SettingsPrimaryFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(deviceClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsPrimaryFragment get() {
    SettingsPrimaryFragment result = new SettingsPrimaryFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsPrimaryFragment object) {
    // The subclass field is set first, then the supertype binding fills the inherited fields on
    // the same instance.
    object.deviceClient = deviceClient.get();
    supertype.injectMembers(object);
  }
}
