package org.jallenia.data.remote.retrofit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.jallenia.data.remote.api.JalleniaApiService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .build()

    val api: JalleniaApiService = Retrofit.Builder()
        .baseUrl("https://app.jallenia.org/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(JalleniaApiService::class.java)
}
