/*
 * Builds a popup of tappable rows inside a scroll view and shows it below an anchor view. Each
 * addActionItem call appends a TextView row whose reported position comes from a running counter.
 * The click handler reads the listener field only when a row is clicked, so the listener can be
 * set before or after items are added. show applies the base window setup before displaying.
 */
package com.telvanex.voplayerdemo.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A popup list of ActionItems (orientation 1 = vertical, 0 = horizontal), shown at an anchor.
 * A click reports the item's position and id to the listener, then closes the popup unless the
 * item is sticky.
 */
public class QuickAction extends PopupWindows {

	private LinearLayout mTrack;
	private OnActionItemClickListener mItemClickListener;
	private int mChildPos = 0;

	/**
	 * Any orientation other than 1 gives a horizontal track. The track sits in a ScrollView that
	 * becomes the window's content, so rows added later appear inside it.
	 */
	public QuickAction(Context context, int orientation) {
		super(context);
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		mTrack.setBackgroundColor(0xEE333333);
		ScrollView scroller = new ScrollView(context);
		scroller.addView(mTrack);
		scroller.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scroller);
	}

	public void addActionItem(final ActionItem action) {
		TextView itemView = new TextView(mContext);
		itemView.setText(action.getTitle());
		itemView.setTextColor(Color.WHITE);
		itemView.setGravity(Gravity.CENTER_VERTICAL);
		itemView.setPadding(16, 12, 16, 12);
		itemView.setCompoundDrawablePadding(12);
		itemView.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		// Positions follow insertion order from 0, so the third item added reports pos 2. Each row
		// captures its own value, so a click reports that row's index.
		final int pos = mChildPos++;
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is optional; with none set, a click still closes a non-sticky
				// popup.
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				if (!action.isSticky()) {
					dismiss();
				}
			}
		});
		mTrack.addView(itemView);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * preShow must run first so the window wraps its content and closes on a touch outside it;
	 * yOffset moves the popup vertically from the anchor's bottom-left corner.
	 */
	public void show(View anchor, int yOffset) {
		preShow();
		mWindow.showAsDropDown(anchor, 0, yOffset);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
