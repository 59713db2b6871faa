/*
 * Converts between String or boxed wrapper values, single or as arrays, and a classinfo record
 * that holds a class name, the values as strings and an array flag, so the values can travel as
 * text and be rebuilt. ClassInfoFromObject turns each element into a string with the wrapper's
 * toString. ObjectFromClassInfo reads the canonical class name back and parses each string with
 * the matching parse method. The two methods share no state, and a classinfo from one is the
 * expected input of the other. Both return null instead of throwing when a conversion fails.
 */
package com.syrovia.util;

/**
 * Class Id : com.syrovia.util.ClassHelper
 * <p>
 * 오브젝트와 Class 정보를 이용하여 어떠한 목적(파일로 쓰거나 네트워크로 전달하거나)으로든 오브젝트를 사용할수 있도록 해주는 클래스.
 * 만약 Class명 String과 Value String 배열을 가지고 있다면 ObjectFromClassInfo를 이용하여 Object로 만들수 있으며.
 * 이미 Object 객체가 있다면 ClassHelper.ClassInfoFromObject를 이용하여 classinfo를 만들수 있다. 
 * <p>
 * 쉽게 얘기해서String, 기본자료 형의 wrapper class와(<b>예) Integer,Double 등등</b>은 내부에서 분해하고(XXX.toString()) 다시 복원 하고(XXX.parseXXX();) 있다.
 * 
 */
