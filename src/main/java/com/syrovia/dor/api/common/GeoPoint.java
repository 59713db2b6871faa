package com.syrovia.dor.api.common;

/** A point for geospatial indexing, filters and sorts: x = longitude, y = latitude. */
public class GeoPoint {
	private double x;
	private double y;

	public GeoPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
