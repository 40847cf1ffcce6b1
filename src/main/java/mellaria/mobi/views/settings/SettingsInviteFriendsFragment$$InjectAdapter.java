/*
 * Lets Dagger build and fill SettingsInviteFriendsFragment. attach looks up bindings for
 * ContactRepository, SocialClient and BaseFragment's members, and getDependencies reports them to
 * the graph. get or injectMembers assigns the two fields and then runs the superclass's injection.
 * attach has to come first, since the other methods dereference the bindings it stores.
 */
package mellaria.mobi.views.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.ws.social.SocialClient;

public final class SettingsInviteFriendsFragment$$InjectAdapter extends Binding<SettingsInviteFriendsFragment> implements Provider<SettingsInviteFriendsFragment>, MembersInjector<SettingsInviteFriendsFragment> {
  private Binding<ContactRepository> contactRepository;
  private Binding<SocialClient> socialClient;
  private Binding<BaseFragment> supertype;

  public SettingsInviteFriendsFragment$$InjectAdapter() {
    // The class name is the key for providing instances, and the "members/" name is the key for
    // field injection. Passing false means no singleton, so each get returns a new fragment.
    super("mellaria.mobi.views.settings.SettingsInviteFriendsFragment", "members/mellaria.mobi.views.settings.SettingsInviteFriendsFragment", false, SettingsInviteFriendsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mellaria.mobi.model.contact.repositories.ContactRepository", SettingsInviteFriendsFragment.class, getClass().getClassLoader());
    socialClient = (Binding<SocialClient>) linker.requestBinding("mellaria.mobi.ws.social.SocialClient", SettingsInviteFriendsFragment.class, getClass().getClassLoader());
    // Requests only BaseFragment's field injection, so inherited @Inject fields are filled too.
    // The fragment itself is still created by its own constructor in get.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mellaria.mobi.injects.base.BaseFragment", SettingsInviteFriendsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go into injectMembersBindings and none into getBindings, since
    // construction needs no injected arguments.
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(socialClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsInviteFriendsFragment get() {
    SettingsInviteFriendsFragment result = new SettingsInviteFriendsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsInviteFriendsFragment object) {
    object.contactRepository = contactRepository.get();
    object.socialClient = socialClient.get();
    supertype.injectMembers(object);
  }

}
