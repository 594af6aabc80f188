/*
 * Builds the Retrofit client for userService and hands it out through getService. Requests go to
 * constants.REST_API_BASE_URL, JSON is converted with Gson, and connect, read and write each time
 * out after three minutes.
 */
package com.ralvilix.EmamRezaIsf;

import com.ralvilix.EmamRezaIsf.Interface.userService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class userProvider {

    private userService service;

    public userProvider() {
        try {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(3, TimeUnit.MINUTES);
            httpClient.readTimeout(3, TimeUnit.MINUTES);
            httpClient.writeTimeout(3, TimeUnit.MINUTES);
            // Retrofit requires the base URL to end with "/". If building fails, the catch leaves
            // service null, so getService then returns null.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(constants.REST_API_BASE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            service = retrofit.create(userService.class);
        } catch (Exception ex) {
            return;
        }
    }

    public userService getService() {
        return service;
    }
}
