package com.telvanex.voplayerdemo.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: an id handed back on click, a title and an icon. A sticky entry
 * leaves the popup open when clicked.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;
	private boolean sticky;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
}
