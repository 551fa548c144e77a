package com.ixtenor.zoom.a.i.task;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.progress.ProgressTracker;
import com.ixtenor.zoom.xml.XmlReader;
import com.ixtenor.zoom.xml.XmlWriter;

import java.util.logging.Logger;

import org.w3c.dom.Element;

/** a single task that tracks its progress and its start and end times.*/
public abstract class TimedTask extends TreeNode {
	protected ProgressTracker timer = new ProgressTracker();

	protected abstract void doRun() throws Exception;

	@Override
	public String toString() {
		return com.ixtenor.zoom.model.ResponseCodes.describe(getCode());
	}

	@Override
	public int getPercent() {
		return timer.getPercent();
	}

	public boolean isComplete() {
		return timer.isComplete();
	}

	public TimedTask(String key, int code, String tag) {
		super(key);
		this.code = code;
		setTag(tag);
	}

	public void execute() throws Exception {
    startTime = System.currentTimeMillis();
		Logger.getLogger(TimedTask.class.getName()).info(L(5) + getKey());
    timer.reset();
    doRun();
    timer.markDone();
		Logger.getLogger(TimedTask.class.getName()).info(L(4) + getKey());
    endTime = System.currentTimeMillis();
	}
	@Override
	public void readFrom(XmlReader reader, Element input){
		super.readFrom(reader, input);
		code = reader.readInt(input, L(1));
		int percent = reader.readInt(input, L(3));
		timer.setProgress(percent, 100);
		if(percent == 100) timer.markDone();
		startTime = reader.readLong(input, L(0));
		endTime = reader.readLong(input, L(2));
	}
	@Override
	public void writeTo(XmlWriter writer, Element output){
		super.writeTo(writer, output);
		writer.addString(output, L(1), Integer.toString(getCode()));
		writer.addInt(output, L(3), getPercent());
    writer.addLong(output, L(0),startTime);
    writer.addLong(output, L(2),endTime);
	}
  public long getElapsed(){
    if((startTime!=0)&&(endTime!=0))
      return endTime-startTime;
    return -1;
  }
  public void reset(){
    timer.reset();
    startTime=0;
    endTime=0;
  }
  public int getCode(){
    return code;
  }
  private long startTime,endTime;
	private int code;
	private static final String[] strings = {
		decode("C4D\u0008\u0007"), decode("S/A\u001F"), decode("U.A"), decode("@%W\u0019\u0016^4"), decode(""), decode("")};

	// XOR-decodes one entry of the string table
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		if (chars.length > 0)
		do {
			int key;
			switch (index % 5) {
				case 0:
					key = 48;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 37;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 115;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private String L(int index) {
		return strings[index];
	}
}
