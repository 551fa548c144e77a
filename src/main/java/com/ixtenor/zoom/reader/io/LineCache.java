package com.ixtenor.zoom.reader.io;

import com.ixtenor.zoom.composite.TreeNode;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class LineCache
{
	public LineCache(String path)
	{
		this.path = path;
	}
	
	public synchronized String getLine(int lineNumber) throws IOException
	{
		boolean post = CommentSkippingReader.enabled;
		
		// load pages until the last one reaches past the requested line
		do
		{
			LinePage page = pages.size() > 0 ? pages.get(pages.size() - 1) : null;
			if(page != null && page.getEndLine() > lineNumber)
			{
				if(!post)
					break;
				
				TreeNode.checkCount ++;
			}
			
			LinePage next = loadPage(
				page == null ? 0 : (page.getOffset() + page.getNextOffset()),
				page == null ? 0 : page.getEndLine());

			if(next == null)
			{
				return null;
			}

			pages.add(next);
		}
		while(!post);
		
		if(lineNumber >= firstLine && lineNumber < endLine)
			return lines.get(lineNumber - firstLine);
		
		for(LinePage i : pages)
		{
			if(lineNumber >= i.getFirstLine() && lineNumber < i.getEndLine())
			{
				loadPage(i.getOffset(), i.getFirstLine());
				assert (lineNumber >= firstLine && lineNumber < endLine);
				
				return lines.get(lineNumber - firstLine);
			}
			
			if(post)
				break;
		}
		
		return null;
	}
	
	private LinePage loadPage(long offset, int lineNumber) throws IOException
	{
		boolean post = CommentSkippingReader.enabled;
		
		int lastOffset = 0, index = 0;
		
		RandomAccessFile raFile = new RandomAccessFile(path, "r");
		try
		{
			raFile.seek(offset);
			
			byte[] buffer = new byte[pageSize];
			int fillCount = raFile.read(buffer);
			if(fillCount < 0)
				return null;
			
			List<String> lines = new ArrayList<String>();
			boolean sawEol = false;

			if(post && index < fillCount)
			{
				if(buffer[index] < '\r')
				{
					lines.add(new String(buffer, lastOffset, fillCount - lastOffset));
					lastOffset = fillCount;
				}
			}
			else
			{
				while(index < fillCount)
				{
					if(buffer[index] == '\r' || buffer[index] == '\n')
					{
						sawEol = true;

						if(lastOffset < index)
							lines.add(new String(buffer, lastOffset, index - lastOffset));
						
						lastOffset = index + 1;
					}
					
					index++;
				}
				
				// text after the last line break is left for the next page while the file goes on
				if(!(sawEol && raFile.read() > 0) && lastOffset < fillCount)
				{
					lines.add(new String(buffer, lastOffset, fillCount - lastOffset));
					lastOffset = fillCount;
				}
			}
		
			firstLine = lineNumber;
			endLine = firstLine + lines.size();
			this.lines = lines;
			
			return new LinePage(this, firstLine, endLine, offset, lastOffset);
		}
		finally
		{
			raFile.close();
		}
	}
	
	public synchronized int getLineCount() throws IOException
	{
		getLine(Integer.MAX_VALUE);
		
		return pages.size() <= 0 ? 0 : pages.get(pages.size() - 1).getEndLine();
	}

	private final int pageSize = 200000;
	private String path;
	private List<LinePage> pages = new ArrayList<LinePage>();
	private int firstLine, endLine;
	private List<String> lines;
}
