package com.ixtenor.zoom.connection;

import com.ixtenor.zoom.composite.NodeFactory;
import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.task.TimedTask;
import com.ixtenor.zoom.core.data.ParameterList;
import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.reader.io.SettingList;
import com.ixtenor.zoom.xml.XmlReader;
import com.ixtenor.zoom.xml.XmlWriter;

import org.w3c.dom.Element;

//
// One run: maps one read chunk on a server by its three tasks (upload references, map, collect hits)
//
public class ServerConnection extends AbstractConnection
{
	//...................................
	// private attributes
	//...................................
	private String
		chunkName;
	private int
		limit;
	private FileList
		references;
	private ParameterList
		config;
	
	private SettingList
		uniqueIndex = new SettingList();
	private SettingList
		sharedIndex = new SettingList();
	
	//...................................
	// public methods
	//...................................
	public void registerDefaults()
	{
		if (this.children.size() > 0)
		{
			return;
		}
		this.addChild(new GroupNode());
		this.addChild(new ItemNode());
		this.addChild(new EntryNode());
	}
	@Override
	public boolean canStart()
	{
		if (!(super.canStart()))
		{
			return false;
		}
		if (this.chunkName == null)
		{
			return false;
		}
		if (FileList.isEmpty(this.references))
		{
			return false;
		}
		if (this.config == null)
		{
			return false;
		}
		for (TreeNode node : this.children)
		{
			((TimedTask)(node)).reset();
			if (flag != 0)
			{
				break;
			}
		}
		return true;
	}
	protected String getLabel2()
	{
		return ServerConnection.keys[6] + this.getOwner().getName() + "" + this.getName();
	}
	@Override
	public void readFrom(XmlReader reader,Element element)
	{
		super.readFrom(reader,element);
		
		Element
			field;
		this.chunkName = reader.readString(element,ServerConnection.keys[1]);
		this.limit = reader.readInt(element,ServerConnection.keys[3]);
		
		this.references = null;
		field = reader.findChildElement(element,ServerConnection.keys[5]);
		if (field != null)
		{
			this.references = new FileList();
			this.references.readFrom(reader,field);
		}
		this.config = null;
		field = reader.findChildElement(element,ServerConnection.keys[0]);
		if (field != null)
		{
			this.config = new ParameterList();
			this.config.readFrom(reader,field);
		}
		this.uniqueIndex.readFrom(reader,reader.findChildElement(element,ServerConnection.keys[2]));
		this.sharedIndex.readFrom(reader,reader.findChildElement(element,ServerConnection.keys[4]));
	}
	@Override
	public void writeTo(XmlWriter writer,Element element)
	{
		super.writeTo(writer,element);
		writer.addString(element,ServerConnection.keys[1],this.chunkName);
		writer.addInt(element,ServerConnection.keys[3],this.limit);
		
		Element
			field;
		if (this.references != null)
		{
			field = writer.appendElement(element,ServerConnection.keys[5]);
			this.references.writeTo(writer,field);
		}
		if (this.config != null)
		{
			field = writer.appendElement(element,ServerConnection.keys[0]);
			this.config.writeTo(writer,field);
		}
		
		field = writer.appendElement(element,ServerConnection.keys[2]);
		this.uniqueIndex.writeTo(writer,field);
		
		field = writer.appendElement(element,ServerConnection.keys[4]);
		this.sharedIndex.writeTo(writer,field);
	}
	
	//...................................
	// public properties
	//...................................
	public String getChunkName()
	{
		return this.chunkName;
	}
	public void setChunkName(String value)
	{
		this.chunkName = value;
	}
	public void setLimit(int value)
	{
		this.limit = value;
	}
	public FileList getReferences()
	{
		return this.references;
	}
	public void setReferences(FileList list)
	{
		this.references = list;
	}
	public ParameterList getConfig()
	{
		return this.config;
	}
	public void setConfig(ParameterList list)
	{
		this.config = list;
	}
	public SettingList select(Mode mode)
	{
		return (mode == Mode.UNIQUE ? this.uniqueIndex : this.sharedIndex);
	}
	
	//...................................
	// constructors
	//...................................
	public ServerConnection()
	{
		super(NodeFactory.typeServerConnection);
	}
	
	//...................................
	// private methods
	//...................................
	private static String decode(String text)
	{
		char
			chars[] = text.toCharArray();
		for (int index = 0; index < chars.length; ++index)
		{
			int
				mask;
			switch (index % 5)
			{
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 81;
					break;
				default:
					mask = 104;
					break;
			}
			chars[index] = (char)(chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
	
	//...................................
	// static attributes
	//...................................
	private static final String[]
		keys = new String[]
		{
			decode("c3\u00070\u0005v&\u0010#\u001B"),
			decode("p:\u0000?\u0003"),
			decode("f<\u001C \u001Dv"),
			decode("\u007F;\u00188\u001C"),
			decode("`:\u0014#\rw"),
			decode("a7\u00134\u001Av<\u00164\u001B"),
			decode("")
		};
}
