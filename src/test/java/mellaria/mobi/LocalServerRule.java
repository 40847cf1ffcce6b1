package mellaria.mobi;

import org.junit.rules.ExternalResource;

import mellaria.mobi.server.LocalServer;

/**
 * Runs the local server on the app's server_url port for one test.
 */
public class LocalServerRule extends ExternalResource {

    public final LocalServer server = new LocalServer();

    @Override
    protected void before() throws Throwable {
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
