/*
 * Holds a single app-wide API client, built when the object is first accessed. OkHttp logs
 * headers, Gson converts response bodies, and Retrofit binds JalleniaApiService to the chosen base
 * URL.
 */
package org.jallenia.data.remote.retrofit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.jallenia.BuildConfig
import org.jallenia.data.remote.api.JalleniaApiService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // HEADERS logs request and status lines and headers but no bodies, so the json parts never
        // appear in this log.
        level = HttpLoggingInterceptor.Level.HEADERS
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .build()

    /**
     * Retrofit rejects a base URL whose path does not end in '/', and that check runs on first
     * access to this object.
     */
    val api: JalleniaApiService = Retrofit.Builder()
        // The setting jallenia.base_url points the app at another server (the stub server on this machine).
        .baseUrl(System.getProperty("jallenia.base_url") ?: BuildConfig.BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(JalleniaApiService::class.java)
}
