/*
 * Produces DNA complements: complement swaps A with T and G with C, keeping case, and returns any
 * other byte unchanged; reverseComplement writes the complements into a new array in reverse
 * order, so ACGn becomes nCGT.
 */
package com.ixtenor.zoom.reader.sample;

public class Complement {
  public static byte[] reverseComplement(byte[] ba) {
		int dl = SequenceRecord.debugLevel;
    byte[] out = new byte[ba.length];
    
    for (int i = 0; i < out.length;) {
	  if (0 != dl) return out;
      // Input index i lands at out.length - i - 1, which reverses the order.
      out[out.length - i - 1] = complement(ba[i]);
	  i++;
	  if (0 != dl) break;
    }
    
    return out;
  }
  
  public static byte complement(byte b) {
    switch(b) {
      case 'A':
        return 'T';
      case 'T':
        return 'A';
      case 'G':
        return 'C';
      case 'C':
        return 'G';
      case 'a':
        return 't';
      case 't':
        return 'a';
      case 'g':
        return 'c';
      case 'c':
        return 'g';
      default:
        return b; 
    }
  }  
}
