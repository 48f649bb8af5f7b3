/*
 * Shows a floating thumbnail image above a view, such as a seek bar, at a horizontal point given
 * as a percentage of the view's width. It creates and owns its own PopupWindow and inflates one
 * ImageView layout into it. show may be called again and again, for example while a finger hovers.
 * The first call opens the window, and later calls only move it until dismiss resets the displayed
 * flag. setThumbnailBitmap swaps the image without moving the window.
 */
package com.telvanex.voplayerdemo.quickaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telvanex.voplayerdemo.R;

public class ThumbnailHoverPopup {

	private static final String TAG = "ThumbnailHoverPopup";
	public View actionAnchor;
	private View mRootView;
	private int rootWidth = 0;
	protected Context mContext;
	private ImageView thumbnailPopupImg = null;
	/**
	 * True between the first show and dismiss; it decides whether show opens the window or only
	 * moves it.
	 */
	private boolean displayed = false;
	protected PopupWindow mWindow;
	private LayoutInflater mInflater;
	protected WindowManager mWindowManager;

	public ThumbnailHoverPopup(Context context) {
		mWindow = new PopupWindow(context);
		mContext = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		setRootViewId(R.layout.thumbnailpopup_view);
	}

	public void setRootViewId(int id) {
		mRootView = ((ViewGroup) this.mInflater.inflate(id, null));
		this.thumbnailPopupImg = ((ImageView) this.mRootView.findViewById(R.id.thumbnailPopupImgView));

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mWindow.setContentView(mRootView);
	}

	public void show(View anchor, int percentX, int percentY) {
		Log.d(TAG, "show " + percentX);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = mRootView.getMeasuredHeight();
		if (rootWidth == 0) {
			rootWidth = mRootView.getMeasuredWidth();
		}
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		//automatically get X coord of pop up (top left)
		//get coord on the anchor
		int xPos = anchorRect.left + (int) ((float) anchorRect.width() * percentX / 100.0) - (rootWidth / 2);
		//check not larger than screen
		if ((xPos + rootWidth) > screenWidth) {
			xPos = screenWidth - rootWidth;
		}
		//check not < 0;
		xPos = (xPos < 0) ? 0 : xPos;

		// place the thumbnail above the anchor, its bottom raised by percentY of the anchor height
		int yPos = anchorRect.top - (int) ((float) anchorRect.height() * percentY / 100.0) - rootHeight;
		if ((yPos + rootHeight) > screenHeight) {
			yPos = screenHeight - rootHeight;
		}
		yPos = (yPos < 0) ? 0 : yPos;
		if (!displayed) {
			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		} else {
			// The window is already showing, so it is moved in place with its current size instead
			// of being opened again.
			mWindow.update(xPos, yPos, mWindow.getWidth(), mWindow.getHeight());
		}
		displayed = true;
	}

	public void dismiss() {
		Log.d(TAG, "dismiss");
		displayed = false;
		mWindow.dismiss();
	}

	public void setThumbnailBitmap(Bitmap bitmap) {
		this.thumbnailPopupImg.setImageBitmap(bitmap);
	}

}
