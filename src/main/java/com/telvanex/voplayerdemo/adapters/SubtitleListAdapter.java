/*
 * Lists subtitle files by display name and highlights one chosen row. setSelectedItem records the
 * chosen position. getView then compares each row's position with it and passes the result to
 * highlightRow, which styles the row's text as selected or normal.
 */
package com.telvanex.voplayerdemo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.mediamgt.MediaItem;
import com.telvanex.voplayerdemo.mediamgt.SubtitleMediaItem;

import java.util.List;

public class SubtitleListAdapter extends ArrayAdapter<MediaItem> {

		private List<MediaItem> items;
		/**
		 * -1 matches no position, so no row is highlighted until setSelectedItem is called.
		 */
		private int selectedItem = -1;
		
		public SubtitleListAdapter(Context context, int textViewResourceId, List<MediaItem> subtitlesList) {
			super(context, textViewResourceId, subtitlesList);
			items = subtitlesList;

		}

		/**
		 * Only the position is stored. A row's styling changes the next time getView binds it.
		 */
		public void setSelectedItem(int position) {
			
			selectedItem = position;
			
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.list_basic_item, null);
	        }
	        // Every entry must be a SubtitleMediaItem even though the list holds MediaItem, or
	        // this cast throws.
	        SubtitleMediaItem mediaItem = (SubtitleMediaItem) items.get(position);
	        if (mediaItem != null) {
	        	TextView itemText = (TextView) v.findViewById(R.id.text1);
	        	itemText.setText(mediaItem.getDisplayName());
	        	// Called for every bound row, so a row that is no longer selected is switched back
	        	// to normal styling.
	        	highlightRow(itemText, position == selectedItem);
	        }
	        return v;
	    }

		/**
		 * Both branches set selection, typeface and colour, because a recycled view keeps the
		 * previous row's styling. BasicStringAdapter highlights its rows the same way.
		 */
		static void highlightRow(TextView itemText, boolean selected) {
	        	if(selected) {
        			itemText.setSelected(true);
        			itemText.setTypeface(null, Typeface.BOLD);
        			
        			itemText.setTextColor(0xFF00FFFF);
        		
	        	} else {
        			itemText.setSelected(false);
        			itemText.setTypeface(null, Typeface.NORMAL);
        			
        			itemText.setTextColor(0xFFCCCCCC);
        		
        		}
		}
}
