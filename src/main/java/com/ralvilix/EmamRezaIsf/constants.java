/*
 * Holds the server root that userProvider gives Retrofit as its base URL.
 */
package com.ralvilix.EmamRezaIsf;

public class constants {
    public static String REST_API_BASE_URL = "https://webservice.example/";
}
