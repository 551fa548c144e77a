/*
 * Combines two base bytes into one ambiguity letter. If either byte is a two-base code, the result
 * is the three-base code that covers both. Equal bases, and any pair with no case below, leave the
 * code at the default byte 0. For example, ('C','W') gives 'H', and ('C','C') gives 0.
 */
package com.ixtenor.zoom.decode;

/**
 * 
 * This class combines two base calls into the matching IUPAC ambiguity code. 
 *
 */
public class IupacCode {

	private byte code;
	
	public IupacCode(byte base1, byte base2) {
		
		// Only the upper-case bytes 'C', 'T', 'G', 'A' and 'N' are matched as the first byte. Any
		// other first byte leaves the code at 0.
		switch (base1) {

			case 'C':
				
				switch (base2) {

					case 'C':
						break;
						
					case 'T':
						code = 'Y';
						break;
						
					case 'G':
						code = 'S';
						break;
						
					case 'A':
						code = 'M';
						break;
						
					// Pairing a base with 'N' keeps the base itself, so 'N' adds no ambiguity.
					case 'N':
						code = 'C';
						break;
						
					case 'W':
						code = 'H';
						break;
						
					case 'K':
						code = 'B';
						break;
						
					case 'R':
						code = 'V';
						break;
				}
				
				break;
		
			case 'T':
				
				switch (base2) {

					case 'T':
						break;
						
					case 'C':
						code = 'Y';
						break;
						
					case 'G':
						code = 'K';
						break;
						
					case 'A':
						code = 'W';
						break;
						
					case 'N':
						code = 'T';
						break;
						
					case 'M':
						code = 'H';
						break;
						
					case 'S':
						code = 'B';
						break;
						
					case 'R':
						code = 'D';
						break;
				}
				
				break;
				
			case 'G':

				switch (base2) {

					case 'G':
						break;
						
					case 'T':
						code = 'K';
						break;
						
					case 'C':
						code = 'S';
						break;
						
					case 'A':
						code = 'R';
						break;
						
					case 'N':
						code = 'G';
						break;
						
					case 'Y':
						code = 'B';
						break;
						
					case 'M':
						code = 'V';
						break;
						
					case 'W':
						code = 'D';
						break;
				}
				
				break;
				
			case 'A':

				switch (base2) {

					case 'A':
						break;
						
					case 'T':
						code = 'W';
						break;
						
					case 'C':
						code = 'M';
						break;
						
					case 'G':
						code = 'R';
						break;
						
					case 'N':
						code = 'A';
						break;
						
					case 'Y':
						code = 'H';
						break;
						
					case 'S':
						code = 'V';
						break;
						
					case 'K':
						code = 'D';
						break;
				}
				
				break;
		
			// With 'N' first, the second byte is returned as given, even if it is itself an
			// ambiguity code or an unlisted byte.
			case 'N':
				
				code = base2;
				break;
		}
	}
	
	/**
	 * Returns 0 when the constructor matched no case.
	 */
	public byte getCode() {
		
		return code;
	}
}
