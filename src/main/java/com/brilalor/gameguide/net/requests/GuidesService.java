package com.brilalor.gameguide.net.requests;

import com.brilalor.gameguide.model.GuidesList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GuidesService {
    /**
     * The ranking of one guide type (a ServerConsts code), most viewed first.
     */
    @GET("/guides/ranking")
    void getGuides(@Query("type") int guideType, @Query("page") int page, Callback<GuidesList> callback);

    /**
     * The guides of one category, in their sort order.
     */
    @GET("/guides")
    void getGuides(@Query("category_id") String categoryId, @Query("page") int page, Callback<GuidesList> callback);
}
