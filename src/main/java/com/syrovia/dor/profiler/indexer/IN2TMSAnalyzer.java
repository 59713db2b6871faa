/*
 * Sends each text to a remote TMS analysis server and checks that a term stream comes back, with
 * one request per enabled mode. LoadProperties chooses the language and the modes. open reads the
 * server address from a server map file, and process uses that address, or the field defaults if
 * open never ran.
 */
package com.syrovia.dor.profiler.indexer;

import com.syrovia.dor.profiler.ProfileLogger;
import com.syrovia.tms3.util.TYPE;
import com.syrovia.util.ServerInfoMap;

import java.io.File;
import java.util.Map;
import java.util.Properties;

class IN2TMSAnalyzer extends BaseProfiler {

  private String m_szTMSLang = "KOR";
  private boolean m_bProfileFTR = false;
  private boolean m_bSaveRawStream;

  private com.syrovia.tms.api.IN2TMSAnalyzer oAnalyzer = new com.syrovia.tms.api.IN2TMSAnalyzer();

  private String m_serverIP = "127.0.0.1";
  private int m_serverPort = 10100;

  @Override
  public void LoadProperties(Properties oProperties) throws Exception {

    m_szTMSLang = getPropertyTrim(oProperties, "IN2TMSANALYZER.LANGUAGE", "KOR");
    // Each flag counts as true only for the text "true" in any case. Anything else, including a
    // typo, turns that mode off.
    m_bProfileFTR = Boolean
        .parseBoolean(getPropertyTrim(oProperties, "IN2TMSANALYZER.FTR.PROFILE", "true"));

    m_bSaveRawStream = Boolean
        .parseBoolean(getPropertyTrim(oProperties, "IN2TMSANALYZER.TMS.SAVE_RAW_STREAM", "true"));

  }

  /**
   * Reads conf/in2servermap.ini under IN2_HOME, or under ".." when that property is unset, and
   * copies the TMSANALYZER entry's address into the fields. It throws if the file or the entry is
   * missing, so it can only return true.
   */
  private boolean connectAnalyzer() throws Exception {

    String in2home = System.getProperty("IN2_HOME");
    if (in2home == null)
      in2home = "..";

    String in2Conf = in2home + File.separator + "conf" + File.separator;

    File oFile = new File(in2Conf, "in2servermap.ini");

    if (!oFile.exists()) {
      throw new Exception("Can't find file :" + oFile.getAbsolutePath());
    }

    ServerInfoMap oServerMap = new ServerInfoMap();
    oServerMap.load(oFile);

    String serverName = "TMSANALYZER";
    ServerInfoMap.Server oServer = oServerMap.getServerByName(serverName);
    if (oServer == null)
      throw new Exception("Can't find port information of " + serverName + " in" + oFile.getAbsolutePath());

    m_serverIP = oServer.m_ip;
    m_serverPort = oServer.m_port;

    return true;
  }

  @Override
  public void printStartLog(ProfileLogger oLogger) {
    oLogger.writeLog("Language                  : " + m_szTMSLang);
    oLogger.writeLog("");
    oLogger.writeLog("Profile FTR               : " + Boolean.toString(m_bProfileFTR));
    oLogger.writeLog("");
    oLogger.writeLog("");
    oLogger.writeLog("Save Raw Stream           : " + Boolean.toString(m_bSaveRawStream));
  }

  @Override
  public void open() throws Exception {
    connectAnalyzer();
  }

  @Override
  public void close() throws Exception {
  }

  @Override
  public boolean process(String text) throws Exception {

    oAnalyzer.setServer(m_serverIP, m_serverPort);

    String terms = null;
    Map<Long, String> rawStream = null;

    boolean bResult = true;
    // Only texts longer than 512 characters can fail. For a 300-character text a missing stream
    // still yields true, while for a 600-character text it yields false.
    boolean bCanFail = text.length() > 512;
    long AnalyzeMode = 0;

    if (m_bProfileFTR) {
      // The mode is the language number with an extra flag bit set, and the reply map is read back
      // with that same mode as the key.
      AnalyzeMode = TYPE.getLangNum(m_szTMSLang) | 0x80L;
      rawStream = oAnalyzer.getRawStream(text, AnalyzeMode);
      terms = rawStream.get(AnalyzeMode);
      if (terms == null && bCanFail)
        bResult = false;
    }

    if (m_bSaveRawStream) {
      // This runs apart from the FTR request, so with both flags set a single failing request is
      // enough to return false.
      AnalyzeMode = TYPE.getLangNum(m_szTMSLang) | 0x1000L;
      rawStream = oAnalyzer.getRawStream(text, AnalyzeMode);
      terms = rawStream.get(AnalyzeMode);
      if (terms == null && bCanFail)
        bResult = false;
    }

    return bResult;
  }

}
