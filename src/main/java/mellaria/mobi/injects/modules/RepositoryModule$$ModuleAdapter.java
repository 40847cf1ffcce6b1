/*
 * Plugs RepositoryModule into Dagger 1's object graph at runtime. The graph builds this adapter,
 * calls newModule() to get a RepositoryModule instance, then calls getBindings() to register seven
 * provides bindings. There is one binding per repository interface, each keyed by that interface's
 * fully qualified name. Each nested adapter keeps the module instance it was built with and, when
 * the graph asks for its type, calls the matching module method. So the concrete DB repository,
 * and the static Context it receives, come from RepositoryModule.
 */
package mellaria.mobi.injects.modules;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import mellaria.mobi.model.calllog.repositories.CallLogRepository;
import mellaria.mobi.model.calllog.repositories.CallLogSyncRepository;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.contact.repositories.ContactSyncRepository;
import mellaria.mobi.model.sms.repositories.SmsBatchRepository;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.model.sms.repositories.SmsSyncRepository;

@SuppressWarnings("ALL")
public final class RepositoryModule$$ModuleAdapter extends ModuleAdapter<RepositoryModule> {
  /**
   * There are no entry-point types, static injections or included modules, because this module
   * only contributes bindings.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public RepositoryModule$$ModuleAdapter() {
    // After the arrays come, in Dagger 1's order, overrides = false, complete = true and library =
    // true, matching @Module(library = true) on RepositoryModule.
    super(RepositoryModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * The module has a no-argument constructor and no instance state, because everything it needs
   * comes from the static RepositoryModule.context.
   */
  @Override public RepositoryModule newModule() {
    return new RepositoryModule();
  }

  /**
   * Each string key must equal the fully qualified name of the type being injected. A key that
   * differs in any character leaves injection points of that type unbound. Each key appears once
   * here.
   */
  @Override public void getBindings(BindingsGroup map, RepositoryModule module) {
    map.contributeProvidesBinding("mellaria.mobi.model.calllog.repositories.CallLogRepository", new GetCallLogRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mellaria.mobi.model.calllog.repositories.CallLogSyncRepository", new GetCallLogSyncRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mellaria.mobi.model.contact.repositories.ContactRepository", new GetContactRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mellaria.mobi.model.contact.repositories.ContactSyncRepository", new GetContactSyncRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mellaria.mobi.model.sms.repositories.SmsRepository", new GetSmsRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mellaria.mobi.model.sms.repositories.SmsSyncRepository", new GetSmsSyncRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mellaria.mobi.model.sms.repositories.SmsBatchRepository", new GetSmsBatchRepositoryProvidesAdapter(module));
  }

  /**
   * A {@link javax.inject.Provider @Provides} method for {@link RepositoryModule#getCallLogRepository()}.
   */
  public static final class GetCallLogRepositoryProvidesAdapter extends ProvidesBinding<CallLogRepository> implements Provider<CallLogRepository> {
    /**
     * The module whose getCallLogRepository() this binding calls.
     */
    private final RepositoryModule module;

    public GetCallLogRepositoryProvidesAdapter(RepositoryModule module) {
      // The arguments are the binding key, then singleton = true so the graph keeps the first
      // instance returned, then the module class and method name that describe this binding in
      // messages.
      super("mellaria.mobi.model.calllog.repositories.CallLogRepository", true, "mellaria.mobi.injects.modules.RepositoryModule", "getCallLogRepository");
      this.module = module;
      // Marks the binding as library, like the module itself, so it is not flagged when nothing in
      // the graph injects this type.
      setLibrary(true);
    }

    /**
     * Returns a new CallLogRepositoryDB on each call, but the singleton flag keeps the graph from
     * asking more than once.
     */
    @Override public CallLogRepository get() {
      return module.getCallLogRepository();
    }
  }

  /**
   * A {@link javax.inject.Provider @Provides} method for {@link RepositoryModule#getCallLogSyncRepository()}.
   */
  public static final class GetCallLogSyncRepositoryProvidesAdapter extends ProvidesBinding<CallLogSyncRepository> implements Provider<CallLogSyncRepository> {
    private final RepositoryModule module;

