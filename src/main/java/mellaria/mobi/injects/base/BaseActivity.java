/*
 * Base for the app's activities: it sets context to the activity itself, fills its @Inject fields
 * from the application graph, and keeps it subscribed to the shared bus.
 */
package mellaria.mobi.injects.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.squareup.otto.Bus;

import mellaria.mobi.injects.AppBus;
import mellaria.mobi.injects.GraphRetriever;

/**
 * Injected and registered on the bus in onCreate, before the X_ subclass sets its layout and runs
 * its @AfterViews methods.
 */
public class BaseActivity extends AppCompatActivity {

	protected Context context;
	protected Bus bus = AppBus.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		GraphRetriever.from(this).inject(this);
		bus.register(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register in onCreate, because Otto rejects unregistering an object it
		// does not hold.
		bus.unregister(this);
		super.onDestroy();
	}
}
