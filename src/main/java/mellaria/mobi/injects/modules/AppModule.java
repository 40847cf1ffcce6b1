/*
 * Root Dagger module of the app graph: it pulls in the client and repository modules and binds Bus
 * to the process-wide AppBus.
 */
package mellaria.mobi.injects.modules;

import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import mellaria.mobi.injects.AppBus;

/**
 * The root module: joins the two library modules, provides the bus, and lists in its adapter's
 * INJECTS every class that is injected at run time.
 */
@Module(includes = {ClientModule.class, RepositoryModule.class}, complete = false)
public class AppModule {

	@Provides
	@Singleton
	Bus provideBus() {
		return AppBus.getInstance();
	}
}
