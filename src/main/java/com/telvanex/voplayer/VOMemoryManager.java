package com.telvanex.voplayer;

import com.telvanex.common.VOLibraryLoader;

/**
 * This class groups the functionalities for memory management.
 * Allocation tracking is started by calling start(fileName), and a summary of memory allocation is shown by calling dump().
 *
 */
class VOMemoryManager {

	private static boolean libraryLoaded = false;
	
	static{
		libraryLoaded = VOLibraryLoader.loadLibraries();
	}
	
	/**
	 * The constructor for memory management functionalities
	 */
	protected VOMemoryManager(){}
	
	private final static native void native_cleanup();
	private final static native void native_dump();
	/**
	 * 
	 * Provides current CPU memory allocation.
	 */
	private final static native int native_getCurrentAlloc();
	private final static native void native_start(String startFileName); 
		
	/**
	 * Ends the memory allocation tracking
	 */
	protected void cleanup(){
		native_cleanup();
	}
	
	/**
	 * 
	 * Shows a summary of memory allocation
	 */
	protected void dump(){
		native_dump();
	}
	
	/**
	 * 
	 * Provides current CPU memory allocation.
	 */
	protected int getCurrentAlloc(){
		return native_getCurrentAlloc();
	}
	
	/**
	 * 
	 * Starts memory allocation tracking
	 * @param startFileName input file name
	 */
	protected void start(String startFileName){
		native_start(startFileName);
	}
	
}
