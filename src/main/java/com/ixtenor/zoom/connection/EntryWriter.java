package com.ixtenor.zoom.connection;

import java.io.IOException;

//
// Receives a batch of sorted entries.
//
public interface EntryWriter
{
	//...................................
	// methods
	//...................................
	public void write(SortedEntry entries[],int count) throws IOException;
}
