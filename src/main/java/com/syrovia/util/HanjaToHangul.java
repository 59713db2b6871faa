package com.syrovia.util;

import com.syrovia.dor.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

import org.apache.lucene.search.BooleanQuery;

public class HanjaToHangul {
	private static HashMap<String, char[][]> m_hanjaDic = null;    
	private static HashMap<String, String[]> m_hangulDic = null;    
	
	private static final int startCode = 0x3400;
	private static final int endCode   = 0x9FA5;
	private static char[][] phoneticTable1 = null;
	
	private static final String HanjaPhoneticValueFile = "HanjaPhoneticValue.txt";
	
	private static final int startCode2 = 0xF900;
	private static final int endCode2   = 0xFA2D;
	/**
	 * Indexed by code point minus 0xF900, so entries must stay contiguous and in order from 0xF900
	 * to 0xFA2D, which is 302 rows. Each row lists the candidate readings for that code point.
	 */
	private static final char[][] phoneticTable2 = {
		/*0xF900*/  new char[]{'\uac1c', '\uae30'},
		/*0xF901*/  new char[]{'\uacbd', '\uac31'},
		/*0xF902*/  new char[]{'\ucc28', '\uac70'},
		/*0xF903*/  new char[]{'\uace0', '\uac00'},
		/*0xF904*/  new char[]{'\ud65c'},
		/*0xF905*/  new char[]{'\uad00', '\ucc9c', '\uacf6'},
		/*0xF906*/  new char[]{'\uad6c'},
		/*0xF907*/  new char[]{'\uadc0', '\uad6c', '\uade0'},
		/*0xF908*/  new char[]{'\uadc0', '\uad6c', '\uade0'},
		/*0xF909*/  new char[]{'\uacc4', '\uacb0', '\uae00', '\uc124'},
		/*0xF90A*/  new char[]{'\uae40', '\uae08'},
		/*0xF90B*/  new char[]{'\ub784'},
		/*0xF90C*/  new char[]{'\ub0b4'},
		/*0xF90D*/  new char[]{'\ub77c', '\ub780'},
		/*0xF90E*/  new char[]{'\ub77c'},
		/*0xF90F*/  new char[]{'\ub77c'},
		/*0xF910*/  new char[]{'\ub77c'},
		/*0xF911*/  new char[]{'\ub77c'},
		/*0xF912*/  new char[]{'\ub77c'},
		/*0xF913*/  new char[]{'\ub77c'},
		/*0xF914*/  new char[]{'\uc545', '\ub77d', '\uc694'},
		/*0xF915*/  new char[]{'\ub77d'},
		/*0xF916*/  new char[]{'\ub77d'},
		/*0xF917*/  new char[]{'\ub77d'},
		/*0xF918*/  new char[]{'\ub77d'},
		/*0xF919*/  new char[]{'\ub77d'},
		/*0xF91A*/  new char[]{'\ub77d'},
		/*0xF91B*/  new char[]{'\ub780'},
		/*0xF91C*/  new char[]{'\ub780'},
		/*0xF91D*/  new char[]{'\ub780'},
		/*0xF91E*/  new char[]{'\ub780'},
		/*0xF91F*/  new char[]{'\ub780'},
		/*0xF920*/  new char[]{'\ub780'},
		/*0xF921*/  new char[]{'\ub78c'},
		/*0xF922*/  new char[]{'\ub78c'},
		/*0xF923*/  new char[]{'\ub78c'},
		/*0xF924*/  new char[]{'\ub78c'},
		/*0xF925*/  new char[]{'\ub78d'},
		/*0xF926*/  new char[]{'\ub78d'},
		/*0xF927*/  new char[]{'\ub78d'},
		/*0xF928*/  new char[]{'\ub791'},
		/*0xF929*/  new char[]{'\ub791'},
		/*0xF92A*/  new char[]{'\ub791'},
		/*0xF92B*/  new char[]{'\ub791'},
		/*0xF92C*/  new char[]{'\ub791'},
		/*0xF92D*/  new char[]{'\ub798'},
		/*0xF92E*/  new char[]{'\ub7ad'},
		/*0xF92F*/  new char[]{'\ub85c'},
		/*0xF930*/  new char[]{'\ub85c'},
		/*0xF931*/  new char[]{'\ub85c'},
		/*0xF932*/  new char[]{'\ub85c'},
		/*0xF933*/  new char[]{'\ub85c'},
		/*0xF934*/  new char[]{'\ub85c'},
		/*0xF935*/  new char[]{'\ub85c'},
		/*0xF936*/  new char[]{'\ub85c'},
		/*0xF937*/  new char[]{'\ub85c'},
		/*0xF938*/  new char[]{'\ub85c'},
		/*0xF939*/  new char[]{'\ub85c'},
		/*0xF93A*/  new char[]{'\ub85c'},
		/*0xF93B*/  new char[]{'\ub85d'},
		/*0xF93C*/  new char[]{'\ub85d'},
		/*0xF93D*/  new char[]{'\ub85d'},
		/*0xF93E*/  new char[]{'\ub85d'},
		/*0xF93F*/  new char[]{'\ub85d'},
		/*0xF940*/  new char[]{'\ub85d'},
		/*0xF941*/  new char[]{'\ub860'},
		/*0xF942*/  new char[]{'\ub871'},
		/*0xF943*/  new char[]{'\ub871'},
		/*0xF944*/  new char[]{'\ub871'},
		/*0xF945*/  new char[]{'\ub871'},
		/*0xF946*/  new char[]{'\ub8b0'},
		/*0xF947*/  new char[]{'\ub8b0'},
		/*0xF948*/  new char[]{'\ub8b0'},
		/*0xF949*/  new char[]{'\ub8b0'},
		/*0xF94A*/  new char[]{'\ub8e8'},
		/*0xF94B*/  new char[]{'\ub8e8'},
		/*0xF94C*/  new char[]{'\ub8e8'},
		/*0xF94D*/  new char[]{'\ub8e8'},
		/*0xF94E*/  new char[]{'\ub8e8'},
		/*0xF94F*/  new char[]{'\ub8e8'},
		/*0xF950*/  new char[]{'\ub8e8'},
		/*0xF951*/  new char[]{'\ub8e8'},
		/*0xF952*/  new char[]{'\ub975'},
		/*0xF953*/  new char[]{'\ub975'},
		/*0xF954*/  new char[]{'\ub984'},
		/*0xF955*/  new char[]{'\ub989'},
		/*0xF956*/  new char[]{'\ub989'},
		/*0xF957*/  new char[]{'\ub989'},
		/*0xF958*/  new char[]{'\ub989'},
		/*0xF959*/  new char[]{'\ub989'},
		/*0xF95A*/  new char[]{'\ub3c5', '\ub450'},
		/*0xF95B*/  new char[]{'\ub098'},
		/*0xF95C*/  new char[]{'\uc545', '\ub77d', '\uc694'},
		/*0xF95D*/  new char[]{'\ub099'},
		/*0xF95E*/  new char[]{'\ub2e8'},
		/*0xF95F*/  new char[]{'\ub155'},
		/*0xF960*/  new char[]{'\ub178'},
		/*0xF961*/  new char[]{'\uc194', '\ub960'},
		/*0xF962*/  new char[]{'\uc774'},
		/*0xF963*/  new char[]{'\ubd81', '\ubc30'},
		/*0xF964*/  new char[]{'\ubc18'},
		/*0xF965*/  new char[]{'\ud3b8', '\ubcc0'},
		/*0xF966*/  new char[]{'\ubd80', '\ubcf5'},
		/*0xF967*/  new char[]{'\ubd88', '\ubd80'},
		/*0xF968*/  new char[]{'\ube44'},
		/*0xF969*/  new char[]{'\uc218', '\uc0ad'},
		/*0xF96A*/  new char[]{'\uc0c9', '\uc0ad'},
		/*0xF96B*/  new char[]{'\uc0bc', '\ucc38'},
		/*0xF96C*/  new char[]{'\ucc44'},
		/*0xF96D*/  new char[]{'\uc131', '\uc0dd'},
		/*0xF96E*/  new char[]{'\uc5fd', '\uc12d'},
		/*0xF96F*/  new char[]{'\uc124', '\uc5f4'},
		/*0xF970*/  new char[]{'\uc0b4', '\uc1c4'},
		/*0xF971*/  new char[]{'\uc9c4', '\uc2e0'},
		/*0xF972*/  new char[]{'\uce68', '\uc2ec'},
		/*0xF973*/  new char[]{'\uc2b5'},
		/*0xF974*/  new char[]{'\uc57d'},
		/*0xF975*/  new char[]{'\ub7b5'},
		/*0xF976*/  new char[]{'\ub7b5'},
		/*0xF977*/  new char[]{'\ub7c9'},
		/*0xF978*/  new char[]{'\ub7c9'},
		/*0xF979*/  new char[]{'\ub7c9'},
		/*0xF97A*/  new char[]{'\ub7c9'},
		/*0xF97B*/  new char[]{'\ub7c9'},
		/*0xF97C*/  new char[]{'\ub7c9'},
		/*0xF97D*/  new char[]{'\ub7c9'},
		/*0xF97E*/  new char[]{'\ub7c9'},
		/*0xF97F*/  new char[]{'\ub824'},
		/*0xF980*/  new char[]{'\ub824'},
		/*0xF981*/  new char[]{'\ub140'},
		/*0xF982*/  new char[]{'\ub824'},
		/*0xF983*/  new char[]{'\ub824'},
		/*0xF984*/  new char[]{'\ub824'},
		/*0xF985*/  new char[]{'\ub824'},
		/*0xF986*/  new char[]{'\ub824'},
		/*0xF987*/  new char[]{'\ub824', '\ub9ac'},
		/*0xF988*/  new char[]{'\ub824', '\ub9ac'},
		/*0xF989*/  new char[]{'\ub824'},
		/*0xF98A*/  new char[]{'\ub825'},
		/*0xF98B*/  new char[]{'\ub825'},
		/*0xF98C*/  new char[]{'\ub825'},
		/*0xF98D*/  new char[]{'\ub825'},
		/*0xF98E*/  new char[]{'\ub144'},
		/*0xF98F*/  new char[]{'\ub828'},
		/*0xF990*/  new char[]{'\ub828'},
		/*0xF991*/  new char[]{'\ub144'},
		/*0xF992*/  new char[]{'\ub828'},
		/*0xF993*/  new char[]{'\ub828'},
		/*0xF994*/  new char[]{'\ub828'},
		/*0xF995*/  new char[]{'\ub144'},
		/*0xF996*/  new char[]{'\ub828'},
		/*0xF997*/  new char[]{'\ub828'},
		/*0xF998*/  new char[]{'\ub828'},
		/*0xF999*/  new char[]{'\ub828'},
		/*0xF99A*/  new char[]{'\ub828'},
		/*0xF99B*/  new char[]{'\ub828'},
		/*0xF99C*/  new char[]{'\ub82c'},
		/*0xF99D*/  new char[]{'\ub82c'},
		/*0xF99E*/  new char[]{'\uc778', '\uc5f0'},
		/*0xF99F*/  new char[]{'\ub82c'},
		/*0xF9A0*/  new char[]{'\ub82c'},
		/*0xF9A1*/  new char[]{'\uc124', '\uc5f4'},
		/*0xF9A2*/  new char[]{'\ub834'},
		/*0xF9A3*/  new char[]{'\ub150'},
		/*0xF9A4*/  new char[]{'\ub150'},
		/*0xF9A5*/  new char[]{'\ub834'},
		/*0xF9A6*/  new char[]{'\ub834'},
		/*0xF9A7*/  new char[]{'\ub835'},
		/*0xF9A8*/  new char[]{'\ub839'},
		/*0xF9A9*/  new char[]{'\ub839'},
		/*0xF9AA*/  new char[]{'\ub155'},
		/*0xF9AB*/  new char[]{'\ub839'},
		/*0xF9AC*/  new char[]{'\ub839'},
		/*0xF9AD*/  new char[]{'\ub839'},
		/*0xF9AE*/  new char[]{'\uc601', '\ud615'},
		/*0xF9AF*/  new char[]{'\ub839'},
		/*0xF9B0*/  new char[]{'\ub839'},
		/*0xF9B1*/  new char[]{'\ub839'},
		/*0xF9B2*/  new char[]{'\ub839'},
		/*0xF9B3*/  new char[]{'\ub839'},
		/*0xF9B4*/  new char[]{'\ub839'},
		/*0xF9B5*/  new char[]{'\ub840'},
		/*0xF9B6*/  new char[]{'\ub840'},
		/*0xF9B7*/  new char[]{'\ub840'},
		/*0xF9B8*/  new char[]{'\ub840'},
		/*0xF9B9*/  new char[]{'\uc545', '\uc624'},
		/*0xF9BA*/  new char[]{'\ub8cc'},
		/*0xF9BB*/  new char[]{'\ub8cc'},
		/*0xF9BC*/  new char[]{'\ub8cc'},
		/*0xF9BD*/  new char[]{'\ub1e8'},
		/*0xF9BE*/  new char[]{'\ub8cc'},
		/*0xF9BF*/  new char[]{'\uc545', '\ub77d', '\uc694'},
		/*0xF9C0*/  new char[]{'\ub8cc'},
		/*0xF9C1*/  new char[]{'\ub8cc'},
		/*0xF9C2*/  new char[]{'\ub8cc'},
		/*0xF9C3*/  new char[]{'\ub8cc'},
		/*0xF9C4*/  new char[]{'\ub8e1'},
		/*0xF9C5*/  new char[]{'\uc6b4'},
		/*0xF9C6*/  new char[]{'\uc644'},
		/*0xF9C7*/  new char[]{'\ub958'},
		/*0xF9C8*/  new char[]{'\ub274', '\ucd94'},
		/*0xF9C9*/  new char[]{'\ub958'},
		/*0xF9CA*/  new char[]{'\ub958'},
		/*0xF9CB*/  new char[]{'\ub958'},
		/*0xF9CC*/  new char[]{'\ub958'},
		/*0xF9CD*/  new char[]{'\ub958'},
		/*0xF9CE*/  new char[]{'\ub958'},
		/*0xF9CF*/  new char[]{'\ub274'},
		/*0xF9D0*/  new char[]{'\ub958'},
		/*0xF9D1*/  new char[]{'\uc721'},
		/*0xF9D2*/  new char[]{'\ub959'},
		/*0xF9D3*/  new char[]{'\ub959'},
		/*0xF9D4*/  new char[]{'\ub95c'},
		/*0xF9D5*/  new char[]{'\ub95c'},
		/*0xF9D6*/  new char[]{'\ub95c'},
		/*0xF9D7*/  new char[]{'\ub95c'},
		/*0xF9D8*/  new char[]{'\ub960'},
		/*0xF9D9*/  new char[]{'\ub960'},
		/*0xF9DA*/  new char[]{'\ub960'},
		/*0xF9DB*/  new char[]{'\uc194', '\ub960'},
		/*0xF9DC*/  new char[]{'\ub96d'},
		/*0xF9DD*/  new char[]{'\ub9ac'},
		/*0xF9DE*/  new char[]{'\ub9ac'},
		/*0xF9DF*/  new char[]{'\ub9ac'},
		/*0xF9E0*/  new char[]{'\uc5ed', '\uc774'},
		/*0xF9E1*/  new char[]{'\uc774', '\ub9ac'},
		/*0xF9E2*/  new char[]{'\ub9ac'},
		/*0xF9E3*/  new char[]{'\ub2c8'},
		/*0xF9E4*/  new char[]{'\ub9ac'},
		/*0xF9E5*/  new char[]{'\ub9ac'},
		/*0xF9E6*/  new char[]{'\ub9ac'},
		/*0xF9E7*/  new char[]{'\ub9ac'},
		/*0xF9E8*/  new char[]{'\ub9ac'},
		/*0xF9E9*/  new char[]{'\ub9ac'},
		/*0xF9EA*/  new char[]{'\ub9ac'},
		/*0xF9EB*/  new char[]{'\ub2c9'},
		/*0xF9EC*/  new char[]{'\ub2c9'},
		/*0xF9ED*/  new char[]{'\ub9b0'},
		/*0xF9EE*/  new char[]{'\ub9b0'},
		/*0xF9EF*/  new char[]{'\ub9b0'},
		/*0xF9F0*/  new char[]{'\ub9b0'},
		/*0xF9F1*/  new char[]{'\ub9b0'},
		/*0xF9F2*/  new char[]{'\ub9b0'},
		/*0xF9F3*/  new char[]{'\ub9b0'},
		/*0xF9F4*/  new char[]{'\uc784', '\ub9bc'},
		/*0xF9F5*/  new char[]{'\ub9bc'},
		/*0xF9F6*/  new char[]{'\ub9bc'},
		/*0xF9F7*/  new char[]{'\ub9bd'},
		/*0xF9F8*/  new char[]{'\ub9bd'},
		/*0xF9F9*/  new char[]{'\ub9bd'},
		/*0xF9FA*/  new char[]{'\uc0c1', '\uc7a5'},
		/*0xF9FB*/  new char[]{'\uc790', '\uc801'},
		/*0xF9FC*/  new char[]{'\uc2dd', '\uc9c0'},
		/*0xF9FD*/  new char[]{'\uc2ed', '\uc9d1'},
		/*0xF9FE*/  new char[]{'\ub2e4'},
		/*0xF9FF*/  new char[]{'\uc790'},
		/*0xFA00*/  new char[]{'\uc808', '\uccb4'},
		/*0xFA01*/  new char[]{'\ub3c4', '\ud0c1'},
		/*0xFA02*/  new char[]{'\ucc99', '\ud0c1'},
		/*0xFA03*/  new char[]{'\ub2f9'},
		/*0xFA04*/  new char[]{'\uc6b0'},
		/*0xFA05*/  new char[]{'\ub3d9', '\ud1b5'},
		/*0xFA06*/  new char[]{'\ud3ed', '\ud3ec'},
		/*0xFA07*/  new char[]{'\ubcf5'},
		/*0xFA08*/  new char[]{'\ud589', '\ud56d'},
		/*0xFA09*/  new char[]{'\uac15'},
		/*0xFA0A*/  new char[]{'\uacac'},
		/*0xFA0B*/  new char[]{'\uacfd'},
		/*0xFA0C*/  new char[]{'\uc62c'},
		/*0xFA0D*/  new char[]{'\ud559'},
		/*0xFA0E*/  new char[]{'\uc30d'},
		/*0xFA0F*/  new char[]{'\uace1'},
		/*0xFA10*/  new char[]{'\ucd1d'},
		/*0xFA11*/  new char[]{'\uae30'},
		/*0xFA12*/  new char[]{'\uccad'},
		/*0xFA13*/  new char[]{'\ubd80'},
		/*0xFA14*/  new char[]{'\uac70'},
		/*0xFA15*/  new char[]{'\ud76c'},
		/*0xFA16*/  new char[]{'\uc800'},
		/*0xFA17*/  new char[]{'\uc775'},
		/*0xFA18*/  new char[]{'\ub840'},
		/*0xFA19*/  new char[]{'\uc2e0'},
		/*0xFA1A*/  new char[]{'\uc0c1'},
		/*0xFA1B*/  new char[]{'\ubcf5'},
		/*0xFA1C*/  new char[]{'\uc815'},
		/*0xFA1D*/  new char[]{'\uc815'},
		/*0xFA1E*/  new char[]{'\uc6b0'},
		/*0xFA1F*/  new char[]{'\uc54c'},
		/*0xFA20*/  new char[]{'\ucd94'},
		/*0xFA21*/  new char[]{'\uc0dd'},
		/*0xFA22*/  new char[]{'\uc81c', '\uc800'},
		/*0xFA23*/  new char[]{'\uaddc'},
		/*0xFA24*/  new char[]{'\uae09'},
		/*0xFA25*/  new char[]{'\uc77c'},
		/*0xFA26*/  new char[]{'\ub3c4'},
		/*0xFA27*/  new char[]{'\ud6a8'},
		/*0xFA28*/  new char[]{'\ud589'},
		/*0xFA29*/  new char[]{'\ub3c4'},
		/*0xFA2A*/  new char[]{'\ubc18'},
		/*0xFA2B*/  new char[]{'\uc0ac'},
		/*0xFA2C*/  new char[]{'\uad00'},
		/*0xFA2D*/  new char[]{'\ud559'},
	};
		
