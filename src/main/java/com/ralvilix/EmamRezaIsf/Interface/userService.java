/*
 * Declares the Retrofit call that sends a phone number and token to the server.
 */
package com.ralvilix.EmamRezaIsf.Interface;

import com.ralvilix.EmamRezaIsf.mainResualt;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface userService {
    /**
     * The three parts go as a multipart POST, and the reply is read into mainResualt. The leading
     * "/" resolves the path from the host root of the base URL.
     */
    @Multipart
    @POST(value = "/UserToken/AddWithPhone")
    Call<mainResualt> AddToken
            (
                    @Part("Phone")  RequestBody phone,
                    @Part("Token") RequestBody Token,
                    @Part("UserTokenType")  RequestBody UserTokenType
            );
}
