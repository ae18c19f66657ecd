/*
 * Plain holder of position, size and index values, with no behaviour.
 */
package com.doodlemobile.item;

public class ItemData {

	public float x,y,width,height;
	public int index;
	public int heightNumber;
	public int j,i;
	public int iceIndex;
	public int blockIndex;

}
