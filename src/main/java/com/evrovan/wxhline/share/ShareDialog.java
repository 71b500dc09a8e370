/*
 * Shows a share sheet as a grid with one icon per registered platform whose client is valid,
 * followed by optional share-skill and copy-link entries. Callers configure it through Builder,
 * and the private constructor asks the shared entity once for the converter that later supplies
 * URLs and ShareParams. A completed touch on a grid item goes through handleOnClick, which routes
 * by the item's type to doCopyLink, doShareSkill or doShare. The share path is handed to
 * SharePlatformController. The dialog dismisses itself before any async work starts, and the same
 * LoadingDialog is reused to show progress after it is gone.
 */
package com.evrovan.wxhline.share;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.view.ViewHelper;
import com.evrovan.widget.SGridView;
import com.evrovan.widget.SImageView;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.BaseActivity;
import com.evrovan.wxhline.base.adapter.EasyListAdapter;
import com.evrovan.wxhline.base.adapter.ViewHolder;
import com.evrovan.wxhline.base.adapter.AdapterBinder;
import com.evrovan.wxhline.base.widget.LoadingDialog;
import com.evrovan.wxhline.share.converter.IShareEntityConverter;
import com.evrovan.wxhline.share.core.Platform;
import com.evrovan.wxhline.share.core.PlatformActionListener;
import com.evrovan.wxhline.share.core.ShareSDK;
import com.evrovan.wxhline.utils.ViewAlphaUtils;
import com.evrovan.wxhline.utils.ClickEffectUtil;
import com.wlx.common.util.NetworkUtil;
import com.wlx.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/*
 *    ShareSDK分享框
 */

public class ShareDialog<T extends IShareable> extends Dialog {

    /**
     * Type values for the two non-platform grid items, checked in handleOnClick before any lookup
     * through ShareSDK.getPlatform.
     */
    private static final String TYPE_SHARESKILL = "share_skill";
    private static final String TYPE_COPYLINK = "copy_link";

    private PlatformActionListener mListener;
    private Handler mHandler = new Handler();

    private boolean mShowCopyLink;
    private boolean mShowShareSkill;
    /**
     * Built once with mHandler and shared. doCopyLink shows it while a short URL is fetched, and
     * doShare hands it to SharePlatformController, so it stays in use after this dialog is
     * dismissed.
     */
    private LoadingDialog mDelayLoadingDialog;
    private View.OnClickListener mOnShowShareSkillListener;
    private View.OnClickListener mOnBeforeShowCopyClickListener;
    private IShareEntityConverter mConverter;
    private T mEntity;
    BaseActivity mActivity;

    /**
     * Reached only through Builder.build. The entity must be non-null because its converter is
     * created here, and that one converter serves every grid item.
     */
    private ShareDialog(BaseActivity act, T entity, boolean showCopyLink, View.OnClickListener onBeforeCopyButtonClickListener, boolean showShareSkill, View.OnClickListener onShowShareSkillListener, PlatformActionListener listener) {
        super(act, R.style.dialog);
        mActivity = act;
        mEntity = entity;
        mConverter = entity.createShareParamConverter();
        mShowCopyLink = showCopyLink;
        mShowShareSkill = showShareSkill;
        mOnShowShareSkillListener = onShowShareSkillListener;
        mOnBeforeShowCopyClickListener = onBeforeCopyButtonClickListener;
        mListener = listener;
        mDelayLoadingDialog = new LoadingDialog(mActivity, mHandler);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        initView();
    }

