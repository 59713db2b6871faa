/*
 * Receives one file over a SocketChannel using a small framed protocol. start checks a fixed byte
 * prefix, reads a length-prefixed path, a length-prefixed file name and a file size, replies OK,
 * streams the body to disk while computing a CRC, and finally replies OK with the saved path and
 * CRC. init must hand over the channel before start runs, and close releases it. Header fields are
 * pulled through fill, which tops up the shared input buffer, and getFileName turns the sent path
 * and name into a checked absolute path.
 */
package com.syrovia.WorkDefine.Socket;

import com.syrovia.WorkDefine.WorkAdapterWrapper;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.Const;
import com.syrovia.util.CrcUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;

public class NIOSocketWorker extends SocketWorkThread {


	public NIOSocketWorker(String ServerName, Integer MaxWaitTime,
			Class<? extends WorkAdapterWrapper> AdapterClass) {
		super(ServerName, MaxWaitTime);
	}

	public static final byte[] hex = Const.hex;

	private SocketChannel clientChannel;
	/**
	 * Capacity of each direct buffer; fill can never satisfy a header field longer than this, so
	 * such a header is rejected.
	 */
	static final int MAX_BUF_SIZE = 65536;
	/**
	 * Only files larger than 10 MiB get progress log lines.
	 */
	static final int VIEW_LOG_SIZE = 10*1024*1024;

	@Override
	protected void init(Object socketObj) {
		// Must run before start, which reads and writes only through this channel.
		clientChannel = (SocketChannel)socketObj;
	}
	
	/**
	 * 파일 전송 프로토콜로 파일을 수신하여 저장하는 쓰레드 구현부
	 */
	@Override
	public void start() {
		FileOutputStream fout = null;
		FileChannel fileChannel = null; 
		byte[] tBuffer = null;
		
		ByteBuffer iStream			= ByteBuffer.allocateDirect(MAX_BUF_SIZE);		
		ByteBuffer oStream			= ByteBuffer.allocateDirect(MAX_BUF_SIZE);
		oStream.order(ByteOrder.BIG_ENDIAN);
		iStream.order(ByteOrder.BIG_ENDIAN);

		String SaveFileName = null;
		String logPrefix = "["+Integer.toString(RequestCount)+"] ";
		
		LogUtil.log(	LogUtil.INFO, logPrefix + "NIOFileSocket Task Starting");
		int i, pathSize, filenamesize;
		long Write_filesize = 0, Write_readByte = 0;
		String pathName, fileName;
		
		try {
			try {
				// The first read may already hold the whole header; fill reads more only when
				// fewer bytes remain than a field needs.
				int len = clientChannel.read(iStream);
				iStream.flip();
				// Requires the full prefix plus at least one more byte before comparing, so a
				// sender that stops right after the prefix is rejected.
				if( fill(iStream, hex.length + 1) ) {
					for( i=0; i < hex.length; i++ ) {
						// 순서 중요
						if( hex[i] != iStream.get() )
							break;
					}
					// The loop ends early on the first mismatching byte, so i short of hex.length
					// means the prefix did not match.
					if( hex.length != i ) {
						throw new Exception( "This is not File Trans Protocol" );
					}
					pathSize = 0;
					if( fill(iStream, 4) ) {
						pathSize = StrUtil.decodeInt(iStream);
					} else {
						throw new Exception( "check File Trans infomation in filepath size" );
					}
					// A length of zero passes fill at once and yields an empty path, which
					// getFileName treats as no directory.
					if( fill(iStream, pathSize) ) {
						tBuffer = new byte[pathSize];
						for( i=0; i < pathSize; i++ ) {
							tBuffer[i] = iStream.get();
						}
						pathName = new String(tBuffer, 0, pathSize, "UTF-8");
					} else {
						throw new Exception( "check File Trans infomation in filepath name" );
					}
					filenamesize = 0;
					if( fill(iStream, 4) ) {
						filenamesize = StrUtil.decodeInt(iStream);
					} else {
						throw new Exception( "check File Trans infomation in filename size" );
					}
					if( fill(iStream, filenamesize) ) {
						tBuffer = new byte[filenamesize];
						for( i=0; i < filenamesize; i++ ) {
							tBuffer[i] = iStream.get();
						}
						fileName = new String(tBuffer, 0, filenamesize, "UTF-8");
					} else {
						throw new Exception( "check File Trans infomation in filename" );
					}
					if( fill(iStream, 8) ) {
						Write_filesize = StrUtil.decodeLong(iStream);
					} else {
						throw new Exception( "check File Trans infomation in filesize" );
					}

					// Puts the buffer back into write mode so the body loop can read into it from
					// the start.
					iStream.clear();
					LogUtil.log( LogUtil.STATUS, logPrefix + "Start FileGet : "+fileName+"(size="+Write_filesize+")" );
					tBuffer = "OK".getBytes("UTF-8");
					oStream.put(tBuffer);
					oStream.flip();
					clientChannel.write(oStream);
					oStream.clear();
					
					// If getFileName returns null, the FileOutputStream constructor throws and the
					// generic handler reports the error to the client.
					SaveFileName = getFileName(pathName, fileName);
					fout	= new FileOutputStream(SaveFileName);
					fileChannel = fout.getChannel();
					CrcUtil genCrc = new CrcUtil();
					int pratio = 0;
					int viewcount = 0;
	
					// Stops once the declared size is reached or a read returns zero or end of
					// stream; a short transfer leaves Write_readByte below Write_filesize, which
					// the finally block treats as failure.
					while( Write_readByte < Write_filesize && (len=clientChannel.read(iStream)) > 0 ) {
						iStream.flip();
						genCrc.UpdateCrc(iStream, 0, len);
						fileChannel.write(iStream);
						iStream.clear();
						Write_readByte += len;
						if( Write_filesize > VIEW_LOG_SIZE ) {
							pratio = (int) (Write_readByte/(double)Write_filesize*100);
							// viewcount steps 0, 20, 40 and so on; with a 50 MiB file, the first
							// chunk logs 0%, then logging waits until 20% is reached, and so on.
							if( pratio >= viewcount ) {
								LogUtil.log( LogUtil.INFO, logPrefix+fileName +" : "+ pratio +"%");
								viewcount += 20;
							}
						}
						if( Write_readByte == Write_filesize )
							break;
					}
					fileChannel.close();
					// Nulling fout marks a clean close, so the finally block keeps the file.
					fileChannel = null;
					fout.close();
					fout = null;
					String getCrcString = genCrc.GetCrcCode();
					// The reply is OK, then the canonical saved path, then the CRC text, joined
					// with no separator.
					tBuffer = new StringBuilder("OK").append(SaveFileName).append(getCrcString).toString().getBytes("UTF-8");
					oStream.put(tBuffer);
					oStream.flip();
					clientChannel.write(oStream);
					oStream.clear();
				} else {
					throw new Exception( "This is not File Trans Protocol" );
				}
			} catch(SocketException se) {
				// Socket errors are only logged; no error text is sent back.
				LogUtil.log(	LogUtil.ERROR, LogUtil.getTrace(se) );
			} catch(Exception e) {
				LogUtil.log(	LogUtil.ERROR, LogUtil.getTrace(e) );
				
				// Other failures send the stack trace text to the client as the reply.
				try {
					tBuffer = LogUtil.getTrace(e).getBytes("UTF-8");
					oStream.put(tBuffer);
					oStream.flip();
					clientChannel.write(oStream);
					oStream.clear();
				} catch(IOException oe) {
					LogUtil.log( LogUtil.WARN,	"User Interrupted" );
				} catch (Exception ex) {
					LogUtil.log( LogUtil.ERROR,	LogUtil.getTrace(ex) );
				}
				
			}
		} finally {
			iStream.clear();
			iStream = null;
			
			oStream.clear();
			oStream = null;
			
			try {
				// When the header fails before the size is read, both counters are still zero and
				// fout is null, so nothing is deleted; a null SaveFileName here makes new File
				// throw, which the catch below logs.
				if( (fout != null) || (Write_readByte != Write_filesize) ) {
					LogUtil.log(LogUtil.ERROR, "Getting File Error, delete uncompleted file "+SaveFileName);
					if( fileChannel != null ) {
						fileChannel.close();
						fileChannel = null;
					}
					if( fout != null ) {
						fout.close();
						fout = null;
					}
					File tfile = new File(SaveFileName);
					if( tfile.exists() )
						tfile.delete();
				}
			} catch(Exception e) {
				LogUtil.log( LogUtil.ERROR, LogUtil.getTrace(e) );
			}
		}
	}

