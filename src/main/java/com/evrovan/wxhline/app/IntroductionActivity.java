/*
 * Runs a one-time introduction: three full-screen images are shown in a ViewPager, with a row of
 * dot indicators under it, one dot per image. Selecting a page moves the highlighted dot, tracked
 * in oldBottomPointView, which both generateStripView and onPageSelected write. The experience
 * button on the last page starts hidden and is revealed when that page is selected. Tapping it
 * opens MainActivity and finishes this screen. The dots must be built before the adapter is set,
 * because the page-change listener looks up dots by child index.
 */
package com.evrovan.wxhline.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.wxhline.R;
import com.wlx.common.util.ScreenUtils;

/**
 * 介绍页
 */

public class IntroductionActivity extends BaseActivity {
	private ViewPager viewpager;
	private ViewPagerAdapter mAdapter;
	private LinearLayout bannerBottom;
	private ImageView oldBottomPointView;
	private LayoutInflater inflater;
	/**
	 * Set once the last page's button has been revealed from onPageSelected, so the lookup runs
	 * only on the first arrival.
	 */
	private boolean isInitAnimation = false;
	/**
	 * Distinguishes the first creation of the last page, where the button starts invisible, from
	 * later re-creations after the pager destroyed it, where it shows at once.
	 */
	private boolean isInitInstantiateItemed = false;
	private Integer[] introduceIcons = new Integer[] { R.drawable.defoult_01,
			R.drawable.defoult_02, R.drawable.defoult_03 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		initViews();
	}

	private void initViews() {
		inflater = LayoutInflater.from(this);

		bannerBottom = (LinearLayout) findViewById(R.id.banner_bottom);
		// Child index i of bannerBottom is the dot for page i; onPageSelected relies on this
		// one-to-one order.
		for (int i = 0; i < introduceIcons.length; i++) {
			bannerBottom.addView(generateStripView(i == 0));
		}

		viewpager = (ViewPager) findViewById(R.id.pagger);
		mAdapter = new ViewPagerAdapter();
		viewpager.setAdapter(mAdapter);
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(onPageChangeListener);
	}

	private void gotoEntryActivity() {
		startActivity(new Intent(this, MainActivity.class));
		// Passing 0 for both animations suppresses the transition; finish() removes this screen,
		// so Back from MainActivity does not return here.
		overridePendingTransition(0, 0);
		finish();
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Null only if no dot was ever created; otherwise it is the previously selected dot,
			// which is reset to the unselected drawable.
			if (oldBottomPointView != null) {
				oldBottomPointView.setBackgroundResource(R.drawable.yd_dot_01);
			}

			try {
				ImageView pointView = (ImageView) bannerBottom
						.getChildAt(position);
				pointView.setBackgroundResource(R.drawable.yd_dot_02);
				oldBottomPointView = pointView;

				//滑动到最后一页时显示体验按钮
				if ((position == introduceIcons.length - 1) && !isInitAnimation &&
					mAdapter != null) {
					// Looks up the last page by the position instantiateItem tagged it with. Any
					// failure in this block is swallowed by the empty catch.
					mAdapter.getContainer().findViewWithTag(position).findViewById(R.id.btn_experience).setVisibility(View.VISIBLE);
					isInitAnimation = true;
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	class ViewPagerAdapter extends PagerAdapter {
		ViewGroup container;

		@Override
		public int getCount() {
			return introduceIcons.length > 0 ? introduceIcons.length : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Kept so onPageSelected can search the pager's children for the last page by its tag.
			this.container = container;
			View view = inflater.inflate(R.layout.adapter_introduce, null, false);
			view.findViewById(R.id.image_introduce).setBackgroundResource(introduceIcons[position]);

			Button btnExperience = ( (Button) view.findViewById(R.id.btn_experience));
			updateExperienceButton(btnExperience, position);

			btnExperience.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoEntryActivity();
				}
			});

			// The tag is an Integer, so findViewWithTag(position) matches by equals against the
			// same boxed position.
			view.setTag(position);
			container.addView(view, position);
			return view;
		}

		private void updateExperienceButton(Button btnExperience, int position) {
			// With three icons the last position is 2. A ViewPager normally creates the neighbour
			// of the current page in advance, so page 2 is first built while page 1 is showing and
			// gets an invisible button. Any later rebuild of page 2 shows the button directly.
			// Other positions keep the layout's default visibility.
			if( position == introduceIcons.length - 1 && !isInitInstantiateItemed){
				isInitInstantiateItemed = true;
				btnExperience.setVisibility(View.INVISIBLE);
			}else if( position == introduceIcons.length - 1 && isInitInstantiateItemed){
				btnExperience.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public ViewGroup getContainer(){
		 	return container;
		}
	}

	private View generateStripView(boolean isFirst) {
		ImageView pointView = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Dots after the first get a 10 dp left margin for spacing. The first starts selected and
		// is remembered so the first page change can clear it.
		if (!isFirst) {
			lp.setMargins(ScreenUtils.dp2px(10.0F), 0, 0, 0);
			pointView.setBackgroundResource(R.drawable.yd_dot_01);
		} else {
			oldBottomPointView = pointView;
			pointView.setBackgroundResource(R.drawable.yd_dot_02);
		}
		pointView.setLayoutParams(lp);
		return pointView;
	}

}
