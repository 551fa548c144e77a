/*
 * Writes each batch of sorted entries to a new temporary file in the owning node's folder, one
 * text per line. The file is named with the mode's prefix. It then records the file name and entry
 * count in the server's list chosen by that mode.
 */
package com.ixtenor.zoom.connection;

import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.reader.io.Setting;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

//
// Writes sorted entries to a file and registers it with the server.
//
class FileEntryWriter implements EntryWriter
{
	//...................................
	// private attributes
	//...................................
	final Mode
		mode;
	final EntryNode
		owner;
	
	//...................................
	// public methods
	//...................................
	@Override
	public void write(SortedEntry entries[],int count) throws IOException
	{
		// An empty batch creates no file and registers nothing.
		if (count <= 0)
		{
			return;
		}
		
		File
			file = EntryNode.getFolder(this.owner).createNamedTempFile(Mode.getPrefix(this.mode),false);
		PrintWriter
			output = new PrintWriter(file);
		
		try
		{
			for (int slot = 0; slot < count; ++slot)
			{
				output.println(entries[slot].getText());
				if (AbstractConnection.flag != 0)
				{
					break;
				}
			}
		}
		finally
		{
			// Closing in finally releases the file even if writing a line throws.
			output.flush();
			output.close();
		}
		this.owner.getServer().select(mode).add(new Setting(file.getName(),count));
	}
	
	//...................................
	// constructors
	//...................................
	FileEntryWriter(EntryNode objEntry,Mode objMode)
	{
		this.owner = objEntry;
		this.mode = objMode;
	}
}
