/*
 * Holds terms grouped by position, where each position can carry several terms that share it. It
 * is written with add and next, then switched to read mode by flip and walked with hasNext and
 * getNextTerms. serialize and deserialize turn it into one string and back, using backtick quoting
 * inside a position and SP between positions. Once flip is called, writes are ignored for good, so
 * serialize and addAll leave their argument read-only.
 */
package com.syrovia.dor.api.common;

import java.util.ArrayList;
import java.util.List;

public class OffsetString {

	/**
	 * 위치(offset)별로 같은 위치에 놓인 term 목록을 순서대로 보관
	 */
	private final List<List<String>> SamePosObj = new ArrayList<List<String>>();
	/**
	 * Starts at -1 after flip and is raised by hasNext before each read.
	 */
	private int ReadOffset = 0;
	/**
	 * Index of the position being filled; it stays at most SamePosObj.size().
	 */
	private int WriteOffset = 0;
	private boolean bflip = false;
	/**
	 * True once a term has gone into the current position, so next never leaves an empty position
	 * behind.
	 */
	private boolean wCheck = false;

	/**
	 * Separates positions in the serialized string; a bare space separates terms within one
	 * position.
	 */
	private static final char SP = '\u00a4';	
	
	/**
	 * 현재 offset 위치에 term string을 추가
	 * flip 이후에는 추가하지 않음
	 */
	public void add(String term) {
		if(bflip) return;
		// After next, WriteOffset equals the list size, so the first add for a new position
		// creates its list.
		if(WriteOffset == SamePosObj.size()) {
			List<String> currTermList = new ArrayList<String>();
			SamePosObj.add(currTermList);
		}
		List<String> currTermList = SamePosObj.get(WriteOffset);
		currTermList.add(term);
		wCheck = true;
	}
	
	public void addAll(OffsetString offStr) {
		
		// This flips the source, so it can no longer be written to. Each source position is then
		// appended to this object's current position, and next is called after each one.
		offStr.flip();
		while (offStr.hasNext()) {
			for (String term : offStr.getNextTerms())
				add(term);
			this.next();
		}
	}
	
	/**
	 * 현재 offset 정보를 증가 시킴, 이후로 추가되는 offset 정보는 다음 offset 정보임
	 */
	public void next() {
		if(bflip) return;
		// Calling next twice without an add in between advances only once.
		if(!wCheck) return;
		WriteOffset++;
		wCheck = false;
	}

	public void flip() {
		bflip = true;
		// Set to -1 so that the first hasNext moves to position 0. Calling flip again restarts the
		// read.
		ReadOffset = -1;
	}
	
	public boolean hasNext() {
		// Each call moves forward, so call it exactly once before each getNextTerms.
		ReadOffset++;
		if( ReadOffset < SamePosObj.size() ) return true;
		return false;
	}
	
	public List<String> getNextTerms() {
		return SamePosObj.get(ReadOffset);
	}
	
	@Override
	public String toString() {
		return SamePosObj.toString();
	}			
	
	/**
	 * 위치 사이는 SP, 같은 위치의 term 사이는 공백으로 구분하며
	 * 각 term은 '`'로 감싸고 term 안의 '`'는 두 번 씀
	 */
	public static String serialize(OffsetString terms) {
		
		// Flipping resets the read cursor, so serializing the same object twice gives the same
		// text.
		terms.flip();
		StringBuilder buf = new StringBuilder();
		int mx;
		int i;
		int pcnt = 0;
		while (terms.hasNext()) {
			if(pcnt != 0 )
				buf.append(OffsetString.SP);
			List<String> termlist = terms.getNextTerms();
			
			int ccnt = 0;
			for (String str : termlist) {
				if(ccnt != 0) buf.append(' ');
				buf.append('`');
				for (mx = str.length(), i = 0; i < mx; i++) {
					char ch = str.charAt(i);
					// A backtick is doubled, so b`c is written as `b``c`.
					if(ch == '`') buf.append('`');
					buf.append(ch);
				}
				buf.append('`');
				ccnt++;
			}
			pcnt++;
		}
		return buf.toString();
	}
	
	public static OffsetString deserialize(String s) {
		
		OffsetString terms = new OffsetString();

		char ch;
		int mx;
		int i;
		boolean in = false;

		StringBuilder buf = new StringBuilder();
		for (mx = s.length(), i = 0; i < mx; i++) {
			ch = s.charAt(i);
			if (ch == '`') {
				// Tracing `b``c` gives the buffer b`c` with the closing quote included;
				// setLength(length - 1) removes it.
				if (in) buf.append(ch);
				in = !in;
			} else if (ch == ' ') {
				if (in) buf.append(ch);
				else {
					buf.setLength(buf.length() - 1);
					terms.add(buf.toString());
					buf.setLength(0);
				}
			} else if (ch == SP) {
				if (in) buf.append(ch);
				else {
					buf.setLength(buf.length() - 1);
					terms.add(buf.toString());
					buf.setLength(0);
					terms.next(); 
				}
			} else {
				buf.append(ch);
			}
		}
		// The last term has no separator after it, so it is flushed here; empty input yields no
		// positions.
		if(buf.length() > 0) {
			buf.setLength(buf.length() - 1);
			terms.add(buf.toString());			
		}
		
		return terms;
	}

	
}
