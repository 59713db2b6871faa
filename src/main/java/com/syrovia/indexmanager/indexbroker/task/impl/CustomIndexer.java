package com.syrovia.indexmanager.indexbroker.task.impl;

import com.syrovia.indexmanager.util.BrokerProperties;
import com.syrovia.indexmanager.util.IBConst;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.StrUtil;

import java.lang.reflect.Constructor;

import org.jdom.Element;

/**
 * 배치/증분 Streamable 구현 클래스로 색인을 수행하는 인덱서
 */
public class CustomIndexer extends BaseIndexer {

    //배치 실행 소속
    private Streamable BatchStreamer;
    // 증분 실행 소속
    private Streamable IncStreamer;

    // 누가 구동하고 있는가
    private Streamable CurrRunner;

    /**
     * Job이 시작하고, RUN되기 전에 호출함. 배치/증분의 클래스 명 확인
     */
    @Override
    protected boolean onCreate(Element root) {
        // 부모 클래스 초기화
        if (!super.onCreate(root)) {
            return false;
        }
        // 배치 태그 요소 찾기
        Element elem = root.getChild("BATCH");
        // 배치 소속 클래스 명 찾기
        String BatchClassName = elem.getChildTextTrim("CLASS_NAME");
        BatchStreamer = createStreamerClass(BatchClassName);

        //배치 클래스 생성 및 초기화
        if (!(BatchStreamer != null && BatchStreamer.init(elem))) {
            return false;
        }
        // 증분 태그 요소 찾기
        elem = root.getChild("INCREMENTAL");
        //증분 소속 클래스 명 찾기
        String IncClassName = elem.getChildTextTrim("CLASS_NAME");
        IncStreamer = createStreamerClass(IncClassName);

        //증분 클래스 생성 및 초기화
        if (!(IncStreamer != null && IncStreamer.init(elem))) {
            return false;
        }

        //입력된 최대 Row 레코드 수 오버라이드
        m_masterSchema.maxRows = 1;

        //성공
        return true;
    }

    /**
     * Job RUN 구동
     */
    @Override
    protected boolean run(RUN_ARGUMENT runType) {
        if (runType == RUN_ARGUMENT.BATCH) {
            //구동 주체 Batch로 지정
            CurrRunner = BatchStreamer;
        } else if (runType == RUN_ARGUMENT.INCREMENTAL) {
            //구동 주체 증분으로 지정
            CurrRunner = IncStreamer;
        } else {
            return false;
        }

        if (CurrRunner.isRealTimeIndex()) {
            setRealTimeIndex();
        }

        try {
            //db 연결 시도
            CurrRunner.connect();

            CurrRunner.skip();

            long l_starttime = System.currentTimeMillis();

            int currCount = 0, totalCount = 0;
            while (CurrRunner.hasNext()) {
                currCount++;

                //중지 요청 시 종료
                if (bStopRequest()) {
                    return true;
                }

                //입력 데이터 SET 클리어
                m_realSourceMap.clear();
                KeyTerm EtcMap = new KeyTerm();

                Streamable.INDEX_TYPE Case = CurrRunner.next(m_realSourceMap, EtcMap);
                KeyTerm Key = MakeKeyData();

                boolean dumpresult;
                // 케이스별 처리
                if (Case == Streamable.INDEX_TYPE.INSERT) {//INSERT
                    dumpresult = addDocumentProcess(Key, IBConst.STATUS_INSERT, EtcMap);
                } else if (Case == Streamable.INDEX_TYPE.UPDATE) {//UPDATE
                    dumpresult = addDocumentProcess(Key, IBConst.STATUS_UPDATE, EtcMap);
                } else {//DELETE
                    dumpresult = deleteDocumentProcess(Key, EtcMap);
                }

                //삭제 또는 저장 예외 처리
                if (!dumpresult) {
                    increaseFailCount();
                    LogUtil.IndexBroker.info("STATISTICS | DUMP FAIL {} : {}", m_masterSchema.batIndexName, Key);
                    return true;
                }

                //성공 완료
                increaseSuccessCount();

                if (!CurrRunner.isRealTimeIndex()) {
                    if ((currCount % BrokerProperties.LogWriteRatio) == 0) {
                        String leftTime = StrUtil.calcIndexTime(System.currentTimeMillis() - l_starttime, currCount,
                                totalCount);
                        LogUtil.IndexBroker.info("STATISTICS | DUMP {} : {} {}",
                                new Object[]{m_masterSchema.batIndexName, Key, leftTime});
                    }
                }
            }// end while
        } catch (Exception e) {
            // 예외상황 출력
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 검색 엔진에 입력 시작
     */
    @Override
    protected void IndexStart(String indexName, KeyTerm Key, int Case, KeyTerm EtcInfo) throws Exception {
        CurrRunner.IndexStart(indexName, Key, Case, EtcInfo);
    }

    /**
     * 검색 엔진에 입력 완료
     */
    @Override
    protected void IndexComplete(String indexName, KeyTerm Key, int Case, KeyTerm EtcInfo) throws Exception {
        CurrRunner.IndexComplete(indexName, Key, Case, EtcInfo);
    }

    /**
     * 인덱싱 완료후 리소스 반환 및 close
     */
    @Override
    protected void close(RUN_ARGUMENT runType) throws Exception {
        CurrRunner.close();
    }

    /**
     * 문서 키 이름 및 값 획득
     */
    private KeyTerm MakeKeyData() {
        return new KeyTerm(IndexKeyNameSourceID.name, m_realSourceMap.get(IndexKeyNameSourceID.value).data);
    }

    /**
     * 실행 주체 클래스 매핑
     */
    private Streamable createStreamerClass(String ClassName) {
        // 속성 초기화
        Streamable StreamClass = null;

        // 예외처리 기반 MAPPING 시작
        try {
            // 리플렉션으로 클래스 로드
            Class<?> runner = Class.forName(ClassName, true, com.syrovia.indexmanager.util.ClassPathUpdater.LOADER);
            // 기본 생성자용 빈 매개 변수 타입 배열
            Class[] args = new Class[0];
            // 생성자 획득
            Constructor<?> con = runner.getConstructor(args);
            // 인스턴스 생성
            StreamClass = (Streamable) con.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StreamClass;
    }
}
