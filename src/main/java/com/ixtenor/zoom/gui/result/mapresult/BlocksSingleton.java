package com.ixtenor.zoom.gui.result.mapresult;

import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.gui.common.ImageSplitter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BlocksSingleton {
	// Encoded texts, decoded once when the class is loaded
	private static final String[] STRINGS = {
		decode("0rr\u00029-un\u00098"),
		decode("*h`\u0015?"),
		decode("0rr\u00029-un\u0009\u00098\u007fj"),
		decode("-n`\u000e't"),
		decode("0rrJ"),
		decode("*t`\u0003."),
		decode("<re"),
		decode("5y`\u0003f"),
		decode("?}m\u000b)8\u007fj"),
		decode(";pn\u0004 *"),
		decode("\u0018_F3\u0005\u000bEJ*\u0018\u000e^E/\u001d"),
		decode("\u0018_F3\u0005")
	};

	private static final char[] LETTERS = STRINGS[10].toCharArray();
	private static final char[] DIGITS  = {'0', '1', '2', '3'};
	private static final char[] EXTRA   = STRINGS[11].toCharArray();

	private static List<ImageSplitter> splitters = new ArrayList<ImageSplitter>();

	static {
		File f = new File(ZoomUtils.resolveAgainstHome(STRINGS[9]));
		String[] fileNames = f.list(new FilenameFilter() {
			private final String prefix = xor("A\u001e\n\n*".toCharArray(), 35, 114, 101, 105, 65);

			@Override
			public boolean accept(File file, String fileName) {
				return fileName.startsWith(prefix);
			}
		});
		if (fileNames != null) {
			for (String fileName : fileNames) {
				ImageSplitter splitter = new ImageSplitter();
				try {
					splitter.load(new File(f, fileName).getPath(), 10, 16);
					splitter.setId(0, 0, STRINGS[1]);
					splitter.setId(0, 1, STRINGS[6]);
					splitter.setId(0, 2, STRINGS[8]);
					splitter.setId(0, 3, decode(""));
					splitter.setId(0, 4, STRINGS[5]);
					for (int i = 0; i < LETTERS.length; i++) {
						splitter.setId(1, i, LETTERS[i] + "");
						splitter.setId(2, i, Character.toLowerCase(LETTERS[i]) + "");
					}
					for (int i = 0; i < DIGITS.length; i++) {
						splitter.setId(3, i, DIGITS[i] + "");
					}
					splitter.setId(3, DIGITS.length, "");
					for (int i = 0; i < EXTRA.length; i++) {
						splitter.setId(4, i, STRINGS[7] + EXTRA[i]);
						splitter.setId(5, i, STRINGS[3]  + EXTRA[i]);
					}
					for (int i = 0; i < LETTERS.length; i++) {
						splitter.setId(6, i, STRINGS[4] + LETTERS[i]);
						splitter.setId(7, i, STRINGS[4] + Character.toLowerCase(LETTERS[i]));
					}
					for (int i = 0; i < DIGITS.length; i++) {
						splitter.setId(8, i, STRINGS[4] + DIGITS[i]);
					}
					splitter.setId(8, DIGITS.length + 0, STRINGS[0]);
					splitter.setId(8, DIGITS.length + 1, STRINGS[2]);
					splitters.add(splitter);
				} catch (IOException ignore) {
					// an unreadable block sheet is skipped
				}
			}
		}
	}

	public static Dimension getDefaultSize() {
		if (splitters.size() <= 0)
			return new Dimension(1, 1);
		return new Dimension(splitters.get(0).getBlockWidth(), splitters.get(0).getBlockHeight());
	}

	public static int getBestHeight(int width) {
		double min2 = 10000;
		int min = -1;
		for (int i = 0; i < splitters.size(); i++) {
			int w = splitters.get(i).getBlockWidth();
			double q2 = Math.max(((double) width) / ((double) w), ((double) w) / ((double) width));
			if (q2 < min2) {
				min2 = q2;
				min = i;
			}
		}
		if (min < 0)
			return 1;
		return width * splitters.get(min).getBlockHeight() / splitters.get(min).getBlockWidth();
	}

	public static BufferedImage get(String id, int width, int height) {
		double min2 = 10000;
		int min = -1;
		for (int i = 0; i < splitters.size(); i++) {
			int w = splitters.get(i).getBlockWidth();
			int h = splitters.get(i).getBlockHeight();
			double q2 = Math.max(((double) width) / ((double) w), ((double) w) / ((double) width));
			double q1 = Math.max(((double) height) / ((double) h), ((double) h) / ((double) height));
			if (q1 + q2 < min2) {
				min2 = q1 + q2;
				min = i;
			}
		}
		if (min < 0)
			return null;

		BufferedImage image = splitters.get(min).get(id);
		if (image == null)
			image = splitters.get(min).get(STRINGS[8]);
		if (image.getWidth() != width || image.getHeight() != height) {
			BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = scaled.createGraphics();
			g2.drawImage(image, (width - image.getWidth()) / 2, (height - image.getHeight()) / 2, null);
			g2.dispose();
			return scaled;
		}
		return image;
	}

	// Block images of one size; characters without an own image map to the fallback image
	public static class ImageSet {
		public BufferedImage primary;
		public BufferedImage secondary;
		public BufferedImage fallback;
		public BufferedImage tertiary;
		public BufferedImage[] primaryGrid;
		public BufferedImage[] secondaryGrid;
		public BufferedImage[] tertiaryGrid;
		public BufferedImage[] fourthGrid;
		public BufferedImage extraA;
		public BufferedImage extraB;
	}

	public static ImageSet get(final int WIDTH, final int HEIGHT) {
		ImageSet set = new ImageSet();
		set.primary = get(STRINGS[1], WIDTH, HEIGHT);
		set.secondary = get(STRINGS[6], WIDTH, HEIGHT);
		set.fallback = get(STRINGS[8], WIDTH, HEIGHT);
		set.tertiary = get(STRINGS[5], WIDTH, HEIGHT);
		set.primaryGrid = new BufferedImage[128];
		for (int i = 0; i < set.primaryGrid.length; i++)
			set.primaryGrid[i] = set.fallback;
		for (int i = 0; i < LETTERS.length; i++) {
			set.primaryGrid[LETTERS[i]] = get(LETTERS[i] + "", WIDTH, HEIGHT);
			set.primaryGrid[Character.toLowerCase(LETTERS[i])] = get(Character.toLowerCase(LETTERS[i]) + "", WIDTH, HEIGHT);
		}
		for (int i = 0; i < DIGITS.length; i++)
			set.primaryGrid[DIGITS[i]] = get(DIGITS[i] + "", WIDTH, HEIGHT);
		set.primaryGrid['.'] = get("", WIDTH, HEIGHT);
		set.secondaryGrid = new BufferedImage[128];
		for (int i = 0; i < set.secondaryGrid.length; i++)
			set.secondaryGrid[i] = set.fallback;
		for (int i = 0; i < EXTRA.length; i++)
			set.secondaryGrid[EXTRA[i]] = get(STRINGS[7] + EXTRA[i], WIDTH, HEIGHT);
		set.tertiaryGrid = new BufferedImage[128];
		for (int i = 0; i < set.tertiaryGrid.length; i++)
			set.tertiaryGrid[i] = set.fallback;
		for (int i = 0; i < EXTRA.length; i++)
			set.tertiaryGrid[EXTRA[i]] = get(STRINGS[3] + EXTRA[i], WIDTH, HEIGHT);
		set.fourthGrid = new BufferedImage[128];
		for (int i = 0; i < set.fourthGrid.length; i++)
			set.fourthGrid[i] = set.fallback;
		for (int i = 0; i < LETTERS.length; i++) {
			set.fourthGrid[LETTERS[i]] = get(STRINGS[4] + LETTERS[i], WIDTH, HEIGHT);
			set.fourthGrid[Character.toLowerCase(LETTERS[i])] = get(STRINGS[4] + Character.toLowerCase(LETTERS[i]), WIDTH, HEIGHT);
		}
		for (int i = 0; i < DIGITS.length; i++)
			set.fourthGrid[DIGITS[i]] = get(STRINGS[4] + DIGITS[i], WIDTH, HEIGHT);
		set.extraA = get(STRINGS[0], WIDTH, HEIGHT);
		set.extraB = get(STRINGS[2], WIDTH, HEIGHT);
		return set;
	}

	private static String decode(String text) {
		char[] chars = text.toCharArray();
		// a single character gets an extra mask
		if (chars.length == 1)
			chars[0] ^= 0x4b;
		return xor(chars, 89, 28, 1, 103, 75);
	}

	private static String xor(char[] chars, int... keys) {
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= keys[i % keys.length];
		return new String(chars).intern();
	}

}
