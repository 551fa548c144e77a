package com.ixtenor.zoom.a.i.project;

import com.ixtenor.zoom.composite.NodeFactory;
import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.a.i.counter.JobsNode;
import com.ixtenor.zoom.a.i.flag.RootNode;
import com.ixtenor.zoom.a.i.task.TaskRunner;
import com.ixtenor.zoom.connection.ServerConnection;
import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.core.data.ParameterList;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.settings.SettingsManager;
import com.ixtenor.zoom.xml.XmlReader;
import com.ixtenor.zoom.xml.XmlWriter;
import com.ixtenor.zoom.gui.common.SwingWorkerDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class Project extends TreeNode {

   private String workDir;
   private FileList reads = new FileList();
   private FileList forwardReads = new FileList();
   private FileList reverseReads = new FileList();
   private FileList references = new FileList();
   private ParameterList parameters = new ParameterList();
   private String style;
   public static boolean abortRequested;
   private static final String[] strings;

   static {
      String[] encoded = {"bsJ0N", "ezK?\u000BqzK6", "qiP4@bo", "kt]-", "stP*", "ozR;", "{tP3", "qiP4@bo\u0011&Hm", "lzK;V3", "s~^:V", "s~Y;Wdu\\;V", "lzK;V0", "roF2@", "qzM?HdoZ,V"};
      String[] decoded = new String[encoded.length];
      for(int idx = 0; idx < encoded.length; idx++) {
         decoded[idx] = decode(encoded[idx]);
      }
      strings = decoded;
   }


   public Project() {
      super(NodeFactory.typeProject);
   }

   public Project(String s) throws Exception {
      this();
      this.loadFrom(s);
   }

   @Override
   public String toString() {
      return this.getTag();
   }

   public File createTempFile() throws IOException {
      return this.createNamedTempFile(null, false);
   }

   public File createNamedTempFile(String namePrefix, boolean deleteAtExit) throws IOException {
      this.ensureDirectory();
      File tmpFile = File.createTempFile(ZoomUtils.isBlank(namePrefix)?strings[0]:namePrefix, "", new File(this.getWorkDir()));
      if(deleteAtExit) {
         tmpFile.deleteOnExit();
      }

      return tmpFile;
   }

   // Loads the children in the background when there are none yet, then starts them.
   @Override
   public int start() {
      boolean savedFlag = abortRequested;
      if(this.children.size() <= 0) {
         SwingWorkerDialog dialog = new SwingWorkerDialog(new LoadWorker(this, this));
         dialog.execute();
      }

      for(TreeNode node : this.children) {
         TaskRunner child = (TaskRunner)node;
         int state = child.summarizeState();
         if(savedFlag) {
            return state;
         }

         if(state == 273678344 || child.summarizeState() == 273678352) {
            child.swapState(270532615);
         }

         if(savedFlag) {
            break;
         }
      }

      return super.start();
   }

   @Override
   public int cancel(boolean wait) {
      return super.cancel(wait);
   }

   public void saveQuietly(TaskRunner task) {
      try {
         this.save();
      } catch (Exception ex) {
         Logger.getLogger(Project.class.getName()).log(Level.SEVERE, null, ex);
      }

   }

   @Override
   public boolean removeSelf() {
      if(!super.removeSelf()) {
         return false;
      } else {
         ZoomUtils.deleteRecursive(this.getWorkDir());
         return true;
      }
   }

   public void loadFrom(String path) throws Exception {
      if(!(new File(path)).isAbsolute()) {
         path = ZoomUtils.resolvePath(getBasePath(), path);
      }

      this.setWorkDir(path);
      XmlReader reader = new XmlReader(this.getXmlPath());
      this.readFrom(reader, reader.findElement(strings[2]));
   }

   public void save() throws Exception {
      boolean savedFlag = abortRequested;
      this.ensureDirectory();
      XmlWriter writer = new XmlWriter(this.getXmlPath());
      Element rootNode = writer.createRoot(strings[6]);
      Element element = writer.appendElement(rootNode, strings[4]);
      writer.addString(element, strings[5], this.getRoot().getName());
      element = writer.appendElement(rootNode, strings[3]);
      writer.addString(element, strings[5], this.getJobsNode().getName());
      element = writer.appendElement(rootNode, strings[2]);
      this.writeTo(writer, element);
      writer.save();
      if(instanceCount != 0) {
         abortRequested = !savedFlag;
      }

   }

   public String getXmlPath() {
      return this.resolvePath(strings[7]);
   }

   public String resolvePath(String fileName) {
      return ZoomUtils.resolvePath(this.getWorkDir(), fileName);
   }

   @Override
   public void readFrom(XmlReader reader, Element baseNode) {
      boolean savedFlag = abortRequested;
      super.readFrom(reader, baseNode);
      this.reads = new FileList();
      this.reads.readFrom(reader, reader.findChildElement(baseNode, strings[9]));
      this.forwardReads = new FileList();
      this.forwardReads.readFrom(reader, reader.findChildElement(baseNode, strings[11]));
      this.reverseReads = new FileList();
      this.reverseReads.readFrom(reader, reader.findChildElement(baseNode, strings[8]));
      this.references = new FileList();
      this.references.readFrom(reader, reader.findChildElement(baseNode, strings[10]));
      this.parameters = new ParameterList();
      this.parameters.readFrom(reader, reader.findChildElement(baseNode, strings[13]));
      this.style = reader.readString(baseNode, strings[12]);
      if(savedFlag) {
         ++instanceCount;
      }

   }

   @Override
   public void writeTo(XmlWriter writer, Element baseNode) {
      super.writeTo(writer, baseNode);
      if(this.reads != null) {
         this.reads.writeTo(writer, writer.appendElement(baseNode, strings[9]));
      }

      if(this.forwardReads != null) {
         this.forwardReads.writeTo(writer, writer.appendElement(baseNode, strings[11]));
      }

      if(this.reverseReads != null) {
         this.reverseReads.writeTo(writer, writer.appendElement(baseNode, strings[8]));
      }

      if(this.references != null) {
         this.references.writeTo(writer, writer.appendElement(baseNode, strings[10]));
      }

      if(this.parameters != null) {
         this.parameters.writeTo(writer, writer.appendElement(baseNode, strings[13]));
      }

      if(ZoomUtils.isNotBlank(this.style)) {
         writer.addString(baseNode, strings[12], this.style);
      }

   }

   public static String getBasePath() {
      try {
         return (new File(SettingsManager.getString(strings[1]))).getCanonicalPath();
      } catch (IOException ex) {
         return null;
      }
   }

   public RootNode getRoot() {
      return (RootNode)this.getParent().getParent();
   }

   public JobsNode getJobsNode() {
      return (JobsNode)this.getParent();
   }

   public List<ServerConnection> getItems() {
      boolean tagged = abortRequested;
      List<ServerConnection> result = new ArrayList<>();

      for(TreeNode child : this.children) {
         if(tagged) {
            return result;
         }

         result.add((ServerConnection)child);
         if(tagged) {
            break;
         }
      }

      return result;
   }

   public void ensureDirectory() {
      File dir = new File(this.getWorkDir());
      if(!dir.exists()) {
         dir.mkdirs();
      }

   }

   public String getWorkDir() {
      if(ZoomUtils.isBlank(this.workDir)) {
         this.workDir = ZoomUtils.resolvePath(getBasePath(), this.getName());
      }

      return this.workDir;
   }

   public void setWorkDir(String workDir) {
      this.workDir = workDir;
   }

   public FileList getReads() {
      return this.reads;
   }

   public FileList getForwardReads() {
      return this.forwardReads;
   }

   public FileList getReverseReads() {
      return this.reverseReads;
   }

   public FileList getReferences() {
      return this.references;
   }

   public ParameterList getParameters() {
      return this.parameters;
   }

   public String getStyle() {
      return this.style;
   }

   public void setStyle(String style) {
      this.style = style;
   }

   // Reverses the XOR masking of the string table.
   private static String decode(String s) {
      char[] chars = s.toCharArray();
      for(int idx = 0; idx < chars.length; idx++) {
         int key;
         switch(idx % 5) {
            case 0:
               key = 1;
               break;
            case 1:
               key = 27;
               break;
            case 2:
               key = 63;
               break;
            case 3:
               key = 94;
               break;
            default:
               key = 37;
               break;
         }
         chars[idx] = (char)(chars[idx] ^ key);
      }
      return new String(chars).intern();
   }

}
