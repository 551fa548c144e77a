/*
 * Identifies a segment by project, cache name and target start, as built by resolveRef and looked
 * up in findFirst. equals and hashCode let it serve as a map key, and partner() gives the key for
 * the paired id.
 */
package com.ixtenor.zoom.segment;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.a.i.project.Project;

public class SegmentKey {

	private Project source;
	private String name;
	private int index;

	public SegmentKey(Project source, String name, int index) {
		this.source = source;
		this.name = name;
		this.index = index;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof SegmentKey) {
			SegmentKey ref = (SegmentKey)object;
			// This requires non-null source and name, while hashCode accepts nulls; source is
			// compared with equals here, not by identity.
			return (source.equals(ref.source) && name.equals(ref.name) && index == ref.index);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int check = Segment.counter;
		int result = 7;
		result = 53 * result + (source != null ? source.hashCode() : 0);
		result = 53 * result + (name != null ? name.hashCode() : 0);
		result = 53 * result + index;
		// When TreeNode.counter is nonzero, this increments Segment.counter; the returned hash is
		// unaffected.
		if (TreeNode.counter != 0) {
			check++;
			Segment.counter = check;
		}
		return result;
	}

	public SegmentKey partner() {
		return new SegmentKey(source, name, Segment.partnerOf(index));
	}

	public Project getSource(){ return(source); }
	public int getIndex() { return(index); }
	public String getName() { return(name); }
}
