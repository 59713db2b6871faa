/*
 * Builds the GEO_FILTER payload from an operator, a distance and points. ParseSource splits that
 * layout back into a geofilter.
 */
package com.syrovia.dor.api.common.filter;

import com.syrovia.dor.api.common.GeoPoint;

public class IN2GeoSpatialFilter extends IN2Filter {

	private char op;
	private GeoPoint[] points;
	/**
	 * The points-only constructors leave this at -1.0, which is still written into the payload.
	 */
	private double Km = -1.0;
	
	public IN2GeoSpatialFilter(GeoPoint point, double Km) {
		this(point, Km, '+');
	}
	
	public IN2GeoSpatialFilter(GeoPoint point, double Km, char op) {
		this.op = op;
		points = new GeoPoint[1];
		points[0] = point;
		this.Km = Km;
		init();
	}

	public IN2GeoSpatialFilter(GeoPoint ... points) {
		this('+', points);
	}
	
	public IN2GeoSpatialFilter(char op, GeoPoint ... points) {
		this.op = op;
		this.points = points;
		init();
	}
	
	public void init() {
		
		StringBuilder buf = new StringBuilder();
		// Layout: op, SP, Km, then SP plus x:y for each point; for example '+', 5.0, (1.0, 2.0)
		// gives + SP 5.0 SP 1.0:2.0.
		buf.append(Character.toString(op));
		buf.append(SP);
		buf.append(Double.toString(Km));
		for (GeoPoint point : points) {
			buf.append(SP);
			buf.append(Double.toString(point.getX()));
			buf.append(":");
			buf.append(Double.toString(point.getY()));
		}
		super.init(null, buf.toString());
	}
	public GeoPoint[] getPoints() {
		return points;
	}

	public double getKm() {
		return Km;
	}

	@Override
	protected String getFunctionName() {
		return "GEO_FILTER";
	}

	public static class geofilter {
		public GeoPoint[] points;
		public double Km;
		public char op;
	}
	public static geofilter ParseSource(String Source){
		geofilter gf = new geofilter();
		
		String[] sp = Source.split(SP);
		gf.op = sp[0].charAt(0);
		gf.Km = Double.parseDouble(sp[1]);
		// The first two parts are op and Km, so the rest are points; three points means five
		// parts.
		gf.points = new GeoPoint[sp.length - 2];
		int j = 0;
		for(int i = 2; i < sp.length; ++i) {
			String[] ssp = sp[i].split("\\:");
			gf.points[j++] = new GeoPoint(Double.parseDouble(ssp[0]),Double.parseDouble(ssp[1]));
		}

		return gf;
	}
}
