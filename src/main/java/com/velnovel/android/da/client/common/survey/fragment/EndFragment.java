/*
 * Shows the closing screen of a survey, with optional body text and an SVG image loaded from the
 * app's assets. The close button has two paths. If the host activity has no collected answers, it
 * cancels the survey work and finishes the survey. Otherwise it shows a progress indicator,
 * removes the current fragment and hands the answers to the survey manager for submission. The
 * host reference is set in onAttach only when the host is a SurveyActivity and is cleared in
 * onDetach, so every use of it in the click handler is null-checked.
 */
package com.velnovel.android.da.client.common.survey.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;
import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.activity.SurveyActivity;
import com.velnovel.android.da.common.utilities.Log;

import java.io.IOException;

public final class EndFragment extends Fragment {

    private View closeButton;
    /**
     * Null before attach, after detach, or when the host is not a SurveyActivity; in those cases a
     * click on the close button does nothing.
     */
    private SurveyActivity activity;

    private static final String BODY_TEXT_KEY = "body_text";
    private String bodyText;

    public static EndFragment newInstance() {
        return new EndFragment();
    }

    /**
     * The text goes into the fragment arguments rather than a field, so it is still there when
     * onCreate reads it, including when the framework recreates the fragment from its arguments.
     */
    public static EndFragment newInstance(String bodyText) {
        EndFragment fragment = new EndFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BODY_TEXT_KEY, bodyText);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set only when newInstance(String) was used; with the no-argument factory bodyText stays
        // null and the check below leaves the layout's own text unchanged.
        if (getArguments() != null && getArguments().containsKey(BODY_TEXT_KEY)) {
            bodyText = getArguments().getString(BODY_TEXT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.survey_fragment_end, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = view.findViewById(R.id.close_survey);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    SurveyActivity surveyActivity = activity;
                    // A null answerPostData is taken to mean nothing was collected, so nothing is
                    // submitted.
                    if (surveyActivity.answerPostData == null) {
                        // Nothing to submit, just close the survey
                        ApiProvider.getInstance().getSurveyManager().cancelAll();
                        surveyActivity.finishSurvey(false);
                    } else {
                        // The progress indicator is shown before the fragment is removed and the
                        // request starts, so the screen is not left blank while the submission
                        // runs.
                        surveyActivity.showProgressCircle(true,
                                surveyActivity.getString(R.string.Survey_Submitting_Survey));
                        FragmentTransaction transaction =
                                surveyActivity.getSupportFragmentManager().beginTransaction();
                        transaction.remove(surveyActivity.currentFragment);
                        transaction.commit();
                        // Runs the removal now instead of on a later main-loop pass, so the
                        // current fragment is already gone when submitAnswers is called.
                        surveyActivity.getSupportFragmentManager().executePendingTransactions();
                        ApiProvider.getInstance().getSurveyManager()
                                .submitAnswers(surveyActivity.answerPostData, "call_post_answers");
                    }
                }
            }
        });

        if (bodyText != null) {
            ((TextView) view.findViewById(R.id.text_body)).setText(bodyText);
        }

        // If the SVG fails to load, the error is logged and the container stays empty; the rest of
        // the screen is still shown.
        try {
            ViewGroup surveyContainer = (ViewGroup) view.findViewById(R.id.iv_questionnaire_image);
            // The asset path is read from the Svg_AppImage string resource, and the assets come
            // from the attached activity.
            SVG svg = SVG.getFromAsset(activity.getAssets(), getString(R.string.Svg_AppImage));
            SVGImageView mis = new SVGImageView(activity);
            mis.setSVG(svg);
            // The image view fills its container in both directions.
            surveyContainer.addView(mis, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        } catch (SVGParseException e) {
            Log.e(EndFragment.class.getSimpleName(), "Error while parsing svg", e);
        } catch (IOException e) {
            Log.e(EndFragment.class.getSimpleName(), "Error while parsing svg", e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host is logged and leaves activity null, which turns the close button into a
        // no-op.
        if (activity instanceof SurveyActivity) {
            this.activity = (SurveyActivity) activity;
        } else {
            Log.e(EndFragment.class.getSimpleName(), "surveyActivity expected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        this.activity = null;
    }

}
