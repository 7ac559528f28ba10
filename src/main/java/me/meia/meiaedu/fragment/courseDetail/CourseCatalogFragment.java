/*
 * Shows a course's chapters and their periods in an expandable list built from the
 * CourseDetailResult passed in the arguments, and marks the period being played. A receiver
 * registered in onAttach and removed in onDetach takes "UPDATE_CATALOG" broadcasts and passes
 * their currPid to the adapter. Tapping a period sends "VIDEO_PLAY" with that period's index in
 * the flat plist. changePayState lets the host pass the pay state on once the adapter exists.
 */
package me.meia.meiaedu.fragment.courseDetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.CatalogAdapter;
import me.meia.meiaedu.bean.CourseDetailResult;

/**
 * 课程简介内的课程目录
 */
public class CourseCatalogFragment extends Fragment {
    private CatalogAdapter mAdapter;
    private ExpandableListView mExpandableListView;
    /**
     * Holds one inner list per chapter, in getClist order, each holding that chapter's periods in
     * getPlist order.
     */
    private List<List<CourseDetailResult.Period>> mPeriodList;
    private static final String COURSE_DETAIL_RESULT = "courseDetailResult";
    private CourseDetailResult mResult;
    private UpdateCatalogReceiver mUpdateCatalogReceiver;

    public static CourseCatalogFragment newInstance(CourseDetailResult detailResult) {
        CourseCatalogFragment fragment = new CourseCatalogFragment();
        Bundle args = new Bundle();
        args.putSerializable(COURSE_DETAIL_RESULT, detailResult);
        fragment.setArguments(args);
        return fragment;
    }

    public CourseCatalogFragment(){
    }

    @Override
    public void onAttach(Activity activity) {
        mUpdateCatalogReceiver = new UpdateCatalogReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("me.meia.course.UPDATE_CATALOG");
        activity.registerReceiver(mUpdateCatalogReceiver, intentFilter);
        // Sent right after registering, so this fragment's receiver gets it too; the currPid of 0
        // reaches the adapter only if the adapter exists when the broadcast is delivered.
        Intent intent = new Intent("me.meia.course.UPDATE_CATALOG");
        intent.putExtra("currPid", 0);
        activity.sendBroadcast(intent);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mResult = (CourseDetailResult) getArguments().getSerializable(COURSE_DETAIL_RESULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_catalog, container, false);
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.expand_list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initPeriodListData();
        mAdapter = new CatalogAdapter(getActivity(), mResult, mPeriodList);
        mExpandableListView.setAdapter(mAdapter);
        // Every chapter starts expanded.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mExpandableListView.expandGroup(i);
        }
        mExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // Maps the tapped child back to its position in the flat plist by id. For example,
            // with plist ids 11, 12 and 21, a tap on id 21 sends currIndex 2. Returning false
            // leaves the click unconsumed.
            for (int i = 0; i < mResult.getPlist().size(); i++) {
                if (mResult.getPlist().get(i).getId() == mPeriodList.get(groupPosition).get(childPosition).getId()) {
                    Intent intent = new Intent("me.meia.course.VIDEO_PLAY");
                    intent.putExtra("currIndex", i);
                    getActivity().sendBroadcast(intent);
                }
            }
            return false;
        });

        // Only a current index above 0 is marked here, by the id of the period at that index.
        if (mResult.getCurrPeriodIndex() > 0 && mAdapter != null) {
            mAdapter.currDataChange(mResult.getPlist().get(mResult.getCurrPeriodIndex()).getId());
        }
    }

    /**
     * Groups periods by chapter id. A period whose chapterid matches no chapter is left out, and
     * if the result or either list is null the catalog has no groups.
     */
    private void initPeriodListData() {
        mPeriodList = new ArrayList<>();
        if ((mResult != null) && (mResult.getClist() != null) && (mResult.getPlist() != null)) {
            for (CourseDetailResult.Chapter chapter : mResult.getClist()) {
                List<CourseDetailResult.Period> list = new ArrayList<>();
                for (CourseDetailResult.Period period : mResult.getPlist()) {
                    if (chapter.getId() == period.getChapterid()) {
                        list.add(period);
                    }
                }
                mPeriodList.add(list);
            }
        }
    }

    /**
     * Does nothing until onViewCreated has built the adapter.
     */
    public void changePayState(int hasPay) {
        if (mAdapter != null) {
            mAdapter.currPayState(hasPay);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        getActivity().unregisterReceiver(mUpdateCatalogReceiver);
        super.onDetach();
    }

    class UpdateCatalogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currPid = intent.getIntExtra("currPid", 0);
            if (mAdapter != null) {
                mAdapter.currDataChange(currPid);
            }
        }
    }
}
