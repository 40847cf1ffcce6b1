/*
 * Wires SettingsPrimaryPhoneNumberFragment into the Dagger 1 object graph. attach asks the Linker
 * for DeviceClient, UtilClient and the BaseFragment members binding, and getDependencies lists all
 * three as members-injection dependencies. injectMembers sets deviceClient and utilClient, then
 * lets the BaseFragment binding inject the inherited members. get creates the fragment through its
 * no-arg constructor and injects it, which relies on attach having already filled the three
 * bindings.
 */
package mellaria.mobi.views.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.util.UtilClient;

/**
 * A binding for members of {@link SettingsPrimaryPhoneNumberFragment}.
 *
 */
public final class SettingsPrimaryPhoneNumberFragment$$InjectAdapter extends Binding<SettingsPrimaryPhoneNumberFragment>
		implements Provider<SettingsPrimaryPhoneNumberFragment>,
		MembersInjector<SettingsPrimaryPhoneNumberFragment> {
	private Binding<DeviceClient> deviceClient;
	private Binding<UtilClient> utilClient;
	private Binding<BaseFragment> supertype;

	public SettingsPrimaryPhoneNumberFragment$$InjectAdapter() {
		super("mellaria.mobi.views.settings.SettingsPrimaryPhoneNumberFragment",
				"members/mellaria.mobi.views.settings.SettingsPrimaryPhoneNumberFragment", false,
				SettingsPrimaryPhoneNumberFragment.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		deviceClient = (Binding<DeviceClient>) linker.requestBinding("mellaria.mobi.ws.device.DeviceClient",
				SettingsPrimaryPhoneNumberFragment.class, getClass().getClassLoader());
		utilClient = (Binding<UtilClient>) linker.requestBinding("mellaria.mobi.ws.util.UtilClient",
				SettingsPrimaryPhoneNumberFragment.class, getClass().getClassLoader());
		// The trailing false and true request the supertype members binding without requiring it
		// to have injectable members and allow it to be a library binding, so a BaseFragment with
		// nothing to inject still links.
		supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment",
				SettingsPrimaryPhoneNumberFragment.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(deviceClient);
		injectMembersBindings.add(utilClient);
		injectMembersBindings.add(supertype);
	}

	@Override
	public SettingsPrimaryPhoneNumberFragment get() {
		SettingsPrimaryPhoneNumberFragment result = new SettingsPrimaryPhoneNumberFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SettingsPrimaryPhoneNumberFragment object) {
		object.deviceClient = deviceClient.get();
		object.utilClient = utilClient.get();
		supertype.injectMembers(object);
	}

}
