package com.ixtenor.zoom.connection;

import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.a.i.task.TimedTask;
import com.ixtenor.zoom.composite.NodeFactory;
import com.ixtenor.zoom.model.ResponseCodes;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.net.Connection;
import com.ixtenor.zoom.reader.io.CommentSkippingReader;
import com.ixtenor.zoom.segment.Segment;
import com.ixtenor.zoom.stream.ProgressInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//
// Last task of a run: fetches the hits and writes them into one set of result files per mode,
// UNIQUE for reads with one best hit (fewest mismatches) and ALL for every hit.
//
public class EntryNode extends TimedTask
{
	//...................................
	// private attributes
	//...................................
	private CommentSkippingReader
		hits;
	private String
		pending[];
	
	//...................................
	// protected methods
	//...................................
	@Override
	protected void doRun() throws Exception
	{
		ServerConnection run = this.getServer();
		Connection connection = run.connect();
		
		connection.sendCode(ResponseCodes.RESULT);
		long size = Long.parseLong(connection.receiveExpecting(ResponseCodes.RESULT_READY).getMessage());
		connection.sendCode(ResponseCodes.RESULT_SEND);
		ProgressInputStream stream = new ProgressInputStream(run.getSocket(), size);
		this.timer.accept(stream);
		this.hits = new CommentSkippingReader(stream);
		this.pending = null;
		this.next();
		
		run.select(Mode.UNIQUE).clear();
		run.select(Mode.ALL).clear();
		EntryBuffer unique = new EntryBuffer(new FileEntryWriter(this, Mode.UNIQUE));
		EntryBuffer all = new EntryBuffer(new FileEntryWriter(this, Mode.ALL));
		CommentSkippingReader reads = new CommentSkippingReader(run.getOwner().resolvePath(run.getChunkName()));
		try
		{
			int index = 0;
			String read;
			while ((read = reads.readDataLine()) != null)
			{
				ZoomUtils.checkInterrupted();
				List<Segment> found = this.collect(index++);
				// a paired read names its mate, which is the next line
				if (Integer.parseInt(read.split(",")[1]) == 0)
				{
					EntryNode.add(unique, read, EntryNode.best(found), null, null);
					EntryNode.add(all, read, found, null, null);
					continue;
				}
				String mate = reads.readDataLine();
				if (mate == null)
				{
					break;
				}
				List<Segment> mateFound = this.collect(index++);
				EntryNode.add(unique, read, EntryNode.best(found), mate, EntryNode.best(mateFound));
				EntryNode.add(all, read, found, mate, mateFound);
			}
		}
		finally
		{
			reads.close();
		}
		unique.flush();
		all.flush();
		ZoomUtils.checkInterrupted();
	}
	
	//...................................
	// private methods
	//...................................
	private void next() throws IOException
	{
		String line = this.hits.readDataLine();
		this.pending = (line == null ? null : line.split("\t"));
	}
	
	// The hits of one chunk line; the server sends them ordered by line as
	// line, reference, position, strand, mismatches, indel type (M, I or D), indel offset in the
	// read, indel length, mapping quality, payload (* for none) and, for a colour-space read, its colour
	// marks (one per colour, 1 where it disagrees with the reference; * for a base-space read),
	// separated by tabs.
	private List<Segment> collect(int index) throws IOException
	{
		List<Segment> list = new ArrayList<Segment>();
		while (this.pending != null && Integer.parseInt(this.pending[0]) <= index)
		{
			if (Integer.parseInt(this.pending[0]) == index)
			{
				Segment hit = new Segment();
				hit.setLine(Integer.parseInt(this.pending[1]));
				hit.setColumn(Integer.parseInt(this.pending[2]));
				hit.setFlags(("+".equals(this.pending[3]) ? 1 : 0) | ("I".equals(this.pending[5]) ? 2 : 0) | 4);
				hit.setOffset(Integer.parseInt(this.pending[4]));
				hit.setWidth(Integer.parseInt(this.pending[6]));
				hit.setHeight(Integer.parseInt(this.pending[7]));
				hit.setWeight(Double.parseDouble(this.pending[8]));
				hit.setPayload("*".equals(this.pending[9]) ? null : this.pending[9].getBytes());
				hit.setExtra("*".equals(this.pending[10]) ? null : this.pending[10].getBytes());
				list.add(hit);
			}
			this.next();
		}
		return list;
	}
	
	// The single hit with the fewest mismatches, or none when that is not unique.
	private static List<Segment> best(List<Segment> found)
	{
		List<Segment> best = new ArrayList<Segment>();
		for (Segment hit : found)
		{
			if (!best.isEmpty() && hit.getOffset() < best.get(0).getOffset())
			{
				best.clear();
			}
			if (best.isEmpty() || hit.getOffset() == best.get(0).getOffset())
			{
				best.add(hit);
			}
		}
		return (best.size() == 1 ? best : new ArrayList<Segment>());
	}
	
	// Mates go in side by side, so that each hit's partner is the next or previous entry;
	// a pair is kept only when both mates have hits.
	private static void add(EntryBuffer buffer, String read, List<Segment> found, String mate, List<Segment> mateFound) throws IOException
	{
		if (mate == null)
		{
			for (Segment hit : found)
			{
				buffer.add(read, hit);
			}
			return;
		}
		if (found.isEmpty() || mateFound.isEmpty())
		{
			return;
		}
		for (int slot = 0; slot < Math.max(found.size(), mateFound.size()); ++slot)
		{
			buffer.add(read, found.get(slot % found.size()));
			buffer.add(mate, mateFound.get(slot % mateFound.size()));
		}
	}
	
	//...................................
	// public properties
	//...................................
	public ServerConnection getServer()
	{
		return (ServerConnection) this.getParent();
	}
	
	// The folder the result files go to: the project of the run.
	static Project getFolder(EntryNode node)
	{
		return node.getServer().getOwner();
	}
	
	//...................................
	// constructors
	//...................................
	public EntryNode()
	{
		super(NodeFactory.typeEntryNode, 272629763, "Collect hits");
	}
}
