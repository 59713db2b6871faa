/*
 * Rewrites text by replacing character sequences from a fixed table, in either direction, using
 * two prefix trees built once for the singleton. init() feeds every table row to addReplaceString,
 * which inserts source→replacement into root and replacement→source into droot. getNormalizeString
 * and getDenormalizeString then run the same scan, findString, over one tree or the other. Both
 * trees are static, so strings added later through addReplaceString affect every caller of
 * getInstance().
 */
package com.syrovia.dor.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class CharNormalizer {

	 /**
	  * Each row is {source chars, replacement chars}. A two-char source turns a pair into one
	  * char; for example, 0xFF76 followed by 0xFF9E becomes 0x30AC. The single-char row for 0xFF76
	  * supplies the result when no matching second char follows.
	  */
	 private final static char[][][] reg_exp ={
		 {{(char)0xFF76,(char)0xFF9E},{(char)0x30AC}},
		 {{(char)0xFF77,(char)0xFF9E},{(char)0x30AE}},
		 {{(char)0xFF78,(char)0xFF9E},{(char)0x30B0}},
		 {{(char)0xFF79,(char)0xFF9E},{(char)0x30B2}},
		 {{(char)0xFF7A,(char)0xFF9E},{(char)0x30B4}},
		 {{(char)0xFF7B,(char)0xFF9E},{(char)0x30B6}},
		 {{(char)0xFF7C,(char)0xFF9E},{(char)0x30B8}},
		 {{(char)0xFF7D,(char)0xFF9E},{(char)0x30BA}},
		 {{(char)0xFF7E,(char)0xFF9E},{(char)0x30BC}},
		 {{(char)0xFF7F,(char)0xFF9E},{(char)0x30BE}},
		 {{(char)0xFF80,(char)0xFF9E},{(char)0x30C0}},
		 {{(char)0xFF81,(char)0xFF9E},{(char)0x30C2}},
		 {{(char)0xFF82,(char)0xFF9E},{(char)0x30C5}},
		 {{(char)0xFF83,(char)0xFF9E},{(char)0x30C7}},
		 {{(char)0xFF84,(char)0xFF9E},{(char)0x30C9}},
		 {{(char)0xFF8A,(char)0xFF9E},{(char)0x30D0}},
		 {{(char)0xFF8A,(char)0xFF9F},{(char)0x30D1}},
		 {{(char)0xFF8B,(char)0xFF9E},{(char)0x30D3}},
		 {{(char)0xFF8B,(char)0xFF9F},{(char)0x30D4}},
		 {{(char)0xFF8C,(char)0xFF9E},{(char)0x30D6}},
		 {{(char)0xFF8C,(char)0xFF9F},{(char)0x30D7}},
		 {{(char)0xFF8D,(char)0xFF9E},{(char)0x30D9}},
		 {{(char)0xFF8D,(char)0xFF9F},{(char)0x30DA}},
		 {{(char)0xFF8E,(char)0xFF9E},{(char)0x30DC}},
		 {{(char)0xFF8E,(char)0xFF9F},{(char)0x30DD}},
		 {{(char)0xFF9C,(char)0xFF9E},{(char)0x30F7}},
		 {{(char)0x3000},{' '}},
		 {{(char)0xFF10},{'0'}},
		 {{(char)0xFF11},{'1'}},
		 {{(char)0xFF12},{'2'}},
		 {{(char)0xFF13},{'3'}},
		 {{(char)0xFF14},{'4'}},
		 {{(char)0xFF15},{'5'}},
		 {{(char)0xFF16},{'6'}},
		 {{(char)0xFF17},{'7'}},
		 {{(char)0xFF18},{'8'}},
		 {{(char)0xFF19},{'9'}},
		 {{(char)0xFF21},{'A'}},
		 {{(char)0xFF22},{'B'}},
		 {{(char)0xFF23},{'C'}},
		 {{(char)0xFF24},{'D'}},
		 {{(char)0xFF25},{'E'}},
		 {{(char)0xFF26},{'F'}},
		 {{(char)0xFF27},{'G'}},
		 {{(char)0xFF28},{'H'}},
		 {{(char)0xFF29},{'I'}},
		 {{(char)0xFF2A},{'J'}},
		 {{(char)0xFF2B},{'K'}},
		 {{(char)0xFF2C},{'L'}},
		 {{(char)0xFF2D},{'M'}},
		 {{(char)0xFF2E},{'N'}},
		 {{(char)0xFF2F},{'O'}},
		 {{(char)0xFF30},{'P'}},
		 {{(char)0xFF31},{'Q'}},
		 {{(char)0xFF32},{'R'}},
		 {{(char)0xFF33},{'S'}},
		 {{(char)0xFF34},{'T'}},
		 {{(char)0xFF35},{'U'}},
		 {{(char)0xFF36},{'V'}},
		 {{(char)0xFF37},{'W'}},
		 {{(char)0xFF38},{'X'}},
		 {{(char)0xFF39},{'Y'}},
		 {{(char)0xFF3A},{'Z'}},
		 {{(char)0xFF41},{'a'}},
		 {{(char)0xFF42},{'b'}},
		 {{(char)0xFF43},{'c'}},
		 {{(char)0xFF44},{'d'}},
		 {{(char)0xFF45},{'e'}},
		 {{(char)0xFF46},{'f'}},
		 {{(char)0xFF47},{'g'}},
		 {{(char)0xFF48},{'h'}},
		 {{(char)0xFF49},{'i'}},
		 {{(char)0xFF4A},{'j'}},
		 {{(char)0xFF4B},{'k'}},
		 {{(char)0xFF4C},{'l'}},
		 {{(char)0xFF4D},{'m'}},
		 {{(char)0xFF4E},{'n'}},
		 {{(char)0xFF4F},{'o'}},
		 {{(char)0xFF50},{'p'}},
		 {{(char)0xFF51},{'q'}},
		 {{(char)0xFF52},{'r'}},
		 {{(char)0xFF53},{'s'}},
		 {{(char)0xFF54},{'t'}},
		 {{(char)0xFF55},{'u'}},
		 {{(char)0xFF56},{'v'}},
		 {{(char)0xFF57},{'w'}},
		 {{(char)0xFF58},{'x'}},
		 {{(char)0xFF59},{'y'}},
		 {{(char)0xFF5A},{'z'}},
		 {{(char)0xFF66},{'ヲ'}},
		 {{(char)0xFF67},{'ァ'}},
		 {{(char)0xFF68},{'ィ'}},
		 {{(char)0xFF69},{'ゥ'}},
		 {{(char)0xFF6A},{'ェ'}},
		 {{(char)0xFF6B},{'ォ'}},
		 {{(char)0xFF6C},{'ャ'}},
		 {{(char)0xFF6D},{'ュ'}},
		 {{(char)0xFF6E},{'ョ'}},
		 {{(char)0xFF6F},{'ッ'}},
		 {{(char)0xFF70},{'ー'}},
		 {{(char)0xFF71},{'ア'}},
		 {{(char)0xFF72},{'イ'}},
		 {{(char)0xFF73},{'ウ'}},
		 {{(char)0xFF74},{'エ'}},
		 {{(char)0xFF75},{'オ'}},
		 {{(char)0xFF76},{'カ'}},
		 {{(char)0xFF77},{'キ'}},
		 {{(char)0xFF78},{'ク'}},
		 {{(char)0xFF79},{'ケ'}},
		 {{(char)0xFF7A},{'コ'}},
		 {{(char)0xFF7B},{'サ'}},
		 {{(char)0xFF7C},{'シ'}},
		 {{(char)0xFF7D},{'ス'}},
		 {{(char)0xFF7E},{'セ'}},
		 {{(char)0xFF7F},{'ソ'}},
		 {{(char)0xFF80},{'タ'}},
		 {{(char)0xFF81},{'チ'}},
		 {{(char)0xFF82},{'ツ'}},
		 {{(char)0xFF83},{'テ'}},
		 {{(char)0xFF84},{'ト'}},
		 {{(char)0xFF85},{'ナ'}},
		 {{(char)0xFF86},{'ニ'}},
		 {{(char)0xFF87},{'ヌ'}},
		 {{(char)0xFF88},{'ネ'}},
		 {{(char)0xFF89},{'ノ'}},
		 {{(char)0xFF8A},{'ハ'}},
		 {{(char)0xFF8B},{'ヒ'}},
		 {{(char)0xFF8C},{'フ'}},
		 {{(char)0xFF8D},{'ヘ'}},
		 {{(char)0xFF8E},{'ホ'}},
		 {{(char)0xFF8F},{'マ'}},
		 {{(char)0xFF90},{'ミ'}},
		 {{(char)0xFF91},{'ム'}},
		 {{(char)0xFF92},{'メ'}},
		 {{(char)0xFF93},{'モ'}},
		 {{(char)0xFF94},{'ヤ'}},
		 {{(char)0xFF95},{'ユ'}},
		 {{(char)0xFF96},{'ヨ'}},
		 {{(char)0xFF97},{'ラ'}},
		 {{(char)0xFF98},{'リ'}},
		 {{(char)0xFF99},{'ル'}},
		 {{(char)0xFF9A},{'レ'}},
		 {{(char)0xFF9B},{'ロ'}},
		 {{(char)0xFF9C},{'ワ'}},
		 {{(char)0xFF9D},{'ン'}},
	 };
	 /**
	  * A trie node: keys maps the next char to a child, and rS holds the replacement when the path
	  * from the root spells a complete source. A null rS marks a prefix only.
	  */
	 private class Node{
		 private String rS = null;
		 private Hashtable<Short,Node> keys = null;
		 public Node( ){
			 this( null );
		 }
		 public Node( String rS ){
			 this.rS = rS;
			 keys =new Hashtable<Short,Node>();
		 }
		 /**
		  * Keys are the char cast to short, so chars above 0x7FFF become negative values.
		  * Insertion and lookup use the same cast, so keys still match.
		  */
		 public boolean contain( Short str ){
			return keys.containsKey(str); 
		 }
		 public Node get( Short str ){
			 return keys.get(str);
		 }
		 /**
		  * put replaces any existing child for that key, but addReplace calls it only after
		  * contain() is false, so existing subtrees are kept.
		  */
		 public Node put( Short str, String rS ) {
			 Node tnode =new Node( rS );
			 keys.put(str, tnode);
			 return tnode;
		 }
	 }

	private static Node root;
	private static Node droot;
	public void addReplaceString( char[] instr, char[] replaceStr )
	{
		addReplaceString( String.valueOf( instr ),  String.valueOf( replaceStr ) );
	}
	public void addReplaceString( String instr, String replaceStr )
	{
		// Inserting the reversed pair into droot lets denormalizing map replacements back to
		// sources with the same scanner.
		addReplace( root, instr, replaceStr );
		addReplace( droot,replaceStr, instr );
	}
	 
	/**
	 * Walks or creates one node per char of instr and stores replaceStr on the final node. An rS
	 * that is already set is never overwritten, so when rows share a source (or, in droot, a
	 * replacement), the first row inserted wins. A two-char row inserted first leaves its first
	 * node null, and the later single-char row fills it in.
	 */
	private void addReplace( Node cnode, String instr, String replaceStr )
	{
		 boolean isLast = false;
		 for( int i=0 ; i<instr.length() ; i++ )
		 {
			 char ch = instr.charAt(i);
			 isLast = (i+1==instr.length());
			 if( !cnode.contain( (short)ch ) )
				 cnode = cnode.put((short)ch, isLast?replaceStr:null);
			 else{
				 cnode = cnode.get((short)ch);
				 if( cnode.rS == null )
					 cnode.rS = isLast?replaceStr:null;
			 }
		}
	}
	private void init( )
	{
		root = new Node( );
		droot = new Node( );
		for( int i=0 ; i<reg_exp.length ; i++ ){
			addReplaceString( reg_exp[i][0], reg_exp[i][1] );
		}
	}
	/**
	 * For each position i, walks the tree as far as the input matches, keeping rS from the deepest
	 * node reached and m as the number of chars walked. On a mismatch, it emits that rS and skips
	 * m chars, or copies instr[i] alone and moves one char on when rS is null. For example,
	 * 0xFF8A,0xFF9F,'x' walks two nodes to 0x30D1; 'x' then fails, so 0x30D1 is emitted and i
	 * advances by 2, after which 'x' has no child at the root and is copied.
	 */
	private String findString( Node Root, String instr )
	{
		Node cnode = Root;
		StringBuffer rBuf = new StringBuffer( );
		String rS = null;
		int m =0;
		int j;
		for( int i=0 ; i<instr.length() ; i+=m ){
			 cnode = Root;
			 rS = null;
			 m =0;
			 for(j=i;j<instr.length();j++)
			 {
				 char ch = instr.charAt(j);
				 if( cnode.contain((short)ch) ){
					 cnode = cnode.get((short)ch);
					 rS = cnode.rS;
					 m++;
				 }else{
					// Only the first char is copied; scanning restarts at i+1, so the rest of a
					// failed walk is rescanned.
					if( rS == null ){
						rBuf.append( instr.charAt(i) );
						m =1;
					}else
						rBuf.append(rS);
					rS =null ;
					break;
				 }
			}
		 }
		// When the walk reaches the end of the input without a mismatch, the inner loop never
		// emits, so the deepest node's replacement, if it has one, is appended here.
		if ( rS!= null ) rBuf.append( rS );
		return rBuf.toString();
	}
	public String getNormalizeString( String instr )
	{
		return findString(root, instr);
	}
	public String getDenormalizeString( String instr )
	{
		return findString(droot, instr);
	}
	 
	 //////////////////////////////////////////////
	 //	Singleton Pattern
	 //////////////////////////////////////////////
	private static CharNormalizer instance = null;
	/**
	 * Synchronized so that concurrent first calls create and init only one instance; the tries are
	 * empty until init() has run.
	 */
	public static synchronized CharNormalizer getInstance( )
	{
		 if( instance==null ) {
			 instance= new CharNormalizer();
			 instance.init( );
		 }
		 return instance;
	 }
	/**
	 * Benchmark: 100 times, reads the source file as UTF-8, denormalizes the whole text into the
	 * target file and prints the elapsed milliseconds.
	 */
	public static void main (String args[])
	{
			CharNormalizer nomal = CharNormalizer.getInstance( );
			
			for( int i=0 ; i<100 ; i++){
				
				String SourceFile = "E:/eclipse-jee-galileo-DEV/workspace/IN2_DOR_4_0_DEV_SRC/TestSet/data/IndexTestData.txt";
				String TargetFile = "./out.txt";
				try (
					BufferedWriter fos = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( TargetFile ), "UTF-8" ));
					BufferedReader fis = new BufferedReader( new InputStreamReader(  new FileInputStream( SourceFile ), "UTF-8" ))
				)
				{
					String line = null;
					StringBuffer tbuf = new StringBuffer( );
					while( (line=fis.readLine() ) != null )
					{
						// readLine strips line terminators, so "\r\n" is appended after every
						// line, including the last.
						tbuf.append( line );
						tbuf.append( "\r\n" );
					}
					long time1=System.currentTimeMillis();
					fos.write( nomal.getDenormalizeString( tbuf.toString() ) );
					System.out.println(System.currentTimeMillis()-time1);
					fos.close();
					fis.close();
				} catch( Exception e ){
					e.printStackTrace();
				}
			}
	}
}
