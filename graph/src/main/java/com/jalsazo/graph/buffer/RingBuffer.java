package com.jalsazo.graph.buffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.csstudio.swt.xygraph.dataprovider.ISample;

/**
 * RingBuffer used in trace buffer. 
 * It has almost similar implementation to List<ISample>, but with
 * rolling elements.
 */
public class RingBuffer {

	/**
	 * Content runs from start for length slots and wraps past the array end; slots outside it may
	 * hold stale samples.
	 */
	private ISample buffer[];
	private int bufferSize;
	private int start;
	private int length;

	/**
	 * Construct ring buffer with given buffer size.
	 * 
	 * @param size
	 */
	public RingBuffer(int size) {
		this.buffer = new ISample[size];
		this.bufferSize = buffer.length;
	}

	public int size() {
		return this.length;
	}

	public int getBufferSize() {
		return bufferSize;
	}
	
	/**
	 * Returns first sample.
	 * 
	 * @return
	 */
	public ISample getFirst() {
		synchronized (this) {
			if (this.length == 0) {
				throw new IndexOutOfBoundsException("Index out of bounds 0/" + length);
			}
			return buffer[this.start];
		}
	}

	/**
	 * Returns last sample in the buffer.
	 * 
	 * @return
	 */
	public ISample getLast() {
		synchronized (this) {
			if (this.length == 0) {
				throw new IndexOutOfBoundsException("Index out of bounds 0/" + length);
			}
			// With bufferSize 5, start 3 and length 4, the last sample sits at (3 + 3) % 5 = 1.
			return buffer[(this.start + this.length - 1) % bufferSize];
		}
	}

	public ISample get(int index) {
		synchronized (this) {
			if (index >= this.length) {
				throw new IndexOutOfBoundsException("Index out of bounds " + index + "/" + this.length);
			}
			// Index 0 is the oldest sample. With bufferSize 5, start 3 and index 3, pos is 1.
			int pos = (this.start + index) % this.bufferSize;
			return this.buffer[pos];
		}
	}

	public void clear() {
		synchronized (this) {
			this.start = 0;
			this.length = 0;
		}
	}

	public void add(ISample sample) {
		synchronized (this) {
			int pos = (this.start + this.length) % this.bufferSize;
			this.buffer[pos] = sample;

			// When full, the new sample overwrites the oldest one and start moves past it, so
			// length stays at bufferSize.
			if (this.length < this.bufferSize) {
				this.length++;

			} else {
				this.start = (this.start + 1) % this.bufferSize;
			}
		}
	}

	/**
	 * Inserts the sample at the given position, which must lie within
	 * the current content. The samples before it move one place to the front;
	 * when the buffer is full, the last sample is dropped.
	 * 
	 * @param index
	 *            position of the new sample, from 0 to size() - 1
	 */
	public void add(int index, ISample element) {
		synchronized (this) {
			if ((index >= length) || (index < 0)) {
				throw new IndexOutOfBoundsException("Index out of bounds " + index + "/" + length);
			}

			if (this.length < this.bufferSize) {
				this.length++;
			}

			// Moving start back by one wraps from 0 to the last array slot. When full, this slot
			// held the last sample, which is dropped here.
			if (this.start == 0) {
				this.start = this.buffer.length - 1;

			} else {
				this.start--;
			}

			for (int i = 0; i < index; i++) {
				int posCurrent = (this.start + i) % this.bufferSize;
				int posNext = (this.start + i + 1) % this.bufferSize;
				this.buffer[posCurrent] = this.buffer[posNext];
			}

			int posNewObject = (this.start + index) % this.bufferSize;
			this.buffer[posNewObject] = element;
		}
	}

	/**
	 * Can not guarentee the good result when its buffer size smaller than data
	 * list.
	 */
	public void addAll(Collection<ISample> elements) {
		Iterator<ISample> iterator = elements.iterator();
		while (iterator.hasNext()) {
			add(iterator.next());
		}
	}

