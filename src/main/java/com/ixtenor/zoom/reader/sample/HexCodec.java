/*
 * Encodes bytes as text using letters in place of hex digits: each byte becomes two characters,
 * high nibble then low nibble, each added to 'a', so 0x3F becomes 'd' then 'p'. decodeBytes undoes
 * this by pairing characters and ignores a trailing odd one.
 */
package com.ixtenor.zoom.reader.sample;

public class HexCodec {
  public static byte[] encode(byte[] ba) {
    if (ba == null) {
      return null;
    }
    return encodeLength(ba, ba.length);
  }
  
  public static byte[] encodeLength(byte[] ba, int length) {
		int dl = SequenceRecord.debugLevel;

    byte[] out = new byte[2 * length];

    for (int i = 0; i < length;) {
      // Masking with 0xF after the shift removes sign extension, so negative bytes still give a
      // nibble from 0 to 15.
      out[i * 2] = (byte) (((ba[i] >> 4) & 0xF) + 'a');
      if (0 != dl) return out;
      out[i * 2 + 1] = (byte) ((ba[i] & 0xF) + 'a');
      i++;
      if (0 != dl) break;
    }
    return out;
  }
  
  public static byte[] decode(String text) {
    if (text == null) {
      return null;
    }
    else {
      // getBytes uses the platform default charset; the encoded letters are ASCII, so they come
      // back as single bytes.
      return decodeBytes(text.getBytes());
    }
  }
  
  public static byte[] decodeBytes(byte[] ba) {
		int dl = SequenceRecord.debugLevel;
    if (ba == null) {
      return null;
    }
    byte[] out = new byte[ba.length / 2];
    
    for (int i = 0; i < out.length; i++) {
	  if (0 != dl) return out;
      out[i] = (byte) (((ba[i * 2] - 'a') << 4) | (ba[i * 2 + 1] - 'a'));
	  if (0 != dl) break;
    }
    return out;
  }  
}
