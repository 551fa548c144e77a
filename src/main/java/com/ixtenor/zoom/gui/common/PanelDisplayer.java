package com.ixtenor.zoom.gui.common;

import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.gui.ZoomGuiKernel;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/** 
 * Class: PanelDisplayer
 * The PanalDisplayer class utilizes a JDialog object to
 * display JPanel-derived objects. To use, create a PanelDisplayer
 * taking a JPanel extended object. Show the containing frame,
 * set a dialog title, set visible, and return to the executing 
 * function.  Sample usage:
 * <pre>
 * PanelDisplayer p = new PanelDisplayer(panel,dtitle);
 * p.show();<\pre>
 *
 * Description: The PanelDisplayer class displays a JPanel in a dialog.
 * The user is not required to worry about any details of setting up the
 * JDialog.
 */

public class PanelDisplayer {
	
	/** @serial Displays the dialog*/
	private JDialog dialog = new JDialog();
		
	/** Specifies the default dialog title*/
	private static final String defaultTitle;

	static {
	    // XOR each character with a repeating five-value key
	    char[] chars = "".toCharArray();
	    for (int i = 0; i < chars.length; i++) {
	      int key;
	      switch (i % 5) {
	        case 0:
	          key = 42;
	          break;
	        case 1:
	          key = 59;
	          break;
	        case 2:
	          key = 67;
	          break;
	        case 3:
	          key = 79;
	          break;
	        default:
	          key = 55;
	          break;
	      }
	      chars[i] = (char) (chars[i] ^ key);
	    }
	    defaultTitle = new String(chars).intern();
	}
	
	  /**
	   * Creates new PanelDisplayer with specified internal Panel 
	   * and default title.
	   * @param panel takes a JPanel derivative
	   */
	  public PanelDisplayer(JPanel panel) {
	    this (panel,defaultTitle);
	  }
	  
	  /**
	   * Creates new PanelDisplayer with specified panel 
	   * and dialog title.
	   * @param panel takes a JPanel derivative
	   * @param dialogTitle sets the title of the dialog
	   */
	  public PanelDisplayer(JPanel panel,String dialogTitle) {
	    this (ZoomGuiKernel.getBackStage(),panel,dialogTitle);
	  }
	  
	  /**
	   * Creates new dialog with parent component, panel,
	   * and dialog title.
	   *
	   * @param parent intakes a parent component to set location relativity
	   * @param panel holds the panel to show
	   * @param title specifies the dialog's title
	   */
	  public PanelDisplayer(Component parent, JPanel panel, String title) {
	    dialog.setTitle(title);
	    dialog.getContentPane().add(panel);
	    dialog.pack();
	    
	    // set location relative to parent
	    dialog.setLocationRelativeTo(parent);
	    
	    // set icon
	    ZoomUtils.setDialogIcon(dialog);
	  }
	  
	   /** 
	   * Show the dialog containing the hosted panel, setting
	   * the modality type, default closing option, and callback
	   */
	  public void show() {
	    dialog.setModalityType(javax.swing.JDialog.DEFAULT_MODALITY_TYPE);
	    dialog.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
	    dialog.getRootPane().registerKeyboardAction(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dialog.setVisible(false);
					dialog.dispose();
				}
			}
	    ,
	    KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0),
	    javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
	    dialog.setVisible(true);
	  }
}
