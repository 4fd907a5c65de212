package com.example.neeyan.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NeeyanApi {
    /**
     * Built once, on first access; BASE_URL is read at that moment, and every call shares this
     * client.
     */
    val service: NeeyanApiService by lazy {
        // Bodies carry credentials, OTPs and tokens, so only the request line and status are logged
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        val client = OkHttpClient.Builder()
            .addInterceptor(logging)
            .build()

        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NeeyanApiService::class.java)
    }
}
