/*
 * Holds one category's id, name and two image resource ids, plus a mutable selected flag that
 * starts out false.
 */
package com.torvevio.eventoride;

//Model Class
public class CategoriesPojo {
    /**
     * DataAdapter shows drawableIdH while the category is selected and drawableId otherwise.
     */
    public final int drawableId, drawableIdH;
    public final String name, id;
    private boolean isSelected = false;

    CategoriesPojo(String id, String name, int drawableId, int drawableIdH) {
        this.id = id;
        this.name = name;
        this.drawableId = drawableId;
        this.drawableIdH = drawableIdH;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return this.isSelected;
    }
}
