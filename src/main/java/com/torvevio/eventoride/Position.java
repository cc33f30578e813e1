/*
 * Event record with fixed screen coordinates x and y, given at construction together with the
 * latitude, longitude and event text; every field is public and mutable.
 */
package com.torvevio.eventoride;

public class Position {
    public float x;
    public float y = 0.0f;
    public String event_name, start_time_display;
    public String address, thumb_url, label, description;
    public String event_id;
    public double longitude = 0.0;
    public double latitude = 0.0;

    /**
     * Argument order is latitude, longitude, x, y, then the event text, with event_id last.
     */
    public Position(double lat, double lon, float x, float y, String Event_name, String start_time_display, String address, String thumbUrl, String label, String description, String event_id) {
        this.x = x;
        this.y = y;
        this.latitude = lat;
        this.longitude = lon;

        event_name = Event_name;
        this.address = address;
        this.description = description;
        thumb_url = thumbUrl;
        this.label = label;
        this.start_time_display = start_time_display;
        this.event_id = event_id;
    }
}
