/*
 * Presents one survey question as a single-select list of option values. It re-checks the first
 * row that matches a stored answer. A tap saves that option as a one-element Answer and reports
 * the question complete. When its visibility changes, it hides the soft keyboard as the page
 * leaves view and slides the title and list in as it appears.
 */
package com.velnovel.android.da.client.common.survey.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.survey.entities.Answer;
import com.velnovel.android.da.client.common.survey.entities.AnswerOption;
import com.velnovel.android.da.client.common.survey.entities.Question;

import java.util.ArrayList;

public final class SingleChoiceFragment extends QuestionFragment {

    /**
     * Kept so setUserVisibleHint can tell whether the view exists yet; it is null until
     * onViewCreated runs.
     */
    private ListView listView;

    public static SingleChoiceFragment newInstance(Question question) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("question", question);

        SingleChoiceFragment fragment = new SingleChoiceFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read under the same key that newInstance wrote; question must be set here before
        // super.onViewCreated reads it for the title.
        question = getArguments().getParcelable("question");

        options = new ArrayList<String>();
        for (AnswerOption option : question.getOption()) {
            options.add(option.getValue());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.survey_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), R.layout.survey_list_item_single_choice, android.R.id.text1,
                        options);

        setListAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Reported incomplete every time the view is created, even when a stored answer is about
        // to be re-checked; only a tap reports true.
        notifyListener(false);

        if (question.getAnswer() != null) {
            // Posted so the check runs after onViewCreated returns and the adapter is attached.
            new Handler().post(new Runnable() {
                public void run() {
                    // Only the first stored value is used, since this question type stores exactly
                    // one.
                    String answerValue = question.getAnswer().getAnswer()[0];

                    for (int i = 0; i < options.size(); i++) {
                        if (options.get(i).equals(answerValue)) {
                            listView.setItemChecked(i, true);
                            // If option values repeat, only the first matching row is checked.
                            break;
                        }
                    }
                }
            });
        }

        if (surveyListener != null) {
            surveyListener.resetCarrier();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This method can be called before the view exists, so the null listView check skips the
        // keyboard and animation work in that case.
        if (listView != null) {
            InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            if (!isVisibleToUser) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            } else {
                // Slides each view in from 100 pixels to the right to its resting place over 250
                // ms; the one Animation instance is shared so the title and the list move
                // together.
                Animation animation = new TranslateAnimation(100, 0, 0, 0);
                animation.setDuration(250);

                titleView.startAnimation(animation);
                listView.startAnimation(animation);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Each adapter item is an option value string, so the tapped row maps straight to its
        // answer value.
        String answerValue = getListAdapter().getItem(position).toString();

        Answer ans = new Answer(question.getId());
        // Wrapped in a one-element array to fit the Answer format shared with multiple choice.
        ans.setAnswer(new String[] {
                answerValue
        });
        question.setAnswer(ans);

        notifyListener(true);
    }

}
