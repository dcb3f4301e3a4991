/*
 * Singleton holding one shared default DataStorage; createDataStorage makes further independent
 * storages.
 */
package com.jalsazo.graph.dataStorage;

public class DataStorageFactory {

	public static DataStorageFactory INSTANCE=new DataStorageFactory();
	private final DataStorage defaultStorage=createDataStorage();

	private DataStorageFactory(){}
	
	public DataStorage createDataStorage(){
		return new DataStorage();
	}
	
	public DataStorage getDefaultStorage(){
		return defaultStorage;
	}
	
	
}
