package me.meia.meiaedu.activity;

import android.os.Bundle;

import me.meia.meiaedu.R;
import me.meia.meiaedu.fragment.SpeakerListFragment;
import me.meia.meiaedu.widget.viewController.TitleUtils;

/**
 * 讲师列表: all speakers, in the speaker list fragment.
 */
public class SpeakerListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_list);
        mContext = this;
        TitleUtils.setTitle(this, "讲师列表");
        if (savedInstanceState == null) {
            // No team id: the list is not filtered by team.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_speaker_list, SpeakerListFragment.newInstance(null))
                    .commit();
        }
    }
}
