package eu.ralvara.app.event;

/**
 * New POI data is available (status notification); it carries no data.
 */
public class NewPoiDataEvent {
}
