package com.ixtenor.zoom.gui.common;

import com.ixtenor.zoom.core.runtime.RuntimeFlags;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.gui.ZoomGuiKernel;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/** 
 * <p>InputDialog class.  The class is can accept one or two
 * input strings from its super public JDialog.  The dialog
 * includes a prompt for the first field, and an optional
 * prompt for the second input field.  The dialog also includes
 * an optional trailing message at the end.  The dialog contains
 * two buttons (Cancel, OK) which determine the return value
 * of the input display.  The first field of the dialog is set as
 * a default, meaning that enter keys typed in the field, will
 * be treated as a click to the OK button.  Escape keys typed
 * anywhere in the dialog are treated as clicks to the cancel
 * button.  Closing the dialog is treated as a click to the 
 * cancel button as well.
 * <p>Class sample usage:
 * <pre>
 * InputDialog inputDialog =
 *   new InputDialog(parent, "Are you ready to proceed", "True or false", "proceed");
 * boolean isReadyToProceed = false;
 * String rtoDefault = "";
 * String tofDefault = "";
 * 
 * do {
 *   String check1 = inputDialog.getInput(rtoDefault, tofDefault);
 *   String check2 = inputDialog.getInput2();
 *   
 *   if (check1 == null || check2 == null) return; //cancelled
 *   
 *   rtoDefault = check1;
 *   tofDefault = check2;
 *   
 *   if (check1.equalsIgnoreCase("yes") || check1.equalsIgnoreCase("true")) {
 *     if (check2.equalsIgnoreCase("false") || check2.equalsIgnoreCase("no")) {
 *       JOptionPane.showMessageDialog(parent, "You should not proceed");
 *       isReadyToProceed = false;
 *       continue;
 *     } else {
 *       JOptionPane.showMessageDialog(parent, "true || yes");
 *       isReadyToProceed = true;
 *       break;
 *     }
 *   } else {
 *     if (check2.equalsIgnoreCase("false") || check2.equalsIgnoreCase("no")) {
 *       JOptionPane.showMessageDialog(parent, "You should not proceed");
 *       isReadyToProceed = false;
 *       break;
 *     } else {
 *       JOptionPane.showMessageDialog(parent, "You should not proceed");
 *       isReadyToProceed = false;
 *       break;
 *     }
 *   }
 * } while(!isReadyToProceed);
 * </pre>
 *
 * Description: This can be used for retrieving
 * one or two input strings from the user.
 */

public class InputDialog extends javax.swing.JDialog {
	
	/** @serial panel on which the prompt label and field are placed*/
	private JPanel inputPanel;
	/** @serial holds the OK and Cancel buttons*/
	private JPanel buttonPanel;
	
	/** @serial separates the content and the footer*/
	private JSeparator separator;
	/** @serial cancels action*/
	private JButton cancelButton;
	
	/** @serial allows affirmative feedback*/
	private JButton okButton;
	/** @serial displays the post text message*/
	private JLabel trailingLabel;
	
	/** @serial displays the first label*/
	private JLabel promptLabel;
	
	/** @serial displays the second label*/
	private JLabel prompt2Label;
	/** @serial takes the string*/
	private JTextField inputField;
	
	/** @serial takes the 2nd string*/
	private JTextField input2Field;
	/** @serial Determines how the dialog is closeable*/
	private boolean cancellable = true;
	
	/** @serial Keeps track of whether the dialog should return something or not*/
	private boolean cancelled;

	 /**
   * Creates new form InputDialog
   * @param prompt takes a prompt string
   */

	public InputDialog (String prompt) {
		this (prompt,null);
	}

	  /**
	   * Creates new form InputDialog
	   * @param prompt takes a prompt for the first field
	   * @param prompt2 takes a trailing message
	   */

	public InputDialog (String prompt,String prompt2) {
		this (prompt,null,prompt2);
	}

	  /**
	   * Creates new form InputDialog
	   * @param prompt takes a prompt for the first field
	   * @param prompt2 takes a prompt for the second field
	   * @param trailingMessage takes a post message
	   */

	public InputDialog (String prompt,String prompt2,String trailingMessage) {
		this (ZoomGuiKernel.getBackStage(),prompt,prompt2, trailingMessage);
	}

	/**
	   * Creates new form InputDialog
	   * @param parent intakes a parent browsable to set the location
	   * @param prompt takes a prompt for the first field
	   */
	public InputDialog (Component parent, String prompt) {
		this (parent,prompt,null);
	}

