/*
 * String constants reached through this interface's fields: a key setting and a set of event names
 * for views and actions.
 */
package com.torvevio.eventoride.Utilities;

public interface FlurryConstants {

    String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
    String LOGIN_EVENT = "Login_Event";
    String MY_EVENTS = "My_Events_View";
    String FEATURED_EVENTS = "Featured_Events_View";
    String CREATE_EVENT = "Create_Event";
    String VIEW_EVENT = "View_Event";
    String VIEW_SHARE_EVENT = "View_Share_Event";

}
