package mellaria.mobi;

/**
 * The @EApplication subclass that the manifest names; App has no injected members, so it adds
 * nothing.
 */
public final class App_ extends App {
}
