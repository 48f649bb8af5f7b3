/*
 * Runs DRM operations for a content URL on one background worker and reports their progress to an
 * Android Handler. These operations are personalization, license acquisition, deletion, rights
 * queries and store deletion. A caller fills an ActionParams and passes it to
 * DRMActionPooler.submitDrmTask, which picks a Runnable by the agent type string. Each task points
 * the pooler's single VOPlayer at the content, configures that player's agent from the params,
 * then performs the action. Compound actions are split into simpler ones that tasks resubmit to
 * the same pool, and the pooler's actionAfterPerso field holds the step to chain after
 * personalization. Each outcome reaches the handler as a Message whose obj is a
 * NotificationParams.
 */
package com.telvanex.voplayerdemo.drm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.drm.VOPlayreadyAgent;
import com.telvanex.drm.VOViaccessAgent;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DrmManager {
	private final static String TAG = "DrmManager";
	
	/**
	 * The VoDrm and PlayReady tasks handle every value except DELETE_STORE and NONE, which they
	 * only log. The Widevine task acts only on ACQUIRE_RIGHTS,
	 * PERSO_AND_ACQUIRE_RIGHT_IF_NOT_ALREADY_DONE and DELETE_STORE, and reports every other value
	 * as DISPLAY_ERROR.
	 */
	public enum ActionType
	{
		NONE,
		//Rights
		ACQUIRE_RIGHTS,
		DELETE_RIGHTS,
		PERSO,
		DELETE_PERSO,
		// PERSO_IF_NOT_ALREADY_DONE, then ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE
		PERSO_AND_ACQUIRE_RIGHT_IF_NOT_ALREADY_DONE,
		PERSO_IF_NOT_ALREADY_DONE,
		ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE,
		// PERSO if not personalized, then ACQUIRE_RIGHTS
		RENEW_RIGHTS,
		//Trigger GET Rights informations
		GET_RIGHTS_INFO,
		//Delete the DRM Store
		DELETE_STORE,
	}
	
	/**
	 * A START value is sent before the agent call. The matching DONE or END value is sent only if
	 * that call returns without a VOException; otherwise a DISPLAY_ERROR is sent in its place.
	 */
	public enum NotificationType
	{
		DISPLAY_UNKNOWN,
		DISPLAY_ERROR, //check notification.text
		ACQUIRE_RIGHTS_START,
		ACQUIRE_RIGHTS_DONE,
		DELETE_RIGHTS_START,
		DELETE_RIGHTS_DONE,
		PERSO_START,
		PERSO_DONE,
		DELETE_PERSO_START,
		DELETE_PERSO_DONE,
		DELETE_STORE_START,
		DELETE_STORE_END,
		GET_RIGHTS_INFO_START,
		GET_RIGHTS_INFO_DONE,
	}
	
	/**
	 * Payload carried in Message.obj. In the shown code, text is set only for DISPLAY_ERROR and
	 * GET_RIGHTS_INFO_DONE.
	 */
	public static class NotificationParams
	{
		public NotificationParams()
		{
			// Gives the type a non-null default, so a receiver never reads a null
			// notificationType.
			notificationType = NotificationType.DISPLAY_UNKNOWN;
		}
		public NotificationType notificationType;
		public String text = null;//generic text
	}
	
	public static class ActionParams
	{
		public ActionParams(){}
		/**
		 * Copies every field, and tasks use this to derive a follow-up action that keeps the same
		 * content, agent type and server settings. The strings are shared rather than duplicated,
		 * which works because tasks change only actionType, and only on fresh copies.
		 */
		public ActionParams(ActionParams params)
		{
			actionType = params.actionType;
			contentUrl = params.contentUrl;
			drmAgentType = params.drmAgentType;
			persoUrl = params.persoUrl;
			persoAppVersion = params.persoAppVersion;
			persoCustomData = params.persoCustomData;
			licenseAcquisitionCustomData = params.licenseAcquisitionCustomData;
			licenseAcquisitionUrl = params.licenseAcquisitionUrl;
			licenseAcquisitionUrlParameters = params.licenseAcquisitionUrlParameters;
			licenseAcquisitionCookie = params.licenseAcquisitionCookie;
			licenseContentId = params.licenseContentId;
			// A field added to ActionParams must also be copied here, or chained follow-up actions
			// will lose its value.
			useVOSecurityGateWay = params.useVOSecurityGateWay;
		}
		
		/**
		 * If left as NONE, the agent is still configured, then the VoDrm and PlayReady tasks only
		 * log while the Widevine task reports "NONE: Not applicable".
		 */
		public ActionType actionType = ActionType.NONE;
		public String contentUrl = null;
		/**
		 * Must be one of the three strings matched in submitDrmTask for any task to run.
		 */
		public String drmAgentType = null;
		/**
		 * Read only by the VoDrm and PlayReady tasks; persoAppVersion and persoCustomData are read
		 * only by the PlayReady task.
		 */
		public String persoUrl = "debug://localpersonalization";
		public String persoAppVersion = "1.0";
		public String persoCustomData = null;
		public String licenseAcquisitionCustomData = null;
		public String licenseAcquisitionUrl = null;
		public String licenseAcquisitionUrlParameters = null;
		/**
		 * A non-null value is passed to the agent as a one-element cookie array; null is passed
		 * through as a null array.
		 */
		public String licenseAcquisitionCookie = null;
		/**
		 * licenseContentId and useVOSecurityGateWay are read only by the Widevine task.
		 */
		public String licenseContentId = null;
		public boolean useVOSecurityGateWay = false;
	}
	
	/**
	 * Sends a notification with no text, so NotificationParams.text stays null.
	 */
	private static void sendNotification(Handler h, NotificationType tp)
	{
		sendNotification(h, tp, null);
	}
	
	static private void sendNotification(Handler h, NotificationType tp, String txt)
	{
		// With no handler, notifications are dropped, and the tasks still run.
		if (h == null)
		{
			return;
		}
		// Each message gets a new payload, so messages still queued on the handler each keep their
		// own type and text.
		NotificationParams np =  new NotificationParams();
		np.notificationType = tp;
		if (txt != null)
		{
			np.text = txt;
		}
		// Message.obtain with a null target gives a Message whose what is 0 and whose obj is the
		// payload. sendMessage then sets h as the target, so the receiver must cast msg.obj to
		// NotificationParams.
		Message msg = Message.obtain(null, 0, np);// what, arg1 and arg2 are unused
		h.sendMessage(msg);
	}
	
	/**
	 * Fixed single-thread executor that owns the VOPlayer and the handler. Tasks run one at a time
	 * in submission order, so they can share the player and actionAfterPerso without overlapping
	 * on the worker.
	 */
	public static class DRMActionPooler extends ThreadPoolExecutor
	{
		/**
		 * Example: with one task running, the next 10 submissions wait in the queue, and an 11th
		 * extra one is rejected and run by CallerRunsPolicy on the submitting thread. When that
		 * submitter is a task on the worker, the follow-up runs nested inside the current run.
		 */
		private static final int MAX_TASKS_QUEUED = 10;
        private static final int MAX_THREADS = 1;

        /**
         * Stays null if the VOPlayer constructor threw; awaitTermination checks for that before
         * releasing it.
         */
        private VOPlayer player = null;
        private Context appContext = null;
        /**
         * Target for every notification; may be null, in which case sendNotification discards
         * them.
         */
        private Handler handler = null;
        // action chained after personalization
        private ActionType actionAfterPerso = ActionType.NONE;
        
        
		public DRMActionPooler(Context context, Handler h) {
			// The core and maximum sizes are both 1, so the pool never grows. Because the single
			// thread is a core thread, the one-minute keep-alive does not retire it unless
			// allowCoreThreadTimeOut is enabled.
			super(MAX_THREADS,                        // Initial pool size
                    MAX_THREADS,                        // Max pool size
                    1L,                                 // Inactive threads timeout
                    TimeUnit.MINUTES,                   // Timeout unit
                    new ArrayBlockingQueue<Runnable>(MAX_TASKS_QUEUED, true), // Work queue
                    new ThreadPoolExecutor.CallerRunsPolicy());   // Rejected task handler
			appContext = context;
			handler = h;
			// A failure to create the player is logged rather than thrown, so the constructor
			// always returns a pooler.
			try {
				player = new VOPlayer(context);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "actionThread constructor fails");
			}
		}
		
		/**
		 * This is the only place the player is released. Callers should call shutdown and then
		 * this method, and the release happens whatever super returned.
		 */
		@Override
		public boolean awaitTermination(long timeout, TimeUnit unit)
                 throws InterruptedException
		{
			boolean success = super.awaitTermination(timeout, unit);
			if (player != null)
			{
				player.release();
			}
			return success;
		}
		
		/**
		 * Only the three agent type strings below are accepted. A null type submits nothing and
		 * logs nothing; any other string is logged and dropped. setDataSource runs when the task
		 * does, on the worker thread.
		 */
		public void submitDrmTask(ActionParams params)
		{
			// The agent type string is compared exactly, including case.
			Runnable task = null;
			if (params.drmAgentType != null)
			{
				if (params.drmAgentType.equals("DrmAgentTypePlayready"))
				{
					task = new PlayReadyTask(params);
				}
				else if (params.drmAgentType.equals("DrmAgentTypeWidevine"))
				{
					task = new WidevineTask(params);
				}
				else if (params.drmAgentType.equals("DrmAgentTypeVoDrm"))
				{
					task = new VoDrmTask(params);
				}
				else
				{
					Log.v(TAG, "actionThread DRM type not recognized fails");
					return;
				}
				// submit wraps the Runnable in a Future that is discarded here, so an unchecked
				// exception thrown from run is held in that Future rather than reported.
				submit(task);
			}
		}
		
		//Actions for Viaccess DRM
		private class VoDrmTask implements Runnable
		{
			/**
			 * params is fixed per task; drmAgent is filled in only when run executes.
			 */
			private ActionParams params = null;
			private VOViaccessAgent drmAgent = null;
			
			/**
			 * The one shared player is pointed at this content when the task runs on the worker,
			 * not when it is created, so a task submitted meanwhile cannot change the content of a
			 * running one. The agent is taken from the player then.
			 */
			VoDrmTask(ActionParams p)
			{
				params = p;
			}
			
			@Override
			public void run() 
			{
				boolean isPerso, isRights;
				// setDataSource must come before getAgentVodrm, because the agent is taken from
				// the player for the content just set. An IOException ends the task with a
				// DISPLAY_ERROR and no START notification.
				try {
					player.setDataSource(params.contentUrl);
					drmAgent = player.getAgentVodrm();
					} catch (IOException e) {
						sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("setDataSource error:"+e.getMessage()));
						return;
					}
				// Each setter is called with the params value even when that value is null. Any
				// VOException aborts the task before the action starts.
				try{
					drmAgent.setPersonalizationURL(params.persoUrl);
					drmAgent.setLicenseAcquisitionURL(params.licenseAcquisitionUrl);
					drmAgent.setLicenseAcquisitionURLParameters(params.licenseAcquisitionUrlParameters);
					drmAgent.setLicenseAcquisitionCustomData(params.licenseAcquisitionCustomData);
					if (params.licenseAcquisitionCookie != null)
					{
						String[] cookies = new String[1];
						cookies[0] = params.licenseAcquisitionCookie;
						drmAgent.setLicenseAcquisitionCookies(cookies);
					}
					else
					{
						drmAgent.setLicenseAcquisitionCookies(null);
					}
				} catch(VOException e) 
				{
					sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("set parameter error:"+e.getStatus().toString()));
					return;
				} 	
				Log.v(TAG, params.actionType + " started");
				switch(params.actionType)
				{
					// The pending actionAfterPerso is submitted whether or not personalization
					// succeeded.
					case PERSO:
						sendNotification(handler, NotificationType.PERSO_START);
						try {
							drmAgent.performPersonalization();
							sendNotification(handler, NotificationType.PERSO_DONE);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("performPersonalization error:"+e.getStatus().toString()));
						}
						// actionAfterPerso is reset to NONE before the submit, so the chained
						// action fires once, even if CallerRunsPolicy runs it inline right away.
						if (ActionType.NONE != actionAfterPerso)
						{
							ActionParams np = new ActionParams(params);
							np.actionType = actionAfterPerso;
							actionAfterPerso = ActionType.NONE;
							submitDrmTask(np);
						}
						break;
					// If the device is not personalized, a PERSO task is queued and it consumes
					// actionAfterPerso later; if it is personalized, actionAfterPerso is consumed
					// here.
					case PERSO_IF_NOT_ALREADY_DONE:
						try {
							isPerso = drmAgent.verifyPersonalization();
							if (false == isPerso)
							{
								ActionParams np = new ActionParams(params);
								np.actionType = ActionType.PERSO;
								submitDrmTask(np);
							}
							else
							{
								if (ActionType.NONE != actionAfterPerso)
								{
									ActionParams np = new ActionParams(params);
									np.actionType = actionAfterPerso;
									actionAfterPerso = ActionType.NONE;
									submitDrmTask(np);
								}
							}
						} catch (VOException e) {
							// The content-not-recognized status is ignored without a notification,
							// and in that case any pending actionAfterPerso stays set.
							if (e.getStatus() != VOStatusCode.ERROR_DRM_CONTENT_NOT_RECOGNIZED)
							{
								sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("perso if not done error:"+e.getStatus().toString()));
							}
						}
						break;
					case ACQUIRE_RIGHTS:
						sendNotification(handler, NotificationType.ACQUIRE_RIGHTS_START);
						try {
							drmAgent.acquireRights();
							sendNotification(handler, NotificationType.ACQUIRE_RIGHTS_DONE);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("acquireRights error:"+e.getStatus().toString()));
						}
						break;
					// If verifyRights returns true, nothing is done and nothing is notified.
					case ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE:
						try {
							isRights = drmAgent.verifyRights();
							if (false == isRights)
							{
								ActionParams np = new ActionParams(params);
								np.actionType = ActionType.ACQUIRE_RIGHTS;
								submitDrmTask(np);
							}
						} catch (VOException e) {
							if (e.getStatus() != VOStatusCode.ERROR_DRM_CONTENT_NOT_RECOGNIZED)
							{
								sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("acquire rights if not done error:"+e.getStatus().toString()));
							}
						}
						break;
					// The PERSO task, when needed, is queued before ACQUIRE_RIGHTS. The fair FIFO
					// queue and single worker make personalization run first. Rights are acquired
					// even if valid ones already exist, and every VOException status is reported
					// here.
					case RENEW_RIGHTS:
						try {
							isPerso = drmAgent.verifyPersonalization();
							if (false == isPerso)
							{
								ActionParams np = new ActionParams(params);
								np.actionType = ActionType.PERSO;
								submitDrmTask(np);
							}
							ActionParams np = new ActionParams(params);
							np.actionType = ActionType.ACQUIRE_RIGHTS;
							submitDrmTask(np);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("renew rights rights error:"+e.getStatus().toString()));
						}
						break;
					case DELETE_RIGHTS:
						sendNotification(handler, NotificationType.DELETE_RIGHTS_START);
						try {
							drmAgent.deleteRights();
							sendNotification(handler, NotificationType.DELETE_RIGHTS_DONE);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("deleteRights error:"+e.getStatus().toString()));
						}
						break;
					case DELETE_PERSO:
						sendNotification(handler, NotificationType.DELETE_PERSO_START);
						try {
							drmAgent.deletePersonalization();
							sendNotification(handler, NotificationType.DELETE_PERSO_DONE);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("deletePersonalization error:"+e.getStatus().toString()));
						}
						break;
					// Example: actionAfterPerso becomes ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE and
					// PERSO_IF_NOT_ALREADY_DONE is queued. On a personalized device with no
					// rights, that queues ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE, which then queues
					// ACQUIRE_RIGHTS, for three further tasks.
					case PERSO_AND_ACQUIRE_RIGHT_IF_NOT_ALREADY_DONE:
						actionAfterPerso = ActionType.ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE;
						ActionParams np = new ActionParams(params);
						np.actionType = ActionType.PERSO_IF_NOT_ALREADY_DONE;
						submitDrmTask(np);
						break;

					// Rights and maturity details are added only when the device is personalized.
					// Otherwise the text is just "Rights info:\nverifyPerso=false".
					case GET_RIGHTS_INFO:
						try {
							sendNotification(handler, NotificationType.GET_RIGHTS_INFO_START);
							String stringRes = "Rights info:";
							boolean bVerifyPerso;
							bVerifyPerso = drmAgent.verifyPersonalization();
							stringRes = stringRes + "\nverifyPerso=" + bVerifyPerso;
							if (bVerifyPerso)
							{
								boolean bVerifyRights;
								bVerifyRights = drmAgent.verifyRights();
								stringRes = new String(stringRes + "\nverifyRights=" + bVerifyRights);
							}
							if (bVerifyPerso)
							{
								VOCommonDrmAgent.VODrmRightsInfo rights[];
								rights = drmAgent.getRightsInfo();
								// If getRightsInfo returns null, the text holds only the perso and
								// rights flags.
								if (rights != null)
								{
									int maturityRating;
									int maturityMaxAuthorizedRating;
									int contentMaturityRating;
									
									// The maturity thresholds are read only in this VoDrm task,
									// and only when a rights array was returned.
									contentMaturityRating = drmAgent.getContentMaturityRatingThreshold();
									maturityRating = drmAgent.getMaturityRatingThreshold();
									maturityMaxAuthorizedRating = drmAgent.getMaturityRatingMaxAuthorizedThreshold();
									
									String maturityRatingText = "\nMaturity Rating: " + maturityRating + "\nMax Authorized Maturity Rating: " + maturityMaxAuthorizedRating + "\nContent's Maturity Rating:" + contentMaturityRating;
									Log.d(TAG, maturityRatingText);
									stringRes = stringRes + maturityRatingText;
									
									for (int i=0; i < rights.length; i++)
									{
										Log.d(TAG, "rights[" + i + "]:\nhasTimeConstraint=" + rights[i].hasTimeConstraint() 
											+ "\nhasCountConstraint=" + rights[i].hasCountConstraint()
											+ "\nhasIntervalConstraint=" + rights[i].hasIntervalConstraint());
										// The separator goes between entries, so two entries
										// produce one "------" line.
										if (i > 0)
										{
											stringRes = stringRes + "\n------";
										}
										// Each constraint type adds its own lines, so an entry
										// with no constraints adds nothing after its separator.
										if (rights[i].hasTimeConstraint())
										{
											stringRes = stringRes + "\nstartTime=" + rights[i].getStartTime() + ", endtime=" + rights[i].getEndTime();
										}
										if (rights[i].hasCountConstraint())
										{
											stringRes = stringRes + "\ninitialCount=" + rights[i].getInitialCount() + ", countLeft=" + rights[i].getCountLeft();
										}
										if (rights[i].hasIntervalConstraint())
										{
											stringRes = stringRes + "\nIntervalPeriodInSeconds=" + rights[i].getIntervalPeriodInSeconds();
										}
									}
								}
							}
							// If any agent call above throws, the partial text is discarded and
							// only the DISPLAY_ERROR is sent.
							sendNotification(handler, NotificationType.GET_RIGHTS_INFO_DONE, stringRes);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("getRightsInfo error:"+e.getStatus().toString()));
						}
						break;
					// These values configure the agent and log, but perform no DRM call and send
					// no notification.
					case DELETE_STORE:
					case NONE:
					default:
				}
				// Logged after every switch case, including those that reported an error, but not
				// after the early returns above.
				Log.v(TAG, params.actionType + " finished!");
			}
		}
		
		//Actions specific for PlayReady DRM
		private class PlayReadyTask implements Runnable
		{
			/**
			 * Same structure as VoDrmTask; the differences are the two extra personalization
			 * setters and the absence of maturity data in the rights info.
			 */
			private ActionParams params = null;
			private VOPlayreadyAgent playreadyAgent = null;
			
			/**
			 * Same as VoDrmTask: setDataSource and agent lookup happen when the task runs.
			 */
			PlayReadyTask(ActionParams p)
			{
				params = p;
			}
			@Override
			public void run() 
			{
				boolean isPerso, isRights;
				try {
					// An IOException from setDataSource ends the task before any agent setter
					// runs.
					player.setDataSource(params.contentUrl);
					playreadyAgent = player.getAgentPlayready();
					} catch (IOException e) {
						sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("setDataSource error:"+e.getMessage()));
						return;
					}
				try{
					playreadyAgent.setPersonalizationURL(params.persoUrl);
					// Only the PlayReady task passes the personalization app version and custom
					// data to its agent.
					playreadyAgent.setPersonalizationAppVersion(params.persoAppVersion);
					playreadyAgent.setPersonalizationCustomData(params.persoCustomData);
					playreadyAgent.setLicenseAcquisitionURL(params.licenseAcquisitionUrl);
					playreadyAgent.setLicenseAcquisitionURLParameters(params.licenseAcquisitionUrlParameters);
					playreadyAgent.setLicenseAcquisitionCustomData(params.licenseAcquisitionCustomData);
					if (params.licenseAcquisitionCookie != null)
					{
						String[] cookies = new String[1];
						cookies[0] = params.licenseAcquisitionCookie;
						playreadyAgent.setLicenseAcquisitionCookies(cookies);
					}
					else
					{
						playreadyAgent.setLicenseAcquisitionCookies(null);
					}
				} catch(VOException e) 
				{
					sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("set parameter error:"+e.getStatus().toString()));
					return;
				} 	
				Log.v(TAG, params.actionType + " started");
				switch(params.actionType)
				{
					case PERSO:
						sendNotification(handler, NotificationType.PERSO_START);
						try {
							playreadyAgent.performPersonalization();
							sendNotification(handler, NotificationType.PERSO_DONE);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("performPersonalization error:"+e.getStatus().toString()));
						}
						// As in VoDrmTask, the chained action is cleared and then queued whatever
						// the personalization result.
						if (ActionType.NONE != actionAfterPerso)
						{
							ActionParams np = new ActionParams(params);
							np.actionType = actionAfterPerso;
							actionAfterPerso = ActionType.NONE;
							submitDrmTask(np);
						}
						break;
					// The decision logic is identical to VoDrmTask, so a change to either copy
					// usually needs the other.
					case PERSO_IF_NOT_ALREADY_DONE:
						try {
							isPerso = playreadyAgent.verifyPersonalization();
							if (false == isPerso)
							{
								ActionParams np = new ActionParams(params);
								np.actionType = ActionType.PERSO;
								submitDrmTask(np);
							}
							else
							{
								if (ActionType.NONE != actionAfterPerso)
								{
									ActionParams np = new ActionParams(params);
									np.actionType = actionAfterPerso;
									actionAfterPerso = ActionType.NONE;
									submitDrmTask(np);
								}
							}
						} catch (VOException e) {
							if (e.getStatus() != VOStatusCode.ERROR_DRM_CONTENT_NOT_RECOGNIZED)
							{
								sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("perso if not done error:"+e.getStatus().toString()));
							}
						}
						break;
					case ACQUIRE_RIGHTS:
						sendNotification(handler, NotificationType.ACQUIRE_RIGHTS_START);
						try {
							playreadyAgent.acquireRights();
							sendNotification(handler, NotificationType.ACQUIRE_RIGHTS_DONE);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("acquireRights error:"+e.getStatus().toString()));
						}
						break;
					case ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE:
						try {
							isRights = playreadyAgent.verifyRights();
							if (false == isRights)
							{
								ActionParams np = new ActionParams(params);
								np.actionType = ActionType.ACQUIRE_RIGHTS;
								submitDrmTask(np);
							}
						} catch (VOException e) {
							if (e.getStatus() != VOStatusCode.ERROR_DRM_CONTENT_NOT_RECOGNIZED)
							{
								sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("acquire rights if not done error:"+e.getStatus().toString()));
							}
						}
						break;
					// Always queues ACQUIRE_RIGHTS, preceded by PERSO when verifyPersonalization
					// returns false.
					case RENEW_RIGHTS:
						try {
							isPerso = playreadyAgent.verifyPersonalization();
							if (false == isPerso)
							{
								ActionParams np = new ActionParams(params);
								np.actionType = ActionType.PERSO;
								submitDrmTask(np);
							}
							ActionParams np = new ActionParams(params);
							np.actionType = ActionType.ACQUIRE_RIGHTS;
							submitDrmTask(np);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("renew rights rights error:"+e.getStatus().toString()));
						}
						break;
					case DELETE_RIGHTS:
						sendNotification(handler, NotificationType.DELETE_RIGHTS_START);
						try {
							playreadyAgent.deleteRights();
							sendNotification(handler, NotificationType.DELETE_RIGHTS_DONE);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("deleteRights error:"+e.getStatus().toString()));
						}
						break;
					case DELETE_PERSO:
						sendNotification(handler, NotificationType.DELETE_PERSO_START);
						try {
							playreadyAgent.deletePersonalization();
							sendNotification(handler, NotificationType.DELETE_PERSO_DONE);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("deletePersonalization error:"+e.getStatus().toString()));
						}
						break;
					// Only sets up the chain; this task makes no agent call for this action.
					case PERSO_AND_ACQUIRE_RIGHT_IF_NOT_ALREADY_DONE:
						actionAfterPerso = ActionType.ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE;
						ActionParams np = new ActionParams(params);
						np.actionType = ActionType.PERSO_IF_NOT_ALREADY_DONE;
						submitDrmTask(np);
						break;

					case GET_RIGHTS_INFO:
						try {
							sendNotification(handler, NotificationType.GET_RIGHTS_INFO_START);
							String stringRes = "Rights info:";
							boolean bVerifyPerso;
							bVerifyPerso = playreadyAgent.verifyPersonalization();
							stringRes = stringRes + "\nverifyPerso=" + bVerifyPerso;
							if (bVerifyPerso)
							{
								boolean bVerifyRights;
								bVerifyRights = playreadyAgent.verifyRights();
								stringRes = new String(stringRes + "\nverifyRights=" + bVerifyRights );
							}
							if (bVerifyPerso)
							{
								// Unlike VoDrmTask, no maturity thresholds are read, so the text
								// holds only the flags and the per-entry constraints.
								VOCommonDrmAgent.VODrmRightsInfo rights[];
								rights = playreadyAgent.getRightsInfo();
								if (rights != null)
								{
									for (int i=0; i < rights.length; i++)
									{
										Log.d(TAG, "rights[" + i + "]:\nhasTimeConstraint=" + rights[i].hasTimeConstraint() 
											+ "\nhasCountConstraint=" + rights[i].hasCountConstraint()
											+ "\nhasIntervalConstraint=" + rights[i].hasIntervalConstraint());
										if (i > 0)
										{
											stringRes = stringRes + "\n------";
										}
										if (rights[i].hasTimeConstraint())
										{
											stringRes = stringRes + "\nstartTime=" + rights[i].getStartTime() + ", endtime=" + rights[i].getEndTime();
										}
										if (rights[i].hasCountConstraint())
										{
											stringRes = stringRes + "\ninitialCount=" + rights[i].getInitialCount() + ", countLeft=" + rights[i].getCountLeft();
										}
										if (rights[i].hasIntervalConstraint())
										{
											stringRes = stringRes + "\nIntervalPeriodInSeconds=" + rights[i].getIntervalPeriodInSeconds();
										}
									}
								}
							}
							sendNotification(handler, NotificationType.GET_RIGHTS_INFO_DONE, stringRes);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("getRightsInfo error:"+e.getStatus().toString()));
						}
						break;
					// Logged as started and finished only; no notification is sent.
					case DELETE_STORE:
					case NONE:
					default:
				}
				Log.v(TAG, params.actionType + " finished!");
			}
		}	
		//Actions specific for Widevine DRM
		private class WidevineTask implements Runnable
		{

			/**
			 * Widevine tasks never read or change actionAfterPerso and never resubmit work.
			 */
			private ActionParams params = null;
			private VOWidevineAgent widevineAgent = null;
			
			WidevineTask(ActionParams p)
			{
				params = p;
			}
			@Override
			public void run() 
			{
				// Same ordering as the other tasks: set the content first, then take the Widevine
				// agent from the player.
				try {
					player.setDataSource(params.contentUrl);
					widevineAgent = player.getAgentWidevine();
					} catch (IOException e) {
						sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("setDataSource error:"+e.getMessage()));
						return;
					}
				widevineAgent.setLicenseAcquisitionURL(params.licenseAcquisitionUrl);
				widevineAgent.setLicenseAcquisitionURLParameters(params.licenseAcquisitionUrlParameters);
				try {
					// A VOException from either of these two setters ends the task with
					// DISPLAY_ERROR; the URL setters above sit outside this try.
					widevineAgent.setContentIdentifier(params.licenseContentId);
					widevineAgent.useVOSecurityGateway(params.useVOSecurityGateWay);
				} catch (VOException e) {
					sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("set parameter error:"+e.getStatus().toString()));
					return;
				} 
				// The cookie is set after the content identifier and gateway flag, and only if
				// both of those succeeded.
				if (params.licenseAcquisitionCookie != null)
				{
					String[] cookies = new String[1];
					cookies[0] = params.licenseAcquisitionCookie;
					widevineAgent.setLicenseAcquisitionCookies(cookies);
				}
				else
				{
					widevineAgent.setLicenseAcquisitionCookies(null);
				}
				Log.v(TAG, params.actionType + " started");
				// Unlike the other tasks, run ends without a "finished" log.
				switch(params.actionType)
				{					
					// The compound perso action is treated as a plain acquisition: there is no
					// personalization step and no check for existing rights.
					case ACQUIRE_RIGHTS:
					case PERSO_AND_ACQUIRE_RIGHT_IF_NOT_ALREADY_DONE:
						try {
							sendNotification(handler, NotificationType.ACQUIRE_RIGHTS_START);
							widevineAgent.acquireRights();
							sendNotification(handler, NotificationType.ACQUIRE_RIGHTS_DONE);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("acquireRights error:"+e.getStatus().toString()));
						}
						break;
					// DELETE_STORE is handled only by the Widevine task.
					case DELETE_STORE:
						try {
							sendNotification(handler, NotificationType.DELETE_STORE_START);
							widevineAgent.deleteStore();
							sendNotification(handler, NotificationType.DELETE_STORE_END);
						} catch (VOException e) {
							sendNotification(handler, NotificationType.DISPLAY_ERROR, new String("deleteStore error:"+e.getStatus().toString()));
						}
						break;
					// These actions send a single DISPLAY_ERROR with no START notification.
					// Example: for DELETE_RIGHTS the text is "DELETE_RIGHTS: Not applicable".
					case DELETE_RIGHTS:
					case ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE:
					case RENEW_RIGHTS:
					case PERSO_IF_NOT_ALREADY_DONE:
					case PERSO:
					case DELETE_PERSO:
					case NONE:
					default:
						sendNotification(handler, NotificationType.DISPLAY_ERROR, new String(params.actionType.toString() + ": Not applicable"));
				}
			}
		}	
	}
}
