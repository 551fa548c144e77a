package com.ixtenor.zoom.reader.io;

import com.ixtenor.zoom.xml.XmlReader;
import com.ixtenor.zoom.xml.XmlWriter;

import org.w3c.dom.Element;

public class Setting
{
	public Setting() {}
	
	public Setting(String name, int value)
	{
		this.name = name;
		this.value = value;
	}
	
	public void readFrom(XmlReader reader, Element element)
	{
		name = reader.readString(element, tags[0]);
		value = reader.readInt(element, tags[1]);
	}
	
	public void writeTo(XmlWriter writer, Element element)
	{
		writer.addString(element, tags[0], name);
		writer.addInt(element, tags[1], value);
	}
	
	public String getName() {return name;}
	
	private String name;
	private int value;
	
	private static final String[] tags = {decode("\u000EUk_"), decode("\u0003[sT+")};
	
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int mask;
			switch(i % 5)
			{
				case 0: mask = 96; break;
				case 1: mask = 52; break;
				case 2: mask = 6; break;
				case 3: mask = 58; break;
				default: mask = 95; break;
			}
			
			chars[i] = (char) (chars[i] ^ mask);
		}
		
		return new String(chars).intern();
	}
}
