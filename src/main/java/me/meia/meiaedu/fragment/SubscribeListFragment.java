/*
 * Shows a user's subscriptions from a list passed in at creation, with no network call. onCreate
 * reads the parcelable list from the arguments. onViewCreated either shows the empty text or fills
 * a linear list: an item click opens the team's course list, and the open action opens the team
 * detail.
 */
package me.meia.meiaedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.ArrayList;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.SpeakerTeamDetailActivity;
import me.meia.meiaedu.activity.SubscribeCourseListActivity;
import me.meia.meiaedu.adapter.SubscribeListAdapter;
import me.meia.meiaedu.bean.MySubscribeResult;
import me.meia.meiaedu.widget.FullyLinearLayoutManager;

/**
 * 订阅列表Fragment
 */
public class SubscribeListFragment extends Fragment {
    private static final String MY_SUBSCRIBE_LIST = "my_subscribe_list";
    private TextView mEmptyShowTxt;
    /**
     * Null if the fragment was created without arguments; the adapter and the click handlers share
     * it and index it by position.
     */
    private ArrayList<MySubscribeResult.Data> mSubscribeList;
    private RecyclerViewWithFooter mSubscribeListView;


    public SubscribeListFragment() {
    }

    /**
     * The list goes into the arguments bundle, so its items must be parcelable; they are restored
     * with the fragment.
     */
    public static SubscribeListFragment newInstance(ArrayList<MySubscribeResult.Data> list) {
        SubscribeListFragment fragment = new SubscribeListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(MY_SUBSCRIBE_LIST, list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSubscribeList = getArguments().getParcelableArrayList(MY_SUBSCRIBE_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe_list, container, false);
        mEmptyShowTxt = (TextView) view.findViewById(R.id.tv_empty_show);
        mSubscribeListView = (RecyclerViewWithFooter) view.findViewById(R.id.subscribe_list_recyclerview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSubscribeListView.setHasFixedSize(true);
        mSubscribeListView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        // A null or empty list shows only the empty text and sets no adapter.
        if (mSubscribeList != null && mSubscribeList.size() > 0) {
            mEmptyShowTxt.setVisibility(View.GONE);
            SubscribeListAdapter adapter = new SubscribeListAdapter(getActivity(), mSubscribeList);
            adapter.setOnItemClickListener(new SubscribeListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Passes the team id and name of the clicked subscription to the course list
                    // screen.
                    Intent intent = new Intent(getActivity(), SubscribeCourseListActivity.class);
                    intent.putExtra("teamId", mSubscribeList.get(position).getEduteamid());
                    intent.putExtra("teamName", mSubscribeList.get(position).getEduteamname());
                    startActivity(intent);
                }

                @Override
                public void onOpenClick(String teamId) {
                    // The adapter supplies the team id directly; "type_team" is sent where
                    // SpeakerListFragment sends "type_speaker" to the same activity.
                    Intent intent = new Intent(getActivity(), SpeakerTeamDetailActivity.class);
                    intent.putExtra("type", "type_team");
                    intent.putExtra("id", teamId);
                    startActivity(intent);
                }
            });
            mSubscribeListView.setAdapter(adapter);
        } else {
            mEmptyShowTxt.setVisibility(View.VISIBLE);
        }
    }

}