public class ClassHelper {
	/**
	 * Class 정보
	 */
	public static class classinfo{
		/**
		 * class명
		 */
		private String ClassName;
		/**
		 * 객체 값을 담은 문자열
		 */
		private String[] Value;
		/**
		 * 배열여부
		 */
		private boolean isArray;
		//constructor
		public classinfo(String ClassName,String[] Value,boolean isArray){
			// The array is stored as given, not copied, so later changes by the caller show
			// through getValue and toString.
			this.ClassName = ClassName;
			this.Value = Value;
			this.isArray = isArray;
		}
		public String getClassName(){
			return ClassName;
		}
		public String[] getValue(){
			return Value;
		}
		public boolean isArray(){
			return isArray;
		}
		/**
		 * Joins the values with commas inside braces after the class name: name
		 * "java.lang.Integer" with values {"1","2"} gives "java.lang.Integer={1,2}", and a null
		 * Value array gives "java.lang.Integer={}".
		 */
		public String toString(){
			StringBuilder buf = new StringBuilder();
			buf.append(ClassName);
			buf.append("={");
			for(int i=0 ; Value != null && i < Value.length;i++){
				if(i != 0)
					buf.append(",");
				buf.append(Value[i]);
			}
			buf.append("}");
			return buf.toString();
		}
		
	}
	/**
	 * classinfo 를 인자로 주면 객체를 해당 타입으로 바꾸어 준다.<p>
	 * @param info classinfo객체
	 * @return 객체
	 */
	public Object ObjectFromClassInfo(classinfo info){
		
		//가져오는 타입에 따라서 다른 처리가 필요하다.
		//하나의 값이 들어있는 객체, 혹은 배열이 넘어온다.
		Object object = null;
		// These fields are read before the try block, so a null info raises NullPointerException
		// to the caller instead of returning null.
		String ClassName = info.ClassName;
		String[]Values = info.Value;
		boolean isArray = info.isArray;
		try{
			if( isArray ){
				// Names are matched against getCanonicalName, such as "java.lang.Integer[]", which
				// is the form ClassInfoFromObject stores. A name that matches no branch here or in
				// the single-value chain leaves object null and prints no message.
				if( ClassName.equals(String[].class.getCanonicalName())){
					// Copies into a new array, so the returned object does not share storage with
					// the Value array of info.
					String[] t = new String[Values.length];
					for(int i =0; i< t.length;i++)
						t[i] = Values[i];
					object = t;
				}else if( ClassName.equals(Boolean[].class.getCanonicalName())){
					Boolean[] t = new Boolean[Values.length];
					for(int i =0; i< t.length;i++)
						t[i] = Boolean.parseBoolean(Values[i]);
					object = t;
				}else if( ClassName.equals(Character[].class.getCanonicalName())){
					Character[] t = new Character[Values.length];
					for(int i =0; i< t.length;i++)
						t[i] = Values[i].charAt(0);
					object = t;
				}else if( ClassName.equals(Byte[].class.getCanonicalName())){
					Byte[] t = new Byte[Values.length];
					for(int i =0; i< t.length;i++)
						t[i] = Byte.parseByte(Values[i]);
					object = t;
				}else if( ClassName.equals(Short[].class.getCanonicalName())){
					Short[] t = new Short[Values.length];
					for(int i =0; i< t.length;i++)
						t[i] = Short.parseShort(Values[i]);
					object = t;
				}else if( ClassName.equals(Integer[].class.getCanonicalName())){
					Integer[] t = new Integer[Values.length];
					for(int i =0; i< t.length;i++)
						t[i] = Integer.parseInt(Values[i]);
					object = t;
				}else if( ClassName.equals(Long[].class.getCanonicalName())){
					Long[] t = new Long[Values.length];
					for(int i =0; i< t.length;i++)
						t[i] = Long.parseLong(Values[i]);
					object = t;
				}else if( ClassName.equals(Float[].class.getCanonicalName())){
					Float[] t = new Float[Values.length];
					for(int i =0; i< t.length;i++)
						t[i] = Float.parseFloat(Values[i]);
					object = t;
				}else if( ClassName.equals(Double[].class.getCanonicalName())){
					Double[] t = new Double[Values.length];
					for(int i =0; i< t.length;i++)
						t[i] = Double.parseDouble(Values[i]);
					object = t;
				}
			}else{
				// Only the String case checks for an empty Value. The other single-value branches
				// read Values[0] directly, so an empty array throws inside the try and the method
				// returns null.
				if( ClassName.equals(String.class.getCanonicalName())){
					String t = null;
					// An empty Value yields null, which is how a null object encoded by
					// ClassInfoFromObject decodes back to null.
					if( Values.length != 0 )
						t = new String(Values[0]);
					object = t;
				}else if( ClassName.equals(Boolean.class.getCanonicalName())){
					Boolean t = new Boolean(Boolean.parseBoolean(Values[0]));
					object = t;
				}else if( ClassName.equals(Character.class.getCanonicalName())){
					// Only the first character is kept, so "ab" becomes 'a'. An empty string
					// throws StringIndexOutOfBoundsException, and the method returns null.
					Character t = new Character(Values[0].charAt(0));
					object = t;
				}else if( ClassName.equals(Byte.class.getCanonicalName())){
					Byte t = new Byte(Byte.parseByte(Values[0]));
					object = t;
				}else if( ClassName.equals(Short.class.getCanonicalName())){
					Short t = new Short(Short.parseShort(Values[0]));
					object = t;
				}else if( ClassName.equals(Integer.class.getCanonicalName())){
					Integer t = new Integer(Integer.parseInt(Values[0]));
					object = t;
				}else if( ClassName.equals(Long.class.getCanonicalName())){
					Long t = new Long(Long.parseLong(Values[0]));
					object = t;
				}else if( ClassName.equals(Float.class.getCanonicalName())){
					Float t = new Float(Float.parseFloat(Values[0]));
					object = t;
				}else if( ClassName.equals(Double.class.getCanonicalName())){
					Double t = new Double(Double.parseDouble(Values[0]));
					object = t;
				}
			}
		}catch(Exception e){
			//변환에 실패하면 null 이 나온다.
			System.out.println("Not support Class "+ClassName);
			// Parse failures end here, for example NumberFormatException when "1.5" is given under
			// java.lang.Integer, so callers must treat null as possibly meaning bad input.
			object = null;
		}
		return object;
	}
	/**
	 * 인자로 주어진 객체를 classinfo로 바꿔준다.<p>
	 * @param obj Object객체 
	 * @return classinfo 객체
	 */
	public classinfo ClassInfoFromObject(Object obj){
		classinfo info = null;
		// null is encoded as a String with no values. ObjectFromClassInfo then takes the String
		// branch, sees length 0 and returns null, so null round-trips.
		if( obj == null ){
			info = new classinfo("java.lang.String",new String[0],false);
			return info;
		}
		// getCanonicalName returns null for anonymous and local classes. The endsWith call below
		// then throws inside the try, and the method returns null.
		String ClassName = obj.getClass().getCanonicalName();
		String[] Value=  null ;
		try{
			boolean isArray;	
			// Any class whose canonical name ends in "[]" is treated as an array. Primitive arrays
			// such as int[] pass this test but match no instanceof branch below, so their Value
			// stays null.
			if( ClassName.endsWith("[]") ){
				isArray = true;
				if( obj instanceof String[]){
					String[] t = (String[])obj;
					Value = new String[t.length];
					for(int i =0; i< t.length;i++)
						Value[i] = t[i];
				}else if( obj instanceof Boolean[]){
					Boolean[] t = (Boolean[])obj;
					Value = new String[t.length];
					for(int i =0; i< t.length;i++)
						Value[i] = Boolean.toString(t[i]);
				}else if( obj instanceof Character[]){
					Character[] t = (Character[])obj;
					Value = new String[t.length];
					for(int i =0; i< t.length;i++)
						Value[i] = Character.toString(t[i]);
				}else if( obj instanceof Byte[]){
					Byte[] t = (Byte[])obj;
					Value = new String[t.length];
					for(int i =0; i< t.length;i++)
						Value[i] = Byte.toString(t[i]);
				}else if( obj instanceof Short[]){
					Short[] t = (Short[])obj;
					Value = new String[t.length];
					for(int i =0; i< t.length;i++)
						Value[i] = Short.toString(t[i]);
				}else if( obj instanceof Integer[]){
					Integer[] t = (Integer[])obj;
					Value = new String[t.length];
					for(int i =0; i< t.length;i++)
						Value[i] = Integer.toString(t[i]);
				}else if( obj instanceof Long[]){
					Long[] t = (Long[])obj;
					Value = new String[t.length];
					for(int i =0; i< t.length;i++)
						Value[i] = Long.toString(t[i]);
				}else if( obj instanceof Float[]){
					Float[] t = (Float[])obj;
					Value = new String[t.length];
					for(int i =0; i< t.length;i++)
						Value[i] = Float.toString(t[i]);
				}else if( obj instanceof Double[]){
					Double[] t = (Double[])obj;
					Value = new String[t.length];
					for(int i =0; i< t.length;i++)
						Value[i] = Double.toString(t[i]);
				}
				
			}else{
				isArray = false;
				// A type outside String and the listed wrappers still produces a classinfo, with
				// its own class name and a null Value array. Decoding that classinfo returns null
				// because no name branch matches.
				if( obj instanceof String){
					String t = (String)obj;
					Value = new String[1];
					Value[0] = t;
				}else if( obj instanceof Boolean){
					Boolean t = (Boolean)obj;
					Value = new String[1];
					Value[0] = Boolean.toString(t);
				}else if( obj instanceof Character){
					Character t = (Character)obj;
					Value = new String[1];
					Value[0] = Character.toString(t);
				}else if( obj instanceof Byte){
					Byte t = (Byte)obj;
					Value = new String[1];
					Value[0] = Byte.toString(t);
				}else if( obj instanceof Short){
					Short t = (Short)obj;
					Value = new String[1];
					Value[0] = Short.toString(t);
				}else if( obj instanceof Integer){
					Integer t = (Integer)obj;
					Value = new String[1];
					Value[0] = Integer.toString(t);
				}else if( obj instanceof Long){
					Long t = (Long)obj;
					Value = new String[1];
					Value[0] = Long.toString(t);
				}else if( obj instanceof Float){
					Float t = (Float)obj;
					Value = new String[1];
					Value[0] = Float.toString(t);
				}else if( obj instanceof Double){
					Double t = (Double)obj;
					Value = new String[1];
					Value[0] = Double.toString(t);
				}
			}
			// isArray is set on both paths before this line. Value is the freshly built string
			// array, or null when no branch matched.
			info = new classinfo(ClassName,Value,isArray);
		}catch( Exception e){
			// On an exception the message goes to standard output and the method returns null
			// instead of a classinfo.
			System.out.println("Not support Class"+obj.getClass().getCanonicalName());
			info = null;
		}
		return info;
	}
}