	/**
	 * Drops a leading byte order mark U+FEFF, which UTF-8 decoding keeps as an ordinary character.
	 * The reader must support mark, as BufferedReader does. Any other first character is pushed
	 * back by reset.
	 */
	private static void skipUTFBOM(Reader reader) throws IOException{
		reader.mark(1);
		char[] possibleBOM = new char[1];
		reader.read(possibleBOM);
		// On an empty stream nothing is read, the slot keeps the zero char, and the reader is
		// reset.
		if(possibleBOM[0] != '\uFEFF'){
			reader.reset();
		}
	}
	
	public synchronized static boolean loadDictionary(File dicFile){		
		HashMap<String, char[][]> hanjaDic = new HashMap<String, char[][]>();
		HashMap<String, String[]> hangulDic = new HashMap<String, String[]>();
		BufferedReader reader = null;
		
		try{			
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(dicFile),"UTF-8"));
			skipUTFBOM(reader);
			String line = null;
			int tableIndex = 0;
			// Every line is read until the end of the file. tableIndex counts all lines, blank and
			// comment lines included.
			while(true){
				if((line = reader.readLine()) == null)
					break;
				
				//# 으로 시작하는 주석을 건너 뜀
				line = line.trim();
				if(line.length() > 0 && line.charAt(0)!='#'){
					String hangulWord   = null;
					String[] hanjaWords = null;
					
					boolean bErrorExists = false;

					// A valid line has exactly one '=', a non-blank Hangul word on the left and a
					// comma-separated list of non-blank hanja on the right. "word=" splits into
					// one part and is rejected. Any other shape is logged and skipped.
					String[] words = line.split("=");
					if(words.length == 2){
						hangulWord = words[0].trim();
						if(hangulWord.length()>0){
							hanjaWords = words[1].split(",");
							if(hanjaWords.length == 0){
								bErrorExists = true;
							}else{
								for(int i = 0; i < hanjaWords.length ; i++){
									hanjaWords[i] = hanjaWords[i].trim();
									if(hanjaWords[i].length() <= 0){
										bErrorExists = true;
										break;
									}
								}
							}
						}
					}
					
					if(!bErrorExists && hangulWord != null && hanjaWords != null){
						// A repeated Hangul word or hanja replaces the earlier entry. Every hanja
						// on one line maps to the same single-row array holding the Hangul word.
						hangulDic.put(hangulWord, hanjaWords);					
						char hangulChars[][] = new char[][]{hangulWord.toCharArray()};
						for(String  hanja: hanjaWords){
							hanjaDic.put(hanja, hangulChars);	
						}
					}
					else{
						LogUtil.Indexer.warn("Invalid format in  {}.=>{}" , dicFile.getAbsolutePath() , line);
					}					
				}
				tableIndex++;
			}
			// Both maps are built fresh and published only after the whole file has been read. A
			// failed load therefore leaves the previous dictionaries in place.
			m_hanjaDic = hanjaDic ;		
			m_hangulDic= hangulDic;
			
