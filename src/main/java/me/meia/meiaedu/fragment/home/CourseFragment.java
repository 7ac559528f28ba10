/*
 * Shows a course list under a bar of three drop-down filters (category, sort order, cost) and
 * passes each choice on to a child VideoListFragment. onCreateView binds the bar's views;
 * onViewCreated attaches or reuses the child list, builds the sort and cost popups, and requests
 * the category list with a POST. The category popup exists only once that request returns code 0,
 * so its button does nothing before then. Each popup marks its bar item selected on show and
 * clears the mark on dismiss. Hosts can also set a category or cost directly through the two
 * public setters.
 */
package me.meia.meiaedu.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.common.bean.CourseCategoryBean;
import me.meia.meiaedu.common.bean.result.BaseListResult;
import me.meia.meiaedu.common.retrofit.HttpBuilder;
import me.meia.meiaedu.common.retrofit.interfaces.Success;
import me.meia.meiaedu.common.utils.AppUtils;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.fragment.VideoListFragment;
import me.meia.meiaedu.widget.CourseTypePopWindow;
import me.meia.meiaedu.widget.ListViewPopWindow;

/**
 * 首页-课程
 */
public class CourseFragment extends Fragment implements View.OnClickListener {

    private TextView mTitleTxt;
    private LinearLayout mClassTypeView;
    private RelativeLayout mTypeCourseView;
    private TextView mTypeCourseTxt;
    private RelativeLayout mTypeTimeView;
    private TextView mTypeTimeTxt;
    private RelativeLayout mTypeTollView;
    private TextView mTypeTollTxt;

    private CourseTypePopWindow mCatePopWin;
    private ListViewPopWindow mTimePopWin;
    private ListViewPopWindow mTollPopWin;
    /**
     * Made with this fragment, so the host can filter the list before the views exist.
     */
    private VideoListFragment mVideoListFragment = VideoListFragment.newInstance();

    /**
     * The chosen index is not passed on: the click handler compares the option text with the first
     * entry to pick PAGE_TYPE_NEW and uses PAGE_TYPE_HOT for every other entry.
     */
    String[] mTimesType = {"最新", "最热"};
    /**
     * The index into this array is passed unchanged as the cost filter, so 0, 1 and 2 are the only
     * valid cost values.
     */
    String[] mTollsType = {"全部", "免费", "付费"};

