package com.ixtenor.zoom.stream;

import com.ixtenor.zoom.composite.TreeNode;

import java.io.InputStream;

public class StreamPair
{
	public StreamPair(String primaryPath, String secondaryPath, InputStream primaryStream, InputStream secondaryStream)
	{
		this.primaryPath = primaryPath;
		this.secondaryPath = secondaryPath;
		
		this.primaryStream = primaryStream;
		this.secondaryStream = secondaryStream;
		
		if(TreeNode.checkCount != 0)
			ProgressInputStream.debugFlag++;
	}
	public String getPrimaryPath()
	{
		return primaryPath;
	}
	public String getSecondaryPath()
	{
		return secondaryPath;
	}
	public InputStream getPrimaryStream()
	{
		return primaryStream;
	}
	public InputStream getSecondaryStream()
	{
		return secondaryStream;
	}
	
	private String primaryPath, secondaryPath;
	private InputStream primaryStream, secondaryStream;
}
