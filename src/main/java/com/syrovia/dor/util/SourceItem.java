package com.syrovia.dor.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 인덱싱 단어 분석 결과(Tokens)를 담고 있는 객체.
 */
public class SourceItem {

    /**
     * Either 0 or a fixed flag. It is OR-ed into every mode given to addDocument and
     * getAnalyzedStream, so keys added through flip must already include it or lookups miss them.
     */
    private final long WordSpace;
    private final boolean isEqualOrgConv; // 원문과 변환문이 같을 경우 true

    private long m_AnalyzeMode = 0;
    private Map<Long, String> rs = new HashMap<Long, String>();

    /**
     * 생성자  
     * @param OriginalData 원문
     * @param ConvertData 변환문 
     * @param DorStoreData dor분석결과
     * @param isEqualOrgConv 원문과 변환문이 같을 경우 true
     * @param useWordSpace 분석 모드에 WordSpace 비트를 더할 경우 true
     */
    public SourceItem(String OriginalData, String ConvertData, String DorStoreData, boolean isEqualOrgConv, boolean useWordSpace){
    	this.isEqualOrgConv = isEqualOrgConv;
    	if (useWordSpace)
    		this.WordSpace = 1152921504606846976L;
    	else
    		this.WordSpace = 0;
    	// When original and converted text are equal, only the converted text is kept, and
    	// getOriginalData returns it.
    	if (isEqualOrgConv==false && OriginalData != null)
    		rs.put(268435456L,  OriginalData);
    	if (ConvertData != null)
    		rs.put(536870912L, ConvertData);
        if (DorStoreData != null)
        	rs.put(1073741824L,DorStoreData);
    }
    
    /**
     * doc 인덱싱, kor 인덱싱의 분석 모드를 합치기 위함
     */
    public void addDocument(long AnalyzeMode){
        m_AnalyzeMode |= AnalyzeMode | WordSpace;
    }

    /**
     * 인덱스 분석에 필요한 분석 모드 반환
     */
    public Long getAnalyzeMode(){
        return m_AnalyzeMode;
    }

    /**
     * 문서(doc_page) 분석 결과에 필드 분석 결과 합침
     */
    public void flip(Map<Long, String> AnalyzedMap){
        // Equal keys overwrite existing entries, including those set by the constructor.
        rs.putAll(AnalyzedMap);
    }

    public String getAnalyzedStream( long AnalyzeMode ){
        String result;
        AnalyzeMode |= WordSpace;
        result = rs.get(AnalyzeMode);
        if(result==null) result = "";
        
        return result;
    }

    public String getConvertData(){
    	return rs.get(536870912L);
    }
    public String getDORStoreData(){
    	return rs.get(1073741824L);
    }    
    public String getOriginalData(){
    	if (isEqualOrgConv)
    		return rs.get(536870912L);
        return rs.get(268435456L);
    }
}
