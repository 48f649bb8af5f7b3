package com.telvanex.vodownloader;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * Local HTTP server for the files under one folder. The constructor starts serving on the given
 * port; the HTTP and file work is done by the nanohttpd web server. setBandwidth limits the rate,
 * in bits per second, at which the server sends data over all its connections together.
 */
public class NanoHTTPD extends SimpleWebServer
{
	// 0 means no limit.
	private volatile int bandwidth = 0;

	public NanoHTTPD(int port, File wwwroot) throws IOException
	{
		super(null, port, wwwroot, true);
		start(SOCKET_READ_TIMEOUT, true);
	}

	public void setBandwidth(int bitsPerSecond)
	{
		bandwidth = bitsPerSecond;
	}

	@Override
	public Response serve(IHTTPSession session)
	{
		Response response = super.serve(session);
		if (response.getData() != null)
		{
			response.setData(new ThrottledInputStream(response.getData()));
		}
		return response;
	}

	/**
	 * Returns once the given bytes may be sent without going over the bandwidth: the connections
	 * take turns, each waiting the time its bytes take at that rate. It keeps no clock, as the
	 * time the host gives may stand still while data goes out.
	 */
	private synchronized void throttle(int bytes) throws InterruptedIOException
	{
		int bitsPerSecond = bandwidth;
		if (bitsPerSecond <= 0 || bytes <= 0)
		{
			return;
		}
		long waitNanos = bytes * 8L * 1000000000L / bitsPerSecond;
		try
		{
			Thread.sleep(waitNanos / 1000000L, (int) (waitNanos % 1000000L));
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new InterruptedIOException();
		}
	}

	private class ThrottledInputStream extends FilterInputStream
	{
		ThrottledInputStream(InputStream in)
		{
			super(in);
		}

		@Override
		public int read() throws IOException
		{
			int b = super.read();
			if (b >= 0)
			{
				throttle(1);
			}
			return b;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException
		{
			int count = super.read(buffer, offset, length);
			throttle(count);
			return count;
		}
	}
}
