/*
 * Checks that setBufferSize with clear set empties a RingBuffer, both when the size shrinks and
 * when it stays the same.
 */
package com.jalsazo.graph.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.junit.jupiter.api.Test;

/** The ring buffer, which nothing in the graph uses yet. */
class RingBufferTest {

	/** A new size with clear set empties the buffer, whether the size changes or not. */
	@Test
	void setBufferSizeWithClearEmptiesTheBuffer() {
		RingBuffer buffer = new RingBuffer(4);
		for (int i = 0; i < 3; i++) {
			buffer.add(new Sample(i, i));
		}
		// Three samples sit in a buffer of 4; shrinking it to 2 with clear set leaves 0, and the
		// next sample added lands at index 0.
		buffer.setBufferSize(2, true);
		assertEquals(0, buffer.size());
		Sample sample = new Sample(9, 9);
		buffer.add(sample);
		assertEquals(1, buffer.size());
		assertSame(sample, buffer.get(0));

		// The size is already 2, so only the clear flag can explain the empty buffer.
		buffer.setBufferSize(2, true);
		assertEquals(0, buffer.size());
	}
}
