/*
 * Builds a single-choice list from ShareSDK's sorted platforms plus a last "none" row, and checks
 * the row for the saved setting. A tap saves that row's value to AppPrefs and closes the screen.
 * Two parallel lists keep the positions aligned: labels feed the adapter and values hold what is
 * stored, so position i means the same choice in both.
 */
package com.evrovan.wxhline.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.share.core.Platform;
import com.evrovan.wxhline.share.core.ShareSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the platform of the quick-share gesture: one of the share platforms, or none ("nothing").
 */
public class ShareSetActivity extends SwipeBackActivity {

    /**
     * The stored value for the none row, kept apart from its translated label so the saved setting
     * does not depend on the display language.
     */
    private static final String PLATFORM_NOTHING = "nothing";

    public static void gotoActivity(Context context) {
        context.startActivity(new Intent(context, ShareSetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_set);

        // Back in the title bar closes the screen without saving.
        new TitleBarBinder(this, (TitleBar) findViewById(R.id.titlebar))
                .init().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).setTitle(getString(R.string.setting_gesture_quick_share));

        // The rows are the platform names, then "none"; the values saved are the names and "nothing".
        final List<String> values = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        for (Platform platform : ShareSDK.getSortedPlatforms()) {
            values.add(platform.getName());
            labels.add(platform.getName());
        }
        // Added last to both lists, so its row index matches its value index.
        values.add(PLATFORM_NOTHING);
        labels.add(getString(R.string.share_set_nothing));

        ListView listView = (ListView) findViewById(R.id.lv_share_set);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        // Nothing saved yet means the gesture shares to Moments, as the reading page does.
        String current = AppPrefs.getInstance().getShareSkillPlatform();
        // indexOf gives -1 when the saved value, or the default, is not among the listed platform
        // names.
        listView.setItemChecked(values.indexOf(TextUtils.isEmpty(current) ? "朋友圈" : current), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value is saved, not the label, so the none row stores "nothing" rather than
                // its translated text.
                AppPrefs.getInstance().setShareSkillPlatform(values.get(position));
                finish();
            }
        });
    }
}
