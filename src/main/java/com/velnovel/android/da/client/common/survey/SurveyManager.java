/*
 * Runs survey requests through a lazily built singleton. getInstance builds one Retrofit client
 * that attaches the stored guid through a network interceptor. fetchQuestions and submitAnswers
 * enqueue asynchronous calls and record them under the caller's key, so a second request with a
 * key still in flight is dropped. When a call ends, dispatchResult forgets the key and posts the
 * event to the default EventBus: sticky for fetched questions, plain for submitted answers.
 * cancelAll cancels and forgets every tracked call, and a canceled call posts nothing.
 */
package com.velnovel.android.da.client.common.survey;

import android.support.v4.util.ArrayMap;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.survey.event.SubmitAnswerEvent;
import com.velnovel.android.da.client.common.survey.event.SurveyEvent;
import com.velnovel.android.da.client.common.survey.event.SurveyFetchQuestionEvent;
import com.velnovel.android.da.client.common.survey.rest.DeviceAuthInterceptor;
import com.velnovel.android.da.client.common.survey.rest.SurveyApi;
import com.velnovel.android.da.client.common.survey.rest.SurveyApiHolder;
import com.velnovel.android.da.client.common.survey.rest.callback.FetchQuestionCallback;
import com.velnovel.android.da.client.common.survey.rest.callback.PostAnswerCallback;
import com.velnovel.android.da.client.common.survey.rest.model.request.AnswerPostData;
import com.velnovel.android.da.client.common.survey.rest.model.response.BaseResponse;
import com.velnovel.android.da.client.common.survey.rest.model.response.FetchQuestionResponse;
import com.velnovel.android.da.client.common.survey.service.SurveyOperations;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SurveyManager implements SurveyOperations {

    /**
     * Volatile is needed for the double-checked locking, so that a thread which sees a non-null
     * instance also sees it fully constructed.
     */
    private static volatile SurveyManager instance;
    private static SurveyApi surveyApi;

    /**
     * Maps a caller's key to its in-flight call. An entry is removed when its result is dispatched
     * or when cancelAll runs, and a null key is never stored.
     */
    private ArrayMap<String, Call<?>> pendingCalls = new ArrayMap<>();

    public static SurveyManager getInstance() {
        if (instance == null) {
            synchronized (SurveyManager.class) {
                if (instance == null) {
                    String guid = ApiProvider.getInstance().getDatabaseManager().getString("guid", "");
                    // A missing guid only logs a warning; the client is still built and the
                    // interceptor gets the empty value.
                    if (guid.isEmpty()) {
                        Log.w("SurveyManager", "Expected GUID");
                    }

                    SurveyApiHolder surveyApiHolder = new SurveyApiHolder();
                    if (surveyApiHolder.api == null) {
                        // The guid reaches every request through the network interceptor, and
                        // connect, read and write each time out after 30 seconds.
                        OkHttpClient client = new OkHttpClient.Builder()
                                .addNetworkInterceptor(new DeviceAuthInterceptor(guid))
                                .connectTimeout(30L, TimeUnit.SECONDS)
                                .readTimeout(30L, TimeUnit.SECONDS)
                                .writeTimeout(30L, TimeUnit.SECONDS)
                                .build();
                        // The format gives host, slash, path segment, slash, before
                        // ServerConfig.resolve sees it; Retrofit rejects a base URL that has a
                        // path but no trailing slash.
                        surveyApiHolder.api = new Retrofit.Builder()
                                .baseUrl(ServerConfig.resolve(String.format(Locale.US, "%s/%s/",
                                        "https://survey-api.example:4433", "2016-10-25")))
                                .client(client)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build()
                                .create(SurveyApi.class);
                    }
                    // Assigned while the lock is held, before instance, so the later calls
                    // see both set.
                    surveyApi = surveyApiHolder.api;
                    instance = new SurveyManager();
                }
            }
        }

        return instance;
    }

    SurveyManager() {
    }

    @Override
    public final void fetchQuestions(int carriedId, String country, String lang, final String key) {
        final SurveyFetchQuestionEvent event = new SurveyFetchQuestionEvent();

        // Because trackCall skips null keys, a call without a key is never treated as a duplicate
        // and is never cancelled by cancelAll.
        if (hasPendingCall(key)) {
            return;
        }

        Call<FetchQuestionResponse> fetchQuestionsCall = surveyApi.fetchQuestions(carriedId, country, lang, "MyDataManager");
        trackCall(fetchQuestionsCall, key);
        fetchQuestionsCall.enqueue(new FetchQuestionCallback(event) {
            @Override
            public final void onResponse(Call<FetchQuestionResponse> call, Response<FetchQuestionResponse> response) {
                // The superclass callback handles the response with the event first; posting it
                // sticky then lets a subscriber that registers later still receive it.
                super.onResponse(call, response);
                dispatchResult(key, event, true);
            }

            @Override
            public final void onFailure(Call<FetchQuestionResponse> call, Throwable throwable) {
                // A call stopped by cancelAll ends here with no event, and its key was already
                // cleared there.
                if (call.isCanceled()) {
                    return;
                }
                super.onFailure(call, throwable);
                dispatchResult(key, event, true);
            }
        });
    }

    @Override
    public final void submitAnswers(AnswerPostData data, final String key) {
        final SubmitAnswerEvent event = new SubmitAnswerEvent();

        if (hasPendingCall(key)) {
            return;
        }

        // Same duplicate check as fetchQuestions, but the result is posted non-sticky, so only
        // subscribers registered at post time receive it.
        Call<BaseResponse> submitAnswersCall = surveyApi.postAnswers(data, "android");
        trackCall(submitAnswersCall, key);
        submitAnswersCall.enqueue(new PostAnswerCallback(event) {
            @Override
            public final void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                super.onResponse(call, response);
                dispatchResult(key, event, false);
            }

            @Override
            public final void onFailure(Call<BaseResponse> call, Throwable throwable) {
                if (call.isCanceled()) {
                    return;
                }
                super.onFailure(call, throwable);
                dispatchResult(key, event, false);
            }
        });
    }

    /**
     * The key is removed before posting, so a subscriber that starts a new request with the same
     * key while handling the event is not dropped as a duplicate.
     */
    final void dispatchResult(String key, SurveyEvent event, boolean sticky) {
        if (key != null) {
            pendingCalls.remove(key);
        }
        if (sticky) {
            EventBus.getDefault().postSticky(event);
        } else {
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public final void cancelAll() {
        // Each cancelled call's onFailure sees isCanceled and returns, so nothing is posted for
        // these calls.
        for (Map.Entry<String, Call<?>> callEntry : pendingCalls.entrySet()) {
            Call<?> call = callEntry.getValue();
            call.cancel();
        }
        pendingCalls.clear();
    }

    private boolean hasPendingCall(String key) {
        return pendingCalls.containsKey(key);
    }

    private void trackCall(Call<?> call, String key) {
        if (key != null) {
            pendingCalls.put(key, call);
        }
    }
}
