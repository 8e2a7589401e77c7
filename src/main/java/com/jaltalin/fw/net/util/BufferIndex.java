/*
 * Mutable read position that successive Converter reads share and advance.
 */
package com.jaltalin.fw.net.util;

public class BufferIndex {
	
	public int i = 0;
	
	public BufferIndex(){

	}

	public BufferIndex(int i){
		this.i = i; 
	}
	

}
