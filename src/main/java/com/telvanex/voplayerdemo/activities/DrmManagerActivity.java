/*
 * Shows a screen for running DRM operations on one stream and for reporting their progress.
 * onCreate reads the stream URI and DRM settings from the launching intent and pre-fills the
 * editable fields. It then hides the controls that do not apply to the agent type and, for
 * PlayReady and VoDrm agents, asks for rights info straight away. Each button builds an
 * ActionParams from the intent values plus the current field contents and submits it to a
 * DRMActionPooler, which reports back through DRMInfoHandler. The handler drives a shared
 * notification bar (wheel, text, colour) and the info text, and after most completed actions it
 * asks for rights info again. onDestroy shuts the pooler down and makes the handler ignore later
 * messages.
 */
package com.telvanex.voplayerdemo.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.drm.DrmManager;

import java.util.concurrent.TimeUnit;

public class DrmManagerActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DrmManagerActivity";
    /**
     * Set in onDestroy once the pooler is shut down, while its tasks may still end. DRMInfoHandler
     * drops every message that is still queued when this becomes true.
     */
    private boolean isDestroyed = false;

    private LinearLayout mNotificationLayout = null;
    private ProgressBar mNotificationWheel = null;
    private TextView mNotificationText = null;

    /**
     * Text colours of the notification text as laid out, captured in onCreate before any error
     * turns it red, so that resetError can restore them.
     */
    private ColorStateList mOldColors = null;

    private Uri mInputUri = null;

    private DRMInfoHandler mDRMInfoHandler = null;
    private DrmManager.DRMActionPooler poolerExecutor = null;

    private TextView mTextViewInfo = null;

    /**
     * Agent type from the intent extra. It is compared against DrmAgentTypePlayready,
     * DrmAgentTypeVoDrm and DrmAgentTypeWidevine to choose which controls stay visible and whether
     * rights info is requested.
     */
    private String mDrmAgentType = null;

    private EditText mEditPersoUrl = null;
    private EditText mEditPersoAppVersion = null;
    private EditText mEditPersoCustomData = null;

    private EditText mEditLicenseAcquisitionCustomData = null;
    private EditText mEditLicenseAcquisitionUrl = null;
    private EditText mEditLicenseAcquisitionUrlParameters = null;
    private EditText mEditLicenseAcquisitionCookie = null;

    private Button mButtonPerso = null;
    private Button mButtonDeletePerso = null;
    private Button mButtonAcquireRights = null;
    private Button mButtonDeleteRights = null;
    private Button mButtonDeleteStore = null;

    /**
     * Pending error text set from a DISPLAY_ERROR notification. displayErrorMessage shows it once
     * and clears it, and resetError discards it when a new action starts.
     */
    private String mLastErrorMsg = null;

    /**
     * Full string form of the intent's data URI, sent as contentUrl with every action.
     */
    private String mStreamUrl = null;
    /**
     * Taken only from the intent and not editable on screen; passed unchanged into every
     * ActionParams together with the gateway flag below.
     */
    private String mLicenseContentId = null;
    private boolean mLicenseUseSecurityGateway = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drmmanager_activity);

        mNotificationLayout = (LinearLayout) findViewById(R.id.processingLayout);
        mNotificationWheel = (ProgressBar) findViewById(R.id.notificationWheel);
        mNotificationText = (TextView) findViewById(R.id.notificationText);
        mTextViewInfo = (TextView) findViewById(R.id.drmInfo);

        mEditPersoUrl = (EditText)findViewById(R.id.editPersoUrl);
        mEditPersoAppVersion = (EditText)findViewById(R.id.editPersoAppVersion);
        mEditPersoCustomData = (EditText)findViewById(R.id.editPersoCustomData);

        mEditLicenseAcquisitionCustomData = (EditText)findViewById(R.id.editLicenseAcquisitionCustomData);
        mEditLicenseAcquisitionUrl = (EditText)findViewById(R.id.editLicenseAcquisitionUrl);
        mEditLicenseAcquisitionUrlParameters = (EditText)findViewById(R.id.editLicenseAcquisitionUrlParameters);
        mEditLicenseAcquisitionCookie = (EditText)findViewById(R.id.editLicenseAcquisitionCookie);

        mOldColors = mNotificationText.getTextColors();

        mButtonPerso = (Button)findViewById(R.id.personalizeButton);
        mButtonPerso.setOnClickListener(this);

        mButtonDeletePerso = (Button)findViewById(R.id.deletePersoButton);
        mButtonDeletePerso.setOnClickListener(this);

        mButtonAcquireRights = (Button)findViewById(R.id.acquireRightsButton);
        mButtonAcquireRights.setOnClickListener(this);

        mButtonDeleteRights = (Button)findViewById(R.id.deleteRightsButton);
        mButtonDeleteRights.setOnClickListener(this);

        mButtonDeleteStore = (Button)findViewById(R.id.deleteStoreButton);
        mButtonDeleteStore.setOnClickListener(this);

        // The launching intent must carry a data URI and a DrmAgentType extra, because the title,
        // the stream URL and both agent-type checks below dereference them without a null check.
        Intent intent = getIntent();
        mInputUri = intent.getData();

        mDrmAgentType = intent.getStringExtra("DrmAgentType");
        String persoUrl = intent.getStringExtra("DrmPersonalizationUrl");
        String persoAppVersion = intent.getStringExtra("DrmPersonalizationAppVersion");
        String persoCustomData = intent.getStringExtra("DrmPersonalizationCustomData");

        String licenseAcquisitionUrl = intent.getStringExtra("DrmLicenseAcquisitionUrl");
        String licenseAcquisitionUrlParameters = intent.getStringExtra("DrmLicenseAcquisitionUrlParameters");
        String licenseAcquisitionCustomData = intent.getStringExtra("DrmLicenseAcquisitionCustomData");
        String licenseAcquisitionCookie = intent.getStringExtra("DrmLicenseAcquisitionCookie");

        mLicenseContentId = intent.getStringExtra("DrmContentIdentifier");
        mLicenseUseSecurityGateway = intent.getBooleanExtra("DrmUseVOSecurityGateway", false);

        // An absent extra leaves the field with its layout text, so only values that are supplied
        // overwrite it.
        if (persoUrl != null)
            mEditPersoUrl.setText(persoUrl);

        if (persoAppVersion != null)
            mEditPersoAppVersion.setText(persoAppVersion);

        if (persoCustomData != null)
            mEditPersoCustomData.setText(persoCustomData);

        if (licenseAcquisitionUrl != null)
            mEditLicenseAcquisitionUrl.setText(licenseAcquisitionUrl);

        if (licenseAcquisitionUrlParameters != null)
            mEditLicenseAcquisitionUrlParameters.setText(licenseAcquisitionUrlParameters);

        if (licenseAcquisitionCustomData != null)
            mEditLicenseAcquisitionCustomData.setText(licenseAcquisitionCustomData);

        if (licenseAcquisitionCookie != null)
            mEditLicenseAcquisitionCookie.setText(licenseAcquisitionCookie);

        // The title is the last path segment; for example, a URI ending in
        // /media/clip.ism/Manifest gives the title Manifest.
        setTitle(mInputUri.getLastPathSegment());

        mStreamUrl = mInputUri.toString();

        // The handler is created here on the UI thread, so the no-argument Handler constructor
        // binds it to the main looper and its messages may touch views. It must exist before the
        // pooler, which receives it for its notifications.
        mDRMInfoHandler = new DRMInfoHandler();
        poolerExecutor = new DrmManager.DRMActionPooler(this.getApplicationContext(), mDRMInfoHandler);

        // Controls are hidden first, and then the initial GET_RIGHTS_INFO request is submitted;
        // that request needs the pooler built just above.
        updateControlsVisibility();
        requestForRightsInfo();
    }

    @Override
    public void onDestroy() {
        // Lets queued tasks finish for at most 10 s, waiting on a thread of its own so that the UI
        // thread does not block. After that, or if interrupted, pending work is cancelled with
        // shutdownNow.
        poolerExecutor.shutdown();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // awaitTermination returns false when the 10 s run out with tasks still
                    // active, which is the case that leads to shutdownNow.
                    if (!poolerExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                        poolerExecutor.shutdownNow();
                    }
                } catch(InterruptedException e) {
                    poolerExecutor.shutdownNow();
                }
            }
        }).start();

        // Notifications that tasks post from now on are ignored by the handler instead of touching
        // this activity's views.
        isDestroyed = true;

        super.onDestroy();
    }

    /**
     * Buttons are matched by identity against the references stored in onCreate. A view that is
     * none of the five is ignored, and buttons hidden with GONE cannot be clicked.
     */
    @Override
    public void onClick(View v) {
        if (mButtonPerso == v) {
            performDrmAction(DrmManager.ActionType.PERSO);
        } else if (mButtonDeletePerso == v) {
            performDrmAction(DrmManager.ActionType.DELETE_PERSO);
        } else if (mButtonAcquireRights == v) {
            performDrmAction(DrmManager.ActionType.ACQUIRE_RIGHTS);
        } else if (mButtonDeleteRights == v) {
            performDrmAction(DrmManager.ActionType.DELETE_RIGHTS);
        } else if (mButtonDeleteStore == v) {
            performDrmAction(DrmManager.ActionType.DELETE_STORE);
        }
    }

    /**
     * Only PlayReady and VoDrm agents get rights info. For Widevine or any other type this does
     * nothing, so the info text keeps its layout value. It is called from onCreate and after
     * acquire, delete-rights, perso and delete-perso complete.
     */
    private void requestForRightsInfo() {
        if (mDrmAgentType.equals("DrmAgentTypePlayready") ||
            mDrmAgentType.equals("DrmAgentTypeVoDrm")) {
            performDrmAction(DrmManager.ActionType.GET_RIGHTS_INFO);
        }
    }

    /**
     * PlayReady and VoDrm hide only Delete Store. Widevine hides the perso and delete-perso
     * buttons, Delete Rights and the three perso fields, which leaves Acquire Rights, Delete Store
     * and the license fields. Any other agent type keeps every control. GONE makes hidden views
     * take no layout space.
     */
    private void updateControlsVisibility() {
        if (mDrmAgentType.equals("DrmAgentTypePlayready") ||
            mDrmAgentType.equals("DrmAgentTypeVoDrm")) {
            mButtonDeleteStore.setVisibility(View.GONE);
        } else if (mDrmAgentType.equals("DrmAgentTypeWidevine")) {
            mButtonPerso.setVisibility(View.GONE);
            mButtonDeletePerso.setVisibility(View.GONE);
            mButtonDeleteRights.setVisibility(View.GONE);

            mEditPersoUrl.setVisibility(View.GONE);
            mEditPersoAppVersion.setVisibility(View.GONE);
            mEditPersoCustomData.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh ActionParams on each call and submits it to the pooler. Nothing is returned;
     * progress and outcome come only as messages to the handler that was given to the pooler.
     */
    private void performDrmAction(DrmManager.ActionType actionType) {
        Log.d(TAG, "performDrmAction: " + actionType);

        DrmManager.ActionParams actionParams = new DrmManager.ActionParams();

        // Intent-derived values are copied on every call, so they are the same for every action on
        // this screen.
        actionParams.actionType = actionType;
        actionParams.contentUrl = mStreamUrl;
        actionParams.drmAgentType = mDrmAgentType;
        actionParams.useVOSecurityGateWay = mLicenseUseSecurityGateway;
        actionParams.licenseContentId = mLicenseContentId;

        // An empty field leaves its ActionParams member as the class initialises it instead of
        // sending an empty string. For example, clearing the cookie field means
        // licenseAcquisitionCookie is never assigned. Text is read at click time, so edits apply
        // to the next action.
        if (mEditPersoUrl.getText().length() > 0)
            actionParams.persoUrl = mEditPersoUrl.getText().toString();

        if (mEditPersoAppVersion.getText().length() > 0)
            actionParams.persoAppVersion = mEditPersoAppVersion.getText().toString();

        if (mEditPersoCustomData.getText().length() > 0)
            actionParams.persoCustomData = mEditPersoCustomData.getText().toString();

        if (mEditLicenseAcquisitionUrl.getText().length() > 0)
            actionParams.licenseAcquisitionUrl = mEditLicenseAcquisitionUrl.getText().toString();

        if (mEditLicenseAcquisitionUrlParameters.getText().length() > 0)
            actionParams.licenseAcquisitionUrlParameters = mEditLicenseAcquisitionUrlParameters.getText().toString();

        if (mEditLicenseAcquisitionCustomData.getText().length() > 0)
            actionParams.licenseAcquisitionCustomData = mEditLicenseAcquisitionCustomData.getText().toString();

        if (mEditLicenseAcquisitionCookie.getText().length() > 0)
            actionParams.licenseAcquisitionCookie = mEditLicenseAcquisitionCookie.getText().toString();

        poolerExecutor.submitDrmTask(actionParams);
    }

    /**
     * Shows the pending error in red, with the wheel hidden and the bar visible, and then clears
     * it. When no error is pending it changes nothing.
     */
    private void displayErrorMessage() {
        if (mLastErrorMsg != null) {
            mNotificationWheel.setVisibility(View.GONE);

            mNotificationText.setText(mLastErrorMsg);
            mNotificationText.setTextColor(getResources().getColor(R.color.red));
            mNotificationLayout.setVisibility(View.VISIBLE);

            mLastErrorMsg = null;
        }
    }

    /**
     * Prepares the bar for a new action: it drops any pending error, shows the wheel again and
     * restores the colours saved in onCreate, so text left red by an earlier error turns normal.
     * Callers then set the text and show the bar.
     */
    private void resetError() {
        mLastErrorMsg = null;

        mNotificationWheel.setVisibility(View.VISIBLE);
        mNotificationText.setTextColor(mOldColors);
    }

    /**
     * Maps each NotificationParams message to UI changes. START cases show the bar with a progress
     * text, and DONE cases hide it. After acquire, delete rights, perso and delete perso,
     * requestForRightsInfo is called; GET_RIGHTS_INFO_DONE does not request again, so the exchange
     * does not loop.
     */
    private class DRMInfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed) {
                Log.d(TAG, "DRMInfoHandler.handleMessage: activity destroyed");

                return;
            }

            // msg.obj must be a NotificationParams, because any other object makes this cast
            // throw.
            DrmManager.NotificationParams notificationParams = (DrmManager.NotificationParams) msg.obj;

            switch (notificationParams.notificationType) {
                case DISPLAY_ERROR:
                    // For errors, text carries the message; for rights-info and store
                    // notifications it is the content for the info view instead.
                    mLastErrorMsg = notificationParams.text;
                    displayErrorMessage();
                    break;
                case ACQUIRE_RIGHTS_START:
                    resetError();
                    mNotificationText.setText("Acquire rights...");
                    mNotificationLayout.setVisibility(View.VISIBLE);
                    break;
                // The done text is set just before the bar is hidden, so it stays in place until a
                // later START case overwrites it.
                case ACQUIRE_RIGHTS_DONE:
                    mNotificationText.setText("Acquire rights done!");
                    mNotificationLayout.setVisibility(View.GONE);
                    requestForRightsInfo();
                    break;
                case DELETE_RIGHTS_START:
                    resetError();
                    mNotificationText.setText("Delete rights...");
                    mNotificationLayout.setVisibility(View.VISIBLE);
                    break;
                case DELETE_RIGHTS_DONE:
                    mNotificationText.setText("Delete rights done!");
                    mNotificationLayout.setVisibility(View.GONE);
                    requestForRightsInfo();
                    break;
                case PERSO_START:
                    resetError();
                    mNotificationText.setText("Perso...");
                    mNotificationLayout.setVisibility(View.VISIBLE);
                    break;
                case PERSO_DONE:
                    mNotificationText.setText("Perso done!");
                    mNotificationLayout.setVisibility(View.GONE);
                    requestForRightsInfo();
                    break;
                case DELETE_PERSO_START:
                    resetError();
                    mNotificationText.setText("Delete Perso...");
                    mNotificationLayout.setVisibility(View.VISIBLE);
                    break;
                case DELETE_PERSO_DONE:
                    // The info is reset to none because the personalization is gone. The
                    // GET_RIGHTS_INFO request that follows can replace it for PlayReady and VoDrm.
                    mTextViewInfo.setText("none");
                    mNotificationText.setText("Delete Perso done!");
                    mNotificationLayout.setVisibility(View.GONE);
                    requestForRightsInfo();
                    break;
                case GET_RIGHTS_INFO_START:
                    resetError();
                    mNotificationText.setText("Get rights Info...");
                    mNotificationLayout.setVisibility(View.VISIBLE);
                    break;
                case GET_RIGHTS_INFO_DONE:
                    mTextViewInfo.setText(notificationParams.text);
                    mNotificationText.setText("Get Rights Info done!");
                    mNotificationLayout.setVisibility(View.GONE);
                    break;
                // Unlike the other START cases, this one also writes the notification text into
                // the info view and does not call resetError.
                case DELETE_STORE_START:
                    mTextViewInfo.setText(notificationParams.text);
                    mNotificationText.setText("Delete store...");
                    mNotificationLayout.setVisibility(View.VISIBLE);
                    break;
                case DELETE_STORE_END:
                    mTextViewInfo.setText(notificationParams.text);
                    mNotificationText.setText("Delete store done!");
                    mNotificationLayout.setVisibility(View.GONE);
                    break;
                // Notification types not listed above are ignored.
                default:
                    break;
            }
        }
    }
}
