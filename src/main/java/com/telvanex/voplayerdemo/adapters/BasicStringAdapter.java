package com.telvanex.voplayerdemo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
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

		private int layoutResId;
		/**
		 * -1 matches no position, so no row is highlighted.
		 */
		private int selectedItem = -1;

		public BasicStringAdapter(Context context, int layoutResId, String[] items) {
			super(context, layoutResId, items);
			this.layoutResId = layoutResId;
		}

		public void setSelectedItem(int position) {
			selectedItem = position;
		}

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(layoutResId, null);
	        }
	        TextView itemText = (TextView) v.findViewById(R.id.text1);
	        itemText.setText(getItem(position));
	        if(position == selectedItem) {
	        	itemText.setSelected(true);
	        	itemText.setTypeface(null, Typeface.BOLD);
	        	itemText.setTextColor(0xFF00FFFF);
	        } else {
	        	itemText.setSelected(false);
	        	itemText.setTypeface(null, Typeface.NORMAL);
	        	itemText.setTextColor(0xFFCCCCCC);
	        }
	        return v;
	    }
}
