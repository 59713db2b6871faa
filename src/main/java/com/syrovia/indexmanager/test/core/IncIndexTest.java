/*
 * Enumerates every insert/update/delete sequence up to a given length that a small state machine
 * accepts, and writes each as one line to a file. It then replays each line against a live index.
 * The operations are queued in a database table, a single incremental run of an index broker is
 * triggered and waited on, and the index is searched. The test passes when the document count
 * matches what the last operation implies. Calls must follow this order: init opens the writer,
 * initDB, createAutoMata writes and closes the file, then initServer with test or initMultiServer
 * with Multitest read that same file.
 */
package com.syrovia.indexmanager.test.core;

import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.IN2StdSearcher;
import com.syrovia.indexmanager.indexbroker.server.IndexBroker;
import com.syrovia.indexmanager.indexbroker.task.TaskRunnable;
import com.syrovia.indexmanager.indexbroker.task.impl.schema.STDIndexSchema;
import com.syrovia.indexmanager.util.BrokerProperties;
import com.syrovia.indexmanager.util.ServerInfo;
import com.syrovia.indexmanager.util.db.DBUtil;
import com.syrovia.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IncIndexTest
{
    /*
     * D=delete U=update I=insert
     * 
     * Incremental indexing 연산 순서에 대한 상태 전이 규칙 ({현재 상태, 연산, 다음 상태})
     * 
     * 위 규칙을 기반으로 Automata를 생성하여 지정한 길이까지 가능한 모든 조합에 대해서 테스트 하려함
     * 
     * 최종결과는 마지막 연산 기준으로 판정
     */
    private final char[][] Rule1 = new char[][]
    {
            { 'S', 'I', '1' },
            { '1', 'D', '2' },
            { '1', 'U', '3' },
            { '3', 'U', '3' },
            { '3', 'D', '2' },
            { '2', 'I', '1' } };

    /*
     * 문서가 이미 존재하는 상태에서 시작하는 규칙
     */
    private final char[][] Rule2 = new char[][]
    {
            { 'S', 'D', '2' },
            { 'S', 'U', '3' },
            { '2', 'I', '1' },
            { '3', 'U', '3' },
            { '3', 'D', '2' },
            { '1', 'D', '2' },
            { '1', 'U', '3' } };

    /**
     * Maps each state to a map from operation letter to next state; filled by loadAutoMata and
     * never cleared, so rules from an earlier load stay in it.
     */
    private HashMap<Character, HashMap<Character, Character>> automata = new HashMap<Character, HashMap<Character, Character>>();

    /**
     * Null until init runs; createPow writes through it, so init must be called before
     * createAutoMata.
     */
    private BufferedWriter writer = null;

    /**
     * Names the generated case file and is also the prefix of the report file name.
     */
    private String FileName = null;

    /* DB */
    private STDIndexSchema.DBConnection m_connStr = null;

    /* IndexServer Parameter */
    private String ServerIp;

    /**
     * Port used by the searcher, while IndexPort below is used by the commander, indexer and
     * broker registration.
     */
    private int SearchPort;

    private int IndexPort;

    private String IndexName;

    /* ETC */
    private int UseCase;
    
    /**
     * Parallel to SearchPorts and IndexPorts: entry i of each describes the same server, and loops
     * use ServerIps.length for all three.
     */
    private String[] ServerIps;
    
    private int[] SearchPorts;
    
    private int[] IndexPorts;

    /* 증분인덱싱 서버 정보 지정 (다중 서버) */
    public void initMultiServer(String IndexName, String[] ServerIps, int[] SearchPorts, int[] IndexPorts)
    {
        this.IndexName = IndexName;
        this.ServerIps = ServerIps;
        this.SearchPorts = SearchPorts;
        this.IndexPorts = IndexPorts;
    }
    
    /* 증분인덱싱 서버 정보 지정 */
    public void initServer(String IndexName, String ServerIp, int SearchPort, int IndexPort)
    {
        this.IndexName = IndexName;
        this.ServerIp = ServerIp;
        this.SearchPort = SearchPort;
        this.IndexPort = IndexPort;
    }

    /* DB 정보 지정 */
    public void initDB(String ClassName, String Url, String User, String Passwd)
    {
        // Only stores connection settings; no connection is opened until test or Multitest calls
        // DBUtil.
        m_connStr = new STDIndexSchema.DBConnection(ClassName, Url, User, Passwd);
    }

    /* FileIO 정보 지정 */
    public void init(String FileName)
    {
        this.FileName = FileName;
        // Opens the output at once; FileOutputStream without append truncates any file already
        // there.
        initOutputFile();
    }

    private void initOutputFile()
    {
        try
        {
            // On either exception the error is only printed and writer stays null.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FileName), "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private void close()
    {
        if (writer != null)
        {
            try
            {
                // Closing flushes the buffered lines, which test and Multitest later read back
                // from the same file.
                writer.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void loadAutoMata(int UseCase)
    {
        // Kept so TestCaseForInc knows whether to seed a document before the incremental run.
        this.UseCase = UseCase;

        char[][] Rule = null;

        if (UseCase == 1)
        {
            Rule = this.Rule1;
        }
        else if (UseCase == 2)
        {
            Rule = this.Rule2;
        }
        else
        {
            // Any other use case leaves the map empty, so isOK fails at the 'S' lookup and no
            // sequence is written.
            return;
        }

        for (int i = 0; i < Rule.length; i++)
        {
            // Groups rules by current state, e.g. Rule1 gives state '1' the map {D→2, U→3}; the
            // put below is needed to store a newly created inner map.
            HashMap<Character, Character> sub = automata.get(Rule[i][0]);
            if (sub == null)
            {
                sub = new HashMap<Character, Character>();
            }

            sub.put(Rule[i][1], Rule[i][2]);
            automata.put(Rule[i][0], sub);
        }
    }

    /**
     * Walks the sequence from 'S', one transition per letter, and fails on the first state or
     * letter with no rule; any reached state counts as accepting. With Rule1, "IUD" goes S→1→3→2
     * and passes, while "IUI" stops at state 3, which has no 'I'. An empty array returns true.
     */
    private boolean isOK(char[] input)
    {
        boolean isTrue = true;
        // 초기 상태로 지정
        Character next = null;
        HashMap<Character, Character> state = null;
        for (int i = 0; i < input.length; i++)
        {
            char action = input[i];

            if (i == 0)
            {
                // Only the first step resets to 'S'; later steps continue from the state left in
                // next.
                next = 'S';
            }

            state = automata.get(next);
            if (state == null)
            {
                isTrue = false;
                break;
            }

            next = state.get(action);
            if (next == null)
            {
                isTrue = false;
                break;
            }
        }

        return isTrue;
    }

    /**
     * Candidate letters; their order fixes the order in which sequences appear in the file.
     */
    private final char[] possible =
    { 'I', 'U', 'D' };

    /**
     * Uses one fixed DOC_ID, so the single-server check expects at most one document in the index.
     */
    public static final String QUEUE_QUERY = "insert into syrovia.IN2_QUEUE (DOC_ID, STATUS, CREATE_DATE) values(23488, ?, NOW());";

    /**
     * Both the document id and the status are bound per row.
     */
    public static final String QUEUE_QUERY_MULTI = "insert into syrovia.IN2_QUEUE (DOC_ID, STATUS, CREATE_DATE) values(?, ?, NOW());";

    /* 조합별 테스트 케이스 생성 */
    public void createAutoMata(int UseCase, int MaxSeq)
    {
        // Automata 생성
        loadAutoMata(UseCase);
        // Each length i tries all 3^i letter combinations; with MaxSeq 11 that is 265,719
        // candidates before filtering.
        for (int i = 1; i <= MaxSeq; i++)
        {
            char[] input = new char[i];
            createPow(input, 0);
        }
        close();
    }

    // 주어진 길이의 모든 연산 조합 중 규칙에 맞는 것만 기록
    private void createPow(char[] input, int idx)
    {
        // Fills one shared array in place instead of copying it; each leaf is written out before
        // the next letter overwrites that slot.
        char[] sub = input;
        for (int i = 0; i < possible.length; i++)
        {
            sub[idx] = possible[i];

            if ((idx + 1) == input.length)
            {
                if (isOK(sub))
                {
                    try
                    {
                        writer.write(sub);
                        writer.write('\n');
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                createPow(sub, idx + 1);
            }
        }
    }

    /* 테스트 케이스들에 대한 테스트 수행 */
    private void TestCaseForInc(String input, BufferedWriter report, Connection conn)
            throws Exception
    {
        // One prepared statement is reused, and one queue row is added per letter in order.
        PreparedStatement stmt = conn.prepareStatement(QUEUE_QUERY);

        /* 연산 큐에 넣기 */
        for (int i = 0; i < input.length(); i++)
        {
            String Operation = new StringBuilder(String.valueOf(input.charAt(i))).toString();
            stmt.setString(1, Operation);
            stmt.executeUpdate();
        }
        stmt.close();
        // Needed because test turns auto-commit off; without it the broker would not see the
        // queued rows.
        conn.commit();
        System.out.println("Insert Queue " + input);
        Thread.sleep(1000);

        IN2StdCommander commander = new IN2StdCommander();
        commander.setServer(ServerIp, IndexPort);
        // Dropping the index first makes the later count reflect only this case's operations.
        commander.dropIndex(IndexName, "admin", "");
        // Rule2 sequences start from an existing document, so document 23488 is indexed before the
        // run.
        if (UseCase == 2)
        {
            IN2StdIndexer indexer = new IN2StdIndexer();
            indexer.setServer(ServerIp, IndexPort);
            indexer.newDocument();
            indexer.setIndex(IndexName);
            indexer.addSource("DOC_ID", "23488", "TEXT");
            indexer.addFieldFTR("DOC_ID", "DOC_ID", "KEYWORD", true, true);
            indexer.addDocument();
        }
        // 증분 수행
        IndexBroker broker = IndexBroker.getInstance();
        // Runs the task registered in test once in incremental mode; the path must match the one
        // passed to registerTask.
        broker.oneTimeRunTask("E:\\WORK_HOME\\WORK_DEV\\IN2_INDEX_BROKER_1_0_DEV_SRC\\conf_xml\\indexbroker\\DBStdIndexer.example.xml", "INCREMENTAL");

        TaskRunnable[] list = broker.getTaskList();

        Thread.sleep(1000);
        // Only the first task is watched, and test registers exactly one; it is polled every 10 ms
        // after a one-second start delay.
        while (list[0].isRunning())
        {
            Thread.sleep(10);
        }

        System.out.println("Complete Scheduler");

        Thread.sleep(1000);

        IN2StdSearcher searcher = new IN2StdSearcher();
        searcher.setServer(ServerIp, SearchPort);
        searcher.newQuery();
        searcher.addIndex(IndexName);
        searcher.addReturnField("DOC_ID", false);
        searcher.searchDocument();

        long total = searcher.getTotalDocumentCount();

        char LastAction = input.charAt(input.length() - 1);
        boolean isOK = false;

        /* Filter Policy */
        // 마지막 Action 기준으로 Report
        if (LastAction == 'I' || LastAction == 'U')
        {
            if (total == 1)
            {
                isOK = true;
            }
            else
            {
                isOK = false;
            }
        }
        else if (LastAction == 'D')
        {
            if (total == 0)
            {
                isOK = true;
            }
            else
            {
                isOK = false;
            }
        }

        // Builds a report line of result, sequence and count, plus the first hit's DOC_ID when the
        // count is non-zero, separated by tabs.
        StringBuilder buf = new StringBuilder();
        buf.append(Boolean.toString(isOK));
        buf.append("\t");
        buf.append(input);
        buf.append("\t");
        buf.append(Long.toString(total));
        buf.append("\t");

        if (total != 0)
        {
            buf.append(searcher.getValueInDocument(0, "DOC_ID"));
            buf.append("\t");
        }
        buf.append("\n");

        System.out.println(buf.toString());
        report.write(buf.toString());
        // Flushing after each case keeps finished results in the report even if a later case
        // throws.
        report.flush();
    }

    public void test() throws Exception
    {
        Connection conn = DBUtil.getDBConnection(m_connStr);
        // Queue inserts are committed explicitly once per case in TestCaseForInc.
        conn.setAutoCommit(false);
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(FileName), "UTF-8"));
        // The report name is the case file name with "report.txt" appended, e.g.
        // "TEST_MULTI.txtreport.txt".
        BufferedWriter report = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FileName + "report.txt"), "UTF-8"));
        String line = null;

        LogUtil.setDebugMode();
        BrokerProperties prop = BrokerProperties.getInstance();
        // Properties are loaded before the broker is initialised below.
        prop.load();
        
        /* 브로커 서버 등록 */
        IndexBroker broker = IndexBroker.getInstance();
        List<ServerInfo> indexerInfo = new ArrayList<ServerInfo>();
        // A single indexer built from the initServer settings, with id 0.
        indexerInfo.add(new ServerInfo(ServerIp, IndexPort, 0));
        
        broker.init(indexerInfo, 30000, 10, 10000, 1, 0, 2, false, false);
        broker.registerTask("E:\\WORK_HOME\\WORK_DEV\\IN2_INDEX_BROKER_1_0_DEV_SRC\\conf_xml\\indexbroker\\DBStdIndexer.example.xml");

        // Each line of the generated file is one case, run one after another over the same
        // connection.
        while ((line = reader.readLine()) != null)
        {
            TestCaseForInc(line, report, conn);
        }

        reader.close();
        report.close();
        conn.close();
        broker.close();
    }
    
    /* Multi-Indexer Test */
    private static final String[] DocIDS = new String[]
    {  "23488"
     , "23489"
     , "23490"
     , "23491"
     , "23492"
     , "23493"
     , "23494"
     , "23495"
     , "23496"
     , "23497"
     };
    
    /* 테스트 케이스들에 대한 테스트 수행 */
    private void TestCaseForIncMulti(String input, BufferedWriter report, Connection conn)
            throws Exception
    {
        PreparedStatement stmt = conn.prepareStatement(QUEUE_QUERY_MULTI);

        /* 연산 큐에 넣기 */
        for (int i = 0; i < input.length(); i++)
        {
            String Operation = new StringBuilder(String.valueOf(input.charAt(i))).toString();
            // Every letter is queued for all ten ids, so a sequence "ID" adds 20 rows.
            for (int j = 0; j < DocIDS.length; j++)
            {
                stmt.setString(1, DocIDS[j]);
                stmt.setString(2, Operation);
                stmt.executeUpdate();
            }
        }
        stmt.close();
        conn.commit();
        System.out.println("Insert Queue " + input);
        Thread.sleep(1000);
        /* 증분 수행 */
        IndexBroker broker = IndexBroker.getInstance();
        broker.oneTimeRunTask("E:\\WORK_HOME\\WORK_DEV\\IN2_INDEX_BROKER_1_0_DEV_SRC\\conf_xml\\indexbroker\\DBStdIndexer.example.xml", "INCREMENTAL");

        TaskRunnable[] list = broker.getTaskList();

        Thread.sleep(1000);
        while (list[0].isRunning())
        {
            Thread.sleep(10);
        }

        System.out.println("Complete Scheduler");

        Thread.sleep(1000);

        long GTotal = 0;
        // Counts are summed over all servers, because the ten documents may be spread across them.
        for (int i = 0; i < ServerIps.length; i++)
        {
            IN2StdSearcher searcher = new IN2StdSearcher();
            searcher.setServer(ServerIps[i], SearchPorts[i]);
            searcher.newQuery();
            searcher.addIndex(IndexName);
            searcher.addReturnField("DOC_ID", false);
            searcher.searchDocument();
            long total = searcher.getTotalDocumentCount();
            GTotal += total;
        }

        char LastAction = input.charAt(input.length() - 1);
        boolean isOK = false;

        /* Filter Policy */
        // 마지막 Action 기준으로 Report
        if (LastAction == 'I' || LastAction == 'U')
        {
            if (GTotal == 10)
            {
                isOK = true;
            }
            else
            {
                isOK = false;
            }
        }
        else if (LastAction == 'D')
        {
            if (GTotal == 0)
            {
                isOK = true;
            }
            else
            {
                isOK = false;
            }
        }

        StringBuilder buf = new StringBuilder();
        buf.append(Boolean.toString(isOK));
        buf.append("\t");
        buf.append(input);
        buf.append("\t");
        // Unlike the single-server report, no DOC_ID column is added.
        buf.append(Long.toString(GTotal));
        buf.append("\n");

        System.out.println(buf.toString());
        report.write(buf.toString());
        report.flush();
    }
    
    public void Multitest() throws Exception
    {
        Connection conn = DBUtil.getDBConnection(m_connStr);
        conn.setAutoCommit(false);
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(FileName), "UTF-8"));
        BufferedWriter report = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FileName + "report.txt"), "UTF-8"));
        String line = null;

        LogUtil.setDebugMode();
        BrokerProperties prop = BrokerProperties.getInstance();
        prop.load();
        
        /* 브로커 서버 등록 */
        IndexBroker broker = IndexBroker.getInstance();
        List<ServerInfo> indexerInfo = new ArrayList<ServerInfo>();
        for (int i = 0; i < ServerIps.length; i++)
        {
            // Server i is registered with id i, using the same index of the parallel arrays.
            indexerInfo.add(new ServerInfo(ServerIps[i], IndexPorts[i], i));
        }
        
        broker.init(indexerInfo, 30000, 10, 10000, 1, 0, 2, false, false);
        broker.registerTask("E:\\WORK_HOME\\WORK_DEV\\IN2_INDEX_BROKER_1_0_DEV_SRC\\conf_xml\\indexbroker\\DBStdIndexer.example.xml");

        while ((line = reader.readLine()) != null)
        {
            TestCaseForIncMulti(line, report, conn);
        }

        reader.close();
        report.close();
        conn.close();
        broker.close();
    }
    
    public static void main(String[] args) throws Exception
    {
        IncIndexTest runner = new IncIndexTest();


        String FileName = "TEST_MULTI.txt";

        // 파일과 아웃풋 지정
        runner.init(FileName);

        // DB 초기화
        runner.initDB("com.mysql.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/sampledb?useCursorFetch=true", "root", "DB_PASSWORD_PLACEHOLDER");

        // 테스트 조합 생성
        runner.createAutoMata(1, 11);

        // 테스트 구현
        /* 증분인덱싱 서버 정보 지정 (1,2번) */
        String[] ServerIps = new String[]{"127.0.0.1", "127.0.0.1"};
        // Each port here pairs with the ServerIps entry at the same position.
        int[] SearchPorts = new int[]{10000, 10001};
        int[] IndexPorts = new int[]{10200, 10201};
        runner.initMultiServer("NEWS", ServerIps, SearchPorts, IndexPorts);
        // Reads the cases that createAutoMata wrote with use case 1 and lengths up to 11.
        runner.Multitest();
    }
}
