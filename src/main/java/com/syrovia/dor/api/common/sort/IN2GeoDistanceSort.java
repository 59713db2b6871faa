/*
 * Describes a sort by distance from a point, stored with no field name. The source is x:y, SP, the
 * distance, SP, the direction. For example, point (1.5, 2.0), 10 km, ascending encodes as 1.5:2.0,
 * SP, 10.0, SP, true. ParseSource splits on SP and then on ':' to rebuild the same values.
 */
package com.syrovia.dor.api.common.sort;

import com.syrovia.dor.api.common.GeoPoint;

public class IN2GeoDistanceSort extends IN2Sort {

	public IN2GeoDistanceSort(GeoPoint point, Double Km, boolean asc) {
		StringBuilder buf = new StringBuilder();
		buf.append(Double.toString(point.getX()));
		buf.append(":");
		buf.append(Double.toString(point.getY()));
		buf.append(SP);
		buf.append(Double.toString(Km));
		buf.append(SP);
		buf.append(asc);
		init(null, buf.toString());
	}

	@Override
	protected String getFunctionName() {
		return "GEO_SORT";
	}

	public static class geosort {
		public GeoPoint point;
		public double Km;
		public boolean asc;
	}
	
	public static geosort ParseSource(String Source) {
		geosort gs = new geosort();
		String[] sp = Source.split(SP);
		String[] ssp = sp[0].split("\\:");
		gs.point = new GeoPoint(Double.parseDouble(ssp[0]), Double.parseDouble(ssp[1]));
		gs.Km = Double.parseDouble(sp[1]);
		gs.asc = Boolean.parseBoolean(sp[2]);
		return gs;
	}
}