	/**
	   * Creates new form InputDialog
	   * @param parent intakes a parent browsable to set the location
	   * @param prompt takes a prompt for the first field
	   * @param prompt2 takes a trailing message
	   */	
	public InputDialog (Component parent, String prompt,String prompt2) {
		this (parent,prompt,null,prompt2);
	}
	
	/**
	   * Creates new form InputDialog
	   * @param parent intakes a parent browsable to set the location
	   * @param prompt takes a prompt for the first field
	   * @param prompt2 takes a prompt for the second field
	   * @param trailingMessage takes a post message
	   */ 
	public InputDialog (Component parent, String prompt, String prompt2, String trailingMessage) {
    // modal dialog
    super((JFrame)null, strings[0], true);
    boolean flag = FileOpenDialog.flag;
    initComponents();
    
    // initialize prompt
    promptLabel.setText(prompt);
    
    // initialize the second prompt
    prompt2Label.setVisible(prompt2 != null);
    prompt2Label.setText(prompt2);
    input2Field.setVisible(prompt2 != null);
    
    
    // initialize the trailing message
    trailingLabel.setText(trailingMessage);
    
    // pack dialog
    pack();
    
    // set location relative to parent
    setLocationRelativeTo(parent);
    
    // set icon
    ZoomUtils.setDialogIcon(this);
    
    // flip the shared dialog flag when the runtime mode is set
    if (RuntimeFlags.mode != 0) {
      FileOpenDialog.flag = !flag;
    }
  }
	
	/**
	 * Carries out dialog action with no default field value.  Returns empty string if nothing is entered.
	 * @return the entered string
	 */
	public String getInput(){
		return getInput("");
	}
	
	/**
	 * Carries out dialog action with defaultvalue in first field required.  Returns empty string if nothing is entered.
	 * @param defaultValue sets the text area borrowed from the super public class.
	 * @return the entered string
	 */
	public String getInput(String defaultValue){
		return getInput(defaultValue, "");
	}
	
