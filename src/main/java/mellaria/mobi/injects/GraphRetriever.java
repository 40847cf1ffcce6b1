/*
 * Fetches the Dagger object graph held by the application object, which must be a BaseApplication.
 */
package mellaria.mobi.injects;

import android.content.Context;

import dagger.ObjectGraph;

import mellaria.mobi.injects.base.BaseApplication;

public class GraphRetriever {

    public static ObjectGraph from(Context context) {
        return ((BaseApplication) context.getApplicationContext()).getObjectGraph();
    }
}
