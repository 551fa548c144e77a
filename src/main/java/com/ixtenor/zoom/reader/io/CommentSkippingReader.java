package com.ixtenor.zoom.reader.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommentSkippingReader extends BufferedReader
{
	public CommentSkippingReader(String path) throws IOException
	{
		this(new FileInputStream(path));
	}
	
	public CommentSkippingReader(InputStream input)
	{
		super(new InputStreamReader(input));
	}
	
	public String readDataLine() throws IOException
	{
		while(true)
		{
			String line = readLine();
			if(line == null)
				return null;
			
			if(line.length() <= 0 || line.startsWith("#"))
				continue;
			
			return line;
		}
	}
	
	public static boolean enabled;

}