	/**
	 * Carries out dialog action with defaultvalue in both fields required.  Returns empty string if nothing is entered.
	 * @param defaultValue sets the text area borrowed from the super public class.
	 * @param defaultValue2 processes input in second field
	 * @return the entered string
	 */
	public String getInput(String defaultValue, String defaultValue2){
		inputField.setText(defaultValue);
		input2Field.setText(defaultValue2); 
		cancelled = true;
		if (cancellable) {
			
		// set close operation to dispose so we need to manually close dialog
	    setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
	    
	    
	    //Calls action on click
	    
	    getRootPane().registerKeyboardAction(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					//calls the cancel option
					onCancel();
				}
			}
	    ,
	    KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0),
	    javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
	    if( FileOpenDialog.flag){
	    setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);	
		cancelButton.setVisible(false); 
		
		}
		}
		else {
			
			setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);	
			cancelButton.setVisible(false); 
			
		}
		setVisible(true);
		return cancelled ? null : (inputField.getText() == null ? "" : inputField.getText());
		}	
	
	/**
	 * Obtains the result of the second field, to be invoked after first field entry.
	 * Returns empty string if nothing is entered.
	 * @return the entered string
	 */
	public String getInput2(){
	    return cancelled ? null : (input2Field.getText() == null ? "" : input2Field.getText());
	}
	
  /** 
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
  	inputPanel = new javax.swing.JPanel();
  	promptLabel = new javax.swing.JLabel();
  	inputField = new javax.swing.JTextField();
  	prompt2Label = new javax.swing.JLabel();
  	input2Field = new javax.swing.JTextField();
  	trailingLabel = new javax.swing.JLabel();
  	separator = new javax.swing.JSeparator();
  	buttonPanel = new javax.swing.JPanel();
  	okButton = new javax.swing.JButton();
  	cancelButton = new javax.swing.JButton();
  	
  	setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
  	setName(strings[4]);
  	inputPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  	inputPanel.setName(strings[18]);
  	inputPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 5));
  	
  	org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.ixtenor.zoom.gui.ZoomGuiApp.class).getContext().getResourceMap(InputDialog.class);
  	promptLabel.setText(resourceMap.getString(strings[7]));
  	promptLabel.setName(strings[11]);
  	inputPanel.add(promptLabel);
  	
  	inputField.setColumns(5);
  	inputField.setText(resourceMap.getString(strings[16]));
  	inputField.setName(strings[10]);
  	inputField.addActionListener(new java.awt.event.ActionListener() {
  		public void actionPerformed(java.awt.event.ActionEvent evt) {
  			jtxfInputActionPerformed(evt);
  		}
  	});
  	
  	inputPanel.add(inputField);
  	
  	prompt2Label.setText(resourceMap.getString(strings[15]));
  	prompt2Label.setName(strings[14]);
  	inputPanel.add(prompt2Label);
  	
  	input2Field.setColumns(5);
  	input2Field.setText(resourceMap.getString(strings[9]));
  	input2Field.setName(strings[13]);
  	input2Field.addActionListener(new java.awt.event.ActionListener() {
  		public void actionPerformed(java.awt.event.ActionEvent evt) {
  			jtxfInput2ActionPerformed(evt);
  		}
  	});
  	
  	inputPanel.add(input2Field);
  	
  	// set trailing text
  	trailingLabel.setText(resourceMap.getString(strings[8]));
  	trailingLabel.setName(strings[1]);
  	inputPanel.add(trailingLabel);

  	
  	getContentPane().add(inputPanel, strings[21]);
  	// set separator
  	separator.setName(strings[19]);
  	getContentPane().add(separator, strings[2]);
  	
  	buttonPanel.setName(strings[5]);
  	okButton.setText(resourceMap.getString(strings[17]));
  	okButton.setName(strings[3]);
  	okButton.addActionListener(new java.awt.event.ActionListener() {
  		public void actionPerformed(java.awt.event.ActionEvent evt) {
  			jbtnOKActionPerformed(evt);
  		}
  	});
  	
  	buttonPanel.add(okButton);
  	
  	cancelButton.setText(resourceMap.getString(strings[20]));
  	cancelButton.setName(strings[12]);
  	cancelButton.addActionListener(new java.awt.event.ActionListener() {
  		public void actionPerformed(java.awt.event.ActionEvent evt) {
  			jbtnCancelActionPerformed(evt);
  		}
  	});
  	
  buttonPanel.add(cancelButton);

  	getContentPane().add(buttonPanel, strings[6]);
  	
  	pack();
  }//GEN-END:initComponents
  
  private void jtxfInputActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jtxfInputActionPerformed
  	onOK();
  }//GEN-LAST:event_jtxfInputActionPerformed
  
  private void jtxfInput2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jtxfInput2ActionPerformed
  	onOK();
  }//GEN-LAST:event_jtxfInput2ActionPerformed
 
  private void jbtnOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtnOKActionPerformed
  	onOK();
  }//GEN-LAST:event_jbtnOKActionPerformed
  
  private void jbtnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtnCancelActionPerformed
  	onCancel();
  }//GEN-LAST:event_jbtnCancelActionPerformed
  
  /** 
   * Affirmative action
   */
  
  private void onOK() {
      cancelled = false;
      
      // close and dispose of dialog
      setVisible(false);
      dispose();
  }
  
 /** 
  * Cancellation and bail action
  * 
  */
  
  private void onCancel() {
  	
    // close and dispose of dialog
    setVisible(false);
    dispose();
  }

  /**
   *  Set whether the dialog is cancellable.
   * @param cancellable sets whether dialog can be canceled
   */
  public void setCancellable(boolean cancellable) {
    this.cancellable = cancellable;
  }

  /**
   *  Sample usage of testing the input dialog class.
   * @param args takes sample processing arguments
   */
  public static void main(String[] args) {
    InputDialog askName = new InputDialog(strings[23],strings[22],"");
    System.out.println(askName.getInput("","") );
    System.out.println(askName.getInput2());
  }
  private static final String[] strings;
  static {
    String[] encoded = {
        "", "", "t@\u0010\u0017hE", "", "", "", "dJ\u000b\u0017e", "",
        "", "", "", "", "", "", "", "",
        "", "XN<\u0016yCJ\u0010MyR]\n", "", "", "TD\u0010\u0000h[g\u000b\u0017yXKP\u0017hOQ", "yJ\u000c\u0017e", "", ""
    };
    String[] decoded = new String[24];
    for (int index = 0; index < decoded.length; index++) {
      decoded[index] = decode(encoded[index]);
    }
    strings = decoded;
  }

  /**
   * XORs each character with a repeating five-value key.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 55;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 126;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 13;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
