/*
 * Holds a field's values in a typed array indexed by slot and maps each id to its slot. Slots are
 * given out in order by loadValue while a file is read and by setValue for new ids. findOffset
 * looks the id up in a HashMap first and then in a MatchId, which receives all loaded ids at once
 * when the load is large. The Short, Int and Long subclasses supply the array, the byte decoding,
 * comparison and doubling, and report their size and the type code stored in the file header.
 */
package com.syrovia.dor.util.DocIdMapper;

import com.syrovia.util.StrUtil;

import java.util.HashMap;

public abstract class NumericFieldValue {
	
	/**
	 * These codes are written as byte 0 of the file header and pick the subclass when a file is
	 * loaded.
	 */
	public static final int TYPE_SHORT = 41;

	public static final int TYPE_INT = 42;

	public static final int TYPE_LONG = 43;
	
	/**
	 * Returned for ids with no value, and by typed getters that a subclass does not override.
	 */
	public static final int NIL_INT = Integer.MIN_VALUE;

	public static final short NIL_SHORT = Short.MIN_VALUE;

	public static final long NIL_LONG = Long.MIN_VALUE;
	
	/**
	 * At or above this many ids, loaded ids go to the MatchId instead of the HashMap.
	 */
	public static final int MAX_HASH_SIZE = 1000000;
	
	private MatchId mapper = null;
	
	private HashMap<Long, Integer> hashmapper = null;
	
	/**
	 * Holds loaded ids by slot only during a big load, until initMapper hands it to mapper.
	 */
	private long[] uidArray = null;	
	
	// Field's Value Size : ShortValue - 2, IntValue - 4, LongValue - 8
	public abstract int getValueSize();
	
	public abstract int getValueType();
	
	// Realloc values[]
	protected abstract void grow();
	
	
	/**
	 * Each subclass overrides only its own type's getter, so e.g. asking an IntValue for a short
	 * gives NIL_SHORT.
	 */
	protected int getIntValue(int idx) {
		return NIL_INT;
	}
	
	protected short getShortValue(int idx) {
		return NIL_SHORT;
	}
	
	protected long getLongValue(int idx) {
		return NIL_LONG;
	}
	
	public int getIntValueByID(long _id) {		
		return getIntValue(findOffset(_id));		
	}
	
	public short getShortValueByID(long _id) {		
		return getShortValue(findOffset(_id));
	}
	
	public long getLongValueByID(long _id) {
		return getLongValue(findOffset(_id));
	}
	
	public int findOffset(long _id) {
		
		// A HashMap entry wins over mapper, so a -1 stored by removeValue hides an id held in
		// mapper.
		Integer offset = this.hashmapper.get(_id);
		
		if(offset == null)
			offset= this.mapper.getDocID(_id);
		
		// An id known to neither lookup gives -1, which the typed getters turn into a NIL value.
		if(offset == null)
			offset = -1;
		
		return offset;
	}		
	
	protected abstract void initValueSize(int size);
	
	public void init(int initSize) {		
		initValueSize(initSize);		
		this.LastIdx=0;
		// Example: a reload with 1200000 live rows gives initSize 1200000, so isBig is true.
		this.isBig= initSize >= MAX_HASH_SIZE ? true : false;
		if(this.isBig)
			this.uidArray = new long[initSize];
		
	}
	
	public void initMapper() {
		// Moves the big-load ids into mapper in one call and drops the array.
		if(this.isBig){
			this.mapper.put(this.uidArray);
			this.uidArray=null;
		}
	}
	
	/**
	 * 이 배열을 이용하여 세팅한다
	 * @param idx
	 * @param buf
	 * @param start
	 */
	protected abstract void setFieldValue(int idx, byte[] buf, int start);	
	
	protected abstract boolean compare(int idx, byte[] bValue);
	
	// next index of this's values
	private int LastIdx;
	
	private boolean isBig;
	

	public NumericFieldValue() {
		this.mapper = new MatchId();
		this.hashmapper = new HashMap<Long, Integer>();
	}
	
	/**
	 * False once the HashMap holds 1000000 ids; the container then reloads from its file.
	 */
	public boolean growSpace() {
		if(this.hashmapper.size() >= MAX_HASH_SIZE)
			return false;		
		return true;
	}
	
	/**
	 * Returns -1 for an unknown id, the slot when the stored value differs, and -2 when it is
	 * equal.
	 */
	public int CheckExistValue(long _id, byte[] bValue) {
		int idx = findOffset(_id);
		if(idx == -1){
			return -1;
		}else{
			boolean flag = compare(idx, bValue);
			if(!flag){
				return idx;
			}else{
				return -2;
			}
		}
	}
	
