/*
 * Pairs an entry text with two integer keys so that batches sort by the first key, then the
 * second; the text takes no part in ordering.
 */
package com.ixtenor.zoom.connection;

// Caches a single entry for sorting.
public class SortedEntry implements Comparable<SortedEntry>
{
	//...................................
	// private attributes
	//...................................
	private int
		primaryKey,
		secondaryKey;
	private String
		text;
	
	//...................................
	// public methods
	//...................................
	@Override
	public int compareTo(SortedEntry objEntry)
	{
		if (this.primaryKey < objEntry.primaryKey)
		{
			return -1;
		}
		if (this.primaryKey > objEntry.primaryKey)
		{
			return 1;
		}
		
		// Ties on the primary key fall to the secondary; explicit comparisons avoid the overflow a
		// subtraction could give for keys near Integer.MIN_VALUE.
		if (this.secondaryKey < objEntry.secondaryKey)
		{
			return -1;
		}
		if (this.secondaryKey > objEntry.secondaryKey)
		{
			return 1;
		}
		
		return 0;
	}
	
	//...................................
	// public properties
	//...................................
	public String getText()
	{
		return this.text;
	}
	
	//...................................
	// constructors
	//...................................
	public SortedEntry(int keyPrimary,int keySecondary,String strText)
	{
		this.primaryKey = keyPrimary;
		this.secondaryKey = keySecondary;
		this.text = strText;
	}
}
