/*
 * Creates one Retrofit instance for each RestClient and exposes the ApiService proxy built from
 * it. Gson decodes the JSON responses, and calls come back as RxJava Observables.
 */
package com.pellevik.indiascience.restClient;

import android.content.Context;

import com.pellevik.indiascience.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the API whose address is the api_base_url setting.
 */
public class RestClient {
    private final ApiService apiService;

    /**
     * Retrofit rejects a base address that does not end in a slash, and relative paths such as
     * home resolve under it.
     */
    public RestClient(Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }
}
