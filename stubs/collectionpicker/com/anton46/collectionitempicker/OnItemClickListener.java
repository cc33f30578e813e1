package com.anton46.collectionitempicker;

/*
 * Replacement for the collection item picker library, which no registry serves: only the members
 * EventCompass calls, written from its callers.
 */
public interface OnItemClickListener {
    void onClick(Item item, int position);
}
