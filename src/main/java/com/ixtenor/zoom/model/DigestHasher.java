package com.ixtenor.zoom.model;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestHasher {

    private MessageDigest digest;

    public DigestHasher() throws NoSuchAlgorithmException {
        digest = MessageDigest.getInstance(algorithm);
    }

    public void update(byte input[], int offset, int len) {
        digest.update(input, offset, len);
    }

    public String digestHex() {
        byte[] result = digest.digest();
        String digestAsHex = new String();
        for (byte b : result) {
            int tmpStrVal = (b & 0xff) + 0x100;
            digestAsHex += Integer.toString(tmpStrVal, 0x10).substring(1);
        }
        return digestAsHex;
    }

    public static String hashFile(String fileName) throws NoSuchAlgorithmException, IOException, InterruptedException {
        InputStream fis = new FileInputStream(fileName);
        try {
            return hashStream(fis);
        } finally {
            fis.close();
        }
    }

    public static String hashStream(InputStream stream) throws NoSuchAlgorithmException, IOException, InterruptedException {
        byte[] buffer = new byte[100 * 0x400];
        DigestHasher hasher = new DigestHasher();
        int n = 0;
        int iteration = 0;
        do {
            n = stream.read(buffer);
            if (n <= 0)
                break;
            hasher.update(buffer, 0, n);
            if ((iteration++) % 10 == 0)
                ZoomUtils.checkInterrupted();
        } while (n > 0);
        return hasher.digestHex();
    }

    private static final String algorithm = decode("lc\u0000");

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 33;
                break;
            case 1:
                mask = 39;
                break;
            case 2:
                mask = 53;
                break;
            case 3:
                mask = 60;
                break;
            default:
                mask = 52;
                break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
