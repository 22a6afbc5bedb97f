/*
 * Declares the Retrofit endpoints as suspend functions, each wrapped in ApiResponse, with paths
 * resolved against the Retrofit base URL.
 */
package com.dortefen.app.data

import com.google.gson.JsonElement
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface LordApi {
    @GET("categories")
    suspend fun categories(): ApiResponse<List<Category>>

    /**
     * Each map entry becomes a query parameter, so callers choose filters and paging freely.
     */
    @GET("news")
    suspend fun news(@QueryMap q: Map<String, String>): ApiResponse<List<NewsItem>>

    @GET("news/{id}")
    suspend fun newsById(@Path("id") id: Int): ApiResponse<NewsFull>

    /**
     * Omitted arguments request page 1 with 30 comments.
     */
    @GET("news/{id}/comments")
    suspend fun comments(
        @Path("id") id: Int,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 30
    ): ApiResponse<List<Comment>>

    /**
     * A null q drops the parameter; elements stay raw JsonElement for callers to parse.
     */
    @GET("values/{field}")
    suspend fun values(@Path("field") field: String, @Query("q") q: String? = null): ApiResponse<List<JsonElement>>

    @GET("search")
    suspend fun search(@Query("q") q: String): ApiResponse<List<NewsItem>>

    @GET("streams")
    suspend fun streams(): ApiResponse<List<JsonElement>>
}
