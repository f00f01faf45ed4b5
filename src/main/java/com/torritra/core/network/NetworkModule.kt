/*
 * Dagger builds each of these once for the app and links them in one chain: apiService needs the
 * Retrofit, which needs the client and the Moshi. The client sends every call through
 * PostInterceptor. Retrofit turns response bodies into models with that same Moshi, so the four
 * result adapters apply to API results.
 */
package com.torritra.core.network

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.torritra.R
import com.torritra.core.network.adapters.ResultCardsAdapter
import com.torritra.core.network.adapters.ResultFuriganaAdapter
import com.torritra.core.network.adapters.ResultParagraphAdapter
import com.torritra.core.network.adapters.ResultWordsAdapter
import com.torritra.core.network.interceptors.PostInterceptor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** The app's one Moshi, its HTTP client and the API service at the base URL setting. */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /**
     * Generated adapters are found by name; the models without one go through reflection, so that
     * factory comes last.
     */
    @Provides
    @Singleton
    fun moshi(): Moshi = Moshi.Builder()
        .add(ResultCardsAdapter())
        .add(ResultWordsAdapter())
        .add(ResultFuriganaAdapter())
        .add(ResultParagraphAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * This is an application interceptor, so it sees each call once, before OkHttp's own handling.
     */
    @Provides
    @Singleton
    fun okHttpClient(postInterceptor: PostInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(postInterceptor).build()

    /**
     * The base URL is read from resources only once, because the Retrofit is a singleton; Retrofit
     * rejects a base URL whose path has no trailing slash.
     */
    @Provides
    @Singleton
    fun retrofit(@ApplicationContext context: Context, client: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    @Provides
    @Singleton
    fun apiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)
}
