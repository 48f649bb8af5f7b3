package com.telvanex.drm.impl;

import android.content.Context;

import com.telvanex.drm.VOPlayreadyAgent;
import com.telvanex.voplayer.VOPlayer;

/**
 * PlayReady agent of DRM agent version 2, run by the native DRM library. The customer identifier
 * is the personalization public data, and the custom data its private data.
 */
public final class PlayReadyV2Agent extends DrmAgent implements VOPlayreadyAgent {
	public PlayReadyV2Agent(final Context context, final VOPlayer voPlayer) {
		super(context, EDrmType.DRM_TYPE_PLAYREADY, voPlayer);
	}

	@Override
	public void setPersonalizationCustomData(String customData) {
		setPersonalizationPrivateCustomData(customData);
	}

	@Override
	public void setPersonalizationCustomerIdentifier(String customerIdentifier) {
		setPersonalizationPublicData(customerIdentifier);
	}
}
