/*
 * Holder of one cell tower's identifiers, weight, coordinates and two times.
 */
package com.vellario.android.famy.global;

/**
 * Position of a cell tower (get_celltower_info).
 */
public class CellTowerLocation {
	public int cellId;
	public int cellLac;
	public int cellMcc;
	public int cellMnc;
	public int cellType;
	public int weight;
	public double latitude;
	public double longitude;
	public long regDate;
	public long lastDate;
}
