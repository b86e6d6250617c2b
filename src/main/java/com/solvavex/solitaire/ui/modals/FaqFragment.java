/*
 * Shows an expandable FAQ list in which each question is a group with exactly one child holding
 * its answer. Questions and answers come from string-array resources, and each array is extended
 * by up to three localized string dimensions that are appended only when non-empty. Both arrays
 * are built in onViewCreated before the adapter is set. The adapter reads answers by the
 * question's group position, so the two arrays must keep the same length and order. The email
 * button opens native feedback only when that build feature is enabled.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.LocalizedStringDimension;
import com.solvavex.solitaire.R;

public class FaqFragment extends AnalyticsFragment {


    /**
     * Matched by position with FAQ_ANSWER_EXTRA. Empty slots are skipped, so a question slot and
     * its answer slot need to be set, or left empty, together.
     */
    public static final LocalizedStringDimension[] FAQ_QUESTION_EXTRA = {
            new LocalizedStringDimension(DimensionId.text_ldb_faq_question),
            new LocalizedStringDimension(DimensionId.text_faq_question_slot_1),
            new LocalizedStringDimension(DimensionId.text_faq_question_slot_2)
    };
    public static final LocalizedStringDimension[] FAQ_ANSWER_EXTRA = {
            new LocalizedStringDimension(DimensionId.text_ldb_faq_answer),
            new LocalizedStringDimension(DimensionId.text_faq_answer_slot_1),
            new LocalizedStringDimension(DimensionId.text_faq_answer_slot_2),
    };
    /**
     * Start as empty arrays so the adapter reports zero groups until onViewCreated fills them.
     */
    String[] questions = new String[0];
    String[] answers = new String[0];


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_faq;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ((android.widget.TextView) findViewById(R.id.txtRibbon)).setText(R.string.settings_button_faq);

        ExpandableListView lstFaq = (ExpandableListView) findViewById(R.id.lstFaq);
        // ColorDrawable(0) is fully transparent, which removes the visible divider between a
        // question and its answer.
        lstFaq.setChildDivider(new ColorDrawable(0));
        lstFaq.setGroupIndicator(getResources().getDrawable(R.drawable.faq_item_indicator));

        // Each call reads the resource array and appends the non-empty extras. For example, 10
        // built-in questions with only slot 1 set give 11 questions.
        questions = getArray(view.getContext(), R.array.faq_questions, FAQ_QUESTION_EXTRA);
        answers = getArray(view.getContext(), R.array.faq_answers, FAQ_ANSWER_EXTRA);


        lstFaq.setAdapter(new FaqAdapter());

        findViewById(R.id.btnEmail).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the native feedback feature is disabled, the tap does nothing.
                if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_FEEDBACK_MODAL)) {
                    getNavManager().showFeedback();
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public String getScreenName() {
        return "FAQ";
    }

    /**
     * Null-safe count that backs getGroupCount.
     */
    private int getQuestionsLength() {
        return questions == null ? 0 : questions.length;
    }

    /**
     * Builds the result in two passes. The first counts the extras whose text is non-empty, so the
     * array can be sized exactly. The second copies the resource strings and appends those extras
     * in slot order. For example, 5 resource strings with the first and third extras set give a
     * 7-element array: the 5 strings, then extra one, then extra three.
     */
    private String[] getArray(Context context, int arrayId, LocalizedStringDimension[] LocalizedExtra) {
        final String[] hCoded = getResources().getStringArray(arrayId);
        int extraFAQ = 0;
        for (LocalizedStringDimension extra : LocalizedExtra) {
            if (!TextUtils.isEmpty(extra.get(context))) {
                extraFAQ++;
            }
        }
        String[] newList = new String[hCoded.length + extraFAQ];

        System.arraycopy(hCoded, 0, newList, 0, hCoded.length);

        // append only the extras that are set
        int i = hCoded.length;
        for (LocalizedStringDimension extra : LocalizedExtra) {
            String value = extra.get(context);
            // extra.get is called again here, so the i < newList.length check keeps the write in
            // bounds if more values are non-empty now than during the counting pass.
            if (!TextUtils.isEmpty(value) && i < newList.length) {
                newList[i++] = value;
            }
        }
        return newList;
    }

    /**
     * One group per question, each with a single answer child. getGroup and getChild return null
     * because the views read the arrays directly.
     */
    private class FaqAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {
            return getQuestionsLength();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // false fits ids that are just positions.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


            // convertView is ignored, so a fresh TextView is built on every call.
            TextView tv = new TextView(getActivity());
            // The row height is 48dp converted to pixels with the display density, e.g. 96 px at
            // density 2.0. setTextSize(18) is interpreted in sp.
            tv.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics())));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()), 0, 0, 0);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextSize(18);
            tv.setTextColor(getResources().getColor(R.color.tutorial_text_color));
            tv.setText(questions[groupPosition]);
            return tv;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

            tv.setPadding(padding, padding, padding, padding);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(17);

            // Indexed by groupPosition, since each group has only child 0.
            tv.setText(answers[groupPosition]);

            return tv;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
