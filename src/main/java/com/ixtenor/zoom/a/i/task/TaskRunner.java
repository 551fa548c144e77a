package com.ixtenor.zoom.a.i.task;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.model.CodedException;
import com.ixtenor.zoom.xml.XmlReader;
import com.ixtenor.zoom.xml.XmlWriter;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import org.w3c.dom.Element;

/** a group of tasks that are run one after another in a background worker*/
public abstract class TaskRunner extends TreeNode {
  public TaskRunner(String key) {
		super(key);
		swapState(270532609);
	}
	public int getFirstProgress() {
		int value = 0;
		for (TreeNode node : children) {
			value = node.getPercent();
			if (value < 100)
				break;
		}
		return value;
	}
	public boolean isDone(){
		return getState()==270532612;
	}
	protected boolean canStart(){
		return true;
	}
	protected void onFinish(){
		
	}
	protected void onComplete(){
		
	}
	private static final String[] strings = {
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode("{<7\u0005/")};

	// XOR-decodes one entry of the string table
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		if (chars.length > 0)
		do {
			int key;
			switch (index % 5) {
				case 0:
					key = 8;
					break;
				case 1:
					key = 72;
					break;
				case 2:
					key = 86;
					break;
				case 3:
					key = 113;
					break;
				default:
					key = 74;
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
	public void runAll() {
		attributes.add(L(1));
		try {
			if (canStart()) {
				for (TreeNode node : children) {
					TimedTask task = (TimedTask) node;
					swapState(task.getCode());
					attributes.add(L(7)+task);
					task.execute();
					attributes.add(L(9)+task);
				}
				onComplete();
				swapState(270532612);
			} else{
				swapState(270532611);
				attributes.add(L(3));
				return;
			}
		} catch (Exception ex) {
			boolean ok=true;
			if (ex instanceof NoSuchAlgorithmException) {
				swapState(806354946);
				attributes.add(L(4));
			} else if (ex instanceof IOException) {
				swapState(806354947);
				attributes.add(L(6));
				ok=false;
			} else if (ex instanceof CodedException) {
				CodedException cex=(CodedException)ex;
				int code= cex.getCode();
				swapState(code);
				attributes.add(L(5)+ex);
				ok=code!=271581186;
			} else if (ex instanceof InterruptedException) {
				swapState(270532614);
				attributes.add(L(0));
				ok=false;
			} else{
				swapState(806354946);
				attributes.add(L(8));
			}
			if(ok)Logger.getLogger(TaskRunner.class.getName()).log(Level.SEVERE, null, ex);
		}finally{
			onFinish();
		}
		attributes.add(L(2));
	}
	@Override
	public int start(){
		if(summarizeState()==273678338)return 0; 
		else if(isDone())return 0; 
		else{
			swapState(270532610);
			worker = new Worker(this);
			worker.execute();
		}
		return 1;
	}
	@Override
	public int cancel(boolean wait){
		if (getState() != 270532613) {
			if (summarizeState() == 273678337) {
				swapState(270532614);
			} else if (summarizeState() == 273678338) {
				int state = swapState(270532613);
				if (toState(state) == 273678338) {
					worker.cancel(true);
					if(wait)try {
						while(summarizeState()==273678338)
							Thread.sleep(500);
					} catch (InterruptedException ex) {
						//stop waiting
					}
				} else {
					swapState(state);
					return 0;
				}
			} else 
				return 0;
			return 1;
		}
		return 0;
	}
	private SwingWorker<Void, Void> worker;
	@Override
	public boolean removeSelf() {
		cancel(true);
		return super.removeSelf();
	}	
	@Override
	public void readFrom(XmlReader reader, Element input) {
		super.readFrom(reader, input);
		state = reader.readInt(input, L(10));
		if(toState(state)!=273678338)return;
		if(children.isEmpty())swapState(270532614);
		else{
			swapState(270532612);
			for(TreeNode node:children){
				if(((TimedTask)node).getPercent()<100){
					swapState(270532614);
					break;
				}
			}
		}
	}
	@Override
	public void writeTo(XmlWriter writer, Element output) {
		super.writeTo(writer, output);
		writer.addInt(output, L(10), getState());
	}
	public Project getOwner() { return (Project) getParent();}
	private int state;
	
	@Override
	public int summarizeState(){
		return toState(getState());
	}
  public int toState(int code){
    if(com.ixtenor.zoom.model.ResponseCodes.isError(code))
      return 273678352;
    switch (code) {
    case 270532610:
    case 270532613:
    case 271581185:
      return 273678338;
    case 270532612:
      return 273678340;
    case 271581186:
    case 270532615:
    case 270532609:
      return 273678337;
    case 270532611:
    case 270532614:
      return 273678344;
    default:
      for(TreeNode n:children){
        if(code==((TimedTask)n).getCode())
          return 273678338;
      }
      return 273678352;
    }
  }
	public synchronized int getState() { return state;}
	public synchronized int  swapState(int newState){
		int old=state;
		state=newState;
		return old;
	}
  public static int depth=0;
}
