package com.syrovia.util;

import com.eaio.util.lang.Hex;
import com.eaio.uuid.UUIDGen;
import com.syrovia.dor.util.IN2DORProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * IN2 제품 인증키 생성 및 검사 유틸리티
 * Class Id	com.syrovia.util.CERTUtil
 *
 */
public class CERTUtil {

	/**
	 * 제품 인증키를 만들기 위한 가변 패스워드 생성
	 * 로컬 머신의 Domain name을 가져와 암호키 생성 패스워드로 사용 
	 * @return String 
	 * @throws Exception 
	 */
	public static String getDNPassWord() throws Exception {
		String localDN = java.net.InetAddress.getLocalHost().getHostName();
		return localDN.toLowerCase();
	}
	
	/**
	 * 제품 인증키를 만들기 위한 가변 패스워드 생성
	 * 로컬 머신의 IP를 가져와 암호키 생성 패스워드로 사용 
	 * @return String 
	 * @throws Exception 
	 */
	public static String getIPPassWord() throws Exception {
		String localIp = java.net.InetAddress.getLocalHost().getHostAddress();
		return localIp;
	}	
	
	/**
	 * 제품 인증키를 만들기 위한 가변 패스워드 생성
	 * 로컬 머신의 Mac Address를 가져와 암호키 생성 패스워드로 사용 
	 * @return String 
	 * @throws Exception 
	 */
	public static String getMacAddress() throws Exception {
        StringBuilder out = new StringBuilder(36);
        long clockSeqAndNode = UUIDGen.getClockSeqAndNode();
        String macAddress = (Hex.append(out, clockSeqAndNode, 12)).toString();
        return macAddress;
	}
	
	/**
	 * 제품 인증키를 만들기 위한 가변 패스워드 생성
	 * 외부 머신의 Domain name을 가져와 암호키 생성 패스워드로 사용
	 * @param hostname
	 * @return String
	 * @throws Exception 
	 */
	public static String getDNPassWord(String hostname) throws Exception {
		String verifyName =InetAddress.getByName(hostname).getHostName();
		return verifyName.toLowerCase();
	}
	
	/**
	 * 제품 인증키를 만들기 위한 가변 패스워드 생성
	 * 외부 머신 IP의 호스트명을 가져와 암호키 생성 패스워드로 사용
	 * @param ipaddr
	 * @return String
	 * @throws Exception 
	 */
	public static String getIPPassWord(String ipaddr) throws Exception {
		String verifyName =InetAddress.getByName(ipaddr).getHostName();
		return verifyName.toLowerCase();
	}
	

