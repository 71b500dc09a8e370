/*
 * A compound view that turns a SeekBar into a five-step font-size picker. On release, the raw
 * progress is mapped to a level from 1 to 5, the thumb snaps to that level's mark (0, 25, 50, 75
 * or 100), and the listener is notified. mCurFontSize is the state shared by the release handler,
 * setDefaultFontSize and getCurrentFontSize.
 */
package com.evrovan.wxhline.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.utils.Logger;

public class FontSizeSetView extends LinearLayout {

    private Context mContext = null;

    private SeekBar mSeekBar = null;

    /**
     * Level 2 is used until setDefaultFontSize is called. The snapping code recognises levels 1
     * through 5.
     */
    private int mCurFontSize = 2;

    private OnFontSizeChangeListener mOnFontSizeChangeListener = null;

    /**
     * This is the only constructor, the one used for XML inflation. Inflating into this view
     * attaches the layout's children, so initView can find the seekbar.
     */
    public FontSizeSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        View.inflate(mContext, R.layout.layout_font_size_set, this);
        initView();
    }

    private void initView() {
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is recomputed only here on release. onProgressChanged is empty, so
                // dragging alone changes neither the level nor the listener.
                int progress = seekBar.getProgress();
                Logger.debug("ChangeFontSize -> onStopTrackingTouch. progress : " + progress);
                handleProgressChange(progress);
                Logger.debug("ChangeFontSize -> onStopTrackingTouch. mCurFontSize : " + mCurFontSize);
                
                if (mOnFontSizeChangeListener != null) {
                    mOnFontSizeChangeListener.onFontSizeChanged(mCurFontSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * 根据滑块的位置改变字体的大小
     */
    private void handleProgressChange(int progress) {
        // The boundaries are the midpoints between the snap marks. For example, progress 40 is at
        // least 37.5 and below 62.5, so it becomes level 3 and snaps to 50. Because progress is an
        // int, values 0 to 12 give level 1, and anything of 88 or more gives level 5.
        if (progress < 12.5) {
            mCurFontSize = 1;
        } else if (progress >= 12.5 && progress < 37.5) {
            mCurFontSize = 2;
        } else if (progress >= 37.5 && progress < 62.5) {
            mCurFontSize = 3;
        } else if (progress >= 62.5 && progress < 87.5) {
            mCurFontSize = 4;
        } else {
            mCurFontSize = 5;
        }

        // The thumb snaps to its mark so it always rests exactly on a level after release.
        seekToPostion();
    }

    /**
     * 根据字体大小滑动到指定位置
     */
    private void seekToPostion() {
        // For a level outside 1 to 5, the thumb stays where it is, but mCurFontSize and
        // getCurrentFontSize still report that value.
        switch (mCurFontSize) {
            case 1:
                mSeekBar.setProgress(0);
                break;
            case 2:
                mSeekBar.setProgress(25);
                break;
            case 3:
                mSeekBar.setProgress(50);
                break;
            case 4:
                mSeekBar.setProgress(75);
                break;
            case 5:
                mSeekBar.setProgress(100);
                break;
            default:
                break;        
        }
    }

    /**
     * 设置默认的字符大小
     */
    public void setDefaultFontSize(int size) {
        mCurFontSize = size;
        seekToPostion();
    }

    public interface OnFontSizeChangeListener {
        void onFontSizeChanged(int fontSize);
    }

    public void setOnFontSizeChangeListener(OnFontSizeChangeListener listener) {
        mOnFontSizeChangeListener = listener;
    }

    public int getCurrentFontSize() {
        return mCurFontSize;
    }
}
