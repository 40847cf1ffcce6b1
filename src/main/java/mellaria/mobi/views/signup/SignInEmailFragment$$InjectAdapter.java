/*
 * Dagger binding for SignInEmailFragment. attach looks up the bindings for the two web clients and
 * for BaseFragment's members, and getDependencies reports all of them as member-injection
 * dependencies. get builds the fragment with its no-argument constructor, and injectMembers fills
 * its fields. attach must run before get or injectMembers, because the binding fields stay null
 * until then.
 */
package mellaria.mobi.views.signup;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.ws.authentication.AuthenticationClientMellaRia;
import mellaria.mobi.ws.device.DeviceClient;

/**
 * A {@code Binding<SignInEmailFragment>} implementation which satisfies
 * Dagger's requirements for obtaining and injecting dependencies into
 * instances of SignInEmailFragment.
 */
public final class SignInEmailFragment$$InjectAdapter extends Binding<SignInEmailFragment>
    implements Provider<SignInEmailFragment>, MembersInjector<SignInEmailFragment> {
  private Binding<AuthenticationClientMellaRia> authenticationClient;
  private Binding<DeviceClient> deviceClient;
  private Binding<BaseFragment> supertype;

  public SignInEmailFragment$$InjectAdapter() {
    // Uses the class name as the provide key and the members/ key for injection. The binding is
    // not a singleton, and SignInEmailFragment is recorded as the class that requires it.
    super("mellaria.mobi.views.signup.SignInEmailFragment", "members/mellaria.mobi.views.signup.SignInEmailFragment", false, SignInEmailFragment.class);
  }

  /**
   * Used internally by Dagger to link the bindings this adapter
   * depends on.
   */
  @Override
  public void attach(Linker linker) {
    authenticationClient = (Binding<AuthenticationClientMellaRia>) linker.requestBinding("mellaria.mobi.ws.authentication.AuthenticationClientMellaRia", SignInEmailFragment.class, getClass().getClassLoader());
    deviceClient = (Binding<DeviceClient>) linker.requestBinding("mellaria.mobi.ws.device.DeviceClient", SignInEmailFragment.class, getClass().getClassLoader());
    // The supertype is requested by its members key so that BaseFragment's own fields can be
    // injected. The false flag means BaseFragment is not required to have injections.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", SignInEmailFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by Dagger to obtain dependencies for
   * {@code SignInEmailFragment}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing is added to getBindings, because construction takes no injected arguments.
    injectMembersBindings.add(authenticationClient);
    injectMembersBindings.add(deviceClient);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally by Dagger to provide {@code SignInEmailFragment}.
   */
  @Override
  public SignInEmailFragment get() {
    SignInEmailFragment result = new SignInEmailFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally by Dagger to inject the fields of the
   * given {@code SignInEmailFragment} object.
   */
  @Override
  public void injectMembers(SignInEmailFragment object) {
    object.authenticationClient = authenticationClient.get();
    object.deviceClient = deviceClient.get();
    // This class's fields are set first, then the supertype binding fills the fields declared in
    // BaseFragment.
    supertype.injectMembers(object);
  }

}
