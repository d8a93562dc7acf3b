package com.pellevik.indiascience.restClient;

import com.pellevik.indiascience.restClient.model.HomeScreenResponse;
import com.pellevik.indiascience.restClient.model.ListResonse;
import com.pellevik.indiascience.restClient.model.ShowDetailsResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The REST API. List answers come in pages of 20 items; pageIndex starts at 0.
 */
public interface ApiService {

    @GET("home")
    Observable<HomeScreenResponse> getHomeScreenData();

    @GET("menu")
    Observable<HomeScreenResponse> getLeftMenuData();

    @GET("catalogs/{catalogId}/items/{itemId}")
    Observable<ShowDetailsResponse> getShowDetailsResponse(@Path("catalogId") String catalogId, @Path("itemId") String itemId);

    /** Programmes of a channel from the current one on; "any" names the first live channel. */
    @GET("channels/{channel}/programs")
    Observable<ListResonse> getNextPrograms(@Path("channel") String channel);

    @GET("catalogs/{catalogId}/related")
    Observable<ListResonse> getMoreBasedOnGenre(@Path("catalogId") String catalogId, @Query("genre") String genre, @Query("page") int pageIndex);

    /** homeLink is the absolute (or base-relative) address a catalog item gives. */
    @GET
    Observable<ListResonse> getListItems(@Url String homeLink, @Query("page") int pageIndex);

    @GET("search")
    Observable<ListResonse> getSearchResults(@Query("q") String query);
}
