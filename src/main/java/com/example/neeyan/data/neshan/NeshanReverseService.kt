/*
 * Declares one GET to v5/reverse that sends the coordinates as lat and lng query parameters.
 */
package com.example.neeyan.data.neshan

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface NeshanReverseService {
    @GET("v5/reverse")
    fun getReverse(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<NeshanReverseResponse>
}
