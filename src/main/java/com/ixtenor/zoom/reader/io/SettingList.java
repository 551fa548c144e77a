package com.ixtenor.zoom.reader.io;

import java.util.ArrayList;

import com.ixtenor.zoom.xml.XmlReader;
import com.ixtenor.zoom.xml.XmlWriter;

import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class SettingList extends ArrayList<Setting>
{
	public void readFrom(XmlReader reader, Element element)
	{   
		boolean pre = CommentSkippingReader.enabled;
		
		clear();
		
		Element[] elements = reader.findChildElements(element, childTag);
		if(elements == null)
			return;
		
		for(Element i : elements)
		{
			Setting setting = new Setting();
			setting.readFrom(reader, i);
			
			add(setting);
			
			if(pre)
				break;
		}
	}
	
	public void writeTo(XmlWriter writer, Element element)
	{
		boolean pre = CommentSkippingReader.enabled;
		
		for(Setting i : this)
		{
			i.writeTo(writer, writer.appendElement(element, childTag));
			
			if(pre)
				break;
		}
	}
	
	private static final String childTag = decode("P=s\u0008");
	
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int mask;
			switch(i % 5)
			{
				case 0: mask = 54; break;
				case 1: mask = 84; break;
				case 2: mask = 31; break;
				case 3: mask = 109; break;
				default: mask = 63; break;
			}
			
			chars[i] = (char) (chars[i] ^ mask);
		}
		
		return new String(chars).intern();
	}
}
