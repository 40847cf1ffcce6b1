/*
 * Creates and injects MessagesThreadFragment for the dependency injector. The linker calls attach
 * first to resolve one binding for each injected field and one for BaseFragment's members, and
 * getDependencies then reports those bindings to the graph. get builds a fragment with the
 * no-argument constructor and hands it to injectMembers, which copies a value from each field
 * binding into the fragment. Neither get nor injectMembers can work before attach, because the
 * binding fields stay null until then.
 */
package mellaria.mobi.views.messages;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.model.sms.repositories.SmsSyncRepository;
import mellaria.mobi.ws.sms.SmsClient;

/**
 * A binding representing a type.  Contains binding
 * logic and state for the type.
 */
public final class MessagesThreadFragment$$InjectAdapter extends Binding<MessagesThreadFragment> implements Provider<MessagesThreadFragment>, MembersInjector<MessagesThreadFragment> {
  private Binding<SmsRepository> smsRepository;
  private Binding<SmsSyncRepository> smsSyncRepository;
  private Binding<SmsClient> smsClient;
  private Binding<ContactRepository> contactRepository;
  private Binding<BaseFragment> supertype;

  public MessagesThreadFragment$$InjectAdapter() {
    // The first key provides the fragment and the "members/" key injects its fields; false marks
    // the binding as not a singleton, so each get call builds a new fragment.
    super("mellaria.mobi.views.messages.MessagesThreadFragment", "members/mellaria.mobi.views.messages.MessagesThreadFragment", false, MessagesThreadFragment.class);
  }

  /**
   * Used internally to link bindings/provider together.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    smsRepository = (Binding<SmsRepository>) linker.requestBinding("mellaria.mobi.model.sms.repositories.SmsRepository", MessagesThreadFragment.class, getClass().getClassLoader());
    smsSyncRepository = (Binding<SmsSyncRepository>) linker.requestBinding("mellaria.mobi.model.sms.repositories.SmsSyncRepository", MessagesThreadFragment.class, getClass().getClassLoader());
    smsClient = (Binding<SmsClient>) linker.requestBinding("mellaria.mobi.ws.sms.SmsClient", MessagesThreadFragment.class, getClass().getClassLoader());
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mellaria.mobi.model.contact.repositories.ContactRepository", MessagesThreadFragment.class, getClass().getClassLoader());
    // The "members/" key asks for the binding that injects BaseFragment's own fields into an
    // existing object, not for one that creates a BaseFragment.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", MessagesThreadFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally for injecting dependencies and other injects fields/methods.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into the members set; getBindings stays empty because the constructor
    // takes no injected arguments.
    injectMembersBindings.add(smsRepository);
    injectMembersBindings.add(smsSyncRepository);
    injectMembersBindings.add(smsClient);
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for {@code Provider<MessagesThreadFragment>}.
   */
  @Override
  public MessagesThreadFragment get() {
    MessagesThreadFragment result = new MessagesThreadFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields/methods in {@code
   * object}.
   */
  @Override
  public void injectMembers(MessagesThreadFragment object) {
    object.smsRepository = smsRepository.get();
    object.smsSyncRepository = smsSyncRepository.get();
    object.smsClient = smsClient.get();
    object.contactRepository = contactRepository.get();
    // Runs after the four fields are set, so the BaseFragment part of the same object is also
    // filled.
    supertype.injectMembers(object);
  }
}
