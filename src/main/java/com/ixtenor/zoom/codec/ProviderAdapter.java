/*
 * Feeds a RunDecoder its scan's deltas one step behind the source. It returns the decoder's
 * pending delta and prefetches the next one into pending.
 */
package com.ixtenor.zoom.codec;

import java.io.IOException;
import java.io.UncheckedIOException;

class ProviderAdapter implements SegmentProvider {

	final RunDecoder owner;
	
	ProviderAdapter(RunDecoder owner) {
		this.owner = owner;
	}

	@Override
	public Delta nextSegment() {
		try {
			Delta ret = owner.pending;
			owner.pending = owner.source.next();
			return ret;
		} catch (IOException e) {
			// nextSegment declares no checked exceptions, so I/O failures are wrapped.
			throw new UncheckedIOException(e);
		}
	}
}
