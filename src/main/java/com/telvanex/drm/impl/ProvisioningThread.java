/*
 * Decides once per process whether the device needs key provisioning and, when it does, runs it on
 * this thread. The constructor opens a MediaDrm for the scheme in WIDEVINE_UUID and marks the
 * device provisioned on old SDKs, on an unsupported scheme, on a security level other than L3, or
 * when a test session opens. If still unprovisioned, run fetches a provision request, posts it to
 * its default URL until a response body arrives, feeds that body back to MediaDrm and releases the
 * MediaDrm. getInstance hands out one shared instance, and isProvisioned reports the flag that run
 * sets.
 */
package com.telvanex.drm.impl;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;

import com.telvanex.common.VOUtils;

import java.nio.charset.Charset;
import java.util.UUID;

final class ProvisioningThread extends Thread
{
	/**
	 * Lazily created single instance, guarded by the class lock in getInstance.
	 */
	private static ProvisioningThread	instance					= null;

	private volatile boolean			provisioned					= false;

	private MediaDrm					mediaDrm					= null;

	private final static UUID			WIDEVINE_UUID				= new UUID(0xEDEF8BA979D64ACEL, 0XA3C827DCD51D21EDL);

	private ProvisioningThread()
	{
		// MediaDrm needs API 18 (JELLY_BEAN_MR2), so older devices count as provisioned and
		// mediaDrm stays null, which makes run do nothing.
		if (VOUtils.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			provisioned = true;
		}
		else
		{
			try
			{
				mediaDrm = new MediaDrm(WIDEVINE_UUID);

				// Only L3 devices go on to the session check; any other level is treated as
				// provisioned.
				if (!mediaDrm.getPropertyString("securityLevel").equals("L3"))
				{
					provisioned = true;
				}
				else
				{
					// a session can only be opened on an already provisioned device
					boolean sessionOk = false;

					try
					{
						mediaDrm.closeSession(mediaDrm.openSession());
						sessionOk = true;
					}
					catch (final NotProvisionedException e)
					{
						sessionOk = false;
					}
					catch (final Exception e)
					{
						// Any other failure leaves provisioned false while mediaDrm stays set, so
						// run will still attempt provisioning.
						return;
					}

					if (sessionOk)
					{
						provisioned = true;
					}
				}
			}
			catch (final UnsupportedSchemeException e)
			{
				// Without scheme support there is nothing to provision, and mediaDrm stays null so
				// run does nothing.
				provisioned = true;
			}
		}
	}

	public static ProvisioningThread getInstance()
	{
		synchronized (ProvisioningThread.class)
		{
			if (instance == null)
			{
				instance = new ProvisioningThread();
			}
		}

		return instance;
	}

	private void provision(final String url)
	{
		boolean exit = false;

		// Retries every 2 seconds while the POST yields no response or no body; a body ends the
		// loop whether the server accepts it or MediaDrm rejects it with DeniedByServerException.
		while (!exit)
		{
			VOUtils.HttpResponse httpResponse = VOUtils.sendHTTPRequest(url, "POST", null, null);

			if (httpResponse == null || httpResponse.body == null)
			{
				try
				{
					Thread.sleep(2000);
				}
				catch (final InterruptedException e)
				{
				}
			}
			else
			{
				try
				{
					mediaDrm.provideProvisionResponse(httpResponse.body);
					exit = true;
				}
				catch (final DeniedByServerException e)
				{
					exit = true;
				}
			}
		}
	}

	public final synchronized boolean isProvisioned()
	{
		return provisioned;
	}

	@Override
	public final void run()
	{
		if (mediaDrm != null)
		{
			// trigger widevine key provisioning
			if (!provisioned)
			{
				try
				{
					MediaDrm.ProvisionRequest provisionRequest = mediaDrm.getProvisionRequest();
					// The signed request is appended as a query parameter after the default URL,
					// turned into text with the platform default charset.
					String url = provisionRequest.getDefaultUrl() + "&signedRequest=" + new String(provisionRequest.getData(), Charset.defaultCharset());

					provision(url);

					// Set once provision returns, including after a denied response.
					provisioned = true;
				}
				catch (final IllegalStateException e)
				{
				}
			}

			// Released whether or not provisioning ran, so the instance's MediaDrm cannot be used
			// after run.
			mediaDrm.release();
		}
	}
}
