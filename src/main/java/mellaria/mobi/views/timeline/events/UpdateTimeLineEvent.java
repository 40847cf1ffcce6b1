package mellaria.mobi.views.timeline.events;

// Event for timeline update request
public class UpdateTimeLineEvent {
}
