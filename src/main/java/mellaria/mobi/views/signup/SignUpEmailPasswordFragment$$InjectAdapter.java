/*
 * Dagger binding adapter that creates and fills SignUpEmailPasswordFragment instances. attach
 * resolves bindings for RegistrationClient, DeviceClient and the members-injection binding of
 * BaseFragment; getDependencies reports those three to the graph; get builds a fragment and hands
 * it to injectMembers, which sets the two clients and then lets the supertype binding fill the
 * inherited fields. attach must run before get or injectMembers, since until then the three
 * binding fields are null.
 */
package mellaria.mobi.views.signup;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.registration.RegistrationClient;

/**
 * A Binding support class for {@link SignUpEmailPasswordFragment}.
 */
public final class SignUpEmailPasswordFragment$$InjectAdapter extends Binding<SignUpEmailPasswordFragment>
    implements Provider<SignUpEmailPasswordFragment>, MembersInjector<SignUpEmailPasswordFragment> {
  private Binding<RegistrationClient> registrationClient;
  private Binding<DeviceClient> deviceClient;
  private Binding<BaseFragment> supertype;

  public SignUpEmailPasswordFragment$$InjectAdapter() {
    // Passes the provide key, the members key (prefixed "members/"), false so the binding is not a
    // singleton, and the class as the requirer.
    super("mellaria.mobi.views.signup.SignUpEmailPasswordFragment", "members/mellaria.mobi.views.signup.SignUpEmailPasswordFragment", false, SignUpEmailPasswordFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    registrationClient = (Binding<RegistrationClient>) linker.requestBinding("mellaria.mobi.ws.registration.RegistrationClient", SignUpEmailPasswordFragment.class, getClass().getClassLoader());
    deviceClient = (Binding<DeviceClient>) linker.requestBinding("mellaria.mobi.ws.device.DeviceClient", SignUpEmailPasswordFragment.class, getClass().getClassLoader());
    // The "members/" key asks for BaseFragment's field-injection binding rather than a provider,
    // so the inherited fields are filled on this same instance instead of building a new object.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", SignUpEmailPasswordFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies of the injectable bindings/providers in the dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into injectMembersBindings because they are used only by field injection;
    // getBindings stays empty since the no-argument constructor needs nothing.
    injectMembersBindings.add(registrationClient);
    injectMembersBindings.add(deviceClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignUpEmailPasswordFragment get() {
    SignUpEmailPasswordFragment result = new SignUpEmailPasswordFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignUpEmailPasswordFragment object) {
    object.registrationClient = registrationClient.get();
    object.deviceClient = deviceClient.get();
    // The fields declared here are set first, then the inherited ones.
    supertype.injectMembers(object);
  }

}
