/*
 * Lets content observers take their dependencies from the application graph, filled in the
 * constructor so they are ready before any onChange.
 */
package mellaria.mobi.injects.base;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import mellaria.mobi.injects.GraphRetriever;

/**
 * A content observer whose @Inject fields are filled from the app's graph when it is built.
 */
public class BaseContentObserver extends ContentObserver {

    public BaseContentObserver(Context context, Handler handler) {
        super(handler);
        GraphRetriever.from(context).inject(this);
    }
}