    public CourseFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);

        mTypeCourseView = view.findViewById(R.id.rl_type_course);
        mTypeCourseView.setOnClickListener(this);
        mTypeTimeView = view.findViewById(R.id.rl_type_time);
        mTypeTimeView.setOnClickListener(this);
        mTypeTollView = view.findViewById(R.id.rl_type_toll);
        mTypeTollView.setOnClickListener(this);
        mClassTypeView = view.findViewById(R.id.ll_type_class);

        mTitleTxt = view.findViewById(R.id.tv_course_type);
        mTitleTxt.getPaint().setFakeBoldText(true);
        mTypeCourseTxt = view.findViewById(R.id.tv_type_course);
        mTypeTimeTxt = view.findViewById(R.id.tv_type_time);
        mTypeTollTxt = view.findViewById(R.id.tv_type_toll);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // commitAllowingStateLoss does not throw if state was already saved, but the add may be
        // lost on restore.
        // A view made again finds its list still in the child manager: that one is kept.
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.fl_course_list);
        if (shown instanceof VideoListFragment) {
            mVideoListFragment = (VideoListFragment) shown;
        } else {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_course_list, mVideoListFragment)
                    .commitAllowingStateLoss();
        }

        // The popup gets the label's current text as its initial choice; trim removes the trailing
        // space that the labels are given when they are set.
        mTimePopWin = new ListViewPopWindow(getActivity(), mTimesType, mTypeTimeTxt.getText().toString().trim());
        mTimePopWin.setOnItemClickListener((position) -> {
            mTypeTimeTxt.setText(mTimesType[position] + " ");
            if (null != mVideoListFragment){
                if ("最新".equals(mTimesType[position])){
                    mVideoListFragment.onUpdateFlag(VideoListFragment.PAGE_TYPE_NEW);
                }else{
                    mVideoListFragment.onUpdateFlag(VideoListFragment.PAGE_TYPE_HOT);
                }
            }

            mTimePopWin.dismiss();
        });

        // Clearing the selected state here covers every way the popup closes, including a dismiss
        // by an item click.
        mTimePopWin.setOnDismissListener(() -> mTypeTimeView.setSelected(false));

        mTollPopWin = new ListViewPopWindow(getActivity(), mTollsType, mTypeTollTxt.getText().toString().trim());
        mTollPopWin.setOnItemClickListener((position) -> {
            mTypeTollTxt.setText(mTollsType[position] + " ");
            // The position in mTollsType is also the cost value sent to the list, e.g. picking the
            // third entry sends 2.
            if (null != mVideoListFragment)
                mVideoListFragment.onUpdateCost(position);

            mTollPopWin.dismiss();
        });

        mTollPopWin.setOnDismissListener(() -> mTypeTollView.setSelected(false));

        getCourseType();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped when AppUtils.isFastClick reports true, so a popup is
        // not shown twice.
        if (AppUtils.isFastClick())
            return;

        switch (view.getId()) {
            case R.id.rl_type_course:
                // categories are not loaded yet
                if (null == mCatePopWin)
                    break;
                mTypeCourseView.setSelected(true);
                mCatePopWin.show(mClassTypeView);
                break;

            case R.id.rl_type_time:
                mTypeTimeView.setSelected(true);
                // The current label is passed again on each show, so a value changed through
                // setCourseCost is reflected in the popup.
                mTimePopWin.show(mClassTypeView, mTypeTimeTxt.getText().toString().trim());
                break;

            case R.id.rl_type_toll:
                mTypeTollView.setSelected(true);
                mTollPopWin.show(mClassTypeView, mTypeTollTxt.getText().toString().trim());
                break;
        }
    }

    /**
     * Can be called before the views exist: the labels are then left unchanged, but the category
     * filter still reaches the child list, which is created with this fragment.
     */
    public void setCourseType(CourseCategoryBean bean) {
        if (null == bean){
            return;
        }

        if (mTitleTxt != null) {
            mTitleTxt.setText(bean.getName());
            mTypeCourseTxt.setText(bean.getName() + " ");
        }
        mVideoListFragment.onUpdateCid(bean.getId());
    }

    /**
     * cost must be 0 to 2 while the views exist, because it indexes mTollsType; before they exist
     * only the child list is updated.
     */
    public void setCourseCost(int cost) {
        if (mTypeTollTxt != null)
            mTypeTollTxt.setText(mTollsType[cost] + " ");
        mVideoListFragment.onUpdateCost(cost);
    }

    private void getCourseType() {
        // On success only code 0 builds the category popup; other codes, parse exceptions (printed
        // and swallowed) and request errors all leave mCatePopWin null.
        new HttpBuilder(getString(R.string.api_cour_categoris))
                .tag(this)
                .success(new Success() {
                    @Override
                    public void Success(String result) {
                        try {
                            BaseListResult<CourseCategoryBean> baseResult = (BaseListResult<CourseCategoryBean>) JsonUtils.toObject(result,
                                    BaseListResult.class, CourseCategoryBean.class);
                            if (baseResult.getCode() == 0)
                                initCourseType(baseResult.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .error(new me.meia.meiaedu.common.retrofit.interfaces.Error() {
                    @Override
                    public void Error(Object... obj) {
                    }
                })
                .post();
    }

    /**
     * Replaces any earlier popup; each call builds a new one from the full category list.
     */
    private void initCourseType(List<CourseCategoryBean> subjectList) {
        mCatePopWin = new CourseTypePopWindow(getActivity(), subjectList);
        mCatePopWin.setOnDismissListener(() -> mTypeCourseView.setSelected(false));

        mCatePopWin.setOnSubjectItemClickListener((parentName, bean) -> {
            // An id of -1 means the parent entry itself was picked: the labels show only the
            // parent name and the filter uses the parent id. For example, a -1 entry with parentid
            // 5 sends 5, while a child with id 12 sends 12 and shows "parent·child" in the title.
            if (-1 == bean.getId()) {
                mTitleTxt.setText(parentName);
                // Unlike setCourseType, these labels get no trailing space; the trim in onClick is
                // not applied to this popup.
                mTypeCourseTxt.setText(parentName);
            } else {
                mTitleTxt.setText(parentName + "·" + bean.getName());
                mTypeCourseTxt.setText(bean.getName());
            }

            if (null != mVideoListFragment){
                mVideoListFragment.onUpdateCid(-1 == bean.getId() ? bean.getParentid() : bean.getId());
            }

            mCatePopWin.dismiss();
        });

    }

}
