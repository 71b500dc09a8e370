/*
 * Builds the public account detail header from one inflated layout and fills it from a GzhAccount.
 * The constructor finds each view and wraps the subscribe button, its reveal container and
 * progress bar in a RevealButtonController, which gets the "subscribed" and "subscribe" labels.
 * Callers add getRootView to their screen, register an OnSubClickListener, then call update to
 * fill the texts, logo, badge and button state. updateSubBtnUI and updateSubNumUI can be called
 * again on their own to refresh just the button or the count. Taps on the subscribe button reach
 * the listener only if one is set.
 */
package com.evrovan.wxhline.gzh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;

import com.evrovan.widget.SButton;
import com.evrovan.widget.SImageView;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.widget.reveal.RevealFrameLayout;
import com.evrovan.wxhline.base.widget.reveal.RevealButtonController;
import com.evrovan.wxhline.base.widget.reveal.RevealButtonController.RevealButtonBuilder;
import com.evrovan.wxhline.utils.BitmapUtil;
import com.wlx.common.imagecache.ImageLoadManager;
import com.wlx.common.imagecache.ImageLoader;

public class GzhDetailInfoView implements OnClickListener {

    private Context mContext;

    private SImageView mIvLogo;
    private STextView mTvName;
    private STextView mTvWxNum;
    private STextView mTvSubNum;
    private STextView mTvSummery;
    private STextView mTvIdentifyDetail;
    private View mRootView;
    private SButton mBtnSub;

    private RevealButtonController mSubBtnController;

    private OnSubClickListener mCallback;

    public GzhDetailInfoView(Context context) {
        mContext = context;

        // Inflated with a null parent, so the view has no layout params until the caller adds it
        // to a container.
        mRootView = LayoutInflater.from(context).inflate(R.layout.layout_gzh_detail_info, null);
        mIvLogo = (SImageView) mRootView.findViewById(R.id.iv_gzh_detail_icon);
        mTvName = (STextView) mRootView.findViewById(R.id.tv_gzh_detail_name);
        mTvWxNum = (STextView) mRootView.findViewById(R.id.tv_gzh_detail_wxnum);
        mTvSubNum = (STextView) mRootView.findViewById(R.id.tv_gzh_detail_subnum);
        mTvSummery = (STextView) mRootView.findViewById(R.id.tv_gzh_detail_summery);
        mTvIdentifyDetail = (STextView) mRootView.findViewById(R.id.tv_gzh_detail_wxidentify);

        mBtnSub = (SButton) mRootView.findViewById(R.id.btn_gzh_detail_sub);
        mBtnSub.setOnClickListener(this);

        RevealFrameLayout animatorContainer = (RevealFrameLayout) mRootView.findViewById(R.id.fl_gzh_detail_sub_btn_container);
        ProgressBar pb = (ProgressBar) mRootView.findViewById(R.id.pb_gzh_detail_sub);
        RevealButtonBuilder builder = new RevealButtonBuilder();

        builder.setContainer(animatorContainer);
        builder.setButton(mBtnSub);
        builder.setProgressBar(pb);
        // The added text is the label for the subscribed state; the add text on the next line is
        // the label for the unsubscribed state.
        builder.setAddedText(getString(R.string.gzh_sub_allready));
        builder.setAddText(getString(R.string.gzh_sub));

        mSubBtnController = new RevealButtonController(builder);
    }

    public View getRootView() {
        return mRootView;
    }

    public void setCallback(OnSubClickListener callback) {
        mCallback = callback;
    }

    public RevealButtonController getSubButtonController() {
        return mSubBtnController;
    }

    private String getString(int resid) {
        return mContext.getString(resid);
    }

    private String getString(int resid, Object... formatArgs) {
        return mContext.getString(resid, formatArgs);
    }

    public void update(GzhAccount gzhAccount) {
        // Each text falls back to a resource string when the account value is null or empty; a
        // present WeChat number is formatted into gzh_wxnum_info rather than shown raw.
        mTvName.setText(!TextUtils.isEmpty(gzhAccount.getName()) ? gzhAccount.getName() : getString(R.string.unknown));
        mTvWxNum.setText(!TextUtils.isEmpty(gzhAccount.getWxNum()) ? getString(R.string.gzh_wxnum_info, gzhAccount.getWxNum()) : getString(R.string.gzh_no_wxnum));
        updateSubNumUI(gzhAccount.getSubscribeNum());
        mTvSummery.setText(!TextUtils.isEmpty(gzhAccount.getSummary()) ? gzhAccount.getSummary() : getString(R.string.gzh_no_summery));
        mTvIdentifyDetail.setText(!TextUtils.isEmpty(gzhAccount.getIdentifyDetail()) ? gzhAccount.getIdentifyDetail() : getString(R.string.gzh_not_identify));
        // Passes animate as false so the first state is shown directly, without the reveal
        // animation.
        updateSubBtnUI(gzhAccount.isSubscribed(), false);
        // With no icon URL the logo view keeps whatever it showed before; a loaded bitmap goes
        // through BitmapUtil.transform before display.
        if (!TextUtils.isEmpty(gzhAccount.getIcon())) {
            ImageLoadManager.getInstance().loadImage(gzhAccount.getIcon(), mIvLogo, new ImageLoader.BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap bitmap) {
                    return BitmapUtil.transform(bitmap);
                }
            });
        }
        // Puts the verified badge to the right of the name at its intrinsic size; an unverified
        // account leaves the name's compound drawables as they were.
        if (gzhAccount.isVerified()) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.gzh_detail_renzhengicon_ic);
            mTvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        mTvName.requestFocus();
    }

    /**
     * True selects the controller's added state and false re-enables the add state; animate is
     * passed through unchanged to either call.
     */
    public void updateSubBtnUI(boolean subscribed, boolean animate) {
        if (subscribed) {
            mSubBtnController.setAdded(animate);
        } else {
            mSubBtnController.setAddEnabled(animate);
        }
    }

    public void updateSubNumUI(int subNum) {
        // Negative counts are clamped, so a count of -5 is formatted into gzh_subinfo as 0.
        subNum = subNum < 0 ? 0 : subNum;
        mTvSubNum.setText(getString(R.string.gzh_subinfo, subNum));
    }

    @Override
    public void onClick(View v) {
        // With no callback registered the click is dropped; only the subscribe button's id is
        // handled.
        if (mCallback != null) {
            switch (v.getId()) {
                case R.id.btn_gzh_detail_sub:
                    mCallback.onSubClick();
                    break;
            }
        }
    }

    public interface OnSubClickListener {
        public void onSubClick();
    }
}
