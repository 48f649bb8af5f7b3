package com.telvanex.voplayerdemo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvanex.voplayerdemo.R;

/**
 * Lists strings in rows of the given layout (its R.id.text1 shows the text), the selected row
 * highlighted as in SubtitleListAdapter.
 */
public class BasicStringAdapter extends ArrayAdapter<String> {

		/**
		 * -1 matches no position, so no row is highlighted.
		 */
		private int selectedItem = -1;

		public BasicStringAdapter(Context context, int layoutResId, String[] items) {
			super(context, layoutResId, R.id.text1, items);
		}

		public void setSelectedItem(int position) {
			selectedItem = position;
		}

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = super.getView(position, convertView, parent);
	        SubtitleListAdapter.highlightRow((TextView) v.findViewById(R.id.text1), position == selectedItem);
	        return v;
	    }
}
