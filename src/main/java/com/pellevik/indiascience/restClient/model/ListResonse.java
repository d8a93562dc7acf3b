/*
 * Names the answer type of the listing, related, programmes and search calls.
 */
package com.pellevik.indiascience.restClient.model;

public class ListResonse extends DataResponse {
}
