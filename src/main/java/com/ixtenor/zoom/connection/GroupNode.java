package com.ixtenor.zoom.connection;

import com.ixtenor.zoom.a.i.task.TimedTask;
import com.ixtenor.zoom.composite.NodeFactory;
import com.ixtenor.zoom.model.CodedException;
import com.ixtenor.zoom.model.DigestHasher;
import com.ixtenor.zoom.model.ResponseCodes;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.net.Connection;
import com.ixtenor.zoom.net.Reply;
import com.ixtenor.zoom.progress.ProgressTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

//
// First task of a run: connects to a server, uploads the reference files and has them indexed.
//
public class GroupNode extends TimedTask
{
	//...................................
	// protected methods
	//...................................
	@Override
	protected void doRun() throws Exception
	{
		ServerConnection run = (ServerConnection) this.getParent();
		Connection connection = run.connect();
		
		String names = "";
		int count = 0;
		for (String path : run.getReferences())
		{
			ZoomUtils.checkInterrupted();
			names += " " + GroupNode.upload(connection, path);
			this.timer.setProgress(++count, run.getReferences().size() + 1);
		}
		connection.sendCode(ResponseCodes.INDEX, names.trim());
		connection.receiveExpecting(ResponseCodes.INDEX_STARTED);
		GroupNode.follow(connection, this.timer);
	}
	
	//...................................
	// package methods
	//...................................
	// Uploads one file under the hash of its content; returns the server's name of the file.
	static String upload(Connection connection, String path) throws Exception
	{
		File file = new File(path);
		InputStream input = new FileInputStream(file);
		try
		{
			return connection.upload(input, file.length(), DigestHasher.hashFile(path));
		}
		finally
		{
			input.close();
		}
	}
	
	// Polls the server's job until it ends; returns the message of its last reply.
	static String follow(Connection connection, ProgressTracker timer) throws Exception
	{
		while (true)
		{
			ZoomUtils.checkInterrupted();
			connection.sendCode(ResponseCodes.STATUS);
			Reply reply = connection.receive();
			if (reply.getCode() == ResponseCodes.STATUS_DONE)
			{
				return reply.getMessage();
			}
			if (reply.getCode() != ResponseCodes.STATUS_RUNNING)
			{
				throw new CodedException(reply.getCode());
			}
			String[] counts = reply.getMessage().split(" ");
			timer.setProgress(Long.parseLong(counts[0]), Long.parseLong(counts[1]));
			Thread.sleep(200);
		}
	}
	
	//...................................
	// constructors
	//...................................
	public GroupNode()
	{
		super(NodeFactory.typeGroupNode, 272629761, "Upload references");
	}
}
