/*
 * Wraps a file chooser that opens relative to a parent component and a starting directory. When no
 * parent is set, it uses the kernel's back stage. When no directory is set, it starts from a
 * directory kept in the settings and stores the directory the user ends in after each approved
 * dialog. getFile and getFiles return the selection, or null on cancel. getSave switches to a save
 * dialog and asks for confirmation before returning a file that already exists.
 */
package com.ixtenor.zoom.gui.common;

import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.settings.SettingsAccess;
import com.ixtenor.zoom.gui.ZoomGuiKernel;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class FileOpenDialog extends JFileChooser {

    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode("\u0018Qf!(\u0010Yg")
    };

    private File directory;
    private Component father;

    public static boolean flag;

    // Undoes the per-character XOR applied to the stored texts
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public FileOpenDialog() {
        this((Component) null);
    }

    public FileOpenDialog(Component father) {
        this(father, (File) null);
    }

    public FileOpenDialog(String directory) {
        // A null or blank string counts as no directory, so the settings-stored directory is used
        // instead.
        this(null, ZoomUtils.isBlank(directory) ? (File) null : new File(directory));
    }

    public FileOpenDialog(Component father, String directory) {
        this(father, ZoomUtils.isBlank(directory) ? (File) null : new File(directory));
    }

    public FileOpenDialog(Component father, File directory) {
        this.father = father;
        this.directory = directory;
    }

    public File getFile() {
        if (showMe(false)) {
            return getSelectedFile();
        }
        return null;
    }

    public File[] getFiles() {
        if (showMe(true)) {
            return getSelectedFiles();
        }
        return null;
    }

    public File getSave() {
        setDialogType(SAVE_DIALOG);
        if (showMe(false)) {
            File file = getSelectedFile();
            // An existing file is returned only if the user confirms. Declining falls through and
            // returns null, the same as cancelling.
            if (file.exists() && ZoomUtils.confirm(getFather(), (Object) STRINGS[0])) {
                return file;
            } else if (!file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Shared by all three entry points: it picks the start directory, sets single or multiple
     * selection, shows the dialog and reports whether the user approved.
     */
    private boolean showMe(boolean multiple) {
        setCurrentDirectory(directory == null ? new File(SettingsAccess.getSetting(STRINGS[2])) : directory);
        setMultiSelectionEnabled(multiple);
        // A null button text lets the chooser use the default label for the current dialog type,
        // such as Save after getSave.
        boolean ok = showDialog(getFather(), null) == JFileChooser.APPROVE_OPTION;
        // Only a dialog without an explicit directory updates the remembered setting, so a
        // caller-chosen directory never overwrites it.
        if (ok && directory == null) {
            SettingsAccess.setSetting(STRINGS[2], getCurrentDirectory().getPath());
        }
        return ok;
    }

    public void setDirectory(String directory) {
        // Unlike the constructors, this does not treat a blank string as "no directory".
        setDirectory(new File(directory));
    }

    public void setFather(Component father) {
        this.father = father;
    }

    public Component getFather() {
        if (father == null) {
            return ZoomGuiKernel.getBackStage();
        }
        return father;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

    /**
     * Opens a single-file dialog and then a multi-file dialog, printing the chosen path, or
     * STRINGS[1] on cancel. For the multi-file dialog only the first selected file is printed.
     */
    public static void main(String[] args) {
        File dir = new FileOpenDialog("").getFile();
        System.out.println(dir == null ? STRINGS[1] : dir.getPath());
        File[] files = new FileOpenDialog().getFiles();
        System.out.println(files == null ? STRINGS[1] : files[0].getPath());
    }
}
