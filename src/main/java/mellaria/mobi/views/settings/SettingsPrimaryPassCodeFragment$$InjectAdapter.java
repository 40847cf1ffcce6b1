/*
 * Wires SettingsPrimaryPassCodeFragment into the Dagger 1 object graph. attach looks up a
 * DeviceClient binding and the BaseFragment members binding. getDependencies reports both as
 * members-injection dependencies. injectMembers fills the deviceClient field, then hands the same
 * object to the BaseFragment binding. get builds a new fragment with the no-arg constructor and
 * injects it, so attach must run before get or injectMembers.
 */
package mellaria.mobi.views.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.ws.device.DeviceClient;

/**
 * A binding for members of {@link SettingsPrimaryPassCodeFragment}.
 *
 */
public final class SettingsPrimaryPassCodeFragment$$InjectAdapter extends Binding<SettingsPrimaryPassCodeFragment>
		implements Provider<SettingsPrimaryPassCodeFragment>, MembersInjector<SettingsPrimaryPassCodeFragment> {
	private Binding<DeviceClient> deviceClient;
	private Binding<BaseFragment> supertype;

	public SettingsPrimaryPassCodeFragment$$InjectAdapter() {
		// The second key carries the "members/" prefix used for members injection. false marks the
		// binding as not a singleton, so each get creates a new fragment.
		super("mellaria.mobi.views.settings.SettingsPrimaryPassCodeFragment",
				"members/mellaria.mobi.views.settings.SettingsPrimaryPassCodeFragment", false,
				SettingsPrimaryPassCodeFragment.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		deviceClient = (Binding<DeviceClient>) linker.requestBinding("mellaria.mobi.ws.device.DeviceClient",
				SettingsPrimaryPassCodeFragment.class, getClass().getClassLoader());
		supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment",
				SettingsPrimaryPassCodeFragment.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(deviceClient);
		injectMembersBindings.add(supertype);
	}

	@Override
	public SettingsPrimaryPassCodeFragment get() {
		SettingsPrimaryPassCodeFragment result = new SettingsPrimaryPassCodeFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SettingsPrimaryPassCodeFragment object) {
		object.deviceClient = deviceClient.get();
		supertype.injectMembers(object);
	}

}
