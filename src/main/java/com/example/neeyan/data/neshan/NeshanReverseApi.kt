/*
 * Builds a Retrofit client for the Neshan reverse-geocoding API. create adds the given key as an
 * Api-Key header on every request through an OkHttp interceptor. It binds NeshanReverseService to
 * the base URL, which is read once when the object is first used.
 */
package com.example.neeyan.data.neshan

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NeshanReverseApi {
    // The neshan.base_url system property points the app at another server (the stub in tests).
    private val BASE_URL = System.getProperty("neshan.base_url") ?: "https://api.neshan.org/"

    fun create(apiKey: String): NeshanReverseService {
        val authInterceptor = Interceptor { chain ->
            val original = chain.request()
            val request = original.newBuilder()
                .addHeader("Api-Key", apiKey)
                .build()
            chain.proceed(request)
        }

        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // The service returns a Call, so nothing is sent until the caller executes or enqueues it.
        return retrofit.create(NeshanReverseService::class.java)
    }
}
