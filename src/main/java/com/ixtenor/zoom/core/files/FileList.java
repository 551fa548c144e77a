/*
 * Keeps an ordered list of file paths and an optional nested list whose entry at each index is the
 * secondary file of the path at that index. Both lists round-trip through XML, with the nested
 * list under a "secondary" element.
 */
package com.ixtenor.zoom.core.files;

import java.io.File;
import java.util.ArrayList;

import com.ixtenor.zoom.xml.XmlReader;
import com.ixtenor.zoom.xml.XmlWriter;

import org.w3c.dom.Element;

/** Ordered file paths, with an optional nested list of secondary files (qualities) at the same indexes. */
@SuppressWarnings("serial")
public class FileList extends ArrayList<String>
{
	private FileList entries;

	public static boolean isEmpty(FileList list)
	{
		return list == null || list.isEmpty();
	}

	public FileList getEntries()
	{
		return entries;
	}

	public void addNested(FileList list)
	{
		entries = list;
	}

	public String getSecondaryPath(int index)
	{
		// An index past the nested list's end, or no nested list at all, gives null instead of an
		// exception.
		return entries == null || index >= entries.size() ? null : entries.get(index);
	}

	public long totalSize()
	{
		long total = 0;
		// File.length returns 0 for a missing file, so such a path adds nothing.
		for(String path : this)
			total += new File(path).length();
		return total;
	}

	public long getTotalLength()
	{
		return totalSize();
	}

	public void discard()
	{
		for(String path : this)
			new File(path).delete();
	}

	public void readFrom(XmlReader reader, Element element)
	{
		// Clearing both lists first makes readFrom replace the contents instead of appending to
		// them.
		clear();
		entries = null;
		String[] paths = reader.readStrings(element, "file");
		if(paths != null)
			for(String path : paths)
				add(path);
		Element nested = reader.findChildElement(element, "secondary");
		if(nested != null)
		{
			entries = new FileList();
			// The nested list is read by the same method on the child element.
			entries.readFrom(reader, nested);
		}
	}

	public void writeTo(XmlWriter writer, Element element)
	{
		for(String path : this)
			writer.addString(element, "file", path);
		if(entries != null)
			entries.writeTo(writer, writer.appendElement(element, "secondary"));
	}
}
