/*
 * Holds the rights of a DRM license exactly as given to its constructor and exposes them read-only
 * through VOCommonDrmAgent.VODrmRightsInfo. The start and end date strings are parsed once with
 * DrmHelperUtils.getTimeFromString. No setter exists, so the values stay fixed after construction.
 */
package com.telvanex.drm.impl;

import com.telvanex.drm.VOCommonDrmAgent;

import java.util.Date;

final class DrmRightsInfo implements VOCommonDrmAgent.VODrmRightsInfo {
    
    private final DrmAgent.EDrmType mDrmType;

    private VOCommonDrmAgent.VODrmRightsInfo.EDrmRightsInfo mStatus;
    private boolean mHasTimeConstraint;
    private Date mStartTime;
    private Date mEndTime;
    private boolean mHasIntervalConstraint;
    private long mIntervalPeriodInSeconds;
    private boolean mHasCountConstraint;
    private long mInitialCount;
    private long mCountLeft;
    
    DrmRightsInfo(final DrmAgent.EDrmType drmType, final VOCommonDrmAgent.VODrmRightsInfo.EDrmRightsInfo status,
            final boolean hasTimeConstraint, final String startTime,
            final String endTime, final boolean hasIntervalConstraint,
            final long intervalPeriodInSeconds, final boolean hasCountConstraint,
            final long initialCount, final long countLeft) {
        
        mDrmType = drmType;
        mStatus = status;
        mHasTimeConstraint = hasTimeConstraint;
        
        // Both a null string and an unparsable one leave the date null.
        mStartTime = (startTime != null) ? DrmHelperUtils.getTimeFromString(startTime) : null;
        mEndTime = (endTime != null) ? DrmHelperUtils.getTimeFromString(endTime) : null;
        
        mHasIntervalConstraint = hasIntervalConstraint;
        mIntervalPeriodInSeconds = intervalPeriodInSeconds;
        mHasCountConstraint = hasCountConstraint;
        mInitialCount = initialCount;
        mCountLeft= countLeft;
    }

    /**
     * Returned as given, even when hasCountConstraint is false.
     */
    public final long getCountLeft() {
        return mCountLeft;
    }

    public final Date getEndTime() {
        return mEndTime;
    }

    public final long getInitialCount() {
        return mInitialCount;
    }

    /**
     * Returns -1 without an interval constraint; for example, a stored period of 3600 with the
     * flag false reads as -1.
     */
    public final long getIntervalPeriodInSeconds() {
        return hasIntervalConstraint() ? mIntervalPeriodInSeconds : -1;
    }

    public final Date getStartTime() {
        return mStartTime;
    }

    public final EDrmRightsInfo getStatus() {
        return mStatus;
    }

    public final boolean hasCountConstraint() {
       return mHasCountConstraint;
    }

    public final boolean hasIntervalConstraint() {
        return mHasIntervalConstraint;
    }

    public final boolean hasTimeConstraint() {
        return mHasTimeConstraint;
    }
}
