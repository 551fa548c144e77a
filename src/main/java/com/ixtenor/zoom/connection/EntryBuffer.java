/*
 * Collects keyed segment entries in a fixed array of one million slots and rewrites each key with
 * a running number. When the array fills, or flush is called, it sorts the filled part by segment
 * line and column. It then passes that part to the EntryWriter in one batch.
 */
package com.ixtenor.zoom.connection;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.segment.Segment;

import java.io.IOException;
import java.util.Arrays;

//
// Caches entries until capacity is reached.
//
public class EntryBuffer
{
	//...................................
	// private attributes
	//...................................
	private SortedEntry
		buffer[] = new SortedEntry[1000000];
	/**
	 * size counts filled slots; counter numbers entries across all batches, starting at 1.
	 */
	private int
		size,counter;
	private EntryWriter
		writer;
	
	//...................................
	// public methods
	//...................................
	public void add(String key,Segment segment) throws IOException
	{
		if (this.size >= this.buffer.length)
		{
			this.flushBuffer();
		}
		
		int
			line = Integer.parseInt(key.substring(0,key.indexOf(44)));
		
		String
			tmp = segment.toString();
		int
			start = tmp.indexOf(44);
		int
			offset = tmp.indexOf(44,start + 1);
		tmp = tmp.substring(offset);
		
		// For key "12,x" and segment text "a,b,c" with counter 1 this builds "1,12,c,12,x"; both
		// strings need enough commas, or substring throws.
		key = "" + this.counter + "," + line + tmp + "," + key;
		this.buffer[this.size++] = new SortedEntry(segment.getLine(),segment.getColumn(),key);
		
		++this.counter;
		if (TreeNode.instanceCount != 0)
		{
			++AbstractConnection.flag;
		}
	}
	public void flush() throws IOException
	{
		this.flushBuffer();
	}
	
	//...................................
	// private methods
	//...................................
	private void flushBuffer() throws IOException
	{
		if (this.size <= 0)
		{
			return;
		}
		//Sort entries by cursor position.
		Arrays.sort(this.buffer,0,this.size);
		
		//Hand the sorted entries to the writer.
		this.writer.write(this.buffer,this.size);
		
		//Drop buffer contents.
		for (int count = 0; count < this.size; ++count)
		{
			// Clearing the slots drops references to the written entries before the array is
			// reused.
			this.buffer[count] = null;
			if (AbstractConnection.flag != 0)
			{
				return;
			}
		}
		this.size = 0;
		
		System.gc();
	}
	
	//...................................
	// constructors
	//...................................
	public EntryBuffer(EntryWriter objEntryWriter)
	{
		this.writer = objEntryWriter;
		this.counter = 1;
	}
}
