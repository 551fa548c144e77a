package com.ixtenor.zoom.stream;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.progress.ProgressListener;
import com.ixtenor.zoom.progress.ProgressTracker;
import com.ixtenor.zoom.progress.TrackerMarker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class ProgressInputStream extends InputStream implements TrackerMarker, ProgressListener
{	
	public ProgressInputStream(String path) throws IOException
	{
		this(new FileInputStream(path), new File(path).length());
		
		setCloseOnEof(true);
	}

	public ProgressInputStream(Socket clientSocket, long length) throws IOException
	{
		this(clientSocket.getInputStream(), length);
	}

	public ProgressInputStream(InputStream source, long length)
	{
		this.source = source;
		this.length = length;
		
		bytesRead = 0;
		lastMilestone = -1;
		
		if(debugFlag != 0)
			TreeNode.checkCount ++;
	}
	
	public long getLength()
	{
		return length;
	}

	@Override
	public int read(byte[] buffer, int start, int length) throws IOException
	{
		if(bytesRead >= this.length)
		{
			atEnd = true;
			if(closeOnEof)
				close();
			
			return -1;
		}
		
		int count = source.read(buffer, start, length);
		if(count > 0)
		{
			bytesRead += count;
		
			// notify the listener at most once per 100000 bytes
			if(listener != null && bytesRead / 100000L > lastMilestone)
			{
				listener.setPosition(bytesRead);
				lastMilestone = bytesRead / 100000L;
			}
		}
		
		if(count == -1)
		{
			atEnd = true;
			if(closeOnEof)
				close();
		}
		
		return count;
	}
	
	@Override
	public void close() throws IOException
	{
		if(source != null)
		{
			source.close();
			source = null;
		}
	}

	@Override
	public int read() throws IOException
	{
		assert false;
		return -1;
	}
	
	public void setCloseOnEof(boolean closeOnEof)
	{
		this.closeOnEof = closeOnEof;
	}

	@Override
	public void onProgress(ProgressTracker listener)
	{
		this.listener = listener;
		this.listener.setTotal(length);
	}

	public static int debugFlag;
	private InputStream source;
	private long length, bytesRead, lastMilestone;
	private boolean atEnd, closeOnEof;
	private ProgressTracker listener = new ProgressTracker();

}
