/*
 * Builds the app's single Dagger object graph when the process starts and hands it to everything
 * that injects itself through GraphRetriever.
 */
package mellaria.mobi.injects.base;

import android.app.Application;

import dagger.ObjectGraph;

import mellaria.mobi.injects.modules.AppModule;
import mellaria.mobi.injects.modules.ClientModule;
import mellaria.mobi.injects.modules.RepositoryModule;

public class BaseApplication extends Application {

    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();

        // Both modules read these contexts, so they are set before the graph is built.
        ClientModule.context = getApplicationContext();
        RepositoryModule.context = getApplicationContext();
        // Only AppModule is passed in; its includes bring in ClientModule and RepositoryModule.
        objectGraph = ObjectGraph.create(new AppModule());
    }

    public ObjectGraph getObjectGraph() {
        return objectGraph;
    }
}
