/*
 * Declares the app server's Retrofit endpoints for accounts, OTP login, translator requests and
 * urgent-operator messaging. Each call is a suspend function that returns the parsed body. It must
 * run in a coroutine and throws on a non-2xx response or a network failure. Each braced path
 * segment is filled from the Path argument of the same name.
 */
package com.example.neeyan.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface NeeyanApiService {

    @POST("api/accounts/send_otp_request/")
    suspend fun sendOtp(@Body body: SendOtpRequest): SendOtpResponse

    @POST("api/accounts/verify_otp/")
    suspend fun verifyOtp(@Body body: VerifyOtpRequest): VerifyOtpResponse

    @POST("api/accounts/user_info/")
    suspend fun updateUserInfo(@Body request: UserInfoRequest): UserInfoResponse

    /**
     * The requestId argument fills the {id} path segment.
     */
    @GET("api/translator/get_request_full_info/{id}/")
    suspend fun getTranslatorRequestFullInfo(
        @Path("id") requestId: Long
    ): FullTranslatorRequestResponse

    @GET("api/urgent_operator/get_message/{id}/{last_msg_id}/")
    suspend fun getUrgentMessages(
        @Path("id") requestId: Long,
        @Path("last_msg_id") lastMessageId: Long
    ): UrgentGetMessagesResponse

    /**
     * Both history calls parse the same TranslatorRequestResponse shape and differ only in path,
     * user_history versus translator_history, for the given id.
     */
    @GET("api/translator/user_history/{id}/")
    suspend fun getUserTranslatorRequest(
        @Path("id") userId: Long
    ): TranslatorRequestResponse

    @GET("api/translator/translator_history/{id}/")
    suspend fun getMyTranslatorRequest(
        @Path("id") userId: Long): TranslatorRequestResponse


    /**
     * simpleLogin and login post the same LoginRequest body to different paths and parse different
     * response types.
     */
    @POST("api/accounts/simple_login/")
    suspend fun simpleLogin(@Body request: LoginRequest): SimpleLoginResponse

    @POST("api/token/login/")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST("api/urgent_operator/register/")
    suspend fun registerUrgent(@Body body: UrgentRegisterRequest): UrgentRegisterResponse

    @POST("api/translator/register_request/")
    suspend fun registerTranslatorRequest(
        @Body body: RegisterTranslatorRequest
    ): RegisterTranslatorResponse

    /**
     * Reuses the registration body and response types; only the id in the path selects the request
     * to change.
     */
    @POST("api/translator/update_request/{id}/")
    suspend fun updateTranslatorRequest(
        @Path("id") requestId: Long,
        @Body body: RegisterTranslatorRequest
    ): RegisterTranslatorResponse


    @POST("api/urgent_operator/send_message/")
    suspend fun sendUrgentMessage(
        @Body body: UrgentSendMessageRequest
    ): UrgentSendMessageResponse


    /**
     * These three actions share one body type and one response type; the path alone chooses a
     * cancel by the user, a cancel by the translator, or an accept.
     */
    @POST("api/translator/user_cancel_request/")
    suspend fun userCancelRequest(
        @Body body: TranslatorActionRequest
    ): TranslatorActionResponse

    @POST("api/translator/translator_cancel_request/")
    suspend fun translatorCancelRequest(
        @Body body: TranslatorActionRequest
    ): TranslatorActionResponse

    @POST("api/translator/accept_request/")
    suspend fun translatorAcceptRequest(
        @Body body: TranslatorActionRequest
    ): TranslatorActionResponse

    @POST("api/accounts/create/")
    suspend fun createAccount(@Body request: RegisterRequest): RegisterResponse
}
