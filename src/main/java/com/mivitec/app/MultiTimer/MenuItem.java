package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MenuItem extends LinearLayout {

	private View mRootView;
	private Context mContext;
	private View.OnClickListener mListener;
	private KeyListener mKeyListener;
	private int mPaintsFlag;
	private final TodoCard mContextCard;

	public MenuItem(Context context, TodoCard contextCard) {
		super(context, null, R.attr.cardMenuStyle);
		mContextCard = contextCard;
		init(context);
	}

	public MenuItem(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.cardMenuStyle);
		mContextCard = null;
		init(context);
	}

	public MenuItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContextCard = null;
		init(context);
	}

	private void init(Context context) {
		mRootView = inflate(context, R.layout.card_menu, this);
		mContext = context;
	}
}
