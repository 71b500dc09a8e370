package com.evrovan.wxhline.base.widget.reveal;

import android.view.View;
import android.widget.ProgressBar;

import com.evrovan.widget.SButton;

/**
 * Drives an add / subscribe button: a spinner while the request runs, then either the "added"
 * text or the "add" text again. An animated change uncovers the new state with a reveal.
 */
public class RevealButtonController {

    public static class RevealButtonBuilder {
        private RevealFrameLayout mContainer;
        private SButton mButton;
        private ProgressBar mProgressBar;
        private String mAddedText;
        private String mAddText;

        public RevealButtonBuilder setContainer(RevealFrameLayout container) {
            mContainer = container;
            return this;
        }

        public RevealButtonBuilder setButton(SButton button) {
            mButton = button;
            return this;
        }

        public RevealButtonBuilder setProgressBar(ProgressBar progressBar) {
            mProgressBar = progressBar;
            return this;
        }

        public RevealButtonBuilder setAddedText(String text) {
            mAddedText = text;
            return this;
        }

        public RevealButtonBuilder setAddText(String text) {
            mAddText = text;
            return this;
        }
    }

    private final RevealFrameLayout mContainer;
    private final SButton mButton;
    private final ProgressBar mProgressBar;
    private final String mAddedText;
    private final String mAddText;

    public RevealButtonController(RevealButtonBuilder builder) {
        mContainer = builder.mContainer;
        mButton = builder.mButton;
        mProgressBar = builder.mProgressBar;
        mAddedText = builder.mAddedText;
        mAddText = builder.mAddText;
    }

    /** Spinner over an empty, disabled button while the request runs. */
    public void showAdding() {
        mButton.setEnabled(false);
        mButton.setText("");
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void setAdded(boolean animate) {
        showState(mAddedText, true, animate);
    }

    public void setAddEnabled(boolean animate) {
        showState(mAddText, false, animate);
    }

    private void showState(String text, boolean added, boolean animate) {
        mProgressBar.setVisibility(View.GONE);
        mButton.setText(text);
        mButton.setSelected(added);
        mButton.setEnabled(true);
        if (animate) {
            mContainer.reveal(mButton);
        }
    }
}
