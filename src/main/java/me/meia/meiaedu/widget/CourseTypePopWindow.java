/*
 * Shows a dropdown with two lists side by side: the categories take one third of the width and the
 * subcategories two thirds. Clicking a category records its position, marks it selected and
 * refills the right list from getSubjects. Clicking a subcategory records its id, refills the same
 * list so the adapter can mark that id, and reports the choice together with the current
 * category's name. The last picked id is kept across category switches and passed with whichever
 * category is shown.
 */
package me.meia.meiaedu.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import me.meia.meiaedu.adapter.MyClassTypeAdapter;
import me.meia.meiaedu.adapter.MySubjectTypeAdapter;
import me.meia.meiaedu.common.bean.CourseCategoryBean;

/**
 * Two-level category picker: the categories on the left, the chosen one's subcategories on the
 * right, headed by "全部" (id -1, the whole category). Picking a subcategory reports it with its
 * category's name; the one picked last is shown disabled.
 */
public class CourseTypePopWindow extends PopupWindow {

    private final List<CourseCategoryBean> mClasses;
    private MyClassTypeAdapter mClassAdapter;
    private MySubjectTypeAdapter mSubjectAdapter;
    private OnSubjectItemClickListener mOnSubjectItemClickListener;
    /**
     * Position of the shown category in mClasses; it is 0 until a category is clicked, matching
     * the first subject list built in the constructor.
     */
    private int mCurrClass;
    /**
     * Id of the last picked subcategory, 0 until one is picked; it is handed to the adapter on
     * each refill.
     */
    private int mCurrCateId;

    public CourseTypePopWindow(Context context, List<CourseCategoryBean> classes) {
        super(context);
        mClasses = classes;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(Color.WHITE);

        RecyclerView classView = new RecyclerView(context);
        classView.setLayoutManager(new LinearLayoutManager(context));
        mClassAdapter = new MyClassTypeAdapter(context, mClasses);
        mClassAdapter.setOnItemClickListener((v, pos) -> {
            mCurrClass = pos;
            mClassAdapter.updateSelect(pos);
            // Switching category only changes the right list; nothing is reported until a
            // subcategory is picked.
            mSubjectAdapter.updateData(getSubjects(pos), mCurrCateId);
        });
        classView.setAdapter(mClassAdapter);

        RecyclerView subjectView = new RecyclerView(context);
        subjectView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with the first category's subjects, or an empty list when there are no
        // categories.
        mSubjectAdapter = new MySubjectTypeAdapter(context, getSubjects(0));
        mSubjectAdapter.setOnItemClickListener(bean -> {
            mCurrCateId = bean.getId();
            mSubjectAdapter.updateData(getSubjects(mCurrClass), mCurrCateId);
            if (mOnSubjectItemClickListener != null) {
                // The category name is looked up through the class adapter at mCurrClass, the
                // category whose subjects are showing.
                mOnSubjectItemClickListener.onSubjectItemClick(mClassAdapter.getCurrClass(mCurrClass).getName(), bean);
            }
        });
        subjectView.setAdapter(mSubjectAdapter);

        // Zero widths with weights 1 and 2 split the row one third to two thirds.
        content.addView(classView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(subjectView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable with outside touch enabled lets a tap outside close the popup, and
        // being focusable lets the back key close it too.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * "全部" of the category at the position, then its subcategories.
     */
    private List<CourseCategoryBean> getSubjects(int classPos) {
        List<CourseCategoryBean> subjects = new ArrayList<>();
        // A null list, or a position past the end, gives an empty list instead of failing.
        if (mClasses == null || classPos >= mClasses.size()) {
            return subjects;
        }
        CourseCategoryBean parent = mClasses.get(classPos);
        // The "全部" entry has id -1 and the category's id as its second value, and it always heads
        // the list.
        subjects.add(new CourseCategoryBean(-1, parent.getId(), "全部"));
        if (parent.getCategoryList() != null) {
            subjects.addAll(parent.getCategoryList());
        }
        return subjects;
    }

    public void show(View anchor) {
        // Opens the popup just below the anchor view.
        showAsDropDown(anchor);
    }

    public void setOnSubjectItemClickListener(OnSubjectItemClickListener listener) {
        mOnSubjectItemClickListener = listener;
    }

    public interface OnSubjectItemClickListener {
        void onSubjectItemClick(String parentName, CourseCategoryBean bean);
    }
}
