/*
 * Converts query data to and from the DORM socket XML on both ends of the exchange: client_build
 * writes a DorSearcherDataSetInput as request XML, server_parse reads that XML back into an input
 * set, server_build writes the DorSearcherDataSetOutput as result XML, and client_parse reads the
 * result into the output set. The build methods share the inherited xmlString buffer and reset it
 * first, and the parse methods reuse the inherited builder and document fields. request and
 * response are the objects handed to the superclass, cast to their concrete types, so the
 * constructor needs exactly these two data set classes.
 */
package com.syrovia.dor.Work.DorSearcher;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class DorSearcherDataGeneratorXml extends XmlDataGenerator {

    private DorSearcherDataSetInput request = null;
    private DorSearcherDataSetOutput response = null;

    /**
     * The casts throw ClassCastException at construction if other WorkDataSet types are passed.
     */
    public DorSearcherDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) {
        super(InputData, OutputData);
        request = (DorSearcherDataSetInput) InputData;
        response = (DorSearcherDataSetOutput) OutputData;
    }

    //전달인자와 함께 요청을 만드는 xml
    @Override
    public String client_build() throws Exception {


        // Clearing the shared buffer keeps output from an earlier build on this generator out of
        // the new message.
        xmlString.setLength(0);

        //xml header

        xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        //시작

        xmlString.append("<DORM-SOCKET-BODY>\n");
        xmlString.append("\t<DORM-FUNCTION>" + request.getFunctionName() + "</DORM-FUNCTION>\n");

        //인덱스 패스 지정

        xmlString.append("\t<DORM-INDEXPATH>\n");
        xmlString.append("\t\t<DORM-LIST>");
        xmlString.append(request.getIndexName());
        xmlString.append("</DORM-LIST>\n");
        xmlString.append("\t</DORM-INDEXPATH>\n");

        //하이라이트용 쿼리 지정

        xmlString.append("\t<DORM-QUERY>\n");
        xmlString.append("\t\t<DORM-LIST>");
        // The query, highlight tags and key value go through spCharEncode, while the index name,
        // key field name and field names below are appended as they are.
        xmlString.append(spCharEncode(request.getQuery()));
        xmlString.append("</DORM-LIST>\n");
        xmlString.append("\t</DORM-QUERY>\n");

        //하이라이트 앞 토큰 지정(아무것도 지정하지 않을 경우는 <b>를 디폴트로 사용)

        xmlString.append("\t<DORM-FRONTTAG>");
        xmlString.append(spCharEncode(request.getHead()));
        xmlString.append("</DORM-FRONTTAG>\n");

        //hilighter 뒷 토큰
        xmlString.append("\t<DORM-REARTAG>");
        xmlString.append(spCharEncode(request.getTail()));
        xmlString.append("</DORM-REARTAG>\n");

        //DORM_RETURN fields

        ArrayList<DorSearcherDataSetInput.iCls_ReturnField> returnfld = request.getReturnField();
        // With no return fields the whole DORM-RETURN element is left out, which server_parse
        // accepts because it checks for that element.
        if (returnfld.size() != 0) {
            xmlString.append("\t<DORM-RETURN>\n");
            for (int i = 0; i < returnfld.size(); i++) {
                xmlString.append("\t\t<DORM-LIST HIGHLIGHT=\"" + returnfld.get(i).isHighlight() + "\">");
                xmlString.append(returnfld.get(i).getField());
                xmlString.append("</DORM-LIST>\n");
            }
            xmlString.append("\t</DORM-RETURN>\n");
        }

        // get doc rel's values
        // 하나의 객체를 가져오기 위한 xml설정

        xmlString.append("\t<DORM-DOCUMENT-DUMP DOCID=\"");
        xmlString.append(spCharEncode(request.getKeyFieldValue()));// unique key
        xmlString.append("\" IDFIELD=\"");
        xmlString.append(request.getKeyFieldName());//unique key가 정의된 필드명
        xmlString.append("\" NAME=\"");
        // Each bit fills one attribute and a clear bit leaves it empty; for code 5 (0x1|0x4) the
        // tag reads NAME="KAY_0505_TEXT" POS="" FIELD="KAY_0505_TYPE".
        if ((request.getDorReturnFieldCode() & 0x1) != 0) {
            xmlString.append("KAY_0505_TEXT");
        }
        xmlString.append("\" POS=\"");
        if ((request.getDorReturnFieldCode() & 0x2) != 0) {
            xmlString.append("KAY_0505_POS");
        }
        xmlString.append("\" FIELD=\"");
        if ((request.getDorReturnFieldCode() & 0x4) != 0) {
            xmlString.append("KAY_0505_TYPE");
        }

        String match;
        // MATCH is true only with a non-empty query and the matched-highlight flag set; either one
        // missing gives false.
        if (((request.getQuery()).equals("") == false) && (request.getReturnQueryExist() == true)) {
            match = "true";
        } else {
            match = "false";
        }
        xmlString.append("\" MATCH=\"");
        xmlString.append(match);
        xmlString.append("\">\n");

        if (request.getDorReturnField() != null) {
            for (int i = 0; i < request.getDorReturnField().size(); i++) {
                xmlString.append("\t\t<DORM-LIST>");
                xmlString.append(request.getDorReturnField().get(i));
                xmlString.append("</DORM-LIST>\n");
            }
        }
        xmlString.append("\t</DORM-DOCUMENT-DUMP>\n");

        xmlString.append("</DORM-SOCKET-BODY>\n");
        return xmlString.toString();
    } // end of client_build

    //////////////////////////////////////////////////////////////////////////

    @Override
    public void client_parse(String Contents) throws Exception {
        // Expects the shape server_build writes; every root child other than DORM-RESULT becomes a
        // plain field, so the DORM-FUNCTION element is stored as a field with value GeneralResult.
        document = builder.build(new StringReader(Contents));
        Element root = document.getRootElement();
        List<Element> childNodes = root.getChildren();
        for (int i = 0; i < childNodes.size(); i++) {
            Element node = childNodes.get(i);
            String NodeName = node.getName();
            if (NodeName.equals("DORM-RESULT")) {
                List<Element> dorm_list = node.getChildren();

                for (int j = 0; j < dorm_list.size(); j++) {
                    Element dnode = dorm_list.get(j);
                    // NodeName is reused here for the NAME attribute; a later list with the same
                    // NAME replaces the earlier one in the output table.
                    NodeName = dnode.getAttributeValue("NAME");
                    List<Element> value_list = dnode.getChildren();

                    ArrayList<String> vList = new ArrayList<String>();
                    for (int k = 0; k < value_list.size(); k++) {
                        Element tnode = value_list.get(k);
                        vList.add(tnode.getText());
                    }
                    response.setDorObjectList(NodeName, vList);
                }
            } else { // DORM-RESULT 이외의 노드는 필드 값으로 저장
                // getText keeps surrounding whitespace, unlike the getTextTrim used in
                // server_parse.
                String Value = node.getText();
                response.setFieldValue(NodeName, Value);
            }
        }
        // The return flag is set only after every node was stored; a parse exception leaves it
        // unchanged.
        response.setReturnFlag(true);
    } // end of client_parse

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public String server_build() throws Exception {

        // A failed search (return flag false, as DorSearcherWorker sets it) gets the inherited
        // default reply instead of a result body.
        if (!response.getReturnFlag()) {
            return buildDefaultReturn();
        }

        xmlString.setLength(0);

        //xml select header

        xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        //시작

        xmlString.append("<DORM-SOCKET-BODY>\n");
        xmlString.append("<DORM-FUNCTION>GeneralResult</DORM-FUNCTION>\n");

        xmlString.append("<DORM-RESULT>\n");
        Map<String, List<String>> ObjectList = response.getDorObjectList();
        // Hashtable key order is unspecified, so named lists and fields may come out in a
        // different order than they were inserted.
        Iterator<String> ot = ObjectList.keySet().iterator();
        while (ot.hasNext()) {
            String fldName = ot.next();
            List<String> lists = response.getDorObjectListByName(fldName);
            if (lists != null) {
                xmlString.append("<DORM-LIST NAME=\"" + fldName + "\">\n");
                for (int i = 0; i < lists.size(); i++) {
                    xmlString.append("\t<DORM-LIST>" + spCharEncode(lists.get(i)) + "</DORM-LIST>\n");
                }
                xmlString.append("</DORM-LIST>\n");
            }
        }
        xmlString.append("</DORM-RESULT>\n");
        Iterator<String> it = response.getFields().keySet().iterator();
        while (it.hasNext()) {
            String Name = it.next();
            String Value = response.getFieldValue(Name);
            // Field names become element names without encoding; only values pass through
            // spCharEncode.
            xmlString.append("\t<" + Name + ">" + spCharEncode(Value) + "</" + Name + ">\n");
        }
        xmlString.append("</DORM-SOCKET-BODY>\n");
        return xmlString.toString();
    } // end of server_build

    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void server_parse(String Contents) throws Exception {
        // DORM-INDEXPATH, DORM-QUERY and DORM-DOCUMENT-DUMP must be present, since getChild
        // returns null for a missing child and the chained calls below would throw
        // NullPointerException.
        document = builder.build(new StringReader(Contents));
        Element root = document.getRootElement();

        // index path information
        String IndexName = root.getChild("DORM-INDEXPATH").getChildText("DORM-LIST");

        // Query
        String highlightQuery = root.getChild("DORM-QUERY").getChildText("DORM-LIST");
        request.setQuery(highlightQuery);

        // Highlight tag
        String frontTag = root.getChildText("DORM-FRONTTAG");
        String rearTag = root.getChildText("DORM-REARTAG");
        // If either tag element is missing, getChildText returns null and setHighlightTag refuses
        // the pair, so both default tags stay.
        request.setHighlightTag(frontTag, rearTag);

        // DORM_RETURN fields
        Element CheckEle = root.getChild("DORM-RETURN");
        if (CheckEle != null) {
            List<Element> ReturnField = CheckEle.getChildren("DORM-LIST");

            for (int i = 0; i < ReturnField.size(); i++) {
                Element fld = ReturnField.get(i);
                String fldName = fld.getTextTrim();
                String highlight = fld.getAttributeValue("HIGHLIGHT");
                // Boolean.parseBoolean gives false for a missing HIGHLIGHT attribute or any value
                // other than "true" ignoring case.
                request.addReturnField(fldName, Boolean.parseBoolean(highlight));
            }
        }

        // get doc rel's values
        // DORM_DOCUMENT_DUMP fields and properties
        Element dump = root.getChild("DORM-DOCUMENT-DUMP");
        String docid = dump.getAttributeValue("DOCID");// doc id
        String idfield = dump.getAttributeValue("IDFIELD");// id field
        String name = dump.getAttributeValue("NAME");// get results
        String pos = dump.getAttributeValue("POS");// pos datas?
        String field = dump.getAttributeValue("FIELD");// 문서의 필드값들?
        String match = dump.getAttributeValue("MATCH");// boolean (is matched?)

        // Passed in the order setDocument expects: index, key field name, then the key value taken
        // from DOCID.
        request.setDocument(IndexName, idfield, docid);

        // DORM_DOCUMENT_DUMP fields
        StringBuffer fieldNameList = new StringBuffer();
        List<Element> DocDumpList = root.getChild("DORM-DOCUMENT-DUMP").getChildren("DORM-LIST");
        // Every name gets a trailing slash, e.g. fields a and b give "a/b/"; setDorReturnField
        // splits on the slash and drops the empty tail, and a name that itself contains a slash is
        // split in two.
        for (int i = 0; i < DocDumpList.size(); i++) {
            Element fld = DocDumpList.get(i);
            fieldNameList.append(fld.getTextTrim());
            fieldNameList.append("/");
        }
        int dorReturnFieldCode = 0;
        // A bit is set when its attribute holds a value. client_build always writes all three
        // attributes and leaves the value empty when the bit is clear.
        if (name != null && name.length() > 0) {
            dorReturnFieldCode |= 0x1;
        }
        if (pos != null && pos.length() > 0) {
            dorReturnFieldCode |= 0x2;
        }
        if (field != null && field.length() > 0) {
            dorReturnFieldCode |= 0x4;
        }

        // When all three attributes are empty the code stays 0, so setDorReturnField records error
        // -4 and stores neither the list nor the match flag.
        request.setDorReturnField(dorReturnFieldCode, fieldNameList.toString(), Boolean.parseBoolean(match));
    } // end of server_parse

} // end of class DorSearcherDataGeneratorXml
