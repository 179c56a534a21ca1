package com.velnovel.android.da.client.common.activity;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.survey.fragment.EndFragment;
import com.velnovel.android.da.client.common.persistentStore.entities.CompletedSurvey;
import com.velnovel.android.da.client.common.survey.SurveyCallback;
import com.velnovel.android.da.client.common.survey.SurveyWizard;
import com.velnovel.android.da.client.common.survey.exception.SurveyException;
import com.velnovel.android.da.client.common.survey.entities.Answer;
import com.velnovel.android.da.client.common.survey.entities.AnswerOption;
import com.velnovel.android.da.client.common.survey.entities.Question;
import com.velnovel.android.da.client.common.survey.event.SubmitAnswerEvent;
import com.velnovel.android.da.client.common.survey.event.SurveyFetchQuestionEvent;
import com.velnovel.android.da.client.common.survey.rest.model.request.AnswerPostData;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.view.AnimatingProgressBar;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.common.utilities.LocationUtil;
import com.velnovel.android.da.common.utilities.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Survey Activity.
 */
public class SurveyActivity extends BaseDataBufferActivity implements SurveyCallback {

    /**
     * Class TAG.
     */
    static final String TAG = SurveyActivity.class.getSimpleName();

    /**
     * The progress bar at the bottom of the question card.
     */
    AnimatingProgressBar progressBar;

    /**
     * The view to contain the progress bar and progress description.
     */
    private View progressCircularView;
    /**
     * Text shown under the spinner while a request is running.
     */
    private TextView progressDescription;
    /**
     * The single button on each question card.
     */
    private CustomTypeFaceButton nextButton;
    /**
     * The text view to allow skipping of questions.
     */
    private TextView skipText;
    /**
     * The View to contain the next button.
     */
    private ViewGroup buttonWrapper;

    /**
     * The Wizard to control moving from question to question.
     */
    SurveyWizard surveyController;

    /**
     * The current Fragment being shown to the user, shown again if submitting the answers fails.
     */
    public Fragment currentFragment;
    /**
     * The text shown when you reach the end page.
     */
    String endPageText;
    /**
     * The country for the region selection.
     */
    String countryIso;
    /**
     * Flag to mark that we have already successfully fetched the survey, used to prevent resending of request
     * on entering onResume.
     */
    private volatile boolean surveyLoaded = false;
    /**
     * Flag to mark that the survey has been successfully submitted.
     */
    private volatile boolean surveySubmitted = false;
    /**
     * ID of the survey to fetch data for.
     */
    int surveyId = -1;
    /**
     * Flag handed on to the survey wizard.
     */
    private boolean showAnswerHints = false;
    /**
     * The object containing data to send up to server when survey is completed.
     */
    public AnswerPostData answerPostData;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate custom surveyActivityView from XML
        setContentView(R.layout.activity_survey);

