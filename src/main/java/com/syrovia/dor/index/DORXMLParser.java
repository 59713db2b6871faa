/*
 * Collects the text of DORM elements from an XML string into per-category buffers. parse runs a
 * Xerces SAX parser with this object as its handler. startElement clears the shared buffer,
 * characters fills it, and endElement classifies the tag and files the text. The category buffers
 * are never cleared, so repeated parse calls on one instance accumulate; the plane and field
 * buffers are read as package fields.
 */
package com.syrovia.dor.index;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class DORXMLParser extends DefaultHandler {
	private static final String XML_CELL_VALUE	 = "DORM-CELL";
	private static final String XML_OBJECT_VALUE = "DORM-OBJECT";
	private static final String XML_CHART_VALUE	 = "DORM-CHART";
	private static final String XML_IMAGE_VALUE  = "DORM-IMAGE";
	private static final String XML_EMBED_VALUE  = "DORM-EMBED";
	private static final String XML_TEXT_VALUE   = "DORM-TEXT";
	private static final String XML_SHEET_VALUE  = "DORM-SHEET";
	
	/**
	 * Holds the characters seen since the most recent start tag; null before the first element and
	 * after endDocument.
	 */
	private StringBuilder str_buffer     = null;

	
	//application에서 사용할 변수들.여기만 변경하면 됨.
	StringBuilder m_dorText		   = new StringBuilder();
	StringBuilder m_dorCell		   = new StringBuilder();
	StringBuilder m_dorImage	   = new StringBuilder();
	StringBuilder m_dorObject	   = new StringBuilder();
    StringBuilder m_dorPlaneText   = new StringBuilder();
    /**
     * Line n of this buffer pairs with line n of m_dorPlaneText: "type,raw text" when the element
     * had a position token, otherwise an empty line.
     */
    StringBuilder m_dorFieldText = new StringBuilder();
	@Override
	public void endDocument() throws SAXException {
		str_buffer = null;
	}
	
	public void characters(char[] ch, int start, int length) {
		if(length<1) return;
		// Chunks that are only line breaks are dropped: a single CR or LF, and any two-character
		// chunk that starts or ends with CR or LF, so "a\n" is dropped as well as "\r\n".
		if(length==1&&(ch[start]=='\r'||ch[start]=='\n')) return;
		if(length==2&&
				(ch[start]=='\r'||ch[start+1]=='\n'
				||ch[start]=='\n'||ch[start+1]=='\r'))
			return;
	    str_buffer.append(ch, start, length);
	}
	
	
    public void startElement(String uri, String name, String qName, Attributes atts) {
       // 버퍼 초기화
    	if(str_buffer==null)
    		str_buffer = new StringBuilder();
    	else str_buffer.setLength(0);
    }
    
    public void endElement (String uri, String name, String qName) {
    	// TEXT and SHEET share type 'T'; CHART, EMBED and OBJECT share 'O'; other tags return
    	// without touching any buffer.
    	char chType;
    	
    	// 태그 종류 판별
		if (qName.equals(XML_TEXT_VALUE))        chType = 'T';
		else if (qName.equals(XML_CELL_VALUE))   chType = 'C';
		else if (qName.equals(XML_IMAGE_VALUE))  chType = 'I';
		else if (qName.equals(XML_CHART_VALUE))  chType = 'O';
		else if (qName.equals(XML_EMBED_VALUE))  chType = 'O';
		else if (qName.equals(XML_OBJECT_VALUE)) chType = 'O';
		else if (qName.equals(XML_SHEET_VALUE))  chType = 'T';
		else return;

        if(str_buffer.length()<=0) return;
        
        String	szSentence   = null;
        String	szPos        = null;
		String	szPosSentence= str_buffer.toString();
		
		if(szPosSentence.length()<=0) return;

		// A space after a nonblank prefix splits off a position token: "p1 Hello " gives szPos
		// "p1" and sentence "Hello". Blank text after the space drops the element; a leading space
		// (pos 0) keeps the whole trimmed text with no position.
		int    pos = szPosSentence.indexOf ( 0x20 );
		if ( pos > 0 ) {
			szSentence = szPosSentence.substring(pos + 1).trim();
			if(szSentence.length()<=0) return;
			szPos      = szPosSentence.substring(0, pos);
		}
		else {
			szSentence = szPosSentence.trim();
		}

		if ( szSentence == null || szSentence.length() == 0 ) return;

		
		switch(chType) {
		case 'T': 
	    	if(m_dorText.length()>0) m_dorText.append("\n");
	    	m_dorText.append(szSentence);
			// The separator goes into both buffers together, keeping their lines aligned even when
			// no field entry follows.
			if(m_dorPlaneText.length() > 0) {
				m_dorPlaneText.append("\n"); m_dorFieldText.append("\n");
			}
	    	m_dorPlaneText.append( szSentence );
			if ( szPos != null ) {
				// The entry keeps the untrimmed raw text with its position, e.g. "T,p1 Hello ".
				m_dorFieldText.append( chType ); m_dorFieldText.append( ',' ); m_dorFieldText.append( str_buffer);
			}
			break;
	
		case 'C': 
	    	if(m_dorCell.length()>0) m_dorCell.append("\n");
	    	m_dorCell.append(szSentence);
			if(m_dorPlaneText.length() > 0) {
				m_dorPlaneText.append("\n"); m_dorFieldText.append("\n");
			}
	    	m_dorPlaneText.append( szSentence );
			if ( szPos != null ) {
				m_dorFieldText.append( chType ); m_dorFieldText.append( ',' ); m_dorFieldText.append( str_buffer);
			}
			break;
	
		case 'I': 
	    	if(m_dorImage.length()>0) m_dorImage.append("\n");
	    	m_dorImage.append(szSentence);
			if(m_dorPlaneText.length() > 0) {
				m_dorPlaneText.append("\n"); m_dorFieldText.append("\n");
			}
	    	m_dorPlaneText.append( szSentence );
			if ( szPos != null ) {
				m_dorFieldText.append( chType ); m_dorFieldText.append( ',' ); m_dorFieldText.append( str_buffer);
			}
			break;
	
		case 'O': 
		    if ( m_dorObject.length() > 0 ) m_dorObject.append("\n");
	    	m_dorObject.append(szSentence);
			if(m_dorPlaneText.length() > 0) {
				m_dorPlaneText.append("\n"); m_dorFieldText.append("\n");
			}
	    	m_dorPlaneText.append( szSentence );
			if ( szPos != null ) {
				m_dorFieldText.append( chType ); m_dorFieldText.append( ',' ); m_dorFieldText.append( str_buffer);
			}
			break;
		}
    }
    
	public String getDorTextString(){
		if(m_dorText.length()>0)
			return m_dorText.toString();
		// An empty buffer gives null, not an empty string.
		return null;
	}
	
	public String getDorImageString(){
		if(m_dorImage.length()>0)
			return m_dorImage.toString();
		return null;
	}
	
	public String getDorObjectString(){
		if(m_dorObject.length()>0)
			return m_dorObject.toString();
		return null;
	}
	
	public String getDorCellString(){
		if(m_dorCell.length()>0)
			return m_dorCell.toString();
		return null;
	}
    
	boolean parse(String dorXML) throws SAXException,IOException {
		SAXParser saxParser = new SAXParser();
		// 외부 엔티티 및 외부 DTD 로드 차단
		saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		saxParser.setContentHandler(this);
		// As error handler the inherited DefaultHandler ignores warnings and recoverable errors
		// and throws on fatal ones; with external entities and the external DTD disabled, only the
		// given string is read.
		saxParser.setErrorHandler(this);
        saxParser.parse(new InputSource(new StringReader(dorXML)));
        saxParser = null;
        // Always true; failures reach the caller as exceptions.
        return true;
	}
}
