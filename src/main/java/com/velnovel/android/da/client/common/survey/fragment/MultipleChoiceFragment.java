/*
 * Presents one survey question as a multi-select list of option values. It re-checks the rows that
 * match a previously stored answer. On every tap it rebuilds the question's Answer from all rows
 * that are currently checked. It reports completeness through notifyListener: true while at least
 * one row is checked, false when none are. The question arrives as a parcelable argument, and
 * onCreate must fill question and options before onViewCreated, because both the base class title
 * and the adapter read them.
 */
package com.velnovel.android.da.client.common.survey.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.survey.entities.Answer;
import com.velnovel.android.da.client.common.survey.entities.AnswerOption;
import com.velnovel.android.da.client.common.survey.entities.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class MultipleChoiceFragment extends QuestionFragment {

    public static MultipleChoiceFragment newInstance(Question question) {
        Bundle bundle = new Bundle();
        // The key must match the one read back in onCreate.
        bundle.putParcelable("question", question);

        MultipleChoiceFragment fragment = new MultipleChoiceFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = getArguments().getParcelable("question");

        // Options keep the order of question.getOption(), and list positions index into this list,
        // so both the restore loop and onListItemClick map positions to values through this order.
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

        final ListView listView = (ListView) view.findViewById(android.R.id.list);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), R.layout.survey_list_item_multiple_choice,
                        android.R.id.text1, options);

        setListAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // A stored answer counts as complete right away, before its rows are actually re-checked.
        if (question.getAnswer() != null) {
            notifyListener(true);
            // The checks are posted to run on a later pass of this thread's looper, after
            // onViewCreated has returned and the adapter is in place.
            new Handler().post(new Runnable() {
                public void run() {
                    String[] answers = question.getAnswer().getAnswer();
                    if (answers != null && answers.length != 0) {
                        // Looks up by value. For example, answers {"B"} with options [A, B, C]
                        // checks position 1; if option values repeat, every row with a matching
                        // value is checked.
                        Set<String> answerValues = new HashSet<String>(Arrays.asList(answers));
                        for (int i = 0; i < options.size(); i++) {
                            if (answerValues.contains(options.get(i))) {
                                listView.setItemChecked(i, true);
                            }
                        }
                    }
                }
            });
        } else {
            notifyListener(false);
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The array can hold entries with the value false for rows that were unchecked, which is
        // why each entry's value is tested and not only its key.
        SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
        ArrayList<String> checkedAnswerValues = new ArrayList<String>();

        for (int index = 0; index < checkedPositions.size(); ++index) {
            if (checkedPositions.valueAt(index)) {
                String answerValue = getListAdapter().getItem(checkedPositions.keyAt(index)).toString();
                checkedAnswerValues.add(answerValue);
            }
        }

        // With nothing checked the question is reported incomplete and resetCarrier is called on
        // the listener.
        if (checkedAnswerValues.isEmpty()) {
            notifyListener(false);
            if (surveyListener != null) {
                surveyListener.resetCarrier();
            }
        } else {
            notifyListener(true);
        }

        // Answers follow the key order of the checked positions. For example, rows 0 and 2 of [A,
        // B, C] give {"A", "C"}. A new Answer replaces the old one on every tap, and it holds an
        // empty array when no row is checked.
        String[] answers = new String[checkedAnswerValues.size()];

        Answer ans = new Answer(question.getId());
        ans.setAnswer(checkedAnswerValues.toArray(answers));
        question.setAnswer(ans);
    }

}
