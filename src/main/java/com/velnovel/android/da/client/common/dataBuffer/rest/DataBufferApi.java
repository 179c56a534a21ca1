/*
 * Declares the Retrofit endpoints of the data buffer service: registration, referral, metadata,
 * captcha, verification, check-ins and their milestones, pending point collection, redeeming, the
 * store, user account and status, and the daily streak. Each method returns a Call that the caller
 * executes or enqueues. A ResponseCallback subclass such as CheckInCallback can receive the reply
 * and copy it into an event. Paths are relative and end in a slash, so they resolve under the base
 * URL from DataBufferServiceFactory. That factory's AuthInterceptor then appends the auth token as
 * one more path segment.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest;

import com.velnovel.android.da.client.common.dataBuffer.rest.request.CheckInMilestoneRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.CollectCheckInMilestoneRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.CollectPendingRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.MetadataRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.RedeemRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.ReferralRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.RegisterRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.VerificationRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CaptchaResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CheckInMilestoneResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CheckInResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CollectCheckInMilestoneResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CollectPendingResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakCheckInResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakGetRewardResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakTrackResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.GetCheckInMilestoneResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.MetadataResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.RedeemResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.ReferralResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.RegisterResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.StoreResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.UserAccountResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.UserStatusResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.VerificationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DataBufferApi {

    /**
     * Every endpoint sends a fixed JSON Content-Type header, including the GET calls and the POST
     * calls that take no body parameter.
     */
    @Headers("Content-Type: application/json")
    @POST("registration/")
    Call<RegisterResponse> register(@Body RegisterRequest request);

    @Headers("Content-Type: application/json")
    @POST("referral/")
    Call<ReferralResponse> referral(@Body ReferralRequest request);

    @Headers("Content-Type: application/json")
    @POST("metadata/")
    Call<MetadataResponse> metadata(@Body MetadataRequest request);

    /**
     * Takes no parameters; CheckInCallback interprets the reply's status, count and countdown.
     */
    @Headers("Content-Type: application/json")
    @POST("checkin/")
    Call<CheckInResponse> checkIn();

    @Headers("Content-Type: application/json")
    @POST("collect_checkin_milestone/")
    Call<CollectCheckInMilestoneResponse> collectCheckInMilestone(@Body CollectCheckInMilestoneRequest request);

    @Headers("Content-Type: application/json")
    @POST("get_checkin_milestone/")
    Call<GetCheckInMilestoneResponse> getCheckInMilestone(@Body CheckInMilestoneRequest request);

    /**
     * Conditional GET: a stored Last-Modified value lets the server answer 304 Not Modified.
     * Retrofit treats 304 as unsuccessful and gives no body, so the callback leaves stored data
     * alone. Retrofit omits the header when the value is null. CheckInMilestoneCallback saves the
     * Last-Modified header of a successful reply.
     */
    @GET("checkin_milestones/")
    @Headers("Content-Type: application/json")
    Call<CheckInMilestoneResponse> getCheckInMilestones(@Header("If-Modified-Since") String lastModified);

    @Headers("Content-Type: application/json")
    @POST("collect_pending/")
    Call<CollectPendingResponse> collectPending(@Body CollectPendingRequest request);

    /**
     * Uses the same conditional pattern as getCheckInMilestones; a null lastModified sends an
     * unconditional request.
     */
    @GET("user_account/")
    @Headers("Content-Type: application/json")
    Call<UserAccountResponse> userAccount(@Header("If-Modified-Since") String lastModified);

    @GET("user_status/")
    @Headers("Content-Type: application/json")
    Call<UserStatusResponse> getUserStatus();

    @Headers("Content-Type: application/json")
    @POST("verification/")
    Call<VerificationResponse> getVerificationCode(@Body VerificationRequest request);

    /**
     * The redeem call is served at the order/ path, so the method name and path differ.
     */
    @Headers("Content-Type: application/json")
    @POST("order/")
    Call<RedeemResponse> redeem(@Body RedeemRequest redeem);

    @GET("captcha/")
    @Headers("Content-Type: application/json")
    Call<CaptchaResponse> loadCaptcha();

    /**
     * Conditional fetch of the store listing, with the same If-Modified-Since handling as
     * userAccount.
     */
    @GET("store/")
    @Headers("Content-Type: application/json")
    Call<StoreResponse> store(@Header("If-Modified-Since") String lastModified);

    @GET("daily_streak_track/")
    @Headers("Content-Type: application/json")
    Call<DailyStreakTrackResponse> dailyStreakTrack();

    /**
     * The streak calls take no parameters; DailyStreakCheckInCallback and
     * DailyStreakGetRewardCallback turn their status codes into event fields and stored streak
     * state.
     */
    @Headers("Content-Type: application/json")
    @POST("daily_streak_checkin/")
    Call<DailyStreakCheckInResponse> dailyStreakCheckIn();

    @Headers("Content-Type: application/json")
    @POST("daily_streak_get_reward/")
    Call<DailyStreakGetRewardResponse> dailyStreakGetReward();
}
