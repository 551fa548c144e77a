package com.ixtenor.zoom.connection;

import com.ixtenor.zoom.a.i.task.TimedTask;
import com.ixtenor.zoom.composite.NodeFactory;
import com.ixtenor.zoom.model.ResponseCodes;
import com.ixtenor.zoom.net.Connection;

//
// Second task of a run: uploads the read chunk, starts the mapping with the run's parameters
// and follows it to its end.
//
public class ItemNode extends TimedTask
{
	//...................................
	// protected methods
	//...................................
	@Override
	protected void doRun() throws Exception
	{
		ServerConnection run = (ServerConnection) this.getParent();
		Connection connection = run.connect();
		
		String chunk = GroupNode.upload(connection, run.getOwner().resolvePath(run.getChunkName()));
		connection.sendCode(ResponseCodes.MAP, chunk + " " + (run.getConfig().isPaired() ? 1 : 0));
		connection.receiveExpecting(ResponseCodes.MAP_STARTED);
		GroupNode.follow(connection, this.timer);
	}
	
	//...................................
	// constructors
	//...................................
	public ItemNode()
	{
		super(NodeFactory.typeItemNode, 272629762, "Map reads");
	}
}
