package com.syrovia.dor.api.common.pairwise;

import com.syrovia.dor.util.Highlighter;
import com.syrovia.tms.api.IN2TMSAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;

public class CandidateDoc{
	/**
	 * Per-field state: the content, the analysis settings, and the analyzed terms cached after the
	 * first getFeature call.
	 */
	public final class FieldInfo{
		
		String Lang = "KOR";
		String Content = null;
		int MaxFeCount = 30;
		float Weight = 1.0f;
		String[][] Feature = null;
		ArrayList<String> MatchKeyword = null;
		String SimAnalyzer ="FEATURE"; 
		
		public FieldInfo(String Lang, String Content, int MaxFeCount, float Weight, String SimAnalyzer){
			this.Lang = Lang;
			this.Content = Content;
			this.MaxFeCount = MaxFeCount;
			this.Weight = Weight;
			// A null analyzer name keeps the "FEATURE" default.
			if(SimAnalyzer != null)
				this.SimAnalyzer = SimAnalyzer;
		}
		
		public String getLang(){
			return Lang;
		}
		public String getContent(){
			return Content;
		}
		public int getMaxFeCount(){
			return MaxFeCount;
		}
		public String getSimAnalyzer(){
			return SimAnalyzer;
		}
		public String[][] getFeature(){
			return Feature;
		}
		public float getWeight(){
			return Weight;
		}
		public void setFeature(String[][] Feature){
			this.Feature = Feature;
		}
		public void setMatchKeyword(ArrayList<String> MatchKeyword){
			this.MatchKeyword = MatchKeyword;
		}	
		public ArrayList<String> getMatchKeyword(){
			return MatchKeyword;
		}
		public String getHighLightString(String front, String back, int MaxSize){
			Highlighter highlighter = new Highlighter();
			if(MatchKeyword != null){
				for(int i=0; i<MatchKeyword.size();i++){
					// Chunked compound terms are joined with underscores. Each part is highlighted
					// separately, so "a_b" inserts "a" and "b".
					String[] parts = MatchKeyword.get(i).split("\\_");
					for(int j=0; j<parts.length;j++){
						highlighter.insertQuery(parts[j]);
					}
				}
			}
			String highString = highlighter.getHilight(Content, front, back, MaxSize);		
			// A new highlighter is built and closed on every call. Nothing is kept between calls.
			highlighter.close();

			return highString;
		}
	}//FieldInfo END
	
	private HashMap<String, FieldInfo> FieldList = new HashMap<String, FieldInfo>();
	private IN2TMSAnalyzer analyzer= null;

	
	/**
	 * 형태소분석에 사용할 분석기서버를 설정한다.
	 * @param AnalyzerServerIp 분석기서버 주소
	 * @param AnalyzerServerPort 분석기서버 포트
	 */
	public CandidateDoc(String AnalyzerServerIp, int AnalyzerServerPort) {
		// One analyzer connection is shared by all fields of this document.
		analyzer = new IN2TMSAnalyzer();
		analyzer.setServer(AnalyzerServerIp, AnalyzerServerPort);
	}
	
	/**
	 * 
	 * @param FieldName 필드이름 설정
	 * @param Content 필드내용 설정
	 * @param Lang 필드언어 설정
	 * @param MaxFeCount 필드별 최대어휘량 지정
	 */
	public void addField(String FieldName, String Content, String Lang, int MaxFeCount){ //weight == 1.0f
		addField(FieldName, Content, Lang, MaxFeCount, 1.0f);
	}
	
	/**
	 * @param FieldName 필드이름 설정
	 * @param Content 필드내용 설정
	 * @param Lang 필드언어 설정
	 * @param MaxFeCount 필드별 최대어휘량 지정
	 * @param weight 필드별 가중치 설정( 1.0이면 가중치 없음)
	 */
	public void addField(String FieldName, String Content, String Lang, int MaxFeCount, float weight){
		// Adding a field name that already exists replaces its entry. That drops its cached terms
		// and matched keywords.
		FieldList.put(FieldName, new FieldInfo(Lang, Content, MaxFeCount, weight, null));
	}
	
