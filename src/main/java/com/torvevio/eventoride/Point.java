/*
 * Mutable record for one event: map position, event text, thumbnail URL and category set, all
 * filled by the constructor. The id and the screen coordinates x and y are set separately.
 */
package com.torvevio.eventoride;

import java.util.Set;

public class Point {

    /**
     * Package-private and 0 until setId is called; the constructor does not set it.
     */
    int id;
    public String label;
    public double longitude = 0.0;
    public double latitude = 0.0;
    /**
     * Neither screen coordinate is set by the constructor; both start at zero.
     */
    public float x;
    public float y = 0.00f;
    public String address;
    public String event_name;
    public String description;
    public String event_id;
    public String thumb_url, start_time_display;
    /**
     * The constructor stores the caller's set reference, so later changes to that set appear here.
     */
    public Set<String> event_categories;

    /**
     * Latitude and longitudes as set when point is created.
     */
    public Point(double Latitude, double Longitude, String Event_name, String start_time_display,
                 String Address, String ThumbUrl, String Label, String Description,
                 Set<String> Categories, String Event_id) {
        latitude = Latitude;
        longitude = Longitude;

        event_name = Event_name;
        this.start_time_display = start_time_display;
        address = Address;
        description = Description;
        label = Label;
        thumb_url = ThumbUrl;
        event_categories = Categories;
        event_id = Event_id;


    }

    public String getStart_time_display() {
        return start_time_display;
    }

    public void setStart_time_display(String start_time_display) {
        this.start_time_display = start_time_display;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setId(int id) {
        this.id = id;
    }
}
