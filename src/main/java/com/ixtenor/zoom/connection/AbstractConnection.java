package com.ixtenor.zoom.connection;

import com.ixtenor.zoom.a.i.task.TaskRunner;
import com.ixtenor.zoom.client.ClientKey;
import com.ixtenor.zoom.model.CodedException;
import com.ixtenor.zoom.model.ResponseCodes;
import com.ixtenor.zoom.net.Connection;
import com.ixtenor.zoom.net.EntryCache;
import com.ixtenor.zoom.net.EntryList;
import com.ixtenor.zoom.net.Reply;
import com.ixtenor.zoom.xml.XmlReader;
import com.ixtenor.zoom.xml.XmlWriter;

import java.io.IOException;
import java.net.Socket;

import org.w3c.dom.Element;

//
// Establish a connection to a target
//
public abstract class AbstractConnection extends TaskRunner
{
	//...................................
	// private attributes
	//...................................
	private ClientKey
		endpoint;
	private Socket
		socket;
	private Connection
		connection;
	
	//...................................
	// protected methods
	//...................................
	protected Socket getSocket() throws InterruptedException, IOException
	{
		return this.openSocket(this.endpoint);
	}
	
	//...................................
	// private methods
	//...................................
	private Socket openSocket(ClientKey key) throws InterruptedException, IOException
	{
		if (this.socket != null)
		{
			return this.socket;
		}
		
		IOException
			error;
		int
			count = 0;
		
		do
		{
			try
			{
				this.socket = new Socket(key.getHost(),key.getPort());
				this.socket.setSoTimeout(5000);
				
				return this.socket;
			}
			catch (IOException ex)
			{
				error = ex;
			}
			if (count >= 0)
			{
				break;
			}
			Thread.sleep(1000);
			++count;
		}
		while (flag == 0);
		
		throw error;
	}
	
	//...................................
	// protected methods
	//...................................
	protected Connection connect() throws InterruptedException,IOException,CodedException
	{
		if (this.connection != null)
		{
			return this.connection;
		}
		
		Iterable<ClientKey>
			list;
		Reply
			reply;
		CodedException
			error;
		
		boolean
			ready;
		
		int
			state = swapState(271581185);
		
		int
			tries = 0;
		while (true)
		{
			try
			{
				//The last good endpoint is tried alone during the first attempts.
				if (this.endpoint != null && tries < 5)
				{
					list = new EntryList(this.endpoint);
				}
				else
				{
					list = EntryCache.copyEntries();
				}
				for (ClientKey entry : list)
				{
					ready = false;
					try
					{
						try
						{
							this.connection = new Connection(this.openSocket(entry));
						}
						catch (IOException ex)
						{
							continue;
						}
						this.connection.setListener(attributes);
						this.connection.sendCode(ResponseCodes.SESSION_RESUME,this.buildKey());
						
						reply = this.connection.receive();
						
						if (reply.getCode() == ResponseCodes.SESSION_RESUMED)
						{
							ready = true;
							return this.connection;
						}
						if (reply.getCode() == ResponseCodes.SESSION_UNKNOWN)
						{
							this.connection.sendCode(ResponseCodes.SESSION_OPEN,this.buildKey());
							
							reply = this.connection.receive();
							if (reply.getCode() == ResponseCodes.SESSION_OPENED)
							{
								ready = true;
								return this.connection;
							}
						}
					}
					finally
					{
						if (ready)
						{
							this.endpoint = entry;
							swapState(state);
						}
						
						if (!ready || flag != 0)
						{
							if (this.socket != null)
							{
								this.socket.close();
								this.socket = null;
							}
							this.connection = null;
						}
					}
					if (flag != 0)
					{
						break;
					}
				}
				throw new CodedException(271581186);
			}
			catch (CodedException ex)
			{
				error = ex;
			}
			if (error.getCode() == 271581186 && tries < 9)
			{
				Thread.sleep(1000);
				if (flag == 0)
				{
					++tries;
					continue;
				}
			}
			break;
		}
		throw (error);
	}
	
	//...................................
	// private methods
	//...................................
	private String buildKey()
	{
		return this.getOwner().getName() + this.getName();
	}
	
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
					mask = 102;
					break;
				case 1:
					mask = 117;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 115;
					break;
				default:
					mask = 8;
					break;
			}
			chars[index] = (char)(chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
	
	//...................................
	// public methods
	//...................................
	@Override
	public boolean canStart()
	{
		if (!(super.canStart()))
		{
			return false;
		}
		this.connection = null;
		this.socket = null;
		return true;
	}
	@Override
	public void onFinish()
	{
		super.onFinish();
		this.connection = null;
		
		if (this.socket != null)
		{
			try
			{
				this.socket.close();
			}
			catch (IOException ex)
			{
			}
			this.socket = null;
		}
	}
	@Override
	public void readFrom(XmlReader reader,Element element)
	{
		super.readFrom(reader,element);
		
		Element
			field;
		this.endpoint = null;
		field = reader.findChildElement(element,AbstractConnection.lookupKeys);
		if (field != null)
		{
			this.endpoint = new ClientKey();
			this.endpoint.readFrom(reader,field);
		}
	}
	@Override
	public void writeTo(XmlWriter writer,Element element)
	{
		super.writeTo(writer,element);
		
		Element
			field;
		if (this.endpoint != null)
		{
			field = writer.appendElement(element,AbstractConnection.lookupKeys);
			this.endpoint.writeTo(writer,field);
		}
	}
	
	//...................................
	// constructors
	//...................................
	public AbstractConnection(String name)
	{
		super(name);
	}
	
	//...................................
	// public properties
	//...................................
	public ClientKey getEndpoint()
	{
		return this.endpoint;
	}
	
	//...................................
	// static attributes
	//...................................
	public static int
		flag;
	private static final String lookupKeys = 
		decode("\u0003\u001BC\u0003g\u000F\u001BS");
}