	/**
	 * Can not guarentee the good result when its buffer size smaller than data
	 * list.
	 */
	public void addAll(RingBuffer elements) {
		// Locks the source so its content cannot change while it is copied.
		synchronized (elements) {
			for (int i = 0; i < elements.size(); i++) {
				add(elements.get(i));
			}
		}
	}

	/**
	 * Remove specific element.
	 * 
	 * @param index
	 */
	public void remove(int index) {
		synchronized (this) {
			if (this.length == 0 || index < 0 || index >= this.length) {
				throw new IndexOutOfBoundsException("Index out of bounds 0/" + this.length);
			}
			// Removing the first sample only advances start and copies nothing.
			if (index == 0) {
				this.length--;
				this.start = (this.start + 1) % this.bufferSize;

			} else {
				this.length--;
				for (int i = index; i < this.length; i++) {
					int posCurrent = (this.start + i) % this.bufferSize;
					int posNext = (this.start + i + 1) % this.bufferSize;
					this.buffer[posCurrent] = this.buffer[posNext];
				}
			}
		}
	}

	public void remove(ISample element) {
		// indexOf returns -1 for a sample that is not present, so remove then throws
		// IndexOutOfBoundsException.
		remove(indexOf(element));
	}

	public boolean removeAll(List<ISample> elements) {
		synchronized (this) {
			List<ISample> dataList = new ArrayList<ISample>();

			for (int i = 0; i < this.length; i++) {
				int pos = (i + this.start) % this.bufferSize;
				// Matches by contains(), which uses equals(), while indexOf matches by identity.
				if (!elements.contains(this.buffer[pos])) {
					dataList.add(this.buffer[pos]);
				}
			}

			// Returns false when nothing matched and leaves the buffer untouched.
			if (dataList.size() == this.length) {
				return false;
			}

			clear();
			addAll(dataList);
			return true;
		}
	}

	public int indexOf(ISample element) {
		synchronized (this) {
			for (int i = 0; i < this.length; i++) {
				// Compares references, so an equal but distinct sample is not found.
				if (this.buffer[(this.start + i) % this.bufferSize] == element) {
					return i;
				}
			}
			return -1;
		}
	}

	public void setBufferSize(int newSize, boolean clear) {
		synchronized (this) {
			if (clear) {
				this.length = 0;
			}
			if (newSize == this.bufferSize) {
				return;
			}

			ISample[] newBuffer = new ISample[newSize];

			if (!clear) {
				// r is the number of slots from start to the array end. With buffer length 4 and
				// start 3, r is 1, and the wrapped part comes from slot 0.
				int r = this.buffer.length - this.start;

				if (newSize > this.bufferSize) {
					// just copy
					System.arraycopy(this.buffer, this.start, newBuffer, 0, r);
					System.arraycopy(this.buffer, 0, newBuffer, r, Math.max(0, this.length - r));

				} else {
					// When shrinking, the oldest samples are kept and the newest are dropped.
					if (r >= newSize) {
						// [newBuffer] --> [rse]
						System.arraycopy(this.buffer, this.start, newBuffer, 0, newSize);
						this.length = Math.min(this.length, newSize);
					} else {
						// [re] ... [ss]
						System.arraycopy(this.buffer, this.start, newBuffer, 0, r);
						System.arraycopy(this.buffer, 0, newBuffer, r, newSize - r);
						this.length = Math.min(this.length, newSize);
					}
				}
			}
			this.buffer = newBuffer;
			// Content is copied so that it begins at index 0 of the new array.
			this.start = 0;
			this.bufferSize = this.buffer.length;
		}
	}

	public RingBuffer clone() {
		synchronized (this) {
			RingBuffer cloneBuffer = new RingBuffer(this.bufferSize);
			// The sample references are copied, so both buffers share the same sample objects.
			System.arraycopy(this.buffer, 0, cloneBuffer.buffer, 0, this.buffer.length);
			cloneBuffer.start = this.start;
			cloneBuffer.length = this.length;
			return cloneBuffer;
		}
	}

	public boolean isEmpty() {
		return this.length == 0;
	}
	
}
