/*
 * Injects fields into an already built MessagesContentObserver using Dagger 1 bindings. The linker
 * first calls attach to resolve one binding per repository plus one for the BaseContentObserver
 * members. getDependencies then reports these bindings so the graph can be validated. Only after
 * that can injectMembers copy each resolved instance into the object's protected fields. It
 * finally hands the object to the supertype binding.
 */
package mellaria.mobi.sync.messages;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import mellaria.mobi.injects.base.BaseContentObserver;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sms.repositories.SmsBatchRepository;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.model.sms.repositories.SmsSyncRepository;

public final class MessagesContentObserver$$InjectAdapter extends Binding<MessagesContentObserver> implements MembersInjector<MessagesContentObserver> {
  private Binding<SmsRepository> smsRepository;
  private Binding<ContactRepository> contactRepository;
  private Binding<SmsSyncRepository> smsSyncRepository;
  private Binding<SmsBatchRepository> smsBatchRepository;
  private Binding<BaseContentObserver> supertype;

  public MessagesContentObserver$$InjectAdapter() {
    // The null provide key with a members key makes this binding inject existing objects only,
    // never construct them; false marks it as not a singleton.
    super(null, "members/mellaria.mobi.sync.messages.MessagesContentObserver", false, mellaria.mobi.sync.messages.MessagesContentObserver.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    smsRepository = (Binding<SmsRepository>) linker.requestBinding("mellaria.mobi.model.sms.repositories.SmsRepository", mellaria.mobi.sync.messages.MessagesContentObserver.class, getClass().getClassLoader());
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mellaria.mobi.model.contact.repositories.ContactRepository", mellaria.mobi.sync.messages.MessagesContentObserver.class, getClass().getClassLoader());
    smsSyncRepository = (Binding<SmsSyncRepository>) linker.requestBinding("mellaria.mobi.model.sms.repositories.SmsSyncRepository", mellaria.mobi.sync.messages.MessagesContentObserver.class, getClass().getClassLoader());
    smsBatchRepository = (Binding<SmsBatchRepository>) linker.requestBinding("mellaria.mobi.model.sms.repositories.SmsBatchRepository", mellaria.mobi.sync.messages.MessagesContentObserver.class, getClass().getClassLoader());
    // The trailing false and true let this binding resolve even when BaseContentObserver declares
    // no injectable members of its own.
    supertype = (Binding<BaseContentObserver>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseContentObserver", mellaria.mobi.sync.messages.MessagesContentObserver.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Each dependency is listed as a members-injection binding and none as a get binding, matching
    // how injectMembers uses them.
    injectMembersBindings.add(smsRepository);
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(smsSyncRepository);
    injectMembersBindings.add(smsBatchRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(mellaria.mobi.sync.messages.MessagesContentObserver object) {
    // Needs attach to have run first; otherwise these binding fields are still null and get()
    // throws.
    object.smsRepository = smsRepository.get();
    object.contactRepository = contactRepository.get();
    object.smsSyncRepository = smsSyncRepository.get();
    object.smsBatchRepository = smsBatchRepository.get();
    // Runs after the subclass fields are set, so BaseContentObserver's own injected fields are
    // filled last.
    supertype.injectMembers(object);
  }

}
