/*
 * Uploads one local file to a remote server over a blocking SocketChannel and checks it against a
 * CRC the server sends back. SendFile writes a header (the Const.hex bytes, the length-prefixed
 * UTF-8 server path and file name, and the 8-byte file size), waits for a reply starting with OK,
 * streams the file in chunks of up to 65536 bytes while updating a CRC, then reads a final reply
 * carrying the stored name and an 8-character CRC. Outcomes are kept in the public fields
 * LastError, ServerFileName and FileCrcString, which newTrans resets and the getters return, so an
 * instance holds the result of its latest transfer.
 */
package com.syrovia.WorkDefine.Socket;

import com.syrovia.util.Const;
import com.syrovia.util.CrcUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class NIOSocketClient {
    public static final byte[] hex = Const.hex;
    private int socketConnTimeOut = 30000;
    private int socketReadTimeOut = 30000;

	/**
	 * A negative value leaves that timeout unchanged; zero is accepted and passed straight to the
	 * socket calls, where it means no limit.
	 */
	public void setTimeOut(int socketConnTimeOut, int socketReadTimeOut) {
        if (socketConnTimeOut >= 0) this.socketConnTimeOut = socketConnTimeOut;
        if (socketReadTimeOut >= 0) this.socketReadTimeOut = socketReadTimeOut;
    }

    public NIOSocketClient() {
		newTrans();
	}

	/**
	 * SendFile itself clears only ServerFileName, so call this before reusing the client if a
	 * LastError from an earlier failure should not linger.
	 */
	public void newTrans() {
		LastError = "OK";
		ServerFileName = null;
		FileCrcString = null;
	}

	public String LastError = "OK"; 
	public String ServerFileName = null;
	public String FileCrcString = null;
	
    public static final int MAX_BUF_SIZE = 65536; 

    /**
     * 원격지 서버에 화일을 전송한다.
     * @param serverIP			화일을 전송할 대상 서버의 IP주소
     * @param serverPort		화일을 전송할 대상 서버의 Port 번호
     * @param pathName			전송하려는 화일의 경로정보
     * @param fileName			전송하려는 화일의 이름
     * @param ServerPathName	전송된 화일이 저장되어야 하는 원격지 서버의 화일경로 정보
     * @param ServerfileName	전송된 화일이 저장되어야 하는 원격지 서버의 화일이름 정보
     * @return  전송된 화일의 실제 서버 저장화일 이름 정보
     */
    public String SendFile(String serverIP
    ,int serverPort
    ,String pathName,String fileName
    ,String ServerPathName,String ServerfileName){
    		Charset utf8 = Charset.forName("UTF-8");
    		ServerFileName = null; 
    		byte[] path_len = new byte[4]; // encodeInt(path.lenth)
            byte[] filename_len = new byte[4]; // encodeInt(filename.length)
            byte[] filesize = new byte[8]; // encodeLong(filesize)
    		// The whole header must fit in oStream; a longer server path and file name make put
    		// throw BufferOverflowException, which ends up in LastError.
    		ByteBuffer oStream = ByteBuffer.allocateDirect(MAX_BUF_SIZE);
    		ByteBuffer iStream = ByteBuffer.allocateDirect(MAX_BUF_SIZE);
    		java.io.FileInputStream   fileIn = null;
    		FileChannel readFileChannel = null;
    		SocketChannel ClientChannel = null;
    		
    		try{
    			// [0] init
    			File sfile = new File(pathName,fileName);
    			if(!(sfile.exists()&&sfile.isFile())){
    				throw new Exception("file not found Error ["+pathName+File.separator+fileName+"]");
    			}
    			String SendFileName = sfile.getCanonicalPath(); // server always using UTF-8 Charater Set
    			// Send Request
    			byte[] path = ServerPathName.getBytes("UTF-8");
                // Lengths are byte counts of the UTF-8 encoding, not character counts, so a
                // three-character Korean name sends a length of 9.
                path_len = StrUtil.encodeInt(path.length, path_len, 0);
                byte[] filename = ServerfileName.getBytes("UTF-8");
                filename_len = StrUtil.encodeInt(filename.length, filename_len, 0);
                filesize = StrUtil.encodeLong(sfile.length(), filesize, 0);
    			// [1] Open Socket
    			ClientChannel = SocketChannel.open();
    			ClientChannel.configureBlocking(true);
    			ClientChannel.socket().setSoTimeout(socketReadTimeOut);
    			// Replies are later read through socket().getInputStream() rather than the
    			// channel, because the SO_TIMEOUT set above only applies to reads through the
    			// socket's stream.
    			ClientChannel.socket().connect(new InetSocketAddress(serverIP,serverPort),socketConnTimeOut);
    			ClientChannel.finishConnect();	
    			// [2] send header
    			oStream.put(hex, 0, hex.length); // save hex 
    			oStream.put(path_len, 0, path_len.length); // path.size
    			oStream.put(path, 0, path.length);
    			oStream.put(filename_len, 0, filename_len.length); //filename.size
    			oStream.put(filename, 0, filename.length);
    			oStream.put(filesize, 0, filesize.length);
    			oStream.flip();
    			ClientChannel.write(oStream);
    			oStream.clear();
    			// [3] wait for Server Setting
    			int len = Channels.newChannel(ClientChannel.socket().getInputStream()).read(iStream);
    			iStream.flip();
    			if(len > MAX_BUF_SIZE) {
    			    throw new Exception("error message is too big!!");
    			}
   				CharsetDecoder decoder = utf8.newDecoder();
                String res = decoder.decode(iStream).toString();
    			if(res.startsWith("OK")==false){
    				throw new Exception(res);
    			}
    			iStream.clear();
    			// [4] start file Send
    			fileIn = new java.io.FileInputStream(SendFileName);
    			readFileChannel = fileIn.getChannel();
    			CrcUtil genCrc = new CrcUtil();
    			// Each chunk is flipped, passed to the CRC with offset 0 and length len, then
    			// written; clear readies the buffer for the next read, and an empty file sends no
    			// chunks.
    			while((len=readFileChannel.read(oStream)) > 0){
    				oStream.flip();
					genCrc.UpdateCrc(oStream,0,len);
					ClientChannel.write(oStream);
					oStream.clear();
    			}
    			readFileChannel.close();
    			readFileChannel = null;
    			fileIn.close();
    			fileIn = null;
    			// [5] return servername(string) + FileCrc(hexString : 8) 
    			FileCrcString = genCrc.GetCrcCode();
    			// [6] wait for Server Setting
    			len = Channels.newChannel(ClientChannel.socket().getInputStream()).read(iStream);
    			iStream.flip();
    			if(len > MAX_BUF_SIZE) {
					throw new Exception("error message is too big!!");
    			}
				res = decoder.decode(iStream).toString();
    			if(res.startsWith("OK")==false){
    				throw new Exception(res);
    			}
    			iStream.clear();
    			// For "OK/data/a.txt1a2b3c4d", ServerFileName is "/data/a.txt" and the CRC part is
    			// "1a2b3c4d"; a reply under 10 characters makes substring throw, and the equals
    			// check below is case-sensitive.
    			ServerFileName = res.substring(2,res.length()-8);
    			String getCrcString = res.substring(res.length()-8);
    			if(!getCrcString.equals(FileCrcString)){
    				 throw new Exception("local Crc = {"+FileCrcString+"} Par Crc = {"+getCrcString+"} ["+fileName+"]\nBad Crc Error");
    			}
    		}catch (ClosedByInterruptException ie){
                LastError = "File Upload failure by User Interrupt";
            }catch(Exception e){
    			e.printStackTrace();
    			LastError = LogUtil.getTrace(e);
    			// Also reached on a CRC mismatch, so a name set just before the check is
    			// discarded.
    			ServerFileName = null;
    		}finally{
    			// The file channel and stream are closed here only if the normal path did not
    			// already close and null them; if any close throws, LastError is replaced by that
    			// message.
    			try{	
		    		// socket close check
		    		if(ClientChannel != null){
		    			ClientChannel.socket().close();
		    			ClientChannel.close();
		    			ClientChannel = null;
		    		}
		    		iStream.clear();
		    		iStream = null;
		    		oStream.clear();
		    		oStream = null;
		    		if(fileIn != null){
		    			readFileChannel.close();
		    			readFileChannel = null;
		    			fileIn.close();
		    			fileIn = null;
		    		}
    			}catch(Exception ee){
    				LastError = ee.getMessage();
    				ServerFileName = null;
    			}
    		}
    		// Null means failure, with the reason in LastError; otherwise it is the name the
    		// server reported.
    		return ServerFileName;
    }
    
    // 화일을 전송하고 난 후의 정보 획득
    public String getCrcNumber(){
    	return FileCrcString;
    }
    
    public String getServerFileName(){
    	return this.ServerFileName;
    }
    
    // 최종 에러 메세지를 획득한다.
    public String getLastError(){
    	return this.LastError;
    }
}
