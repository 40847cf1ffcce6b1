/*
 * Lets Dagger's runtime linker build SignUpPassCodeFragment instances and fill their injected
 * fields. attach must run first: it asks the linker for bindings of the registration and device
 * clients and for the members binding of BaseFragment, which get and injectMembers then read.
 * getDependencies reports all three as members-injection dependencies for graph checks.
 * injectMembers sets the two client fields, then hands the same object to the BaseFragment binding
 * so inherited fields are filled too.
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
 * A binding used to populate the {@code @Inject}-annotated members of
 * {@link mellaria.mobi.views.signup.SignUpPassCodeFragment}.
 */
public final class SignUpPassCodeFragment$$InjectAdapter extends Binding<mellaria.mobi.views.signup.SignUpPassCodeFragment> implements Provider<mellaria.mobi.views.signup.SignUpPassCodeFragment>, MembersInjector<mellaria.mobi.views.signup.SignUpPassCodeFragment> {
  /**
   * Null until attach runs; injectMembers calls get on it, so linking must happen before any
   * injection.
   */
  private  Binding<mellaria.mobi.ws.registration.RegistrationClient> registrationClient;
  private  Binding<mellaria.mobi.ws.device.DeviceClient> deviceClient;
  private  Binding<mellaria.mobi.injects.base.BaseFragment> supertype;

  public SignUpPassCodeFragment$$InjectAdapter() {
    // Registered under both the plain key and the members/ key, so one adapter serves as provider
    // and members injector; false marks it not a singleton, so each get builds a new fragment.
    super("mellaria.mobi.views.signup.SignUpPassCodeFragment", "members/mellaria.mobi.views.signup.SignUpPassCodeFragment", false, mellaria.mobi.views.signup.SignUpPassCodeFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    registrationClient = (Binding<mellaria.mobi.ws.registration.RegistrationClient>) linker.requestBinding("mellaria.mobi.ws.registration.RegistrationClient", mellaria.mobi.views.signup.SignUpPassCodeFragment.class, getClass().getClassLoader());
    deviceClient = (Binding<mellaria.mobi.ws.device.DeviceClient>) linker.requestBinding("mellaria.mobi.ws.device.DeviceClient", mellaria.mobi.views.signup.SignUpPassCodeFragment.class, getClass().getClassLoader());
    // The members/ key asks only for BaseFragment's field injection, not for a way to construct
    // it.
    supertype = (Binding<mellaria.mobi.injects.base.BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", mellaria.mobi.views.signup.SignUpPassCodeFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(registrationClient);
    injectMembersBindings.add(deviceClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public mellaria.mobi.views.signup.SignUpPassCodeFragment get() {
    // Built with the no-argument constructor and injected before returning, so callers get a
    // fragment whose clients are already set.
    mellaria.mobi.views.signup.SignUpPassCodeFragment result = new mellaria.mobi.views.signup.SignUpPassCodeFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(mellaria.mobi.views.signup.SignUpPassCodeFragment object) {
    object.registrationClient = registrationClient.get();
    object.deviceClient = deviceClient.get();
    // Runs after this class's own fields, letting the supertype binding fill the fields declared
    // on BaseFragment.
    supertype.injectMembers(object);
  }

}