    private void initView() {
        // Grid order follows this sorted array, and platforms whose client is not valid are left
        // out. Each attached UI object is the ShareIconItem set in ShareUtils.initShare, which is
        // why the cast holds.
        Platform[] sortedPlatforms = ShareSDK.getSortedPlatforms();

        List<ShareIconItem> data = new ArrayList<>();
        for (Platform platform : sortedPlatforms) {
            if (platform.isClientValid()) {
                data.add((ShareIconItem) platform.getSettings().getAttachUIObject());
            }
        }
        // Extra entries go after the platform icons, with share skill before copy link when both
        // are enabled.
        if (mShowShareSkill) {
            ShareIconItem shareSkill = new ShareIconItem();
            shareSkill.setType(TYPE_SHARESKILL);
            shareSkill.setTitle(mActivity.getString(R.string.share_tab_shareskill));
            shareSkill.setShareIcon(mActivity.getResources().getDrawable(R.drawable.read_sm_prompt_smjn01));
            data.add(shareSkill);
        }
        if (mShowCopyLink) {
            ShareIconItem copyLink = new ShareIconItem();
            copyLink.setType(TYPE_COPYLINK);
            copyLink.setTitle(mActivity.getString(R.string.share_tab_copy));
            copyLink.setShareIcon(mActivity.getResources().getDrawable(R.drawable.read_sm_prompt_fz01));
            data.add(copyLink);
        }
        SGridView gridview = (SGridView) findViewById(R.id.gridview_share_dlg);
        ShareGridAdapter shareAdapter = new ShareGridAdapter(mActivity, data);
        gridview.setAdapter(shareAdapter);
        findViewById(R.id.ll_share_dlg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Binds each ShareIconItem to an icon and a title. onBind ignores its entity argument and
     * reads the item with getItem(position), because no AdapterBinder is produced.
     */
    class ShareGridAdapter extends EasyListAdapter<ShareIconItem, AdapterBinder> {

        public ShareGridAdapter(Context context, List<ShareIconItem> data) {
            super(context, data);
        }

        @Override
        protected ViewHolder<AdapterBinder> onCreateViewHolder(Context context, ViewGroup parent, int position) {
            return new ViewHolder<AdapterBinder>(context, parent, R.layout.adapter_share_icon) {

                // Icon alpha on a 0–255 scale while pressed, about 30% (77/255), while the title
                // uses 0.7f.
                private static final int ALPHA_CLICK = 77;

                @Override
                public void onBind(int position, AdapterBinder entity) {
                    final ShareIconItem item = getItem(position);
                    final SImageView iv = get(R.id.iv_share_item_icon);
                    final STextView tv = get(R.id.tv_share_item_title);
                    tv.setText(item.getTitle());
                    iv.setImageDrawable(item.getShareIcon());
                    // Touches stand in for clicks. Every event is consumed (returns true), and the
                    // action runs on ACTION_UP unless the finger last moved outside the item.
                    getConvertView().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    alphaState();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    normalState();
                                    // alphaState clears outside on every down or in-bounds move.
                                    // So a finger that goes down inside, slides out (outside =
                                    // true) and comes back in still triggers the click on release.
                                    if (!outside) {
                                        handleOnClick(tv, item);
                                    }
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // pressed look only while the finger stays inside the item
                                    if ((event.getX() > 0 && event.getX() < v.getWidth()) && event.getY() > 0 && event.getY() < v.getHeight()) {
                                        alphaState();
                                    } else {
                                        outside = true;
                                        normalState();
                                    }

                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    normalState();
                                    break;
                            }

                            return true;
                        }

                        // Kept per listener, and onBind installs a new listener for each bound
                        // item, so the flag never carries over between items.
                        boolean outside;

                        void alphaState() {
                            outside = false;
                            ViewAlphaUtils.setAlpha(iv, ALPHA_CLICK);
                            ViewHelper.setAlpha(tv, 0.7f);
                        }

                        void normalState() {
                            ViewAlphaUtils.setAlpha(iv, 255);
                            ViewHelper.setAlpha(tv, 1f);
                        }
                    });
                }
            };
        }

        @Override
        protected AdapterBinder onCreateAdapterBinder() {
            return null;
        }

        /**
         * Each accepted tap first passes ClickEffectUtil.isFastClick; a rejected tap only shows a
         * toast. Any type other than the two extras is a platform name and is looked up with
         * ShareSDK.getPlatform.
         */
        private void handleOnClick(View anchor, ShareIconItem shareItem) {
            boolean isFastClick = ClickEffectUtil.isFastClick();
            if (!isFastClick) {
                if (shareItem.getType() == TYPE_COPYLINK) {
                    doCopyLink(anchor);
                } else if (shareItem.getType() == TYPE_SHARESKILL) {
                    doShareSkill(anchor);
                } else {
                    Platform platform = ShareSDK.getPlatform(shareItem.getType());
                    doShare(platform);
                }
            } else {
                ToastUtils.show(mActivity, R.string.click_too_frequently);
            }
        }
    }

    /**
     * The before-copy callback runs even when offline. Then the dialog dismisses and copies either
     * the short URL or the converter's URL directly.
     */
    private void doCopyLink(View anchor) {
        if (mOnBeforeShowCopyClickListener != null) {
            mOnBeforeShowCopyClickListener.onClick(anchor);
        }
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            ToastUtils.show(mActivity, mActivity.getString(R.string.network_no_alert));
        } else {
            dismiss();
            // The short URL is fetched in the background. If the result is empty the original URL
            // is copied instead, so the user still gets a link.
            if (mConverter.needTinyUrl(mEntity)) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        mDelayLoadingDialog.show();
                    }

                    @Override
                    protected String doInBackground(Void... params) {

                        String url = mConverter.getUrl(mEntity);
                        String tinyUrl = TinyUrlApi.getTinyUrl(mActivity, url);
                        if (!TextUtils.isEmpty(tinyUrl)) {
                            url = tinyUrl;
                        }
                        return url;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        mDelayLoadingDialog.dismiss();
                        copyLink(result);
                        ToastUtils.show(mActivity, R.string.copy_to_clipboard_succeed);
                    }
                }.execute();
            } else {
                copyLink(mConverter.getUrl(mEntity));
                ToastUtils.show(mActivity, R.string.copy_to_clipboard_succeed);
            }
        }
    }

    /**
     * Uses the system clipboard service. Any exception or Error is caught here, so a clipboard
     * failure never reaches the calling flow.
     */
    private void copyLink(String link) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(link);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
        }
    }

    /**
     * Needs no network. It runs the caller's callback with the tapped title view as anchor and
     * then closes the sheet.
     */
    private void doShareSkill(View anchor) {
        if (mOnShowShareSkillListener != null) {
            mOnShowShareSkillListener.onClick(anchor);
        }
        dismiss();
    }

    /**
     * When offline the sheet stays open after the toast, so the user can pick again. Otherwise the
     * converter builds ShareParams for this platform's name before the controller takes over.
     */
    private void doShare(Platform platform) {
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            ToastUtils.show(mActivity, mActivity.getString(R.string.network_no_alert));
        } else {
            dismiss();
            SharePlatformController.share(mActivity, mDelayLoadingDialog, platform, mConverter.convert(platform.getName(), mEntity), mListener);
        }
    }

    /**
     * Copy link stays hidden unless setOnBeforeCopyLinkClickListener is called with true. Share
     * skill is turned on by setting its listener, even a null one. Each build call returns a new
     * dialog.
     */
    public static class Builder<T extends IShareable> {

        private BaseActivity mActivity;
        private boolean mShowCopyLink;
        private boolean mShowShareSkill;
        private T mEntity;
        private View.OnClickListener mOnBeforeShowCopyClickListener;
        private View.OnClickListener mOnShowShareSkillClickListener;
        private PlatformActionListener mPlatformActionListener;

        public Builder(BaseActivity activity, T entity) {
            mActivity = activity;
            mEntity = entity;
        }

        public Builder setOnBeforeCopyLinkClickListener(boolean show, View.OnClickListener listener) {
            mShowCopyLink = show;
            mOnBeforeShowCopyClickListener = listener;
            return this;
        }

        public Builder setOnShowShareSkillClickListener(View.OnClickListener listener) {
            mShowShareSkill = true;
            mOnShowShareSkillClickListener = listener;
            return this;
        }

        public Builder setOnPlatformShareActionListener(PlatformActionListener listener) {
            mPlatformActionListener = listener;
            return this;
        }

        public ShareDialog<T> build() {
            return new ShareDialog<>(mActivity, mEntity, mShowCopyLink, mOnBeforeShowCopyClickListener,
                    mShowShareSkill, mOnShowShareSkillClickListener, mPlatformActionListener);
        }

    }
}
