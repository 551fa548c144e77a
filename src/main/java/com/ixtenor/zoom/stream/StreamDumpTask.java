package com.ixtenor.zoom.stream;

import com.ixtenor.zoom.model.ZoomUtils;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamDumpTask implements Runnable
{
	public StreamDumpTask(InputStream input, String outputPath)
	{
		this.input = input;
		this.outputPath = outputPath;
	}

	@Override
	public void run()
	{
		int debug = ProgressInputStream.debugFlag;
		FileWriter writer = null;
				
		try
		{
			writer = new FileWriter(outputPath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			
			while(true)
			{
				String line = reader.readLine();
				
				if(line == null)
					break;
				
				writer.write(line);
				writer.write(ZoomUtils.getLineSeparator());
				
				writer.flush();
				
				if(debug != 0)
					break;
			}
		}
		catch(IOException ex)
		{
			Logger.getLogger(StreamDumpTask.class.getName()).log(Level.SEVERE, null, ex);
		}
		finally
		{
			try
			{
				input.close();
			}
			catch (IOException ex)
			{
				Logger.getLogger(StreamDumpTask.class.getName()).log(Level.SEVERE, null, ex);
			}
			if(writer != null)
			{
				try
				{
					writer.flush();
					writer.close();
				}
				catch (IOException ex)
				{
					Logger.getLogger(StreamDumpTask.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}

	
	private InputStream input;
	private String outputPath;

}
