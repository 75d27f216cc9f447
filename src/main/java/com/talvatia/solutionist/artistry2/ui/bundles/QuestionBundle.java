/*
 * Shows a questionnaire as a diagnosis mode, with each question's answers in a CheckBoxGroup and
 * the checked answer ids kept as one comma-separated string in SharedData. After createView,
 * onAnimationEnd builds the first three questions, and expandQuestion (the ok button, or at once
 * in history mode) adds questions 4 to 17. Outside history mode, each check change updates an
 * id-indexed array, then rewrites or clears the stored string and calls notifyDiagnosis. In
 * history mode the stored string restores the checks, but no listener is attached, so changes
 * there are not recorded. Most camera-diagnosis overrides return null, zero or false, or do
 * nothing.
 */
package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Utils;
import com.talvatia.solutionist.artistry2.widget.CheckBoxGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The class is its own listener: onClick serves the three buttons wired in initQuestion, and
 * onChecked serves each CheckBoxGroup built outside history mode.
 */
public class QuestionBundle extends DiagnosisBundle implements View.OnClickListener, CheckBoxGroup.OnCheckedListener {
    private static final String TAG = "QuestionBundle";

    /**
     * Holds one group per question built so far. onAnimationEnd builds questions only while this
     * list is empty, and createView replaces it with a new empty list.
     */
    private ArrayList<CheckBoxGroup> checkboxGroupList;
    /**
     * This is the root returned by createView. expandQuestion, addMoreQuestion and resetScroll
     * look up their views in it, so they need createView to have run first.
     */
    private View mContainer;
    private LayoutInflater mInflater;

    public interface OnNextBtnClickListener {
        void onClick();
    }

    /**
     * This may be null, and then a tap on btn_next does nothing.
     */
    private OnNextBtnClickListener clickListener;
    public void setOnNextBtnClickListener(OnNextBtnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public String getModeName() {
        return "Question";
    }

    @Override
    public String getMode() {
        return "MODE_QUESTION";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Question);
    }

    @Override
    protected void decodeAnalysisBottomTitle() {

    }

    @Override
    protected void setResultValue(Object value) {
        // The value is keyed by getMode(), "MODE_QUESTION". It is either the comma-joined id
        // string from saveQuestionValues or null once every answer is unchecked.
        SharedData.getInstance().setResultValue(getMode(), value);
    }

    @Override
    public Object getResultValue() {
        return SharedData.getInstance().getResultValue(getMode());
    }

    public void setSelectIndex(String index) {
        // This is keyed by getModeName(), "Question", which is a different key from the one the
        // result value uses.
        SharedData.getInstance().setSelectedIndex(getModeName(), index);
    }

    @Override
    protected TextView getViewSubResultTitle() {
        return null;
    }

    @Override
    protected TextView getViewSubResultText() {
        return null;
    }

    @Override
    protected RatingBar getViewResultStar() {
        return null;
    }

    @Override
    protected TextView getViewSubResult() {
        return null;
    }

    @Override
    public void refreshTitle() {
    }

    @Override
    public void refreshProgress(boolean result, boolean animate) {
    }

    @Override
    protected void refreshRatingBar() {
    }

    @Override
    protected void refreshResultDescription() {

    }

    @Override
    protected void refreshGuideBg() {

    }

    @Override
    protected int getGuideBgId() {
        return 0;
    }

    @Override
    public int getCurrentModeLevel() {
        return 0;
    }

