/*
 * Builds a RANGE_FILTER payload of bracketed bounds, type and operator. ParseSource reads that
 * layout back into a rangefilter.
 */
package com.syrovia.dor.api.common.filter;

public class IN2RangeFilter extends IN2Filter {

	
	public IN2RangeFilter(String field, String from, String to, String Type, boolean inclusiveLower, boolean inclusiveUpper) {
		this(field,from,to,Type,inclusiveLower,inclusiveUpper,'+');
	}

	public IN2RangeFilter(String field, String from, String to, String Type, boolean inclusiveLower, boolean inclusiveUpper,char Op) {
		// A square bracket marks an inclusive bound and a brace an exclusive one. For example,
		// from 1 inclusive to 9 exclusive gives [1 RSP 9}.
		char sop = '[';
		char eop = ']';

		if (!inclusiveLower) sop = '{';
		if (!inclusiveUpper) eop = '}';
		
		// A null type becomes empty, so the type slot stays present and sp[2] still holds the op
		// when parsing.
		if(Type == null) Type = "";
		
		StringBuilder buf = new StringBuilder();
		buf.append(sop);
		buf.append(from);
		buf.append(RSP);
		buf.append(to);
		buf.append(eop);
		buf.append(SP);
		buf.append(Type);
		buf.append(SP);
		buf.append(Character.toString(Op));
		init(field, buf.toString());
	}
	@Override
	protected String getFunctionName() {
		return "RANGE_FILTER";
	}
	
	public static class rangefilter {
		public String from;
		public String to;
		public String type;
		public boolean isclusiveLower;
		public boolean isclusiveUpper;
		public char op;
	}
	
	public static rangefilter ParseSource(String Source) {
		
		rangefilter rf = new rangefilter();
		String[] sp = Source.split(SP);
		String fromto = sp[0];
		// RSP is tried first, and ':' is used only when that does not give exactly two parts.
		String[] tsp = fromto.split(RSP);
		if(tsp.length != 2)
			tsp = fromto.split("\\:");
		rf.isclusiveLower = tsp[0].charAt(0) == '[';
		// For the parts [1 and 9}, lower is inclusive and upper is not, giving from 1 and to 9.
		rf.isclusiveUpper = tsp[1].charAt(tsp[1].length() - 1) == ']';
		rf.from = tsp[0].substring(1);
		rf.to = tsp[1].substring(0, tsp[1].length() - 1);
		rf.type = sp[1];
		rf.op = sp[2].charAt(0);
		return rf;
	}

}
