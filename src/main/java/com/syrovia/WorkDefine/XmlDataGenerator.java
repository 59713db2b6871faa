/*
 * Base for data generators that carry WorkDataSet results as XML: buildDefaultReturn writes an
 * API_RESULT document from OutputData, and parseDefaultReturn reads one back into OutputData
 * through a JDOM SAXBuilder. init must run before parseDefaultReturn, since it creates the
 * builder; close drops the builder and document and empties the shared StringBuilder. Static
 * helpers pull single tag values out of raw text by string search without parsing, pick the
 * function name a request names according to its VERSION, and escape or unescape XML special
 * characters. getDefalutGenerator returns a minimal subclass for the default result format.
 */
package com.syrovia.WorkDefine;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public abstract class XmlDataGenerator extends DataGenerator {
    
    public XmlDataGenerator(WorkDataSet InputData, WorkDataSet OutputData) {
        super(InputData, OutputData);
    }    

    protected SAXBuilder builder;
    protected Document document;
    /**
     * Cleared at the start of every buildDefaultReturn and by close, so each build starts from an
     * empty buffer.
     */
    protected StringBuilder xmlString = new StringBuilder();

    public void close(){
        if (document != null) {
            document=null; 
        }
        if (builder != null) {
            builder=null;
        }
        
        this.xmlString.setLength(0);
    }
    
    @Override
    public void init() throws Exception {
        // Created once; repeat calls keep the existing builder and its feature settings.
        if (builder == null) {
            builder = new SAXBuilder();
            // do not resolve external entities in received documents
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
    }

    @Override
    public String buildDefaultReturn() {
        this.xmlString.setLength(0);
        this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        this.xmlString.append("<API_RESULT>\n");
        this.xmlString.append("\t<VERSION>2.0</VERSION>\n");
        this.xmlString.append("\t<RESULT>").append(this.OutputData.getReturnFlag()).append("</RESULT>\n");
        // The message is escaped and also wrapped in CDATA, so a parser reads back the escaped
        // text: "a<b" is written as "a&lt;b" and parseDefaultReturn decodes it back to "a<b".
        // RETURN has no CDATA, so the parser already unescapes it.
        this.xmlString.append("\t<MESSAGE><![CDATA[").append(spCharEncode(this.OutputData.getErrorMessage())).append("]]></MESSAGE>\n");
        this.xmlString.append("\t<ERRORCODE>").append(this.OutputData.getErrorCode()).append("</ERRORCODE>\n");
        this.xmlString.append("\t<RETURN>").append(spCharEncode(this.OutputData.getReturnMessage())).append("</RETURN>\n");
        this.xmlString.append("</API_RESULT>\n");
        return this.xmlString.toString();
    }

    @Override
    public void parseDefaultReturn(String Contents) throws Exception {
                   
        // Throws NullPointerException if init has not created the builder, and a parse exception
        // if Contents is not well-formed XML.
        this.document = builder.build(new StringReader(Contents));
        Element xmlParam = document.getRootElement();

        // parseBoolean yields true only for "true" in any case, so a missing RESULT element reads
        // as false.
        this.OutputData.setReturnFlag(Boolean.parseBoolean(xmlParam.getChildText("RESULT")));
        this.OutputData.setErrorMessage(spCharDecode(xmlParam.getChildText("MESSAGE")));
        this.OutputData.setErrorCode(xmlParam.getChildText("ERRORCODE"));
        this.OutputData.setReturnMessage(xmlParam.getChildText("RETURN"));
    }

    // parseSimpleNodeValue
    public static String ParseSimepleNodeValue(String Contents, String TagName) {
        int sFuncTag = Contents.indexOf("<" + TagName + ">");
        int eFuncTag = Contents.indexOf("</" + TagName + ">");

        try {
            return Contents.substring((sFuncTag) + TagName.length() + 2, eFuncTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the raw text between the first MESSAGE tags, so on buildDefaultReturn output it
     * still includes the CDATA markers and escaped characters.
     */
    public static String parseErrorMessage(String Contents) {
        final String MESSAGE_STAR_TAG = "<MESSAGE>";
        final String MESSAGE_END_TAG = "</MESSAGE>";

        int sFuncTag = Contents.indexOf(MESSAGE_STAR_TAG);
        int eFuncTag = Contents.indexOf(MESSAGE_END_TAG);

        try {
            return Contents.substring((sFuncTag) + MESSAGE_STAR_TAG.length(), eFuncTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When substring throws, false is returned, the same result as a RESULT of false.
     */
    public static boolean parseReturnFlag(String Contents) {
        final String RESULT_STAR_TAG = "<RESULT>";
        final String RESULT_END_TAG = "</RESULT>";

        String resultflag;

        int sFuncTag = Contents.indexOf(RESULT_STAR_TAG);
        int eFuncTag = Contents.indexOf(RESULT_END_TAG);

        try {
            resultflag = Contents.substring((sFuncTag) + RESULT_STAR_TAG.length(), eFuncTag);
            return Boolean.parseBoolean(resultflag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String parseFunctionName(String Contents) {
        double version;
        if (Contents == null) {
            return null;
        }
        // check api version : test api figure is 0.5
        final String VERSION_STAR_TAG = "<VERSION>";
        final String VERSION_END_TAG = "</VERSION>";
        int sVerTag = Contents.indexOf(VERSION_STAR_TAG);
        int eVerTag = Contents.indexOf(VERSION_END_TAG);

        // With neither VERSION tag present the request is treated as version 0.5; otherwise the
        // trimmed tag text is parsed as a double, and substring or parse failures propagate to the
        // caller.
        if (sVerTag == -1 && eVerTag == -1) {  // default value
            version = 0.5;
        } else { // parsing value
            String temp = Contents.substring((sVerTag) + VERSION_STAR_TAG.length(), eVerTag);
            version = Double.parseDouble(temp.trim());
        }

        // check function name
        String functionName = null;
        // Only 0.5 and versions of 1.0 and above are handled; any other value, such as 0.7, leaves
        // functionName null.
        if (version == 0.5) {
            // get start node -MAGIC STRING-
            String startTag = "<DORM-FUNCTION>";
            int nStartTag = Contents.indexOf(startTag);
            // get end node -MAGIC STRING-
            String endTag = "</DORM-FUNCTION>";
            int nEndTag = Contents.indexOf(endTag);
            // get function name
            functionName = Contents.substring((nStartTag) + startTag.length(), nEndTag);
        } else if (version >= 1.0) {
            // check function
            final String FUNCTION_STAR_TAG = "<FUNCTION>";
            final String FUNCTION_END_TAG = "</FUNCTION>";

            // get function name
            int sFuncTag = Contents.indexOf(FUNCTION_STAR_TAG);
            int eFuncTag = Contents.indexOf(FUNCTION_END_TAG);

            functionName = Contents.substring((sFuncTag) + FUNCTION_STAR_TAG.length(), eFuncTag);
            // check method
            if (functionName.equals("GeneralManager")) { // 덕팅 매니져 처리
                final String METHOD_STAR_TAG = "<METHOD>";
                final String METHOD_END_TAG = "</METHOD>";
                sFuncTag = Contents.indexOf(METHOD_STAR_TAG);
                eFuncTag = Contents.indexOf(METHOD_END_TAG);
                functionName = Contents.substring((sFuncTag) + METHOD_STAR_TAG.length(), eFuncTag);
                if (functionName.equals("releaseIndexSearcher")) {
                    functionName = "reopenIndexSearcher";
                }
            }
        }
        return functionName;
    }
    
    
    public static DataGenerator getDefalutGenerator(WorkDataSet InputData, WorkDataSet OutputData){
        return new DefaultXmlGenerator(InputData,OutputData);
    }
    
    /**
     * Its client and server build methods return null and its parse methods do nothing, so only
     * the inherited default build, parse and static helpers do work.
     */
    private static class DefaultXmlGenerator extends XmlDataGenerator {

        public DefaultXmlGenerator(WorkDataSet InputData, WorkDataSet OutputData) {
            super(InputData, OutputData);
        }

        @Override
        public String client_build() throws Exception {
            return null;
        }

        @Override
        public void client_parse(String Contents) throws Exception {
        }

        @Override
        public String server_build() throws Exception {
            return null;
        }

        @Override
        public void server_parse(String Contents) throws Exception {
            
        }        
    } // end of class
    
    
    
    public static String spCharEncode(String str) {
        if (str == null) {
            return str;
        }
        StringBuilder rString = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            if (ch == '&') {
                rString.append("&amp;");
            } else if (ch == '<') {
                rString.append("&lt;");
            } else if (ch == '>') {
                rString.append("&gt;");
            } else if (ch == '\"') {
                rString.append("&quot;");
            } // Special characters
            else if (ch == 0x9 || ch == 0xA || ch == 0xD || ch == '\'') {
                rString.append(ch);
            } // General characters
            else if (ch >= 0x20 && ch <= 0xD7FF) {
                rString.append(ch);
            } // General characters
            else if (ch >= 0xE000 && ch <= 0xFFFD) {
                rString.append(ch);
            } // General characters
            else if (Character.isHighSurrogate(ch) && i + 1 < str.length() && Character.isLowSurrogate(str.charAt(i + 1))) {
                rString.append(ch).append(str.charAt(++i));
            }
        }
        return rString.toString();
    }
    
    
    /**
     * Reverses only the four entities spCharEncode writes; &apos; and numeric references stay as
     * they are. A single pass, so "&amp;lt;" becomes "&lt;", not "<".
     */
    public static String spCharDecode(String str) {
        if (str == null) {
            return str;
        }
        StringBuilder rString = new StringBuilder();

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            // Each entity is matched by an exact substring at i, and the skip plus the loop's own
            // increment moves i past the entity: after "&lt;" at i, i += 3 and then ++ lands on
            // i+4.
            if (ch == '&') {
                if ((i + 4) <= str.length() && str.substring(i, i + 4).equals("&lt;")) {
                    rString.append('<');
                    i += 3;
                } else if ((i + 4) <= str.length() && str.substring(i, i + 4).equals("&gt;")) {
                    rString.append('>');
                    i += 3;
                } else if ((i + 6) <= str.length() && str.substring(i, i + 6).equals("&quot;")) {
                    rString.append('\"');
                    i += 5;
                } else if ((i + 5) <= str.length() && str.substring(i, i + 5).equals("&amp;")) {
                    rString.append('&');
                    i += 4;
                } else {
                    rString.append(ch);
                }
            } else {
                rString.append(ch);
            }
        }
        return rString.toString();
    }
    
    
}