    public GetCallLogSyncRepositoryProvidesAdapter(RepositoryModule module) {
      // Follows the same pattern as the call log adapter: singleton, keyed by the interface's full
      // name, and described by module and method name.
      super("mellaria.mobi.model.calllog.repositories.CallLogSyncRepository", true, "mellaria.mobi.injects.modules.RepositoryModule", "getCallLogSyncRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override public CallLogSyncRepository get() {
      // Yields a CallLogSyncRepositoryDB built on RepositoryModule.context.
      return module.getCallLogSyncRepository();
    }
  }

  /**
   * A {@link javax.inject.Provider @Provides} method for {@link RepositoryModule#getContactRepository()}.
   */
  public static final class GetContactRepositoryProvidesAdapter extends ProvidesBinding<ContactRepository> implements Provider<ContactRepository> {
    private final RepositoryModule module;

    public GetContactRepositoryProvidesAdapter(RepositoryModule module) {
      super("mellaria.mobi.model.contact.repositories.ContactRepository", true, "mellaria.mobi.injects.modules.RepositoryModule", "getContactRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override public ContactRepository get() {
      // Yields a ContactRepositoryDB.
      return module.getContactRepository();
    }
  }

  /**
   * A {@link javax.inject.Provider @Provides} method for {@link RepositoryModule#getContactSyncRepository()}.
   */
  public static final class GetContactSyncRepositoryProvidesAdapter extends ProvidesBinding<ContactSyncRepository> implements Provider<ContactSyncRepository> {
    private final RepositoryModule module;

    public GetContactSyncRepositoryProvidesAdapter(RepositoryModule module) {
      super("mellaria.mobi.model.contact.repositories.ContactSyncRepository", true, "mellaria.mobi.injects.modules.RepositoryModule", "getContactSyncRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override public ContactSyncRepository get() {
      // Yields a ContactSyncRepositoryDB.
      return module.getContactSyncRepository();
    }
  }

  /**
   * A {@link javax.inject.Provider @Provides} method for {@link RepositoryModule#getSmsRepository()}.
   */
  public static final class GetSmsRepositoryProvidesAdapter extends ProvidesBinding<SmsRepository> implements Provider<SmsRepository> {
    private final RepositoryModule module;

    public GetSmsRepositoryProvidesAdapter(RepositoryModule module) {
      super("mellaria.mobi.model.sms.repositories.SmsRepository", true, "mellaria.mobi.injects.modules.RepositoryModule", "getSmsRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override public SmsRepository get() {
      // Yields an SmsRepositoryDB.
      return module.getSmsRepository();
    }
  }

  /**
   * A {@link javax.inject.Provider @Provides} method for {@link RepositoryModule#getSmsSyncRepository()}.
   */
  public static final class GetSmsSyncRepositoryProvidesAdapter extends ProvidesBinding<SmsSyncRepository> implements Provider<SmsSyncRepository> {
    private final RepositoryModule module;

    public GetSmsSyncRepositoryProvidesAdapter(RepositoryModule module) {
      super("mellaria.mobi.model.sms.repositories.SmsSyncRepository", true, "mellaria.mobi.injects.modules.RepositoryModule", "getSmsSyncRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override public SmsSyncRepository get() {
      // Yields an SmsSyncRepositoryDB.
      return module.getSmsSyncRepository();
    }
  }

  /**
   * A {@link javax.inject.Provider @Provides} method for {@link RepositoryModule#getSmsBatchRepository()}.
   */
  public static final class GetSmsBatchRepositoryProvidesAdapter extends ProvidesBinding<SmsBatchRepository> implements Provider<SmsBatchRepository> {
    private final RepositoryModule module;

    public GetSmsBatchRepositoryProvidesAdapter(RepositoryModule module) {
      super("mellaria.mobi.model.sms.repositories.SmsBatchRepository", true, "mellaria.mobi.injects.modules.RepositoryModule", "getSmsBatchRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override public SmsBatchRepository get() {
      // Yields an SmsBatchRepositoryDB. Like the others, it reads RepositoryModule.context when
      // the graph first asks for the type, not when this adapter is built.
      return module.getSmsBatchRepository();
    }
  }
}
