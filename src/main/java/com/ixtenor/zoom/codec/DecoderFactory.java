/*
 * Picks a ViterbiDecoder over a plain RunDecoder for a scan when any query term reachable through
 * its nested payloads has pinned project parameters.
 */
package com.ixtenor.zoom.codec;

import com.ixtenor.zoom.loader.QueryTerm;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.decode.ViterbiDecoder;

import java.util.List;

public class DecoderFactory {

	public static RunDecoder create(Scan scan) {
		return requiresSlowPath(scan.getPayload()) ? new ViterbiDecoder(scan) : new RunDecoder(scan); 
	}
	
	private static boolean requiresSlowPath(Object payload) {
		// A payload is either a QueryTerm or a list of scans; the recursion stops at the first
		// pinned term.
		if (payload instanceof QueryTerm)
			return ((QueryTerm) payload).getProject().getParameters().isPinned();
		else
			for (Scan scan : (List<Scan>) payload)
				if (requiresSlowPath(scan.getPayload()))
					return true;
		return false;
	}
}
