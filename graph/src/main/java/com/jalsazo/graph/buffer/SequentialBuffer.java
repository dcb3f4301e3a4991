package com.jalsazo.graph.buffer;

import java.util.LinkedList;

/**
 * SequentialBuffer used in trace buffer. 
 * Its based on linked list data sructure.
 */
public class SequentialBuffer<T> extends LinkedList<T> {
	
	private static final long serialVersionUID = 8901737943666811184L;

	private int bufferSize = 0;

	/**
	 * return last element.
	 * @return
	 */
	public T getTail() {
		// Throws NoSuchElementException when the list is empty, as LinkedList.getLast does.
		return this.getLast();
	}
	
	/**
	 * Set buffer size, optionally clearing the current content.
	 * @param newSize
	 * @param clearOld
	 */
	public void setBufferSize(int newSize, boolean clearOld) {
		// This check runs only when assertions are enabled.
		assert newSize > 0;
		if (clearOld) {
			clear();
		}
		if (bufferSize != newSize) {
			// The size is only stored. Nothing in this class limits the list length to it.
			bufferSize = newSize;
		}
	}

	/**
	 * @return the bufferSize
	 */
	public int getBufferSize() {
		return bufferSize;
	}
	
	@Override
	public Object clone() {
		@SuppressWarnings("unchecked")
		SequentialBuffer<T> copy = (SequentialBuffer<T>) super.clone();
		copy.bufferSize = this.bufferSize;
		return copy;
	}
	
}
