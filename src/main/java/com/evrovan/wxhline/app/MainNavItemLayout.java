/*
 * A drawer menu row that inflates layout_main_nav_item into itself. When created from XML, it
 * copies the title and icon attributes of MainNavItemLayout into the row's text view and image
 * view. The one-argument constructor skips the attributes and leaves both as the layout defines
 * them.
 */
package com.evrovan.wxhline.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.widget.SRelativeLayout;
import com.evrovan.wxhline.R;

/**
 * 主界面菜单列表项
 */
public class MainNavItemLayout extends SRelativeLayout {

	public MainNavItemLayout(Context context) {
		super(context);
		View.inflate(context, R.layout.layout_main_nav_item, this);
	}
	
	public MainNavItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.layout_main_nav_item, this);
		initFromAttr(attrs);
	}

    public MainNavItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View.inflate(context, R.layout.layout_main_nav_item, this);
		initFromAttr(attrs);
	}

	private void initFromAttr(AttributeSet attrs) {
		TextView textView = (TextView) findViewById(R.id.tv_main_nav_list_title);
        ImageView imgView = (ImageView) findViewById(R.id.iv_main_nav_list_icon);
		
		// An attribute missing from the XML yields null text or a null drawable, which the views
		// then display as empty.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MainNavItemLayout);

        // Both are read before recycle().
        String text = ta.getString(R.styleable.MainNavItemLayout_title);
        Drawable drawable = ta.getDrawable(R.styleable.MainNavItemLayout_icon);
        
        ta.recycle();

        textView.setText(text);
        imgView.setImageDrawable(drawable);
	}
	
}