	/**
	 * @param FieldName 필드이름 설정
	 * @param Content 필드내용 설정
	 * @param Lang 필드언어 설정
	 * @param MaxFeCount 필드별 최대어휘량 지정
	 * @param weight 필드별 가중치 설정( 1.0이면 가중치 없음)
	 * @param SimAnalyzer 유사도 분석을 위한 형태소분석방법 지정(TRINDEX, FEATURE)
	 */
	public void addField(String FieldName, String Content, String Lang, int MaxFeCount, float weight, String SimAnalyzer){
		FieldList.put(FieldName, new FieldInfo(Lang, Content, MaxFeCount, weight, SimAnalyzer));
	}
	
	/**
	 * 문서에 등록된 필드명 전체를 가져옴
	 * @return 필드명 배열
	 */
	public String[] getFieldNameList(){
		String[] NameList = new String[FieldList.size()];
		// Names come out in HashMap order, not in the order the fields were added.
		FieldList.keySet().toArray(NameList);
			
		return NameList;
	}
	
	/**
	 * 필드별 지정된 가중치를 반환(필드가 없으면 0)
	 * @param FieldName 필드명
	 * @return 가중치
	 */
	public float getWeight(String FieldName){
		FieldInfo info = FieldList.get(FieldName);
		// A missing field has weight 0, so it contributes nothing to a comparison.
		if(info == null)
			return 0.0f;
		return info.getWeight();
	}
	
	
	/**
	 * 질의문서와 매칭된 키워드를 설정
	 * @param MatchKeywordList : 키워드리스트
	 * @param FieldName	: 해당매칭된 키워드가 나타난 필드명
	 */
	public void setMatchingKeyword(ArrayList<String> MatchKeywordList, String FieldName){
		FieldInfo info = FieldList.get(FieldName);
		if(info != null){
			info.setMatchKeyword(MatchKeywordList);
		}
	}
	
	/**
	 * 필드별 질의문서와 매칭된 키워드를 반환
	 * @param FieldName	: 매칭된 키워드를 확인할 질의문서의 필드명
	 * @return 매칭된 키워드리스트
	 */
	public ArrayList<String> getMatchKeyWord(String FieldName){
		FieldInfo info = FieldList.get(FieldName);
		if(info == null)
			return null;
		return info.getMatchKeyword();
	}
	
	/**
	 * 필드에 대한 키워드를 하이라이팅한 결과 텍스트를 반환함
	 * @param front : 하이라이팅 태그 앞부분
	 * @param back : 하이라이팅 태그 뒷부분
	 * @param MaxSize : 결과 최대 크기
	 * @param FieldName : 하이라이팅을 원하는 필드명
	 * @return 하이라이팅된 결과문자열
	 */
	public String getHighlightString(String front, String back, int MaxSize, String FieldName){
		FieldInfo info = FieldList.get(FieldName);
		if(info == null)
			return "";
		return info.getHighLightString(front, back, MaxSize);
	}
	
	/**
	 * @param FieldName 	: 어휘량을 추출할 필드명
	 * @param UseChunk 		: 분절복합명사 관련 분석 옵션
	 * @return 분석기를 이용하여 추출한 필드의 어휘량, 한번 추출하면 캐시됨 (0: 어휘, 1: 어휘빈도수(또는 가중치))
	 */
	public String[][] getFeature(String FieldName, boolean UseChunk){
		String[][] Terms = (String[][])null; 
		FieldInfo info = FieldList.get(FieldName);
		// An unknown field gives null, not an empty array.
		if(info == null)
			return Terms;
		
		// The first result is cached per field. Later calls return it whatever UseChunk they pass.
		Terms = info.getFeature();
		if(Terms != null)
			return Terms;
		
		MakeSimilarityTerm maker = new MakeSimilarityTerm();
		maker.setAnalyzer(analyzer);
		
		Terms = maker.getAnalyzedStringAndCreateTerm(info.getContent(), info.getLang(), info.getMaxFeCount(), info.getSimAnalyzer(), UseChunk);
		
		info.setFeature(Terms);
		
		return Terms;
	}
}
