package com.brilalor.gameguide.net.requests;

import com.brilalor.gameguide.model.CategoriesList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CategoriesService {
    /**
     * guideType is a ServerConsts code; pages start at 1.
     */
    @GET("/categories")
    void getCategories(@Query("type") int guideType, @Query("page") int page, Callback<CategoriesList> callback);
}
