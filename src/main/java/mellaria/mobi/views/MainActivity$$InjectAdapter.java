/*
 * Dagger binding that builds MainActivity and fills its injected members. attach() must run first:
 * it asks the Linker for the CEMClient binding and for BaseActivity's members injector, and the
 * other methods use those two fields. getDependencies() reports both as member-injection
 * dependencies. get() creates a new activity and passes it to injectMembers(), which sets
 * cemClient and then lets the superclass binding inject BaseActivity's own fields.
 */
package mellaria.mobi.views;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mellaria.mobi.injects.base.BaseActivity;
import mellaria.mobi.ws.cem.CEMClient;

/**
 * Dagger adapter that provides MainActivity and injects its members.
 */
public final class MainActivity$$InjectAdapter extends Binding<MainActivity> implements Provider<MainActivity>, MembersInjector<MainActivity> {
  private Binding<CEMClient> cemClient;
  private Binding<BaseActivity> supertype;

  public MainActivity$$InjectAdapter() {
    // The false argument marks this binding as not a singleton, so each get() constructs a fresh
    // MainActivity.
    super("mellaria.mobi.views.MainActivity", "members/mellaria.mobi.views.MainActivity", false, MainActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    cemClient = (Binding<CEMClient>)linker.requestBinding("mellaria.mobi.ws.cem.CEMClient", MainActivity.class, getClass().getClassLoader());
    // The "members/" key asks for BaseActivity's members injector rather than a provider, so only
    // its fields are injected.
    supertype = (Binding<BaseActivity>)linker.requestBinding("members/mellaria.mobi.injects.base.BaseActivity", MainActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(cemClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MainActivity get() {
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MainActivity object) {
    object.cemClient = cemClient.get();
    supertype.injectMembers(object);
  }

}
