/*
 * Shows a list of image URLs in a swipeable ViewPager, one full-size ImageView per page, with an
 * "n/total" counter. Callers start it only through gotoActivity, which packs the URL list and the
 * start index into the Intent. onCreate reads them back, clamps the index, and wires up the pager,
 * the adapter and a page listener, all of which read the shared mUrls. Tapping any image finishes
 * the activity.
 */
package com.evrovan.wxhline.read.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.BaseActivity;
import com.wlx.common.imagecache.ImageLoadManager;

import java.util.ArrayList;

// The images of an article, one per page, starting at the tapped one; a tap closes it.
public class DetailPreViewActivity extends BaseActivity {
    /**
     * Extra keys shared by gotoActivity and onCreate; both sides must use these same constants.
     */
    private static final String INTENT_KEY_URLS = "urls";
    private static final String INTENT_KEY_INDEX = "index";

    private ArrayList<String> mUrls;
    private TextView mTvIndex;

    public static void gotoActivity(Context context, ArrayList<String> urls, int index) {
        Intent intent = new Intent(context, DetailPreViewActivity.class);
        intent.putStringArrayListExtra(INTENT_KEY_URLS, urls);
        intent.putExtra(INTENT_KEY_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_preview);

        mUrls = getIntent().getStringArrayListExtra(INTENT_KEY_URLS);
        // Clamps the requested index into the list: with 5 urls, 7 gives min(7, 4) = 4, and -2
        // gives max(0, -2) = 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(INTENT_KEY_INDEX, 0), mUrls.size() - 1));

        mTvIndex = (TextView) findViewById(R.id.tv_detail_preview_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_detail_preview);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Jumps without a scroll animation. showIndex is then called directly, so the counter is
        // filled whether or not the pager reports this first selection.
        viewPager.setCurrentItem(index, false);
        showIndex(index);
    }

    private void showIndex(int position) {
        // Turns the zero-based page into a one-based label; position 2 of 5 urls shows "3/5".
        mTvIndex.setText((position + 1) + "/" + mUrls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page's key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(DetailPreViewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The image for this position is requested only when the pager creates the page, into
            // the view just added.
            ImageLoadManager.getInstance().loadImage(mUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view added in instantiateItem, so removing it undoes that add.
            container.removeView((View) object);
        }
    }
}
