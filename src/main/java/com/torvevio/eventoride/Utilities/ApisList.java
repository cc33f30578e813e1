package com.torvevio.eventoride.Utilities;

/**
 * Endpoints are built once, when this interface is first used, from two host settings: the
 * system properties com.torvevio.eventoride.baseURL and com.torvevio.eventoride.devURL. baseURL
 * defaults to the host below and devURL to baseURL. The ad endpoints use devURL.
 */
public interface ApisList {

    String baseURL = System.getProperty("com.torvevio.eventoride.baseURL", "https://backend.example");
    String devURL = System.getProperty("com.torvevio.eventoride.devURL", baseURL);
    String loginApi = baseURL + "/api/users";
    String eventsApi = baseURL + "/api/events-by-place";
    String categoriesApi = baseURL + "/api/categories";
    String myEventsApi = baseURL + "/api/my-events";
    String latlngApi = baseURL + "/api/latlngs";
    /**
     * Ends with a slash so an event id can be appended directly.
     */
    String eventDetailsApi = baseURL + "/api/events/";
    String addEventApi = baseURL + "/api/events";
    String feedbackApi = baseURL + "/api/feedback";
    String terms = baseURL + "/terms";
    String policies = baseURL + "/policies";

    String adsApi = devURL + "/api/ads";
    String adImpressionsApi = devURL + "/api/ad-impressions";
    String adClickApi = devURL + "/api/ad-clicks";

    /**
     * The query parameters are present but have empty values.
     */
    String allEvents = "https://api.allevents.in/events/geo/?latitude=&longitude=&radius=";

}
