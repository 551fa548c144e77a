/*
 * Holds one vote for a reference position: a type byte that is a base letter or one of the small
 * codes 2, 3 or 4, any inserted bases, and a quality-based cost.
 */
package com.ixtenor.zoom.decode;

class BaseCandidate {

	public byte type;
	public byte[] bases;
	public double cost;

	final ViterbiDecoder owner;
	
	public BaseCandidate(ViterbiDecoder owner, byte type, float cost) {
		
		this.owner = owner;

		this.type = type;
		this.cost = cost;
	}
	
	public BaseCandidate(ViterbiDecoder owner, byte type, byte[] bases, float cost) {
		
		this.owner = owner;
		
		this.type = type;
		this.bases = bases;
		this.cost = cost;
	}
}
