/*
 * Callback that receives the timestamp of a newly stored value.
 */
package com.jalsazo.graph.dataStorage;

public interface IStorageNotification {

	void notifyNewValue(Long timeStamp);
	
}
