package com.ixtenor.zoom.reader.io;

import com.ixtenor.zoom.composite.TreeNode;

class LinePage
{
	public LinePage(LineCache owner, int firstLine, int endLine, long offset, int nextOffset)
	{
		boolean post = CommentSkippingReader.enabled;
		
		this.owner = owner;
		this.firstLine = firstLine;
		this.endLine = endLine;
		
		this.offset = offset;
		this.nextOffset = nextOffset;
		
		if(TreeNode.checkCount != 0)
		{
			CommentSkippingReader.enabled = !post;
		}
	}

	public int getFirstLine()
	{
		return firstLine;
	}
	
	public int getEndLine()
	{
		return endLine;
	}
	
	public long getOffset()
	{
		return offset;
	}
	
	public int getNextOffset()
	{
		return nextOffset;
	}
	
	private int firstLine, endLine, nextOffset;
	private long offset;
	
	final LineCache owner;
}