    /**
     * This mode runs no camera analysis, so it offers no task and reports that none was executed.
     */
    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        return null;
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        return false;
    }

    @Override
    public String getDiagFileName() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    protected int[] getCompareImages() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public String getOrgFileName() {
        return null;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    protected int getLED() {
        return 0;
    }

    @Override
    public void onCleared() {
    }

    @Override
    protected boolean onKeyCamera() {
        return false;
    }

    @Override
    public String getJSONKeyName() {
        return "Question";
    }

    public QuestionBundle(Activity activity, JSONObject jsonObject) {
        super(activity, jsonObject);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Questions are not built here. onAnimationEnd builds them once the animation ends.
        mContainer = super.createView(inflater);
        mInflater = inflater;

        // A fresh empty list makes onAnimationEnd build the questions again for this newly created
        // view.
        checkboxGroupList = new ArrayList<>();
        Log.i(TAG, "CameraData.getInstance().isHistoryMode():" + CameraData.getInstance().isHistoryMode());

        return mContainer;
    }

    @Override
    protected int getLayout() {
        return R.layout.question_fragment;
    }

    private void initQuestion(final View contentView) {
        LinearLayout qcontainer = contentView.findViewById(R.id.question_container);
        if(qcontainer != null) {
            // Keeps the first child and drops question items from an earlier build.
            qcontainer.removeViews(1, qcontainer.getChildCount() - 1);
        }

        contentView.findViewById(R.id.ok_btn).setOnClickListener(this);
        contentView.findViewById(R.id.move_top_btn).setOnClickListener(this);
        contentView.findViewById(R.id.btn_next).setOnClickListener(this);

        int[] questionTextIds = { R.string.Question1, R.string.Question2, R.string.Question3, R.string.Question4, R.string.Question5,
                R.string.Question6, R.string.Question7, R.string.Question8, R.string.Question9, R.string.Question10,
                R.string.Question11, R.string.Question12, R.string.Question13, R.string.Question14, R.string.Question15,
                R.string.Question16, R.string.Question17
        };

        // One slot per answer id, so question 1 keeps all of its up to three answers. A slot holds
        // the id while that answer is checked, or 0.
        mSelected = new int[10 * (questionTextIds.length + 1)];

        int[] answerTextIds1 = { R.string.Answer1_1, R.string.Answer1_2, R.string.Answer1_3, R.string.Answer1_4,
                R.string.Answer1_5, R.string.Answer1_6, R.string.Answer1_7, R.string.Answer1_8
        };

        int[] answerTextIds2 = { R.string.Answer2_1, R.string.Answer2_2, R.string.Answer2_3, R.string.Answer2_4 };

        TextView question_desc = contentView.findViewById(R.id.question_desc_label);
        // The %d in the description is filled with the question count, 17.
        question_desc.setText(String.format(getString(com.talvatia.solutionist.artistry2.R.string.QuestionDesc), questionTextIds.length));

        // The first three questions are shown right away; the rest are added by addMoreQuestion()
        for(int i = 0; i < 3; i++) {
            final LinearLayout questionBoxView = addQuestionItem(qcontainer, questionTextIds[i], questionTextIds.length, i);

            CheckBoxGroup checkBoxGroup = new CheckBoxGroup(getActivity());
            checkboxGroupList.add(checkBoxGroup);
            checkBoxGroup.setOrientation(LinearLayout.VERTICAL);

            // Questions 1 and 2 share the eight-answer set, with ids 11 to 18 and 21 to 28.
            // Question 3 uses the four-answer set, with ids 31 to 34.
            switch (i) {
                case 0:
                case 1:
                    checkBoxGroup.setButtonResource(R.drawable.btn_checkbox);
                    if(CameraData.getInstance().isHistoryMode()) {
                        // An answer starts checked when its id, as a string, is in the stored
                        // list. For example, a stored "12,31" checks the second answer of question
                        // 1 and the first answer of question 3.
                        ArrayList<String> results = getSelectIds();
                        for(int j = 1; j <= answerTextIds1.length; j++) {
                            int id = 10 * (i + 1) + j;
                            checkBoxGroup.addItem(getString(answerTextIds1[j - 1]), id, results.contains(String.valueOf(id)));
                        }
                    } else {
                        for (int j = 1; j <= answerTextIds1.length; j++) {
                            checkBoxGroup.addItem(getString(answerTextIds1[j - 1]), 10 * (i + 1) + j);
                        }
                    }
                    break;
                case 2:
                    checkBoxGroup.setButtonResource(R.drawable.btn_checkbox);

                    if(CameraData.getInstance().isHistoryMode()) {
                        ArrayList<String> results = getSelectIds();
                        for(int j = 1; j <= answerTextIds2.length; j++) {
                            int id = 10 * (i + 1) + j;
                            Log.i(TAG, "id:" + id);
                            Log.i(TAG, "results.contains(String.valueOf(id)):" + results.contains(String.valueOf(id)));
                            checkBoxGroup.addItem(getString(answerTextIds2[j - 1]), id, results.contains(String.valueOf(id)));
                        }
                    } else {
                        for (int j = 1; j <= answerTextIds2.length; j++) {
                            checkBoxGroup.addItem(getString(answerTextIds2[j - 1]), 10 * (i + 1) + j);
                        }
                    }
                    break;
            }

            LinearLayout container = questionBoxView.findViewById(R.id.answer_container);
            // Without this listener, checks in a history view never reach onChecked and never
            // rewrite the stored answers.
            if(CameraData.getInstance().isHistoryMode() == false) {
                checkBoxGroup.setOnCheckedListener(this);
            }
            container.addView(checkBoxGroup);
        }

        // History mode shows all 17 questions at once instead of waiting for the ok button.
        if(CameraData.getInstance().isHistoryMode()) {
            expandQuestion();
        }
    }

    private void addMoreQuestion() {
        // Questions 4 to 17 (indices 3 to 16) all share the four generic answers, giving ids 41 to
        // 44 up to 171 to 174.
        LinearLayout qcontainer = mContainer.findViewById(R.id.question_container);
        int[] questionTextIds = { R.string.Question1, R.string.Question2, R.string.Question3, R.string.Question4, R.string.Question5,
                R.string.Question6, R.string.Question7, R.string.Question8, R.string.Question9, R.string.Question10,
                R.string.Question11, R.string.Question12, R.string.Question13, R.string.Question14, R.string.Question15,
                R.string.Question16, R.string.Question17
        };

        int[] answerTextIds = { R.string.Answer1, R.string.Answer2, R.string.Answer3, R.string.Answer4 };
        // The stored value is read once before the loop, because building the views does not
        // change it.
        ArrayList<String> results = getSelectIds();
        for(int i = 3; i < questionTextIds.length; i++) {
            final LinearLayout questionBoxView = addQuestionItem(qcontainer, questionTextIds[i], questionTextIds.length, i);
            CheckBoxGroup checkBoxGroup = new CheckBoxGroup(getActivity());
            checkboxGroupList.add(checkBoxGroup);
            if(CameraData.getInstance().isHistoryMode() == false) {
                checkBoxGroup.setOnCheckedListener(this);
            }
            checkBoxGroup.setOrientation(LinearLayout.VERTICAL);

            checkBoxGroup.setButtonResource(R.drawable.btn_checkbox);
            if(CameraData.getInstance().isHistoryMode()) {
                for(int j = 1; j <= answerTextIds.length; j++) {
                    int id = 10 * (i + 1) + j;
                    checkBoxGroup.addItem(getString(answerTextIds[j - 1]), id, results.contains(String.valueOf(id)));
                }
            } else {
                for (int j = 1; j <= answerTextIds.length; j++) {
                    checkBoxGroup.addItem(getString(answerTextIds[j - 1]), 10 * (i + 1) + j);
                }
            }

            LinearLayout container = questionBoxView.findViewById(R.id.answer_container);
            container.addView(checkBoxGroup);
        }
    }

    private LinearLayout addQuestionItem(LinearLayout container, int textid, int cnt, int index) {
        LinearLayout questionBoxView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.question_item, null);
        TextView questionTextView = questionBoxView.findViewById(R.id.title);
        // Each item is added with an 8dp top margin, set on the container's own LayoutParams
        // object, which is then passed for the child.
        LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams)container.getLayoutParams();
        margin.topMargin = (int) Utils.getPxFromDip(getActivity(), 8);
        container.addView(questionBoxView, margin);
        questionTextView.setText(textid);

        TextView index_label = questionBoxView.findViewById(R.id.index);
        // For example, index 2 with cnt 17 shows "(3 / 17)".
        index_label.setText(String.format("(%d / %d)", index + 1, cnt));
        return questionBoxView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                expandQuestion();
                break;
            case R.id.move_top_btn:
                resetScroll();
                break;
            case R.id.btn_next:
                if(clickListener != null) clickListener.onClick();
                break;
        }
    }

    private void expandQuestion() {
        // Records in LitePreference that the full list has been shown.
        LitePreference.setBoolean(getActivity(), "QUESTION_EXPANDED", true);
        mContainer.findViewById(R.id.more_question_container).setVisibility(View.GONE);
        mContainer.findViewById(R.id.move_top_btn).setVisibility(View.VISIBLE);
        if(CameraData.getInstance().isHistoryMode() == false) {
            // The next button stays hidden in history mode.
            mContainer.findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
        }
        // This adds the remaining 14 questions below the first three.
        addMoreQuestion();
    }

    public void resetScroll() {
        final ScrollView scrollView = mContainer.findViewById(R.id.scrollview);
        scrollView.scrollTo(0, 0);
    }

    /** Selection */
    private int[] mSelected = null;

    @Override
    public void onChecked(boolean isChecked, int id) {
        // This is a fallback for when onChecked runs before initQuestion has sized the array. It
        // has the same 180 slots, enough for the highest id, 174.
        if (mSelected == null) {
            mSelected = new int[180];
            for(int i = 0; i < mSelected.length; i++)
                mSelected[i] = 0;
        }

        // Answer ids are encoded as (question number * 10 + answer number); each has its own slot.
        int index = id;
        if (isChecked) {
            // For example, checking answer 2 of question 3 stores 32 in mSelected[32], and
            // unchecking it sets that slot back to 0.
            mSelected[index] = id;
        } else {
            mSelected[index] = 0;
        }

        // Any nonzero slot means at least one answer is still checked, so the joined string is
        // saved and the method returns early. Otherwise the loop falls through to clear the
        // result.
        for(int i = 0; i < mSelected.length; i++) {
            if(mSelected[i] != 0) {
                saveQuestionValues();
                notifyDiagnosis();
                return;
            }
        }

        // When the last answer is unchecked, the result becomes null rather than an empty string,
        // so getSelectIds later returns an empty list.
        setResultValue(null);
        notifyDiagnosis();
        return;
    }

    private void saveQuestionValues() {
        List<String> items = new ArrayList<>();
        // Slots are scanned in ascending order, so ids are joined in ascending order whatever the
        // click order. Checking 31 and then 12 gives "12,31".
        for(int i = 0; i < mSelected.length; i++)
            if(mSelected[i] != 0) items.add(String.valueOf(mSelected[i]));

        // With no checked slot, the previous value is left unchanged. onChecked only calls this
        // method after finding a nonzero slot.
        if(items.size() > 0) setResultValue(TextUtils.join(",", items));
    }

    private ArrayList<String> getSelectIds() {
        ArrayList<String> ids = new ArrayList<>();
        // A null value means nothing has been saved yet or everything was cleared. The empty list
        // leaves every answer unchecked.
        if(getResultValue() == null) {
            Log.i(TAG, "getResultValue() == null");
            return ids;
        }

        // The cast expects the String written by saveQuestionValues. For example, "12,31" splits
        // into ["12", "31"], which are matched against String.valueOf of each id.
        String result = (String)getResultValue();
        Log.i(TAG, "getResultValue():" + result);
        String[] results = result.split(",");
        for(int i = 0; i < results.length; i++) {
            ids.add(results[i]);
        }

        return ids;
    }

    @Override
    public void onAnimationEnd() {
        Log.i(TAG, "onAnimationEnd");
        // Builds the questions only after the bundle's animation has ended, once: picking a
        // customer calls this again, and a rebuild would drop questions 4 to 17 and the checks.
        if (checkboxGroupList.isEmpty()) initQuestion(mContainer);
    }
}