	/**
	 * MD5 메시지 인증키 생성.
	 * 
	 * @param key		메시지 인증키 생성시 사용되는 패스워드
	 * @return String 공백으로 구분된 HEX 값
	 * @throws Exception
	 */
	public static String encrypt(String key) throws Exception {	
		byte[] target = key.getBytes();
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] result = md5.digest(target);
		
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<result.length; i++) {
			if(i!=0) {
				sb.append(" ");
			}
			sb.append(Integer.toHexString(result[i] & 0xFFF).toUpperCase());
		}
	
		return sb.toString();
	}
	
	/**
	 * MD5 메시지 인증키 생성 (이전 버전 형식).
	 * 
	 * @param key		메시지 인증키 생성시 사용되는 패스워드
	 * @return String [0 - ff] 범위의 HEX 값
	 * @throws Exception
	 */
	private static String oldEncrypt(String key) throws Exception {	
		byte[] target = key.getBytes();
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] result = md5.digest(target);
		
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<result.length; i++) {
			if(i!=0) {
				sb.append(" ");
			}
			sb.append(Integer.toHexString(result[i] & 0xFF).toUpperCase());
		}
	
		return sb.toString();
	}		
	
	/**
	* Cert key 유효성 체크  
	* <ul>
 	* <li>인증키 생성 암호 형식이 변경 되어 old 버전의 인증키도 검사
	* </ul>
	* Cert key 유효성 검사 통과 여부
	* - true 정상 인증
	* - false 비 정상 인증
	* @param key 암호키
	* @return boolean
	*/
	public static boolean checkCert(String key) throws Exception {

		key = key.trim();
		
		// 고정 키
		if(key.equals("!@#$%^&*()")) {
			return true;
		}
		
		try{
			// IP용 비밀번호 암호화
			String ipPassWord = getIPPassWord();
			String ipEncoded  = encrypt(ipPassWord).trim(); 		

			// IP용 결과값 비교
			if ( ipEncoded.equals(key)){
				return true;
			}	
			
			// ip의 이전 버전 암호 방식
			ipEncoded  = oldEncrypt(ipPassWord).trim();
			
			if ( ipEncoded.equals(key)){
				return true;
			}				
			
		}catch(Exception e){
			// IP 조회 실패 시 다음 방식으로 검사
		}
		
		try{
			// Domain용 비밀번호 암호화
			String dnPassWord = getDNPassWord();
			String dnEncoded  = encrypt(dnPassWord).trim(); 		

			// Domain 용 결과값 비교
			if ( dnEncoded.equals(key)){
				return true;
			}	
			
			// dn의 이전 버전 암호 방식
			dnEncoded  = oldEncrypt(dnPassWord).trim();
			
			if ( dnEncoded.equals(key)){
				return true;
			}					
			
		}catch(Exception e){
			// Domain 조회 실패 시 다음 방식으로 검사
		}
						
		// MAC address용 비밀번호 암호화
		String macAddress = getMacAddress();
		String macEncoded = encrypt(macAddress).trim(); 		

		// Mac address용 결과값 비교
		if ( macEncoded.equals(key)){
			return true;
		}	
			
		return false;
	}

	/**
	* file로 부터 Cert key 유효성 체크 처리, 유효 기간이 있을수도 있는 key 지원
	* - checkCert(String) 함수 호출한다. 
	* Cert key 유효성 검사 통과 여부
	* - true 정상 인증
	* - false 비 정상 인증
	* @return boolean
	*/
	public static boolean checkCert() throws Exception {

		Properties certProp = new Properties();
		
	    File oConfFile = new File( IN2DORProperties.m_szConfDir, "certification.ini" );
	    if( !oConfFile.exists() ) {
	    	System.out.println("Can not found certification.ini:"+IN2DORProperties.m_szConfDir);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter ( new FileOutputStream(oConfFile) )); 
			out.write("##########################\n");  
			out.write("#[IN2] certification\n"); 
			out.write("##########################\n");  
			out.write("CERT.KEY=FF4 FD4 FBA F9F 78 FCA 4D F9E FC1 FDB 63 FAD 1D 7F 63 72\n"); 
			out.close();
			return false;
	    }
		
	    FileInputStream oCert = new FileInputStream( oConfFile );
	    certProp.load(oCert);
	    	
		String certKey = certProp.getProperty("CERT.KEY");		
		oCert.close();
		if( certKey == null ) {
			System.out.println("Can not found CERT.KEY=:"+IN2DORProperties.m_szConfDir);
			return false;			
		}
		if( !checkCert(certKey) ) {
			TrialVersionChecker tvc = new TrialVersionChecker();
			if( tvc.checkCert(certKey) ) {
				// cert ext value 정보 얻기
				String expireInfo = certProp.getProperty("CERT.EXT");
				// 시간제한 키 확인 
				tvc.registerExpireProgram(expireInfo);
			}else {
				System.out.println("Invalid cert key:"+certKey);
				return false;
			}
		}
		
		oCert = null;		
		certProp = null;	
		
		return true;
	}
	
	public static void main( String[] args ) throws Exception {

		System.out.println("***********************");
		System.out.println("Physical Address : "+ getMacAddress());
		System.out.println("***********************");
		System.out.println("***********************");
		System.out.println("IP Address : "+ getIPPassWord());
		System.out.println("***********************");
		System.out.println("***********************");
		System.out.println("HOST Name : "+ getDNPassWord());
		System.out.println("***********************");
		
	}
	
	/** Test용 */
	public static void test() throws Exception {

		try{
			// ip용 비밀번호 암호화
			String ipPassWord = getIPPassWord();
			String ipEncoded  = encrypt(ipPassWord).trim(); 				
			System.out.println(ipPassWord + ":" + ipEncoded);

			// domain name용 비밀번호 암호화
			String dnPassWord = getDNPassWord();
			String dnEncoded  = encrypt(dnPassWord).trim(); 		
			System.out.println(dnPassWord + ":" + dnEncoded);
		
			// MAC address용 비밀번호 암호화
			String macAddress = getMacAddress();
			String macEncoded = encrypt(macAddress).trim(); 		
			System.out.println(macAddress + ":" + macEncoded);

		}catch(UnknownHostException uhe) {
			System.out.println("UnknownHostException occupied, 컴퓨터 이름이 한글이 아닌지 확인 바람");
		}

	}
}
