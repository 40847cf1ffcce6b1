package mellaria.mobi.views.signup;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.util.UtilClient;

/**
 * A {@code Binding<SignUpPhoneNumberFragment>} implementation which satisfies
 * Dagger's requirements for obtaining and injecting an instance of
 * SignUpPhoneNumberFragment.
 */
public final class SignUpPhoneNumberFragment$$InjectAdapter extends Binding<SignUpPhoneNumberFragment> implements Provider<SignUpPhoneNumberFragment>, MembersInjector<SignUpPhoneNumberFragment> {
	private Binding<DeviceClient> deviceClient;
	private Binding<UtilClient> utilClient;
	/**
	 * Binding used to inject BaseFragment's own members after this class's fields.
	 */
	private Binding<BaseFragment> supertype;

	public SignUpPhoneNumberFragment$$InjectAdapter() {
		// The final false marks the binding as non-singleton, so each get() returns a new
		// fragment.
		super("mellaria.mobi.views.signup.SignUpPhoneNumberFragment", "members/mellaria.mobi.views.signup.SignUpPhoneNumberFragment", false, SignUpPhoneNumberFragment.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		deviceClient = (Binding<DeviceClient>)linker.requestBinding("mellaria.mobi.ws.device.DeviceClient", SignUpPhoneNumberFragment.class, getClass().getClassLoader());
		utilClient = (Binding<UtilClient>)linker.requestBinding("mellaria.mobi.ws.util.UtilClient", SignUpPhoneNumberFragment.class, getClass().getClassLoader());
		// The "members/" key requests member injection only, not construction of a BaseFragment.
		supertype = (Binding<BaseFragment>)linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", SignUpPhoneNumberFragment.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Used internally obtain dependency information, such as for cyclical graphs.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(deviceClient);
		injectMembersBindings.add(utilClient);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Returns the fully provisioned instance satisfying the contract for
	 * {@code Provider<SignUpPhoneNumberFragment>}.
	 */
	@Override
	public SignUpPhoneNumberFragment get() {
		// Built with the no-arg constructor, then fields are filled.
		SignUpPhoneNumberFragment result = new SignUpPhoneNumberFragment();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects any {@code @Inject} annotated fields in the given instance,
	 * satisfying the contract for {@code Provider<SignUpPhoneNumberFragment>}.
	 */
	@Override
	public void injectMembers(SignUpPhoneNumberFragment object) {
		object.deviceClient = deviceClient.get();
		object.utilClient = utilClient.get();
		// Superclass members are injected last, after this class's two clients.
		supertype.injectMembers(object);
	}
}
