/*
 * Names the answer type of the item details call; all of its content sits in DataResponse's data.
 */
package com.pellevik.indiascience.restClient.model;

public class ShowDetailsResponse extends DataResponse {
}
