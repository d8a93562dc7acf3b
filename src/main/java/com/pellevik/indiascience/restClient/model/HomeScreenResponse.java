/*
 * Names the answer type of the home and menu calls; its shape is DataResponse's.
 */
package com.pellevik.indiascience.restClient.model;

public class HomeScreenResponse extends DataResponse {
}
