package com.ixtenor.zoom.stream;

import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.progress.ProgressListener;
import com.ixtenor.zoom.progress.ProgressTracker;

import java.io.File;
import java.io.IOException;

public class StreamPairReader implements ProgressListener
{
	public StreamPairReader(FileList paths)
	{
		this.paths = paths;
		index = -1;
	}
	
	public StreamPair next() throws IOException
	{
		if(ZoomUtils.isEmpty(paths))
			return null;
		
		index ++;
		
		if(index > 0 && index <= paths.size())
			listener.popSegment();
		
		if(index < 0 || index >= paths.size())
			return null;
		
		String primaryPath = paths.get(index),
			secondaryPath = paths.getSecondaryPath(index);
		
		ProgressInputStream primaryStream = new ProgressInputStream(primaryPath),
			secondaryStream = ZoomUtils.isBlank(secondaryPath) ? null : new ProgressInputStream(secondaryPath);
		
		listener.pushSegment(new File(primaryPath).length());
		listener.accept(primaryStream);
		
		return new StreamPair(primaryPath, secondaryPath, primaryStream, secondaryStream);
	}

	@Override
	public void onProgress(ProgressTracker listener)
	{
		this.listener = listener;
		
		if(ZoomUtils.isNotEmpty(paths))
			listener.setTotal(paths.getTotalLength());
	}

	private FileList paths;
	private int index;
	private ProgressTracker listener = new ProgressTracker();
}
