package mellaria.mobi.views.settings.events;

/**
 * Event sent when Application theme change.
 */
public class ThemeUpdateEvent {

}