        // Every extra is optional. Without "survey.id.key", surveyId stays -1, and onResume then
        // shows an error and closes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("survey.id.key")) {
                surveyId = extras.getInt("survey.id.key");
            }
            if (extras.containsKey("survey.end.page.text")) {
                endPageText = extras.getString("survey.end.page.text");
            }
            if (extras.containsKey("survey.country.iso")) {
                countryIso = extras.getString("survey.country.iso");
            }
        }
        nextButton = (CustomTypeFaceButton) findViewById(R.id.next_btn);
        skipText = (TextView) findViewById(R.id.txt_skip);
        progressBar = (AnimatingProgressBar) findViewById(R.id.progress);
        progressCircularView = findViewById(R.id.progress_circular);
        progressDescription = (TextView) progressCircularView.findViewById(R.id.progress_description);
        buttonWrapper = (ViewGroup) findViewById(R.id.button_wrapper);

        // Hide UI elements until they are ready to be shown
        nextButton.setVisibility(View.INVISIBLE);
        skipText.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        buttonWrapper.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only fetch the survey if we haven't already done so
        if (!surveyLoaded) {
            // A negative id means no survey was passed in. The activity closes without recording
            // anything.
            if (surveyId >= 0) {
                showProgressCircle(true, getString(R.string.Survey_Fetching_Survey));
                // surveyLoaded is set only when onFetchSurveyEvent gets a successful result. Until
                // then, every resume fetches again.
                ApiProvider.getInstance().getSurveyManager().fetchQuestions(surveyId,
                        getString(R.string.iso639LanguageCode),
                        "com.velnovel.android.da", "call_fetch_survey");
            } else {
                showErrorToast();
                finishSurvey(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the survey calls while this screen is not in front; onResume fetches again.
        ApiProvider.getInstance().getSurveyManager().cancelAll();
    }

    @Override
    protected final int getTitleResId() {
        return 0;
    }

    @Override
    protected final boolean shouldShowPromotion() {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * This is the access point to finish this activity.
     *
     * @param showEndPage
     *            whether the survey was completed and should be recorded as such
     */
    public final void finishSurvey(boolean showEndPage) {
        // Only a completed survey is saved with the current time, reported to the data buffer
        // manager and tracked as SubmitSurvey. With false the activity just closes.
        if (showEndPage) {
            CompletedSurvey completedSurvey = new CompletedSurvey();
            completedSurvey.surveyId = surveyId;
            completedSurvey.timestamp = System.currentTimeMillis();
            ApiProvider.getInstance().getDatabaseManager().insertSurvey(completedSurvey);
            ApiProvider.getInstance().getDataBufferManager().getGateStateOverride();
            AnalyticsHelper.trackEvent(SurveyActivity.this, AnalyticsEvent.SubmitSurvey);
        }
        finish();
    }

    /**
     * Upate the current Fragment being shown.
     * @param toShow The Fragment to show.
     * @param addToBackStack Whether or not the new Fragment will have the ability to be 'back'ed.
     */
    private void showFragment(Fragment toShow, boolean addToBackStack) {
        // Recorded before the commit so onSubmitSurveyEvent can show this fragment again if
        // submitting fails.
        currentFragment = toShow;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.question_fragment_container, toShow);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * Method to update the progress bar at the bottom of each card based on the number of questions
     * left vs. number answered (approximate, may not pre-empt branching).
     */
    final void updateProgress() {
        // Progress is the highest question index in history over questionCount - 1. Example: 5
        // questions, highest index 3, gives 3 / 4 = 0.75.
        AnimatingProgressBar progressBar = this.progressBar;
        float currentProgress = this.progressBar.getProgress();
        SurveyWizard surveyController = this.surveyController;
        int maxQuestionAnswered = surveyController.history.peek();
        for (int prev : surveyController.history) {
            maxQuestionAnswered = Math.max(maxQuestionAnswered, prev);
        }
        // With a single question the divisor is zero. The float division then gives NaN, which the
        // int cast below turns into 0.
        float percentAnswered = 1.0f * maxQuestionAnswered / (surveyController.questionCount - 1);
        // When the current question is not the furthest one reached, part of the remaining share
        // is added. Example: 0.75 with history size 3 and 5 questions adds 0.25 / 3, giving about
        // 0.83.
        if (maxQuestionAnswered != surveyController.history.peek()) {
            percentAnswered += (1 - percentAnswered) / (surveyController.questionCount - (surveyController.history.size() - 1));
        }
        // currentProgress was read from the same bar above, so the two terms cancel. The value set
        // is percentAnswered * 100, truncated: 0.83 gives 83.
        progressBar.setProgress((int) (percentAnswered * 100 - this.progressBar.getProgress() + currentProgress));
    }

    public final void showProgressCircle(boolean show, String description) {
        if (show) {
            progressCircularView.setVisibility(View.VISIBLE);
            // A null description is shown as empty text.
            if (description == null) {
                description = "";
            }
            progressDescription.setText(description);
        } else {
            progressCircularView.setVisibility(View.GONE);
        }
    }

    /**
     * Method to handle back on question cards.
     */
    private void handleBack()
    {
        // surveyController exists only after a successful fetch. Before that, back behaves as it
        // normally does for the activity.
        if (surveyController != null) {
            // navigating is set once the end page is reached. Back then closes without recording
            // the survey.
            if (surveyController.navigating) {
                finishSurvey(false);
            } else {
                // Drop the current question and go back to the one before it, if any
                int nextQ;
                // The top of history is the current question, so two pops are needed to reach the
                // previous one. -300 marks that there is no earlier question, so the survey is
                // left.
                if (surveyController.history != null && surveyController.history.size() != 0) {
                    if (surveyController.history.size() == 1) {
                        surveyController.history.pop();
                        nextQ = -300;
                    } else {
                        surveyController.history.pop();
                        nextQ = surveyController.history.pop();
                    }
                } else {
                    nextQ = -300;
                }
                if (nextQ == -300) {
                    finishSurvey(false);
                } else {
                    try {
                        // Not added to the fragment back stack. Going back follows the wizard
                        // history instead.
                        showFragment(surveyController.getFragment(nextQ), false);
                        updateProgress();
                    } catch (SurveyException e) {
                        Log.e(TAG, "Error while creating next question", e);
                        showErrorToast();
                    }
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The Up button behaves like back.
            case android.R.id.home:
                handleBack();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public final void resetCarrier() {
        // Hides the next button so the reveal below runs again for the next answer.
        nextButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onResult(boolean needsToShowButton) {
        // The button is enabled only while the current answer is usable.
        nextButton.setEnabled(needsToShowButton);
        if (needsToShowButton) {
            // Single-select questions move on as soon as an answer is chosen, by clicking next for
            // the user.
            if (SurveyActivity.this.surveyController.currentQuestion.getInputType().equals(Question.QuestionType.singleselect)) {
                nextButton.performClick();
            } else {
                // The reveal runs only the first time the button becomes visible.
                if (nextButton.getVisibility() != View.VISIBLE) {
                    View viewToRevealAndShowCircularRipple = nextButton;
                    final View myView = viewToRevealAndShowCircularRipple;

                    // get the center for the clipping circle
                    int cx = (myView.getLeft() + myView.getRight()) / 2;
                    int cy = (myView.getTop() + myView.getBottom()) / 2;

                    // get the final radius for the clipping circle
                    int finalRadius = Math.max(myView.getWidth(), myView.getHeight());

                    // create the animator for this view (the start radius is zero)
                    Animator anim = null;
                    // createCircularReveal exists only from Lollipop (API 21) on. On earlier
                    // releases the view is shown without the animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        anim = ViewAnimationUtils.createCircularReveal(
                                myView, cx, cy, 0, finalRadius);
                        // make the view visible and start the animation
                        myView.setVisibility(View.VISIBLE);
                        anim.start();
                    } else {
                        myView.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    /**
     * Callback for when the survey has been fetched.
     * @param requestEvent The returned event containing a list of questions ready to proceed with.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFetchSurveyEvent(SurveyFetchQuestionEvent requestEvent) {
        // The subscription is sticky, so a result posted before this subscriber registered is
        // still delivered. It is removed once handled, so it cannot answer a later survey's fetch.
        EventBus.getDefault().removeStickyEvent(requestEvent);
        showProgressCircle(false, null);
        if (requestEvent.getSuccess()) {
            // Stops onResume from fetching the survey again.
            surveyLoaded = true;
            
            Question.QuestionList questions = requestEvent.questions;
            // Falls back to the device's country when no region was passed in.
            if (countryIso == null || countryIso.isEmpty())
                countryIso = LocationUtil.getCountryIso(SurveyActivity.this);
            surveyController = new SurveyWizard(SurveyActivity.this, questions, countryIso);
            // A survey with no questions is treated as an error and closes the activity.
            if (surveyController.questions.size() != 0) {
                // showAnswerHints is never changed in this class, so this always hands on false.
                surveyController.finished = showAnswerHints;
                nextButton.setEnabled(true);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // nextQ of -100 means the end page should be shown instead of another
                        // question.
                        int nextQ;
                        SurveyWizard surveyController = SurveyActivity.this.surveyController;
                        // Marks the survey as finished for navigation, so back from the end page
                        // closes it.
                        if (surveyController.currentQuestion.isLastQuestion()) {
                            surveyController.navigating = true;
                            nextQ = -100;
                        } else if (surveyController.currentQuestion.hasNextQId()) {
                            int nextQId = -1;
                            boolean lastOption = false;
                            for (AnswerOption option : surveyController.currentQuestion.getOption()) {
                                // Only the first value of the answer is compared.
                                if (option.getValue().equals(surveyController.currentQuestion.getAnswer().getAnswer()[0])) {
                                    if (option.isLastQuestion()) {
                                        lastOption = true;
                                    } else {
                                        // An option without a next id gives -1, which falls back
                                        // to the next question in order below.
                                        nextQId = option.getNextQId() == null ? -1 : option.getNextQId();
                                    }
                                    break;
                                }
                            }
                            if (lastOption) {
                                surveyController.navigating = true;
                                nextQ = -100;
                            } else {
                                nextQ = surveyController.indexOfQuestion(nextQId);
                                // When no question index is found, the survey moves on in order to
                                // the question after the current one.
                                if (nextQ < 0) {
                                    nextQ = surveyController.history.peek() + 1;
                                }
                            }
                        } else {
                            nextQ = surveyController.history.peek() + 1;
                        }
                        if (nextQ == -100) {
                            // Progress jumps to 100 on the end page, whatever updateProgress last
                            // computed.
                            SurveyActivity.this.progressBar.setProgress(100);
                            SurveyActivity.this.answerPostData = new AnswerPostData();
                            AnswerPostData answerPostData = SurveyActivity.this.answerPostData;
                            SurveyWizard surveyWizard = SurveyActivity.this.surveyController;
                            Answer.AnswerList allAnswers = new Answer.AnswerList();
                            // Answers are collected in history order. Questions removed by going
                            // back are not included.
                            for (int qID : surveyWizard.history) {
                                Question q = surveyWizard.questions.get(qID);
                                allAnswers.add(q.getAnswer());
                            }
                            answerPostData.setAnswers(allAnswers);
                            answerPostData.setsID(surveyId);
                            answerPostData.setLanguage(getString(R.string.iso639LanguageCode));
                            answerPostData.setRegion(countryIso);
                            // The device id is the stored "guid" preference, or "" if none is
                            // stored.
                            answerPostData.setDeviceID(ApiProvider.getInstance().getDatabaseManager().getString("guid", ""));
                            answerPostData.setSdkBundleId("com.velnovel.android.da");
                            answerPostData.setSdkPublisherId("MyDataManager");
                            Fragment fragment;
                            // Without text from the intent, the end page uses its own default.
                            if (endPageText == null) {
                                fragment = EndFragment.newInstance();
                            } else {
                                fragment = EndFragment.newInstance(endPageText);
                            }
                            showFragment(fragment, false);
                        } else {
                            try {
                                showFragment(SurveyActivity.this.surveyController.getFragment(nextQ), false);
                                SurveyActivity.this.updateProgress();
                            } catch (SurveyException e) {
                                Log.e(TAG, "Error while creating next question", e);
                                showErrorToast();
                            }
                        }
                    }
                });
                // The range 0 to 100 matches percentAnswered * 100 in updateProgress.
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                buttonWrapper.setVisibility(View.VISIBLE);
                try {
                    showFragment(surveyController.getFragment(0), true);
                    // StartSurvey is tracked only after the first question's fragment has been
                    // created.
                    AnalyticsHelper.trackEvent(SurveyActivity.this, AnalyticsEvent.StartSurvey);
                    updateProgress();
                } catch (SurveyException e) {
                    Log.e(TAG, "Error while starting survey", e);
                    showErrorToast();
                    // If the first question can't be built, there is nothing to show, so the
                    // activity closes.
                    finishSurvey(false);
                }
            } else {
                Log.w(TAG, "Survey invalid!");
                showErrorToast();
                finishSurvey(false);
            }
        } else {
            // Inform user of error
            showErrorToast();

            // Avoids calling finish again when the activity is already closing.
            if (!isFinishing()) {
                finishSurvey(false);
            }
        }
    }
    /**
     * Callback method for when answers have been submitted.
     * @param answerSubmissionEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onSubmitSurveyEvent(SubmitAnswerEvent answerSubmissionEvent) {
        showProgressCircle(false, null);
        if (answerSubmissionEvent.getSuccess()) {
            surveySubmitted = true;
            // Completion is recorded only after the server accepted the answers.
            finishSurvey(true);
        } else {
            showErrorToast();
            // Shows the last fragment again so the user can retry.
            showFragment(currentFragment, false);
        }
    }

    public final void showErrorToast() {
        Toast.makeText(this, getString(R.string.Survey_Error_Occurred), Toast.LENGTH_LONG).show();
    }
}
