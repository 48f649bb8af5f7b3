/*
 * Backs a two-level expandable media list. Group titles are held in groups, and each group's rows
 * are held in the list at the same index in items; setData replaces both together. getChildView
 * picks a row builder by the item's media type. Streaming and playlist rows reuse a compatible
 * recycled view, while subtitle, local-file, fallback and header rows are inflated fresh on each
 * call. The item and its associated database record drive the row icon, DRM flag, subtitle marker,
 * resume button and download progress. Resume-button taps are forwarded, with the row's group and
 * child positions, to the listener set through setOnResumeButtonListener.
 */
package com.telvanex.voplayerdemo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.database.DatabaseInfo;
import com.telvanex.voplayerdemo.mediamgt.LocalFileMediaItem;
import com.telvanex.voplayerdemo.mediamgt.MediaItem;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaItem;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaList;
import com.telvanex.voplayerdemo.mediamgt.SubtitleMediaItem;

import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends BaseExpandableListAdapter {



	/**
	 * groups.get(i) titles the rows in items.get(i), so both lists need the same length. They
	 * start empty, so every count is zero before setData.
	 */
	private List<String> groups = null;
	private List<List<MediaItem>> items = null;
	
	private Context context = null;
	final static private String TAG="MediaListAdapter";
	
	/**
	 * May stay null. The click handlers check for null and then do nothing.
	 */
	private onResumeButtonListener resumeButtonListener;


	
	public MediaListAdapter(Context ctx) {
		super();
		this.context = ctx;
		this.groups=new ArrayList<String>(0);
		this.items=new ArrayList<List<MediaItem>>(0);
		
	}
	
	/**
	 * Only the references are stored, so later changes to either list show through here. This
	 * method does not itself notify the attached view.
	 */
	public void setData(List<String> groups, List<List<MediaItem>> items) {
		this.groups = groups;
		this.items = items;	
		
	}
	
	
	public void setOnResumeButtonListener(onResumeButtonListener listener) {
		this.resumeButtonListener = listener;
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Returns null instead of throwing when the group or child index is past the end.
		if(groupPosition<this.groups.size() && childPosition<this.items.get(groupPosition).size()) {
			return items.get(groupPosition).get(childPosition);
		}else return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Ids are plain positions, so after setData the same id can refer to a different item.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		return items.get(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		
		MediaItem mediaItem=(MediaItem) getChild(groupPosition, childPosition);
		MediaItem.MediaType mediaType;
		View v;
		
		mediaType=mediaItem.getMediaType();

		// The cast in each case relies on items of that media type being instances of the matching
		// subclass. Any other type gets a plain medialist_item layout with nothing bound to it.
		switch (mediaType) {
		case HTTP_STREAMING_MEDIA:
		case HTTP_STREAMING_MEDIA_EBD:
			v=getViewForStreamingItem(convertView, parent, (StreamingMediaItem)mediaItem, groupPosition, childPosition);
			break;
		case LOCAL_MEDIA:
			v=getViewForLocalFileItem(convertView, parent, (LocalFileMediaItem)mediaItem, groupPosition, childPosition);
			break;
		case SUBTITLE_FILE:
			v= getViewForSubtitleItem(convertView, parent, (SubtitleMediaItem)mediaItem);
			break;
		case MEDIA_PLAYLIST:
			v= getViewForPlaylistItem(convertView, parent, (StreamingMediaList)mediaItem, groupPosition, childPosition);
			break;	
		default:
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.medialist_item, null);
			break;	
				
		}
				
		return v;
	}
	
	private View getViewForSubtitleItem(View convertView, ViewGroup parent, SubtitleMediaItem subtitleItem) {
		 
		View v;
		TextView fileNameTxt;
		
		// convertView is ignored, and a new row is inflated on every call.
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.subtitlemedia_listitem, null);
		fileNameTxt = (TextView) v.findViewById(R.id.medialist_item_title_txt);
			
		fileNameTxt.setText(subtitleItem.getDisplayName());
		fileNameTxt.setTextColor(context.getResources().getColor(R.color.lowlight_file));
		
		return v;
		
	}
	
	private View getViewForStreamingItem(View convertView, ViewGroup parent, StreamingMediaItem streamingItem, final int groupPosition, final int childPosition) {
		View v;	
		TextView fileNameTxt;
		ImageView itemIcon;
		ProgressBar hlsDownloadProgress;
		boolean useHLSDownload = false;
		DatabaseInfo dbInfo;
		
		// A recycled view without the icon id was inflated from a different layout. It is dropped
		// so that a fresh medialist_item is inflated below.
		if(convertView!=null && convertView.findViewById(R.id.medialist_item_icon)==null) {
			convertView=null;
		}
		
		if(convertView==null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.medialist_item, null);
		}else {
			v=convertView;
		}
		// A reused view keeps whatever the previous row set. For that reason the code below sets
		// visibility explicitly for the subtitle icon, resume button, DRM flag and progress bar on
		// every path.
		itemIcon = (ImageView) v.findViewById(R.id.medialist_item_icon);
		fileNameTxt = (TextView) v.findViewById(R.id.medialist_item_title_txt);
		hlsDownloadProgress = (ProgressBar) v.findViewById(R.id.hls_dl_progress);
		dbInfo=streamingItem.getAssociatedDBInfo();
		
		ImageView subtitleIcon = (ImageView) v.findViewById(R.id.mediaitem_associated_subtitle_img);
		ImageButton resumeButton = (ImageButton) v.findViewById(R.id.mediaitem_associated_resume_time);
		
		if(dbInfo!=null) {
			if(MediaItem.MediaType.HTTP_STREAMING_MEDIA == streamingItem.getMediaType() || 
					MediaItem.MediaType.HTTP_STREAMING_MEDIA_EBD == streamingItem.getMediaType() ) {
				// Any positive DlStatus switches the row to the download icons and progress bar
				// further down.
				useHLSDownload=(dbInfo.DlStatus > 0);
			}	
			
			if(dbInfo.associatedSubtitleFile == null && dbInfo.associatedTimedTextTrack == null) {
				subtitleIcon.setVisibility(View.GONE);
			}else {
				subtitleIcon.setVisibility(View.VISIBLE);
			}
			
			// A download with a local server URL gets the button even without a saved position.
			if(dbInfo.lastPlaybackPosInMs <=0 && dbInfo.DlLocalServerUrl == null) {  //no resume playback info, or the downloaded media cannot be resumed
				
				resumeButton.setVisibility(View.GONE);
			}else {
				resumeButton.setVisibility(View.VISIBLE);
				// Keeping the button out of focus lets the list row itself still receive its
				// clicks.
				resumeButton.setFocusable(false);
				// The positions are captured for the listener. Because a recycled view gets a new
				// listener on each bind, a tap reports the row the view currently shows.
				final int groupIdForListener=groupPosition;
				final int childIdForListener=childPosition;
				
				resumeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(resumeButtonListener!=null)
							resumeButtonListener.onResumeButtonClick(groupIdForListener, childIdForListener);
					}
				});
				resumeButton.clearFocus();
			}
		} else {
			resumeButton.setVisibility(View.GONE);
			subtitleIcon.setVisibility(View.GONE);
		}
		
		
		
		
		ImageView DRMicon = (ImageView) v.findViewById(R.id.mediaitem_DRM_img);
		// The DRM flag needs both a boot address and a company name, or else a license acquisition
		// URL. Either one of the first pair alone is not enough.
		if((streamingItem.getBootAddress()!=null && streamingItem.getCompanyName()!=null) ||  
			streamingItem.getDRMLicenseAcquisitionUrl()!=null) {
			
			DRMicon.setImageResource(R.drawable.secured_httpstr_flag);
			DRMicon.setVisibility(View.VISIBLE);
		}
		else {
			DRMicon.setVisibility(View.GONE);
		}
		
		
		fileNameTxt.setText(streamingItem.getDisplayName());
		fileNameTxt.setTextColor(context.getResources().getColor(R.color.highlight_file));
		// Hidden here and shown again only for a download that has not completed.
		hlsDownloadProgress.setVisibility(View.GONE);
		
	if(useHLSDownload) {
		if(1 == dbInfo.DlStatus) { //completed download
		
				itemIcon.setImageResource(R.drawable.hls_dl_icon_done);
			}else {
				itemIcon.setImageResource(R.drawable.hls_dl_icon);
				// DLProgress is measured against the media duration. For example, DLProgress 30000
				// with a duration of 60000 fills half the bar.
				hlsDownloadProgress.setMax(dbInfo.mediaDurationInMs);

				
				if( 2 == dbInfo.DlStatus) { //in Progress
				hlsDownloadProgress.setProgress(dbInfo.DLProgress);
				hlsDownloadProgress.setSecondaryProgress(0);
				}else { //Pause
				hlsDownloadProgress.setProgress(0);
				hlsDownloadProgress.setSecondaryProgress(dbInfo.DLProgress);
				}
				
				hlsDownloadProgress.setVisibility(View.VISIBLE);
			}
		} else { //no download possible
			// getChildView sends only these two types here, so one of these icons is set whenever
			// no download applies.
			if(MediaItem.MediaType.HTTP_STREAMING_MEDIA == streamingItem.getMediaType()){
				itemIcon.setImageResource(R.drawable.httpstr_icon);
			}	else if(MediaItem.MediaType.HTTP_STREAMING_MEDIA_EBD == streamingItem.getMediaType()){
					itemIcon.setImageResource(R.drawable.httpstr_embedded_icon);
			}			
	}
		itemIcon.setVisibility(View.VISIBLE);		
		return v;
	}
	
	private View getViewForPlaylistItem(View convertView, ViewGroup parent, StreamingMediaList streamingItem, int groupPosition, int childPosition) {
		View v;	
		TextView fileNameTxt;
		ImageView itemIcon;
		ProgressBar hlsDownloadProgress;
		
		Log.i(TAG,"getViewForPlaylistItem");
		
		
		// This applies the same layout check as streaming rows: a view without the icon id is
		// discarded.
		if(convertView!=null && convertView.findViewById(R.id.medialist_item_icon)==null) {
			convertView=null;
		}
		
		if(convertView==null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.medialist_item, null);
		}else {
			v=convertView;
		}
		itemIcon = (ImageView) v.findViewById(R.id.medialist_item_icon);
		fileNameTxt = (TextView) v.findViewById(R.id.medialist_item_title_txt);
		hlsDownloadProgress = (ProgressBar) v.findViewById(R.id.hls_dl_progress);
		
		ImageView subtitleIcon = (ImageView) v.findViewById(R.id.mediaitem_associated_subtitle_img);
		ImageButton resumeButton = (ImageButton) v.findViewById(R.id.mediaitem_associated_resume_time);
		// Playlists never show the resume button or the subtitle marker. Both are hidden to clear
		// state left by a recycled row.
		resumeButton.setVisibility(View.GONE);
		subtitleIcon.setVisibility(View.GONE);
		
		ImageView DRMicon = (ImageView) v.findViewById(R.id.mediaitem_DRM_img);
		// Uses the same DRM rule as streaming rows, read through this class's
		// getDrmLicenseAcquisitionUrl.
		if((streamingItem.getBootAddress()!=null && streamingItem.getCompanyName()!=null) ||  
			streamingItem.getDrmLicenseAcquisitionUrl()!=null) {
			
			DRMicon.setImageResource(R.drawable.secured_httpstr_flag);
			DRMicon.setVisibility(View.VISIBLE);
		}
		else {
			DRMicon.setVisibility(View.GONE);
		}
		
		
		fileNameTxt.setText(streamingItem.getDisplayName());
		fileNameTxt.setTextColor(context.getResources().getColor(R.color.highlight_file));
		hlsDownloadProgress.setVisibility(View.GONE);
		
		// Always true when reached through getChildView, which sends only MEDIA_PLAYLIST items
		// here.
		if(MediaItem.MediaType.MEDIA_PLAYLIST == streamingItem.getMediaType()){
			itemIcon.setImageResource(R.drawable.httpstr_icon_green);
		}
						
		itemIcon.setVisibility(View.VISIBLE);		
		return v;
	}
	
	private View getViewForLocalFileItem(View convertView, ViewGroup parent, LocalFileMediaItem localItem, final int groupPosition, final int childPosition) {
		View v;
		DatabaseInfo dbInfo;

		if(convertView!=null && convertView.findViewById(R.id.medialist_item_icon)==null) {
			//own Component of reference is maybe not inflated at this stage 
			//being created for local file, so recreate a new entry 
		}
		
			// A new row is inflated on every call. The markers below therefore start from the
			// layout's own state and are only ever switched on.
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.medialist_item, null);
		
		
		TextView fileNameTxt = (TextView) v.findViewById(R.id.medialist_item_title_txt);
		
		fileNameTxt.setText(localItem.getDisplayName());
		dbInfo=localItem.getAssociatedDBInfo();
		ImageView itemIcon = (ImageView) v.findViewById(R.id.medialist_item_icon);
		itemIcon.setVisibility(View.VISIBLE);
		itemIcon.setImageResource(R.drawable.local_media_icon);
		if(dbInfo!=null) {
			if(dbInfo.associatedSubtitleFile != null || dbInfo.associatedTimedTextTrack != null) {
				ImageView subtitleIcon = (ImageView) v.findViewById(R.id.mediaitem_associated_subtitle_img);
				subtitleIcon.setVisibility(View.VISIBLE);
			}
		
			
			// Unlike streaming rows, only a saved position above zero enables resume, because
			// local files have no download case.
			if(dbInfo.lastPlaybackPosInMs >0) {
				ImageButton resumeButton = (ImageButton) v.findViewById(R.id.mediaitem_associated_resume_time);
				resumeButton.setVisibility(View.VISIBLE);
				resumeButton.setFocusable(false);
				
				final int groupIdForListener=groupPosition;
				final int childIdForListener=childPosition;
				
				resumeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(resumeButtonListener!=null)
							resumeButtonListener.onResumeButtonClick(groupIdForListener, childIdForListener);
					}
				});
				resumeButton.clearFocus();
			}
		}
		
		return v;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;//no id for headers
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Header views are inflated fresh on every call rather than reusing convertView.
		View v = vi.inflate(R.layout.medialist_header, null);
		TextView textView = (TextView) v.findViewById(R.id.medialist_header_title);
		ImageView groupStateIcon = (ImageView) v.findViewById(R.id.groupStateImg);
		
		// An empty group gets no arrow image. Its title also gets the empty_group_addon string
		// after a space, so a group titled Local with no items shows Local followed by that
		// string.
		if(items.get(groupPosition).size()>0){
			if(isExpanded) {
				groupStateIcon.setImageResource(R.drawable.group_arrow_dwn);
			}else {
				groupStateIcon.setImageResource(R.drawable.group_arrow_right);
			}
			
			
		textView.setText(getGroup(groupPosition).toString());
		} else {
			textView.setText(getGroup(groupPosition).toString() + " "+context.getString(R.string.empty_group_addon));
			
		}
		
		return v;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from positions, which move when setData swaps the lists.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		// Every row, subtitle rows included, can be selected.
		return true;
	}

	/**
	 * Receives resume taps. The two positions let the receiver fetch the tapped item with
	 * getChild.
	 */
	public interface onResumeButtonListener {
		public void onResumeButtonClick(int groupPosition, int childPosition);
		
	}

}
