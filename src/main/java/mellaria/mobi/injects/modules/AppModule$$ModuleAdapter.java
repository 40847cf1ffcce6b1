/*
 * Describes AppModule to Dagger's runtime: which classes may be injected, which modules it
 * includes, how to build it, and the one Bus binding it adds. The graph builder asks for newModule
 * and then getBindings, and each request for Bus goes through ProvideBusProvidesAdapter to
 * AppModule.provideBus. Keys are plain strings matched by name, so a class that is renamed or
 * moved stops matching its entry in INJECTS.
 */
package mellaria.mobi.injects.modules;

import com.squareup.otto.Bus;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  /**
   * The runtime classes that call ObjectGraph.inject(this): the AndroidAnnotations X_ subclasses
   * of the screens, the sync adapters, the content observers and the services.
   */
  private static final String[] INJECTS = {
    "members/mellaria.mobi.views.MainActivity_",
    "members/mellaria.mobi.views.RegistrationActivity_",
    "members/mellaria.mobi.views.call.DialerFragment_",
    "members/mellaria.mobi.views.connect.ConnectFragment_",
    "members/mellaria.mobi.views.contacts.ContactsFragment_",
    "members/mellaria.mobi.views.contacts.ContactDetailsFragment_",
    "members/mellaria.mobi.views.messages.MessagesFragment_",
    "members/mellaria.mobi.views.messages.MessagesThreadFragment_",
    "members/mellaria.mobi.views.settings.SettingsAdminFragment_",
    "members/mellaria.mobi.views.settings.SettingsChangePasswordFragment_",
    "members/mellaria.mobi.views.settings.SettingsCreditsFragment_",
    "members/mellaria.mobi.views.settings.SettingsFaqFragment_",
    "members/mellaria.mobi.views.settings.SettingsFeedbackFragment_",
    "members/mellaria.mobi.views.settings.SettingsFragment_",
    "members/mellaria.mobi.views.settings.SettingsInviteFriendsFragment_",
    "members/mellaria.mobi.views.settings.SettingsInviteFriendsInfoFragment_",
    "members/mellaria.mobi.views.settings.SettingsMyAccountDeleteFragment_",
    "members/mellaria.mobi.views.settings.SettingsMyAccountFragment_",
    "members/mellaria.mobi.views.settings.SettingsNotificationsFragment_",
    "members/mellaria.mobi.views.settings.SettingsPrimaryDoneFragment_",
    "members/mellaria.mobi.views.settings.SettingsPrimaryFragment_",
    "members/mellaria.mobi.views.settings.SettingsPrimaryPassCodeFragment_",
    "members/mellaria.mobi.views.settings.SettingsPrimaryPhoneNumberFragment_",
    "members/mellaria.mobi.views.settings.SettingsSecurityFragment_",
    "members/mellaria.mobi.views.settings.SettingsShareFragment_",
    "members/mellaria.mobi.views.settings.SettingsThemesFragment_",
    "members/mellaria.mobi.views.signup.SignInEmailFragment_",
    "members/mellaria.mobi.views.signup.SignUpEmailPasswordFragment_",
    "members/mellaria.mobi.views.signup.SignUpPassCodeFragment_",
    "members/mellaria.mobi.views.signup.SignUpPhoneNumberFragment_",
    "members/mellaria.mobi.views.signup.SignUpTermsAndConditionsFragment_",
    "members/mellaria.mobi.receivers.AlarmReceiver",
    "members/mellaria.mobi.services.InitialBackupService",
    "members/mellaria.mobi.services.LogSendFileService",
    "members/mellaria.mobi.services.OtherNotificationsService",
    "members/mellaria.mobi.services.SmsSenderService",
    "members/mellaria.mobi.sync.calllogs.CallLogsSyncAdapter",
    "members/mellaria.mobi.sync.contacts.ContactsContentObserver",
    "members/mellaria.mobi.sync.contacts.ContactsSyncAdapter",
    "members/mellaria.mobi.sync.messages.MessagesContentObserver",
    "members/mellaria.mobi.sync.messages.MessagesSyncAdapter",
    "members/mellaria.mobi.sync.timeline.TimeLineSyncAdapter",
    "members/mellaria.mobi.sync.utils.SyncRepositoryUtils",
  };
  /**
   * No class receives static-field injection from this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Mirrors the includes of AppModule; the graph loads the bindings of these two modules next to
   * this one.
   */
  private static final Class<?>[] INCLUDES = { ClientModule.class, RepositoryModule.class };

  /**
   * With complete false, the graph accepts dependencies that this module and its includes cannot
   * satisfy by themselves.
   */
  public AppModule$$ModuleAdapter() {
    // overrides false, complete false, library false, as @Module(complete = false).
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  /**
   * Gives the graph an AppModule when it has only the class; AppModule holds no state, so any
   * instance serves.
   */
  @Override public AppModule newModule() {
    return new AppModule();
  }

  @Override public void getBindings(BindingsGroup map, AppModule module) {
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
  }

  /**
   * A {@link javax.inject.Provider @Provides} method for {@link AppModule#provideBus()}.
   */
  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus> implements Provider<Bus> {
    private final AppModule module;

    public ProvideBusProvidesAdapter(AppModule module) {
      // true marks the binding as a singleton, matching @Singleton on provideBus; the last two
      // strings name the providing module and method.
      super("com.squareup.otto.Bus", true, "mellaria.mobi.injects.modules.AppModule", "provideBus");
      this.module = module;
      // Marks the binding as not a library binding, the same as the module's own library flag.
      setLibrary(false);
    }

    /**
     * AppModule returns the AppBus singleton, so the graph's cached value and a fresh call give
     * the same object.
     */
    @Override public Bus get() {
      return module.provideBus();
    }
  }
}
