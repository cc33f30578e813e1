/*
 * Holds one ad's text fields. Ads reads id for impression and click posts, and ad_url for the link
 * it opens.
 */
package com.torvevio.eventoride.Utilities.Ads;

public class AdsPojo {
    public String id, name, description, ad_url, img_url, status;

    public AdsPojo(String id, String name, String description, String ad_url, String img_url, String status) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.ad_url = ad_url;
        this.img_url = img_url;
        this.status = status;
    }
}
