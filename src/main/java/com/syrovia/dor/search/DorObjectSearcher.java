/*
 * Fetches a single document by key field and value, then fills a response with chosen field values
 * and with the DOR objects stored in its DOR_FIELDS text. DorObjectSearch builds and runs the key
 * query. makeDORFieldsReturn copies and optionally highlights the requested fields and creates the
 * output lists, and SearchDorObject parses DOR_FIELDS line by line into those lists. The
 * highlighter is loaded with the request's query string rather than the key value. The output
 * lists are created before parsing, and the parser only fills lists that already exist.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.Work.DorSearcher.DorSearcherDataSetInput;
import com.syrovia.dor.Work.DorSearcher.DorSearcherDataSetOutput;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;
import com.syrovia.dor.api.common.query.IN2TermQuery;
import com.syrovia.dor.util.Highlighter;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.util.Const;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.search.NormalSearchObject;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.TopDocs;

public class DorObjectSearcher extends SearchHandler {

    /**
     * main 문서 검색 함수
     * @param request : 입력 정보
     * @param response : 결과 정보
     */
    public void DorObjectSearch(DorSearcherDataSetInput request, DorSearcherDataSetOutput response) throws Exception {
        Query               query       = null;
        HashSet<String>      querySet    = new HashSet<String>();
        Searchable         Searcher    = null;
        
        // A general search input is used only to turn the term query into the raw query and
        // field-weight strings that getQueryObject parses.
        SearchDataSetInputObject SearchInfo = new GeneralSearchDataSetInput();
        
        // Only the first hit is ever read, so one result is enough.
        final int           requiredHitsPerPage = 1;  // 하나만 찾는다.

        // 질의어 구성
        IN2TermQuery tquery = new IN2TermQuery(request.getKeyFieldName(), request.getKeyFieldValue());
        SearchInfo.setIN2Query(tquery);
        
        String[]    RawString   = new String[2];
                                // 0 : 원문 질의어
                                // 1 : 필드 가중치 문자열
        
        RawString[0] = SearchInfo.getRawQueryString();
        RawString[1] = SearchInfo.getRawFieldWeightString();
        
        query = getQueryObject(RawString[0], RawString[1], querySet);
        
        // Whatever getQueryObject added to querySet is dropped here; the only word later given to
        // the highlighter is request.getQuery().
        querySet.clear();
        querySet.add(request.getQuery());
        
        NormalSearchObject qObj = new NormalSearchObject(query, null, null, RawString, 0f, false);
        
        // 질의어로 쿼리를 만들지 못할 경우 사용자 에러
        if(query == null)
            throw new Exception("질의어가 없음");

        // 질의
        try {
            // The searcher opened here is closed in the finally block whether the search succeeds
            // or throws.
            Searcher = Searchable.createSearcher(request.getIndexName());
            
            TopDocs tdoc = Searcher.search(qObj, requiredHitsPerPage);
            
            LogUtil.Searcher.info("Hit = {} query = {}", tdoc.totalHits, query);
            
            // No match is reported to the caller as an exception, not as an empty response.
            if (tdoc.totalHits == 0)
                throw new Exception("no result");
            
            makeDORFieldsReturn(request, Searcher, tdoc, querySet, response);
            
        } catch(Exception e) {
        	throw e;
        } finally {
            if(Searcher != null)
                Searcher.close();
        }
    }

    private void makeDORFieldsReturn(DorSearcherDataSetInput request,
            Searchable Searcher, TopDocs hits, HashSet<String> queryWords,
            DorSearcherDataSetOutput response) throws Exception 
            {
                if (hits == null)
                    return;
                if (hits.scoreDocs.length == 0)
                    return;
                
                // 읽어올 필드 목록 구성
                Set<String>                     loadfld    = new HashSet<String>();
                
                for (int i=0; i<request.getReturnField().size(); i++)
                {
                    String fldName = request.getReturnField().get(i).getField();
                    loadfld.add(fldName);
                }
                // DOR_FIELDS is loaded even when not listed as a return field, because
                // SearchDorObject parses it below.
                loadfld.add("DOR_FIELDS");
                
                Map<String, String> document = Searcher.getDocValue(hits.scoreDocs[0].doc, loadfld);
                Highlighter highlighter = new Highlighter();
                
                // 하이라이팅 작업
                Iterator<String> it = queryWords.iterator();
                while( it.hasNext()) { // 전체 쿼리 패턴에 대한 반복문
                    highlighter.insertQuery(it.next());
                }
                
                String fieldName;
                String valueStr;
                
                for (int i=0; i<request.getReturnField().size(); i++)
                {
                    fieldName = request.getReturnField().get(i).getField();
                    valueStr = document.get(fieldName);

                    // 문서에 이건 있다.
                    if(valueStr != null)
                    {
                        if (request.getReturnField().get(i).isHighlight())
                            valueStr = highlighter.getHilight(valueStr, 
                                                                request.getHead(), 
                                                                request.getTail(), 
                                                                -1);
                        response.setFieldValue(fieldName, valueStr);
                    }
                }
                
                // Each set bit of the return code creates an empty list under its name;
                // SearchDorObject appends only to lists that exist, so the code chooses which of
                // text, position and type come back.
                int dorReturnFieldCode = request.getDorReturnFieldCode(); 
                        
                if( (dorReturnFieldCode & Const.DOR_RETURN_FIELD_TEXT) != 0)
                    response.setDorObjectList("KAY_0505_TEXT", new ArrayList<String>());
                if( (dorReturnFieldCode & Const.DOR_RETURN_FIELD_POS) != 0)
                    response.setDorObjectList("KAY_0505_POS", new ArrayList<String>());
                if( (dorReturnFieldCode & Const.DOR_RETURN_FIELD_TYPE) != 0)
                    response.setDorObjectList("KAY_0505_TYPE", new ArrayList<String>());
               
                // dorReturnField 데이터가 없다면 리턴한다.
                if(request.getDorReturnField() == null || request.getDorReturnField().size() == 0)
                    return;
                    
                // Dor 필드 처리 하기
                valueStr = document.get("DOR_FIELDS");
                SearchDorObject(valueStr, request, highlighter, response);
                    
            }
    
    /**
     * 도큐먼트에서 각 DOR 객체를 처리하는 부분
     * 텍스트, 셀, 이미지, 오브젝트 처리
     * @param Dor_Field_Value : 도큐먼트 필드
     * @param request : 입력정보
     * @param highlighter : 하이라이트 객체
     * @param response : 결과 정보
     */
    private void    SearchDorObject(String Dor_Field_Value,
                                    DorSearcherDataSetInput request,
                                    Highlighter highlighter,
                                    DorSearcherDataSetOutput response)
    {
        // Mask bits select line types: 1 for T, 2 for C, 4 for I, 8 for O. DOR_OBJECT, DOR_CHART
        // and DOR_EMBED all map to 8, and DOR_FIELDS selects every type.
        short       bitSearch     = 0;
        
        if(request.getDorReturnField().contains("DOR_FIELDS"))
            bitSearch = 255;                                
        else
        {
            if(request.getDorReturnField().contains("DOR_TEXT"))
                bitSearch |= (byte)1;
            if(request.getDorReturnField().contains("DOR_CELL"))
                bitSearch |= (byte)2;
            if(request.getDorReturnField().contains("DOR_IMAGE"))
                bitSearch |= (byte)4;
            if(request.getDorReturnField().contains("DOR_OBJECT"))
                bitSearch |= (byte)8;
            if(request.getDorReturnField().contains("DOR_CHART"))
                bitSearch |= (byte)8;            
            if(request.getDorReturnField().contains("DOR_EMBED"))
                bitSearch |= (byte)8;  
        }
        
        // Each line of the value is a type letter, then optionally a comma, a position of digits
        // and commas, a space and the paragraph; for example "T,4,5 hello" gives type T, position
        // "4,5" and paragraph "hello".
        String              dorPostion;
        String              dorParagraph;
        
        int                 paraStart       = 0,
                            paraNext        = 0;
                        

        // The position and type of the last accepted line, reused by continuation lines that carry
        // neither.
        String              prv_dorPosition = null;
        char                prv_dorType     = 0;
        
        boolean             bQuitFor        = false;
        paraStart = 0;
        
        // 각 줄 처리 후 다음 줄의 시작으로 이동
        for(; !bQuitFor; paraStart = paraNext + 1){
            
            if (paraStart >= Dor_Field_Value.length()) {
                bQuitFor = true;
                break;
            }
            
            // 한 줄의 끝 찾기
            paraNext = Dor_Field_Value.indexOf('\n', paraStart);
            
            // The last line has no newline, so it ends at the end of the value and the loop stops
            // after it.
            if (paraNext < 0) 
            {
                paraNext = Dor_Field_Value.length();
                bQuitFor    = true;
            }

            // 타입값 조사
            char dorType_t = Dor_Field_Value.charAt(paraStart);

            // A line that starts with no known type letter, including an empty line, continues the
            // last typed line when that line passed the filter. It is dropped otherwise, or if there
            // is none yet.
            if(dorType_t!='T' && dorType_t!='C' && dorType_t!='I' && dorType_t!='O')
            {
                if(prv_dorType!=0)
                    dorType_t = prv_dorType;
                else
                    continue;
            }
            else
            {
                // 검색 범위에 포함되어있는지 확인
                prv_dorType = 0;
                if     (dorType_t == 'T' && (bitSearch&1)==0)
                    continue;
                else if(dorType_t == 'C' && (bitSearch&2)==0)
                    continue;
                else if(dorType_t == 'I' && (bitSearch&4)==0)
                    continue;
                else if(dorType_t == 'O' && (bitSearch&8)==0)
                    continue;
                prv_dorType = dorType_t;
            }
            
            // 포지션값 조사
            int i = paraStart;

            // A type letter that is the last character of the whole value ends processing; return
            // leaves the method, not only the loop.
            if(++i >= Dor_Field_Value.length())
            {
                bQuitFor    = true;
                return;
            }
            
            // A comma right after the type letter introduces a position; otherwise the whole line,
            // type letter included, is a continuation under the previous position.
            if (Dor_Field_Value.charAt(i) == ',') 
            {
                i++;
                //포지션값이 4,5같이 나오는 예외처리를 해야한다.
                boolean isNotNum = false;
                for (int idx = i; idx < paraNext; idx++) 
                {
                    if (Dor_Field_Value.charAt(idx) == ' ') {break;}
                    
                    // Only digits and commas may come before the first space, so "T,4,5 text" has
                    // a position while "T,note text" does not.
                    if (!((Dor_Field_Value.charAt(idx) >= '0' && Dor_Field_Value.charAt(idx) <= '9') || Dor_Field_Value.charAt(idx) == ','))
                    {
                        isNotNum = true;
                        break;
                    }
                } // end_for (int idx = i; idx < paraNext; idx++) //
                
                // A line whose comma is not followed by a number is treated as continuation text:
                // it takes the previous position, keeps the whole line as its paragraph, and is
                // dropped if no position has been seen yet.
                if(isNotNum)
                {
                    if(prv_dorPosition!=null)
                    {
                        dorPostion = prv_dorPosition;   
                        dorParagraph = Dor_Field_Value.substring(paraStart,paraNext);
                    }
                    else
                        continue;
                    
                } // end_if (isNotNum) //
                else
                {
                    // 포지션값 조사 
                    int j = i;
                    
                    while( j < paraNext ){
                        if (Dor_Field_Value.charAt(j) == ' ') 
                        {
                            break;
                        }
                        j++;
                    } // end_while( j < paraNext ) //
                    
                    dorPostion = Dor_Field_Value.substring(i, j);
    
                    // Remembered so later lines without their own position inherit it.
                    prv_dorPosition = dorPostion;
    
                    // Math.min keeps the start inside the line when no space follows the position:
                    // "C,7" yields position "7" and an empty paragraph.
                    dorParagraph = Dor_Field_Value.substring(Math.min(j+1, paraNext),paraNext);
                } // end_if (isNotNum) //
            }
            else
            {
                if(prv_dorPosition!=null)
                {
                    dorPostion = prv_dorPosition;   
                    dorParagraph = Dor_Field_Value.substring(paraStart,paraNext);
                }
                else
                    continue;
            }
            
            String dorHilight;
            // Without a query to return, the paragraph goes out unmarked and is never filtered.
            if (!request.getReturnQueryExist()) 
                dorHilight = dorParagraph;
            else 
            {
                dorHilight = highlighter.getHilight(dorParagraph, 
                                                    request.getHead(), 
                                                    request.getTail(), 
                                                    -1
                                                    );
                // Unchanged length means the highlighter added nothing, so with highlighting on
                // only paragraphs it altered are returned.
                if(dorHilight.length()== dorParagraph.length())
                    continue;
            }
            
            // The three lists get one entry per accepted paragraph, so the same index refers to
            // the same paragraph in each list that exists.
            List<String> TempValueList = null;
            TempValueList = response.getDorObjectListByName("KAY_0505_TEXT");
            
            if( TempValueList != null)
                TempValueList.add(dorHilight);
            
            TempValueList = response.getDorObjectListByName("KAY_0505_POS");
            
            if( TempValueList != null)
                TempValueList.add(dorPostion);
            
            TempValueList = response.getDorObjectListByName("KAY_0505_TYPE");
                        
            if(TempValueList != null)
            {
                if(dorType_t == 'T') {
                    TempValueList.add("DOR_TEXT");
                }
                else if(dorType_t == 'C') {
                    TempValueList.add("DOR_CELL");
                }
                else if(dorType_t == 'I') {
                    TempValueList.add("DOR_IMAGE");
                }
                else if(dorType_t == 'O') {
                    TempValueList.add("DOR_OBJECT"); 
                }
            }
        }
    }
}
