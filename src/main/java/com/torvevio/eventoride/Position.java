package com.torvevio.eventoride;

public class Position {
    public float x;
    public float y = 0.0f;
    public String event_name, start_time_display;
    public String address, thumb_url, label, description;
    public String event_id;
    public double longitude = 0.0;
    public double latitude = 0.0;

    public Position(double lat, double lon, float x2, float y2, String Event_name, String start_time_display, String address2, String thumbUrl, String label, String description, String event_id) {
        this.x = x2;
        this.y = y2;
        this.latitude = lat;
        this.longitude = lon;

        event_name = Event_name;
        address = address2;
        this.description = description;
        thumb_url = thumbUrl;
        this.label = label;
        this.start_time_display = start_time_display;
        this.event_id = event_id;
    }
}
