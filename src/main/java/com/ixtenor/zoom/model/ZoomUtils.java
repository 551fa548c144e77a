package com.ixtenor.zoom.model;

import com.ixtenor.zoom.gui.ZoomGuiKernel;
import com.ixtenor.zoom.settings.SettingsManager;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class ZoomUtils {

	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.size() <= 0;
	}

	public static boolean isNotEmpty(List<?> list) {
		return !isEmpty(list);
	}

	public static <T> List<T> listOf(T obj) {
		List<T> list = new ArrayList<T>();
		list.add(obj);
		return list;
	}

	public static String[] splitNonBlank(String source) {
		if (isBlank(source)) {
			return null;
		}
		String[] arr = source.split(strings[1]);
		int count = 0;
		for (String s : arr) {
			if (isNotBlank(s)) {
				count++;
			}
		}
		String[] result = new String[count];
		int i = 0;
		for (String s : arr) {
			if (isNotBlank(s)) {
				result[i++] = s;
			}
		}
		return result;
	}

	public static boolean isWindows() {
		String osName = System.getProperties().getProperty(strings[5]).toLowerCase();
		return isNotBlank(osName) && osName.indexOf(strings[4]) >= 0;
	}

	public static String getLineSeparator() {
		return System.getProperty(strings[0]);
	}

	public static String getHomeDir() {
		return System.getProperty(strings[6]);
	}

	public static String resolveAgainstHome(String path) {
		return resolvePath(getHomeDir(), path);
	}

	public static String resolvePath(String prePath, String path) {
		try {
			return new File(prePath, path).getCanonicalPath();
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean endsWithIgnoreCase(String source, String target) {
		if (isBlank(target)) {
			return false;
		}
		return source.toUpperCase().endsWith(target.toUpperCase());
	}

	public static boolean isExistingDirectory(String folder) {
		File file = new File(folder);
		return file.exists() && file.isDirectory();
	}

	public static boolean deleteRecursive(String filePath) {
		return deleteRecursive(new File(filePath));
	}

	private static boolean deleteRecursive(File file) {
		if (file.isDirectory()) {
			String[] names = file.list();
			for (String name : names) {
				if (!deleteRecursive(new File(file, name))) {
					return false;
				}
			}
		}
		return file.delete();
	}

	public static String readFileHead(String path) {
		try (FileInputStream fis = new FileInputStream(path)) {
			byte[] buffer = new byte[1024];
			int length = fis.read(buffer);
			return new String(buffer, 0, Math.max(length, 0));
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean hasBits(int value, int flags) {
		return (value & flags) == flags;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void checkInterrupted() throws InterruptedException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
	}

	public static void log(String msg) {
		if (!SettingsManager.isEnabled(strings[2])) {
			return;
		}
		System.out.println(System.currentTimeMillis() + "" + msg);
		System.out.flush();
	}

	public static void showMessage(String message) {
		showMessageDialog(ZoomGuiKernel.getBackStage(), message);
	}

	public static void showMessageDialog(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message);
	}

	public static void showNotice(String message) {
		showNoticeDialog(ZoomGuiKernel.getBackStage(), message);
	}

	public static void showNoticeDialog(Component parent, String message) {
		JOptionPane.showOptionDialog(parent, message, strings[8],
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
				null, null);
	}

	public static boolean confirmOnStage(Object content) {
		return confirm(ZoomGuiKernel.getBackStage(), content);
	}

	public static boolean confirm(Component parent, Object content) {
		return confirmWithTitle(parent, content, strings[3]);
	}

	public static boolean confirmWithTitle(Component parent, Object content,
			String title) {
		return confirmWithOptions(parent, content, title, null);
	}

	public static boolean confirmWithOptions(Component parent, Object content,
			String title, Object[] options) {
		int option = JOptionPane.showOptionDialog(parent, content, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options != null ? options[0] : null);
		return option == JOptionPane.OK_OPTION;
	}

	public static void setSystemLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
	}

	public static void setDialogIcon(Dialog dialog) {
		ImageIcon icon = new ImageIcon(ZoomUtils.resolveAgainstHome(strings[7]));
		dialog.setIconImage(icon.getImage());
	}

	public static String unescape(String source) {
		if (null == source) {
			return null;
		}
		String result = new String();
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if (c == '\\' && i < source.length() - 1) {
				switch (source.charAt(i + 1)) {
				case 'r':
					result += '\r';
					break;
				case 'n':
					result += '\n';
					break;
				case 't':
					result += '\t';
					break;
				case '\\':
					result += '\\';
					break;
				default:
					// an unknown escape keeps the backslash; the next character is read on its own
					result += c;
					continue;
				}
				i++;
			} else {
				result += c;
			}
		}
		return result;
	}
	
	private static final String[] strings;
	public static int guard;
	
	// Decodes the obfuscated string table
	static {
		String[] encoded = { "C4\u001e\u0019Y\\8\u0000\u001d\u0005N)\u001f\u000e", "s.[", "K8\u0012\u0009\u0010", "", "X4\u001e", "@.^\u0012\u0016B8", "Z.\u0015\u000eYK4\u0002", "", "" };
		String[] decoded = new String[9];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int i = 0; i < chars.length; i++) {
			 switch (i % 5) {
				case 0:
					chars[i] = (char) (chars[i] ^ '/');
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ ']');
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 'p');
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ '|');
					break;
				default:
					chars[i] = (char) (chars[i] ^ 'w');
					break;
				}
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
	
}
