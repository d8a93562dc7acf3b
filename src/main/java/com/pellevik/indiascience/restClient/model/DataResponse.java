package com.pellevik.indiascience.restClient.model;

/**
 * Every API answer is {"data": {...}}.
 */
public class DataResponse {
    private Data data;

    public Data getData() {
        return data;
    }
}