			return true;
		}
		catch(Exception e){
			LogUtil.Indexer.error(LogUtil.getTrace(e));
			return false;
		}finally{
			if(reader != null){
				try{reader.close();}catch(IOException e){}
			}
		}
	}
	
	public static String[] toHanja(String hangul){
		// Returns null for an unknown word. m_hangulDic is null until loadDictionary succeeds.
		return m_hangulDic.get(hangul);
	}
	
	/**
	 * unicode코드의 BMP영역중에 CJK영역을 한글음가 테이블로 로딩하는 함수.
	 * @return boolean  			: 로딩에 성공하면 true,  실패시 false
	 */
	public synchronized static boolean loadCJK_BMP_Table(){
		// There is one slot per code point from 0x3400 to 0x9FA5, so 0x9FA5 - 0x3400 + 1 = 27558
		// entries. Slots that are never filled stay null and read as having no reading.
		char[][] hanjaTohangul = new char[endCode-startCode+1][];
	
		
		BufferedReader reader = null;
		try{
			// The name has no leading slash, so it is resolved relative to this class's package on
			// the class path.
			InputStream rcInputStream = HanjaToHangul.class.getResourceAsStream(HanjaPhoneticValueFile);
			if(rcInputStream == null){
				LogUtil.Indexer.error("Can't not fined file in class-path!: {}" , HanjaPhoneticValueFile);
				return false;
			}
					
			reader = new BufferedReader(new InputStreamReader(rcInputStream, "UTF-8"));
			String line = null;
			int tableIndex = 0;
			while(tableIndex < hanjaTohangul.length){
				if((line = reader.readLine()) == null)
					break;
				
				//# 으로 시작하는 주석을 건너 뜀
				line = line.trim();
				if(line.length() > 0 && line.charAt(0)!='#'){
					// Lines use fixed columns: four hex digits at positions 4 to 7 give the code
					// point, and readings start at position 10. A shorter line throws, which
					// aborts the whole load and keeps the previous table.
					String code = line.substring(4, 8);
					String values = line.substring(10);
					
					int index = Integer.parseInt(code,16)-startCode;
					if (index >= 0 && index < hanjaTohangul.length){
						// When a code point appears twice, the first line wins and later lines
						// only log a warning.
						if(hanjaTohangul[index] != null){
							LogUtil.Indexer.warn("Duplicated code in {}!:{}" , HanjaPhoneticValueFile, line);						
						}
						else{
							// Commas are removed so that each remaining character is one candidate
							// reading.
							values = values.replaceAll(",", "");
							hanjaTohangul[index] = values.toCharArray();
						}
					}
					else{
						LogUtil.Indexer.warn("Invalid format in {}!:{}" , HanjaPhoneticValueFile, line);
					}					
				}
				tableIndex++;
			}
			
			phoneticTable1 = hanjaTohangul ;
			return true;
		}
		catch(Exception e){
			LogUtil.Indexer.error(LogUtil.getTrace(e));
			return false;
		}finally{
			if(reader != null){
				try{reader.close();}catch(IOException e){}
			}
		}
    }
	
	/**
	 * 한자에 대응되는 음가 후보들을 리턴하는 함수.
	 *  
	 * @param hanja char	: 한자
	 * @return char[]  	: 음가 후보들
	 */
	private static char[] toHangul(char hanja){
		
		// Code points in the first range need loadCJK_BMP_Table to have run, because
		// phoneticTable1 is null until then. Anything outside both ranges returns null.
		if(startCode <= hanja && hanja <= endCode){
			return phoneticTable1[hanja - startCode];
		}
		if(startCode2 <= hanja && hanja <= endCode2){
			return phoneticTable2[hanja - startCode2];
		}
		
		return null;
	}
	
	/**
	 * 한글음가 을 음가 후보들을 리턴하는 함수.
	 *  
	 * @param input String	: 한글(또는 한자) 입력문자열
	 * @return char[][]  	: 한글 음가 및 한자 정규화 문자 후보들 
	 */
	public static char[][] toHangul(String input){
		return toHangul(input.toCharArray(), 0, input.length());
	}
	
	/**
	 * 한글음가(및 한자) 입력에 대한 음가 후보들을 리턴하는 함수. 
	 * @param input char[]	: 문자열
	 * @return char[][]  	: 한글음가(및 한자) 후보들
	 */
	public static char[][] toHangul(char[] input){
		return toHangul(input, 0, input.length);
	}
	
    /**
     * 한글음가(및 한자) 입력에 대한 음가 후보들을 리턴하는 함수.
     *  
     * @param input char[]	: 문자열
     * @param offset int	: 한글음가(및 한자) 문자열의 시작 위치		
	 * @param length int	: 한글음가(및 한자) 문자열의 길이
     * @return char[][] 	: 한글음가(및 한자) 후보들
     */	
	public static char[][] toHangul(char[] input, int offset, int length){

		if(m_hanjaDic != null){		
			// A whole-word entry from loadDictionary takes priority over per-character readings.
			// The array stored in the map is returned itself, so every caller shares it, as do all
			// hanja from the same dictionary line.
			char[][] hangul = m_hanjaDic.get(new String(input, offset, length));
			if(hangul != null){
				return hangul;
			}
		}
	
		boolean bHanjaExists = false;
		int maxCandidates = 1;
		char[][] hangulCandidates = new char[length][];
	 
		for(int n = 0 ;  n < length; n++) {
			char[] hangul =toHangul(input[offset+n]);
			// Once the rows would pass the query clause limit, a hanja keeps only its first
			// reading, so a long run of hanja cannot multiply past memory or overflow the count.
			if(hangul != null && (long)maxCandidates * hangul.length > BooleanQuery.getMaxClauseCount())
				hangul = new char[]{hangul[0]};
			
			if(hangul == null) {
				hangulCandidates[n] = null;
			}
			else{
				bHanjaExists = true;							
				hangulCandidates[n] = hangul;
				// There is one result row per combination. The row count is the product of every
				// hanja's candidate count, and a character without a reading counts as one.
				maxCandidates *= hangul.length;
			}
		}

		// Input with no hanja at all, including empty input, gives null rather than a one-row copy
		// of the input.
		if(!bHanjaExists)
			return null;
		

		int prvlength = 1;		
		char[][] result = new char[maxCandidates][length];
		
		// 이하, n을 hangulCandidates[ n ][x] 각 행렬에 표시 할 매트릭스 값을 계산하는 
		for(int n = 0 ; n < length ; n++ ) {
			char[] hangul = hangulCandidates[ n ];		
			
			if(hangul == null){
				for(int k = 0 ; k < maxCandidates ; k++){
					// Characters outside both hanja ranges, and characters with no entry in the
					// loaded table, are copied unchanged into every row.
					result[k][n] = input[offset+n];
				}
			}
			else{
				// prvlength is the product of candidate counts up to this column, so div is how
				// many consecutive rows share one candidate here. With counts 2 then 3,
				// maxCandidates is 6. The first column has div 3, so rows 0-2 take its first
				// reading and rows 3-5 its second. The second column has div 1 and cycles
				// 0,1,2,0,1,2. Earlier characters vary slowest.
				prvlength *= hangul.length;
				int div = maxCandidates / prvlength;		
				for(int k = 0 ; k < maxCandidates ; k++){
					result[k][n] = hangul[(k / div) % hangul.length ];						
				}
			}					
		}
		return result;
	}
}
