/*
 * Shows a seek bar in a popup anchored to a view, with a value label, an optional text line and an
 * optional button, and reports user changes through three listener interfaces. The constructor
 * inflates the layout through setRootViewId, which wires this object as both seek bar listener and
 * button listener. show places the window beside the anchor on whichever side has more vertical
 * room. While the user drags, onProgressChanged snaps the value to a step and reports each update.
 * Releasing the thumb detaches the seek bar listener and dismisses the popup, and show attaches it
 * again. onDismiss reports the final value unless userDismiss asked for it to be skipped.
 */
package com.telvanex.voplayerdemo.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvanex.voplayerdemo.R;

public class SliderPopup extends PopupWindows implements PopupWindow.OnDismissListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private static final String TAG = "SliderPopup";
	public static final int VERTICAL = 1;
	private ScrollView mScroller;
	public View actionAnchor;
	public Context actionContext;
	private View mRootView;
	private int rootWidth = 0;
	private int sliderMaxValue = DEFAULT_SLIDER_MAX_VALUE;
	private int sliderMinValue;
	private int sliderStepSize = DEFAULT_SLIDER_STEP_SIZE;
	private String sliderText;
	/**
	 * Set by userDismiss so the one dismiss it causes does not reach sliderDismissedListener;
	 * onDismiss clears it after every dismiss.
	 */
	private boolean discardNextDismissEvent = false;

	private static final int DEFAULT_SLIDER_MAX_VALUE = 4000;
	private static final int DEFAULT_SLIDER_STEP_SIZE = 100;

	public int index_to_launch;
	private LayoutInflater mInflater;
	private OnSliderButtonClickListener sliderBtnClickListener;
	private Button sliderButton;
	private OnSliderPopupDismissListener sliderDismissedListener;
	private SeekBar sliderSeekBar;
	private TextView sliderUIText;
	private TextView sliderValueText;
	private OnSliderPopupUpdateListener sliderUpdatedListener;

	public SliderPopup(Context context) {
		this(context, VERTICAL);
	}

	public SliderPopup(Context context, int orientation) {
		super(context);
		actionContext = context;
		index_to_launch = -1;
		mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		setRootViewId(R.layout.sliderpopup_view);
	}

	/**
	 * Applies the stored max, minimum and text to the new views, so values set before a later
	 * layout swap carry over.
	 */
	public void setRootViewId(int id) {
		mRootView = ((ViewGroup) this.mInflater.inflate(id, null));
		mScroller = (ScrollView) mRootView.findViewById(R.id.scroller);
		this.sliderSeekBar = ((SeekBar) this.mRootView.findViewById(R.id.slider_seekbar));
		this.sliderValueText = ((TextView) this.mRootView.findViewById(R.id.slider_value_text));
		this.sliderUIText = ((TextView) this.mRootView.findViewById(R.id.slider_text));
		this.sliderButton = ((Button) this.mRootView.findViewById(R.id.slider_btn));
		sliderSeekBar.setMax(sliderMaxValue);
		// The minimum is drawn as secondary progress, so the range below it shows as filled.
		sliderSeekBar.setSecondaryProgress(sliderMinValue);
		sliderSeekBar.setOnSeekBarChangeListener(this);
		sliderButton.setOnClickListener(this);
		sliderUIText.setText(sliderText);

		this.mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(this.mRootView);
	}

	public void show(View anchor, int progressDefault) {
		preShow();
		sliderSeekBar.setProgress(progressDefault);
		sliderValueText.setText("" + progressDefault);
		int xPos = 0;
		int yPos = 0;
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		// The popup width is measured once and cached in rootWidth; the height is measured again
		// on every show.
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = mRootView.getMeasuredHeight();
		if (rootWidth == 0) {
			rootWidth = mRootView.getMeasuredWidth();
		}
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		//automatically get X coord of popup (top left)
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
			xPos = (xPos < 0) ? 0 : xPos;
		} else {
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// The popup goes on the side of the anchor with more room; if the space below is larger or
		// equal, it goes below.
		boolean onTop = (dyTop > dyBottom) ? true : false;
		if (onTop) {
			if (rootHeight > dyTop) {
				//popup is taller than the space above the anchor: pin it to the top and shrink the scroller
				yPos = 0;
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				//dynamic y coordinate
				yPos = anchorRect.centerY() - rootHeight;
			}
		} else {
			//dynamic y coordinate
			yPos = anchorRect.centerY();
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = dyBottom;
			}
		}
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		// Reattaches the listener that onStopTrackingTouch removed, so the slider works on every
		// showing.
		sliderSeekBar.setOnSeekBarChangeListener(this);
	}

	public void setSliderMaxValue(int maxValue) {
		sliderMaxValue = maxValue;
		if (sliderSeekBar != null) {
			sliderSeekBar.setMax(maxValue);
		}
	}

	public void setSliderStepSize(int stepSize) {
		sliderStepSize = stepSize;
	}

	public void setSliderMinValue(int minValue) {
		sliderMinValue = minValue;
		if (sliderSeekBar != null) {
			sliderSeekBar.setSecondaryProgress(minValue);
		}
	}

	public void setSliderText(String text) {
		sliderText = text;
		if (sliderUIText != null) {
			sliderUIText.setText(text);
		}
	}

	public void setSliderBtn(boolean display, String text) {
		if (display) {
			sliderButton.setText(text);
			sliderButton.setVisibility(View.VISIBLE);
		} else {
			sliderButton.setVisibility(View.GONE);
		}
	}

	public void setOnDismissListener(OnSliderPopupDismissListener listener) {
		// Registers this object as the window's own dismiss listener, so onDismiss runs and can
		// forward the value.
		setOnDismissListener(this);
		this.sliderDismissedListener = listener;
	}

	public void setOnBtnClickListener(OnSliderButtonClickListener listener) {
		this.sliderBtnClickListener = listener;
	}

	public void setOnUpdateListener(OnSliderPopupUpdateListener listener) {
		this.sliderUpdatedListener = listener;
	}

	public void onDismiss() {
		Log.d(TAG, "onDismiss");
		if (this.sliderDismissedListener != null) {
			if (!this.discardNextDismissEvent)
				this.sliderDismissedListener.onSliderDismiss(this.sliderSeekBar.getProgress());
		}
		this.discardNextDismissEvent = false;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Snaps the value to the nearest step, then raises it to the minimum. Example: step
			// 100, min 500, progress 1260 gives 1300, and progress 340 gives 500. Setting progress
			// from code reports fromUser as false, so this does not recurse.
			int newProgress = (int) Math.round((double) progress / (double) sliderStepSize) * sliderStepSize;
			newProgress = (newProgress < sliderMinValue) ? sliderMinValue : newProgress;
			seekBar.setProgress(newProgress);
			sliderValueText.setText("" + newProgress);
			if (this.sliderUpdatedListener != null) {
				this.sliderUpdatedListener.onSliderUpdate(this.sliderSeekBar.getProgress());
			}
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "onStartTrackingTouch");
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "onStopTrackingTouch");
		// Snaps the value the same way onProgressChanged does, then detaches the listener before
		// dismissing, so no change events arrive while the window is closing.
		int newProgress = (int) Math.round((double) seekBar.getProgress() / (double) sliderStepSize) * sliderStepSize;
		newProgress = (newProgress < sliderMinValue) ? sliderMinValue : newProgress;
		sliderValueText.setText("" + newProgress);
		seekBar.setProgress(newProgress);
		seekBar.setOnSeekBarChangeListener(null);
		this.dismiss();
	}

	public void onClick(View v) {
		if (this.sliderBtnClickListener != null) {
			this.sliderBtnClickListener.onSliderBtnClick();
		}
	}

	/**
	 * Closes the popup without reporting a final value to the dismiss listener.
	 */
	public void userDismiss() {
		this.discardNextDismissEvent = true;
		this.dismiss();
	}

	public interface OnSliderButtonClickListener {
		void onSliderBtnClick();
	}

	public interface OnSliderPopupDismissListener {
		void onSliderDismiss(int progress);
	}

	public interface OnSliderPopupUpdateListener {
		void onSliderUpdate(int progress);
	}
}