	/**
	 * 파일의 경로에 대한 정보를 가져오는 메소드
	 * @param	MayBePath	경로, '$'로 시작하면 첫 요소를 IN2 경로로 치환함
	 * @param	MayBeName	파일명
	 * @return	파일의 FullPath 반환
	 */
	private String getFileName( String MayBePath, String MayBeName ) throws Exception {
		// A null or empty name yields null instead of a path.
		if( (MayBeName == null) || (MayBeName.length() == 0) )
			return null;
		StringBuffer fullName = new StringBuffer();
		String[] sp = null;
		
		if ((MayBePath != null) && (MayBePath.length() != 0)) {
			// For a path starting with '$', the first element is swapped for a configured folder,
			// so "$X/a/b" becomes getIn2Path("$X") followed by /a/b.
			if (MayBePath.charAt(0) == '$') {
				// The separator is escaped for the regex; if that split finds nothing, the path is
				// split again on backslashes so either separator style works.
				sp = MayBePath.split(new StringBuilder("\\").append(
						File.separator).toString());
				if (sp.length == 1) {
					sp = MayBePath.split("\\\\");
				}
				fullName.append(IN2DORProperties.getIn2Path(sp[0]));
				for (int i = 1; i < sp.length; i++) {
					fullName.append(File.separatorChar);
					fullName.append(sp[i]);
				}
			} else {
				fullName.append(MayBePath);
			}
		}
	
		fullName.append(File.separatorChar);
		fullName.append(MayBeName);
	
		File tFile = new File(fullName.toString());
		// Every resulting path must lie inside the configured folders, otherwise the request
		// fails.
		if( !IN2DORProperties.isInIn2Path(tFile) )
			throw new Exception( "File path is outside the IN2 folders : " + fullName );
	
		// Missing parent directories are created before the caller opens the file.
		File pFile = new File(tFile.getParent());
		if (!pFile.exists()) {
			pFile.mkdirs();
		}
		try {
			return tFile.getCanonicalPath();
		} catch (Exception e) {
			return null;
		}
	}
	
	private boolean fill( ByteBuffer buf, int need ) throws IOException {
		// compact keeps the unread bytes and read appends after them, and flip returns the buffer
		// to read mode; any read of zero or end of stream before need bytes are available returns
		// false.
		while( buf.remaining() < need ) {
			buf.compact();
			int n = clientChannel.read(buf);
			buf.flip();
			if( n <= 0 )
				return false;
		}
		return true;
	}

	@Override
	public void close() {
		try {
			clientChannel.close();
			clientChannel = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
