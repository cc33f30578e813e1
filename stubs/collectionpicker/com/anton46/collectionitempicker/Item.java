package com.anton46.collectionitempicker;

/*
 * Replacement for the collection item picker library, which no registry serves: only the members
 * EventCompass calls, written from its callers.
 */
public class Item {
    public String id;
    public String text;
    public boolean isSelected;

    public Item(String id, String text) {
        this.id = id;
        this.text = text;
    }
}
