/*
 * Declares the Retrofit endpoints the app calls on its news server: registration, code activation,
 * login and password change, plus news feeds, the left menu, article details, the next article and
 * search. Each call is a suspend POST with a multipart body holding one part named "json", which
 * carries the whole request payload. Each call returns a Retrofit Response, so callers check
 * isSuccessful and read body or errorBody themselves. The auth calls reply with SignUpResponse or
 * LoginResponse. Each feed has its own list model, details and next-article share DetailsNewsInfo,
 * and search reuses LastNewsDataList. activationCode and resendCode post to the same path with the
 * same signature, so only the json payload sent can differ.
 */
package org.jallenia.data.remote.api

import okhttp3.RequestBody
import org.jallenia.data.models.KyrgizNewsDataList
import org.jallenia.data.models.LastNewsDataList
import org.jallenia.data.models.MenuLeftModel
import org.jallenia.data.models.NowReadNewsDataList
import org.jallenia.data.models.PRNewsDataList
import org.jallenia.data.models.PopularNewsDataList
import org.jallenia.data.response_and_request.login_response.LoginResponse
import org.jallenia.data.response_and_request.sign_up.SignUpResponse
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import unnamed.DetailsNewsInfo

/**
 * Retrofit builds the implementation from these annotations at runtime (see RetrofitInstance); no
 * path starts with a slash, so each resolves relative to the base URL's path.
 */
interface JalleniaApiService {

    // Регистрация
    @Multipart
    @POST("user/registration")
    suspend fun register(
        @Part("json") request: RequestBody
    ): Response<SignUpResponse>

    // Активация кода
    @Multipart
    @POST("user/activation_code")
    suspend fun activationCode(
        @Part("json") request: RequestBody
    ): Response<SignUpResponse>

    // Повторная отправка кода активации
    @Multipart
    @POST("user/activation_code")
    suspend fun resendCode(
        @Part("json") request: RequestBody
    ): Response<SignUpResponse>

    // Авторизация
    @Multipart
    @POST("user/login")
    suspend fun login(
        @Part("json") request: RequestBody
    ): Response<LoginResponse>

    // Смена пароля
    @Multipart
    @POST("user/changepassword")
    suspend fun changePassword(
        @Part("json") request: RequestBody
    ): Response<SignUpResponse>

    /**
     * Posts to user/changepassword_code and, unlike changePassword, parses the reply as
     * LoginResponse.
     */
    @Multipart
    @POST("user/changepassword_code")
    suspend fun changePasswordCode(
        @Part("json") request: RequestBody
    ): Response<LoginResponse>

    // Последние новости
    @Multipart
    @POST("lastnews")
    suspend fun getLastNews(
        @Part("json") request: RequestBody
    ): Response<LastNewsDataList>

    // Популярные новости
    @Multipart
    @POST("mostread")
    suspend fun getPopularNews(
        @Part("json") request: RequestBody
    ): Response<PopularNewsDataList>

    // Сейчас читают
    @Multipart
    @POST("nowread")
    suspend fun getNowReadNews(
        @Part("json") request: RequestBody
    ): Response<NowReadNewsDataList>

    // PR-статьи
    @Multipart
    @POST("prnews")
    suspend fun getPRNews(
        @Part("json") request: RequestBody
    ): Response<PRNewsDataList>

    // Новости на кыргызском
    @Multipart
    @POST("kglastnews")
    suspend fun getKyrgizNews(
        @Part("json") request: RequestBody
    ): Response<KyrgizNewsDataList>

    // Левое меню
    @Multipart
    @POST("menuleft")
    suspend fun getLeftMenuList(
        @Part("json") request: RequestBody
    ): Response<MenuLeftModel>

    // Детали новости
    @Multipart
    @POST("news")
    suspend fun getDetailNews(
        @Part("json") request: RequestBody
    ): Response<DetailsNewsInfo>

    // Следующие новости
    @Multipart
    @POST("newsnext")
    suspend fun getNewsNext(
        @Part("json") request: RequestBody
    ): Response<DetailsNewsInfo>

    // Поиск статей
    @Multipart
    @POST("search")
    suspend fun searchNews(
        @Part("json") request: RequestBody
    ): Response<LastNewsDataList>
}
