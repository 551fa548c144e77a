package com.ixtenor.zoom.core.data;

import com.ixtenor.zoom.xml.XmlReader;
import com.ixtenor.zoom.xml.XmlWriter;

import org.w3c.dom.Element;

/** The mapping parameters of a job; every run gets them. */
public class ParameterList
{
	private boolean paired;
	private boolean pinned;

	/** paired mode: reads are chunked and mapped as pairs */
	public boolean isPaired()
	{
		return paired;
	}

	public void setPaired(boolean paired)
	{
		this.paired = paired;
	}

	public boolean isPinned()
	{
		return pinned;
	}

	public void readFrom(XmlReader reader, Element element)
	{
		paired = reader.readBoolean(element, "paired");
		pinned = reader.readBoolean(element, "pinned");
	}

	public void writeTo(XmlWriter writer, Element element)
	{
		writer.addBoolean(element, "paired", paired);
		writer.addBoolean(element, "pinned", pinned);
	}
}
