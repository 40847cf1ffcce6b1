/*
 * Base for sync adapters that fills their @Inject fields from the application graph in either
 * constructor, after the framework superclass is set up, so the fields are ready before any sync
 * runs.
 */
package mellaria.mobi.injects.base;

import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;

import mellaria.mobi.injects.GraphRetriever;

/**
 * A sync adapter whose @Inject fields are filled from the app's graph when it is built.
 */
public abstract class BaseSyncAdapter extends AbstractThreadedSyncAdapter {

    public BaseSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        GraphRetriever.from(context).inject(this);
    }

    public BaseSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        GraphRetriever.from(context).inject(this);
    }
}
