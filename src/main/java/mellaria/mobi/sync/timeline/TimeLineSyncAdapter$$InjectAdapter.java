/*
 * Fills the injected fields of a TimeLineSyncAdapter instance that already exists. It cannot
 * create one. The linker first calls attach to look up a binding for each dependency.
 * getDependencies then reports those bindings as members-injection needs. injectMembers copies
 * each current value into the matching field and then delegates to the BaseSyncAdapter bindings.
 * attach must run before injectMembers, or the binding fields are still null.
 */
package mellaria.mobi.sync.timeline;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import mellaria.mobi.injects.base.BaseSyncAdapter;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.timeline.TimeLineSyncClient;

/**
 * Injection adapter for dependency injection of {@link TimeLineSyncAdapter}
 */
public final class TimeLineSyncAdapter$$InjectAdapter extends Binding<TimeLineSyncAdapter>
	implements MembersInjector<TimeLineSyncAdapter> {

    private Binding<AuthenticationClient> authenticationClient;
    private Binding<TimeLineSyncClient> timeLineSyncClient;
    private Binding<Bus> bus;
    private Binding<BaseSyncAdapter> supertype;

    public TimeLineSyncAdapter$$InjectAdapter() {
      // No provide key is passed, only the members key, so this binding injects into instances and
      // never constructs them; false marks it as not a singleton.
      super(null, "members/mellaria.mobi.sync.timeline.TimeLineSyncAdapter", false, mellaria.mobi.sync.timeline.TimeLineSyncAdapter.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Each lookup is keyed by the dependency's class name and records TimeLineSyncAdapter as the
      // requester, which lets the linker report which class needed a missing binding.
      authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mellaria.mobi.ws.authentication.AuthenticationClient", mellaria.mobi.sync.timeline.TimeLineSyncAdapter.class, getClass().getClassLoader());
      timeLineSyncClient = (Binding<TimeLineSyncClient>) linker.requestBinding("mellaria.mobi.ws.timeline.TimeLineSyncClient", mellaria.mobi.sync.timeline.TimeLineSyncAdapter.class, getClass().getClassLoader());
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", mellaria.mobi.sync.timeline.TimeLineSyncAdapter.class, getClass().getClassLoader());
      // This lookup uses the "members/" key of the parent class to fetch its member injector, not
      // an instance of BaseSyncAdapter.
      supertype = (Binding<BaseSyncAdapter>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseSyncAdapter", mellaria.mobi.sync.timeline.TimeLineSyncAdapter.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // All four go into the members set because they are assigned to fields after construction,
      // and none is a constructor argument.
      injectMembersBindings.add(authenticationClient);
      injectMembersBindings.add(timeLineSyncClient);
      injectMembersBindings.add(bus);
      injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(mellaria.mobi.sync.timeline.TimeLineSyncAdapter object) {
      object.authenticationClient = authenticationClient.get();
      object.timeLineSyncClient = timeLineSyncClient.get();
      object.bus = bus.get();
      // The parent class's fields are injected after this class's own three fields.
      supertype.injectMembers(object);
    }
}