	/**
	 * Slots follow the order of live rows in the file, e.g. the third live row gets slot 2.
	 */
	public int loadValue(byte[] buf, int start, long id ) {
		int idx = this.LastIdx;
		setFieldValue(idx, buf, start);
		if(isBig)
			this.uidArray[idx] = id;	
		else
			this.hashmapper.put(id, idx);
		this.LastIdx++;
		return idx;
	}
	
	/**
	 * An existing id keeps its slot and is overwritten; a new id takes the next slot, recorded in
	 * the HashMap even after a big load.
	 */
	public int setValue(long _id, byte[] bValue) {
		int idx = findOffset(_id);
		if(idx != -1){			
			setFieldValue(idx, bValue, 0);			
		}else{
			idx = this.LastIdx;
			this.hashmapper.put(_id, idx);
			setFieldValue(idx, bValue, 0);
			this.LastIdx++;
		}
		
		return idx;
		
	}
	
	/**
	 * Forgets a deleted id. -1 in the HashMap also hides an id held in mapper, and a later
	 * setValue gives the id a new slot.
	 */
	public void removeValue(long _id) {
		this.hashmapper.put(_id, -1);
	}
	
	public static class IntValue extends NumericFieldValue {
		private static final int VALUE_SIZE = 4;
		
		private int[] intValue;
		
		public int getValueType() {
			return TYPE_INT;
		}
		
		public int getValueSize() {
			return VALUE_SIZE;
		}
		
		protected void initValueSize(int size) {
			
			this.intValue = new int[size];
		}
		
		public int getIntValue(int idx) {
			if(idx == -1)
				return NIL_INT;
			return this.intValue[idx];
		}
		
		protected void setFieldValue(int idx, byte[] buf, int start) {
			// Negative slots are ignored instead of indexing the array.
			if(idx < 0)
				return;
			this.intValue[idx] = StrUtil.decodeInt(buf, start);
		}
		
		protected boolean compare(int idx, byte[] bValue) {
			int value = StrUtil.decodeInt(bValue, 0);
			if(this.intValue[idx] == value){
				return true;
			}
			return false;
		}
		
		/**
		 * Doubles capacity while keeping existing slots in place.
		 */
		protected void grow() {
			int size = this.intValue.length << 1;	
			int[] tValue = new int[size];
			System.arraycopy(this.intValue, 0, tValue, 0, this.intValue.length);
			this.intValue = tValue;
		}
	}
	
    public static class LongValue extends NumericFieldValue {

    	private static final int VALUE_SIZE = 8;
		
		private long[] longValue;
		
		protected void initValueSize(int size) {
			
			this.longValue = new long[size];
		}
		
    	public int getValueType() {
			return TYPE_LONG;
		}
		
		public int getValueSize() {
			return VALUE_SIZE;
		}
		
		protected long getLongValue(int idx) {
			if(idx == -1)
				return NIL_LONG;
			return this.longValue[idx];
		}		
		
		protected void setFieldValue(int idx, byte[] buf, int start) {
			if(idx < 0)
				return;
			this.longValue[idx] = StrUtil.decodeLong(buf, start);
		}
		
		protected boolean compare(int idx, byte[] bValue) {
			long value = StrUtil.decodeLong(bValue, 0);
			if(this.longValue[idx] == value){
				return true;
			}
			return false;
		}
    	
    	protected void grow() {
			int size = this.longValue.length << 1;	
			long[] tValue = new long[size];
			System.arraycopy(this.longValue, 0, tValue, 0, this.longValue.length);
			this.longValue = tValue;
		}
    }
    
    public static class ShortValue extends NumericFieldValue {

        private static final int VALUE_SIZE = 2;

        private short[] shortValue;
        
        protected void initValueSize(int size) {
			
			this.shortValue = new short[size];
		}

        public int getValueType() {
            return TYPE_SHORT;
        }

        public int getValueSize() {
            return VALUE_SIZE;
        }

        protected short getShortValue(int idx) {
        	if(idx == -1)
				return NIL_SHORT;
            return this.shortValue[idx];
        }
        
        protected void setFieldValue(int idx, byte[] buf, int start) {
        	if(idx < 0)
				return;
        	this.shortValue[idx] = StrUtil.decodeShort(buf, start);
        }

        protected boolean compare(int idx, byte[] bValue) {
			// The stored short is widened to int for the comparison.
			int value = StrUtil.decodeShort(bValue, 0);
			if(this.shortValue[idx] == value){
				return true;
			}
			return false;
		}
        protected void grow() {
			int size = this.shortValue.length << 1;	
			short[] tValue = new short[size];			
			System.arraycopy(this.shortValue, 0, tValue, 0, this.shortValue.length);			
			this.shortValue = tValue;
		}
        
    }
	
}
