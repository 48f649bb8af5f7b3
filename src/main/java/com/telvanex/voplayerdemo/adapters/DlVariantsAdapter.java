/*
 * Presents download variant choices in a list, each row showing an item's bitrate in kbps with its
 * resolution and its estimated size in MB. Rows are built in getView from the adapter's own items
 * list, reusing the recycled row view when one is passed in and inflating download_variant_item
 * otherwise.
 */
package com.telvanex.voplayerdemo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.downloader.DLVariantListItem;

import java.util.ArrayList;
import java.util.List;

public class DlVariantsAdapter extends ArrayAdapter<DLVariantListItem> {

	/**
	 * Rows are read from this list rather than from the superclass. With the List constructor both
	 * refer to the list passed in. With the array constructor this is a separate ArrayList filled
	 * from the array.
	 */
	private List<DLVariantListItem> items;
	
	public DlVariantsAdapter(Context context, int textViewResourceId, List<DLVariantListItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;

	}

	public DlVariantsAdapter(Context context, int textViewResourceId, DLVariantListItem[] items) {
		super(context, textViewResourceId, items);
		this.items = new ArrayList<DLVariantListItem>();
		
		for (DLVariantListItem s:items) {
			this.items.add(s);
		}
		
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.download_variant_item, null);
        }
        
        // position must be below items.size(). A null entry leaves a recycled view's earlier text
        // in place.
        DLVariantListItem item = items.get(position);
        if (item != null) {
        	TextView alternateBitrateText = (TextView) v.findViewById(R.id.alternateTxt);
        	TextView estimatedSizeText = (TextView) v.findViewById(R.id.alternateTxt2);
        	// bitrate is divided by 1000 to match the kbps label, followed by the first two
        	// resolution entries joined by x.
        	alternateBitrateText.setText("Variant bitrate: "+item.bitrate/1000+" kbps "+item.resolution[0]+"x"+item.resolution[1]);
        	estimatedSizeText.setText("Estimated size: "+item.estimatedSizeInMB+" MB");
        	
        	
        }
        return v;
    }
	
	
	
}
