/*
 * Wraps one Lucene index and its facet taxonomy. In near-real-time mode it owns an IndexWriter and
 * a taxonomy writer that add, update, delete, merge and commit documents, while searches go
 * through a SearcherTaxonomyManager that acquire refreshes on an interval and release hands back.
 * Building the manager also sets up replication, either as a consumer that pulls revisions over
 * HTTP or as a provider that publishes a revision on each plain commit. Facet dimension flags live
 * in TaxConfig, are widened from incoming FacetsConfigs and are saved to a tab-separated "taxinfo"
 * file. The static settings (similarity, replication server info, debug mode) are read while a
 * handler is built, so they must be set before construction.
 */
package com.syrovia.dor.indexObject;

import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.codecs.IN2Codec;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.FacetsConfig.DimConfig;
import org.apache.lucene.facet.taxonomy.OrdinalMappingAtomicReader;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager.SearcherAndTaxonomy;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter.MemoryOrdinalMap;
import org.apache.lucene.index.AtomicReader;
import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriter.IndexReaderWarmer;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.SnapshotDeletionPolicy;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TieredMergePolicy;
import org.apache.lucene.replicator.IndexAndTaxonomyReplicationHandler;
import org.apache.lucene.replicator.IndexAndTaxonomyRevision;
import org.apache.lucene.replicator.IndexAndTaxonomyRevision.SnapshotDirectoryTaxonomyWriter;
import org.apache.lucene.replicator.LocalReplicator;
import org.apache.lucene.replicator.PerSessionDirectoryFactory;
import org.apache.lucene.replicator.ReplicationClient;
import org.apache.lucene.replicator.ReplicationClient.SourceDirectoryFactory;
import org.apache.lucene.replicator.Replicator;
import org.apache.lucene.replicator.http.HttpReplicator;
import org.apache.lucene.replicator.http.IN2ReplicationService;
import org.apache.lucene.search.IN2SearcherAndTaxonomy;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ReferenceManager;
import org.apache.lucene.search.SearcherFactory;
import org.apache.lucene.search.similarities.ConstSimilarity;
import org.apache.lucene.search.similarities.IN2Similarity;
import org.apache.lucene.search.similarities.Similarity;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.NoSuchDirectoryException;
import org.apache.lucene.util.Version;

public class IndexHandler {

	/**
	 * Supplies the index and taxonomy directories, the index name used for replication and the
	 * folder that holds taxinfo; equals and hashCode depend on this alone.
	 */
	protected final IndexPathInfo IndexPathObject;
	/**
	 * When isNRT is false the handler has no writers and every write method returns at once; a
	 * consumer is always built with isNRT false.
	 */
	private final boolean isNRT,isProvider,isConsumer;
	/**
	 * Facet dimension flags for this index, loaded from taxinfo when the manager is built;
	 * mergeTaxConfig only ever turns flags from false to true.
	 */
	private FacetsConfig TaxConfig;
	protected ReferenceManager<SearcherAndTaxonomy> manager;
	protected ReplicationClient Repclient;
	protected Replicator serverReplicator;
	private IndexWriter writer;
	private DirectoryTaxonomyWriter twriter;
	protected static boolean mToLowerEnglish = true;

	// 인덱스 새로고침.
	protected long LastReflashSearcherTime = -1;

	/**
	 * Poll interval in milliseconds for Terminate; 1428 polls of 7 ms give about 10 seconds of
	 * waiting.
	 */
	protected static final int LOCK_INTERVAL = 7;
	protected static boolean isDebugMode = false;

	/**
	 * Used for both indexing and searching unless setSimilarity swaps one of them for
	 * const_similarity.
	 */
	private static final Similarity similarity = new IN2Similarity(1.2f, 0.75f);
	private static final Similarity const_similarity = new ConstSimilarity();
	private static Similarity DefaultIndexSimilarity = similarity;
	private static Similarity DefaultSearchSimilarity = similarity;

	private static String RepProviderIp;
	/**
	 * -1 means no provider is configured, so a consumer builds no replication client.
	 */
	private static int RepProviderPort = -1;
	private static String RepTempDir = null;
	/**
	 * A value above 0 starts a background update thread with that interval; 0 lets synch pull on
	 * demand.
	 */
	private static long ReplicaUpdateTime = -1l;
	private static IN2ReplicationService RepServiceHandler;

	/**
	 * Guard that lets only the first setSimilarity call take effect.
	 */
	private static AtomicBoolean setSim = new AtomicBoolean(false);

	/**
	 * Count of searchers acquired but not yet released; Terminate waits for it to reach zero.
	 */
	private AtomicInteger ref = new AtomicInteger(0);

	public IndexHandler(IndexPathInfo IndexPathObject, boolean isNrt)
			throws Exception {
		this(IndexPathObject, isNrt, false, false);
	}

	public IndexHandler(IndexPathInfo IndexPathObject, boolean isNrt,
			boolean isProvider, boolean isConsumer) throws Exception {
		this.IndexPathObject = IndexPathObject;
		this.isProvider = isProvider;
		this.isConsumer = isConsumer;

		if (isNrt && isConsumer) {
			// 리플리케이션 Consumer 이면 무조건 nrt는 false
			this.isNRT = false;
		} else {
			// A consumer's directories are filled by the replication handler, so it opens them
			// read-only and never creates writers.
			this.isNRT = isNrt;
		}
		// initManager already stores the manager in this field before createReplica runs, because
		// the replication callback reads the field; this assignment stores the same object.
		this.manager = initManager();
	}

	// 환경설정
	public static void setToLowerEnglish(boolean toLowerEnglish) {
		mToLowerEnglish = toLowerEnglish;
	}

	public static void setDebugMode() {
		isDebugMode = true;
	}

	public static void setReplicServerInfo(IN2ReplicationService rServiceHandler,
			String ProviderIp, int ProviderPort, String ReplicaTempDir,
			long ReplicaUpdateTimeMSec) {

		RepServiceHandler = rServiceHandler;
		RepProviderIp = ProviderIp;
		RepProviderPort = ProviderPort;
		RepTempDir = ReplicaTempDir;
		ReplicaUpdateTime = ReplicaUpdateTimeMSec;

	}

	/**
	 * Only the exact string "ConstSimilarity" switches a side to const_similarity; null or any
	 * other value keeps IN2Similarity. Calls after the first return unchanged, and writer configs
	 * read the index similarity when a writer is built.
	 */
	public static void setSimilarity(String IndexSimilarity,
			String SearchSimilarity) {

		synchronized (setSim) {

			if (setSim.get())
				return;

			if (IndexSimilarity != null
					&& IndexSimilarity.equals("ConstSimilarity"))
				DefaultIndexSimilarity = const_similarity;

			if (SearchSimilarity != null
					&& SearchSimilarity.equals("ConstSimilarity"))
				DefaultSearchSimilarity = const_similarity;

			setSim.set(true);

		}

	}

	/** Search IndexReader 객체 가져오기 * */
	public IN2SearcherAndTaxonomy acquire() throws Exception {

		// m_lIndexReloadTime 간격마다 새로 고침 (0 이면 매번)
		try {

			if (IN2DORProperties.m_lIndexReloadTime == 0) {
				manager.maybeRefresh();
			} else {
				long CurrTime = System.currentTimeMillis();
				// Example: with a 1000 ms interval and the last refresh at 5000, an acquire at
				// 5800 skips the refresh, while one at 6000 refreshes and records 6000.
				if (LastReflashSearcherTime + IN2DORProperties.m_lIndexReloadTime <= CurrTime) {
					manager.maybeRefresh();
					LastReflashSearcherTime = CurrTime;
				}
			}

			// ref is raised only after a successful acquire; any failure is logged and null is
			// returned, so callers must check for null.
			SearcherAndTaxonomy sObj = manager.acquire();
			IN2SearcherAndTaxonomy  searcherObject = new  IN2SearcherAndTaxonomy(IndexPathObject, sObj, TaxConfig);

			ref.incrementAndGet();

			return searcherObject;

		} catch (Exception e) {
			LogUtil.Searcher.error(LogUtil.getTrace(e));
			return null;
		}
	}

	/** Search IndexReader 객체 반드시 반환하자. **/
	public void release( IN2SearcherAndTaxonomy sObj) {

	if (sObj == null)
			return;
		try {

			// The count drops before manager.release, so it falls even if that release throws.
			ref.decrementAndGet();
			manager.release(sObj.SearchObject);

		} catch (Exception e) {

			LogUtil.Searcher.error(LogUtil.getTrace(e));

		}
	}

	private void createReplica() throws Exception {

		if (isConsumer) {

			// Without a provider port no client is built here.
			if (RepProviderPort != -1) {

				/**
				 * IndexReplica: 수신 후 Reader(searcher) manager 새로 고침은 Callback 에서 해줌.
				 */

				Callable<Boolean> callback = new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						// Makes a newly copied revision visible to searchers at once, without
						// waiting for the reload interval.
						return manager.maybeRefresh();
					}
				};

				IndexAndTaxonomyReplicationHandler repHandler = new IndexAndTaxonomyReplicationHandler(
						IndexPathObject.getDirectory(),
						IndexPathObject.getTaxanomyDirectory(), callback);

				// Files from each replication session are staged under RepTempDir/<indexName>
				// before the handler moves them into the index directories.
				SourceDirectoryFactory factory = new PerSessionDirectoryFactory(
						new File(RepTempDir + File.separator
								+ IndexPathObject.getIndexName()));

				org.apache.http.impl.conn.PoolingClientConnectionManager clientConnectionManager = new org.apache.http.impl.conn.PoolingClientConnectionManager();
				// Up to 128 pooled connections both per route and in total; with a single provider
				// host the two limits are the same.
				clientConnectionManager.setDefaultMaxPerRoute(128);
				clientConnectionManager.setMaxTotal(128);

				// The path carries the index name, which is also the name a provider registers its
				// service under.
				Replicator replicator = new HttpReplicator(RepProviderIp,
						RepProviderPort, "/replicate/"
								+ IndexPathObject.getIndexName(),
						clientConnectionManager);

				Repclient = new ReplicationClient(replicator, repHandler,
						factory);

			}

			// With a positive interval the client polls in the background; otherwise synch must be
			// called to pull.
			if (ReplicaUpdateTime > 0l) {
				Repclient.startUpdateThread(ReplicaUpdateTime,
						"replacation thread");
				System.out.println("Replacation Client Thread Start! "
						+ IndexPathObject.getIndexName());
			}

		}

		// A provider registers a LocalReplicator under the index name. The twriter cast holds
		// because initManager creates a SnapshotDirectoryTaxonomyWriter for providers.
		if (isProvider) {

			serverReplicator = new LocalReplicator();
			RepServiceHandler.addService(IndexPathObject.getIndexName(),
					serverReplicator);

			System.out.println("Add replication Service "
					+ IndexPathObject.getIndexName());

			// An empty index publishes nothing here; its first revision comes from the first
			// commit(false).
			if (writer.numDocs() > 0)
				serverReplicator.publish(new IndexAndTaxonomyRevision(writer,
						(SnapshotDirectoryTaxonomyWriter) twriter));

			RepServiceHandler.newHttpServer();

		}

	}

	private ReferenceManager<SearcherAndTaxonomy> initManager() throws Exception {

		// Each new searcher takes the current default search similarity when it is created.
		SearcherFactory searcherfactory = new SearcherFactory() {
			@Override
			public IndexSearcher newSearcher(IndexReader reader)
					throws IOException {
				IndexSearcher searcher = super.newSearcher(reader);
				searcher.setSimilarity(getSearchSimilarity());
				return searcher;
			}
		};

		ReferenceManager<SearcherAndTaxonomy> smanager;

		// --------------------------------------
		// 1. Writer Start
		// --------------------------------------
		if (isNRT) {

			// For providers, setConfig wraps the deletion policy in a SnapshotDeletionPolicy,
			// which IndexAndTaxonomyRevision needs in order to hold commits while they are
			// replicated.
			IndexWriterConfig WriterConfig = setConfig(isProvider);

			writer = new IndexWriter(IndexPathObject.getDirectory(),
					WriterConfig);

			if (isProvider) {
				this.twriter = new SnapshotDirectoryTaxonomyWriter(
						IndexPathObject.getTaxanomyDirectory(),
						OpenMode.CREATE_OR_APPEND);

			} else {
				this.twriter = new DirectoryTaxonomyWriter(
						IndexPathObject.getTaxanomyDirectory(),
						OpenMode.CREATE_OR_APPEND);
			}

			this.TaxConfig = readTaxConfig(IndexPathObject.getTaxIndexFileObject());

			// With applyAllDeletes set to true, refreshed near-real-time searchers see uncommitted
			// adds and deletes.
			smanager = new SearcherTaxonomyManager(writer, true,
					searcherfactory, twriter);

		} else {

			try {
				// Opens the last commit read-only, so the index must already exist;
				// NoSuchDirectoryException is rethrown as IndexNotFoundException so callers catch
				// a single type.
				smanager = new SearcherTaxonomyManager(
						IndexPathObject.getDirectory(),
						IndexPathObject.getTaxanomyDirectory(), searcherfactory);
				
				this.TaxConfig = readTaxConfig(IndexPathObject.getTaxIndexFileObject());
				
			} catch (NoSuchDirectoryException ne) {

				throw new IndexNotFoundException("NoSuchDirectoryException");

			} catch (Exception e) {
				throw e;
			}

		}

		// --------------------------------------
		// 2. Replica Start
		// --------------------------------------
		this.manager = smanager;
		createReplica();

		// Sets a baseline so that the first acquire within the interval does not refresh again.
		LastReflashSearcherTime = System.currentTimeMillis();

		return smanager;

	}

	// Writer 에 document 추가
	public void addDocument(Term Updatekey, Document doc, FacetsConfig fConfig)
			throws IndexLockException, IOException {

		if (!isNRT)
			return;

		if (isDebugMode)
			LogUtil.Indexer.info("{}", doc);

		try {

			if (writer != null) {


				// TaxConfig is widened first so the next writeTaxConfig records these dimensions;
				// build then adds taxonomy ordinals through twriter.
				if (fConfig != null && fConfig.getDimConfigs().size() > 0) {

					mergeTaxConfig(fConfig);

					doc = fConfig.build(twriter, doc);
				}

				// With a key, every document matching the term is replaced by this one; without a
				// key the document is simply added, and duplicates are possible.
				if (Updatekey != null) {
					writer.updateDocument(Updatekey, doc);
				} else {
					writer.addDocument(doc);
				}

				IndexPathObject.setLasModfiedTime(System.currentTimeMillis());

			}

		} catch (Exception e) {

			LogUtil.Indexer.error(LogUtil.getTrace(e));
			// Any failure while adding commits what was added before it and is passed on to the
			// caller. The writers stay open, so later writes still go through.
			commit(false);
			throw e;

		}

	}

	// Writer 에서 document 삭제
	// 커밋 해야 적용됨.
	public void deleteDocument(Term key) throws IndexLockException {

		if (!isNRT)
			return;

		try {

			if (writer != null) {

				writer.deleteDocuments(key);
				IndexPathObject.setLasModfiedTime(System.currentTimeMillis());

			}
		} catch (Exception e) {
			LogUtil.Indexer.error(LogUtil.getTrace(e));
		}
	}

	// 쿼리를 통해 인덱스 문서 삭제
	// 커밋 해야 적용된다.
	public void deleteDocument(Query query) throws IndexLockException {

		if (!isNRT)
			return;

		try {

			if (writer != null) {
				// Only this exact query class takes the deleteAll path, which drops all segments
				// and commits at once, so the wipe is persisted, and published by a provider,
				// right away; other queries wait for a commit.
				if (query instanceof MatchAllDocsQuery) {
					writer.deleteAll();
					commit(false);
				} else {
					writer.deleteDocuments(query);
				}
				IndexPathObject.setLasModfiedTime(System.currentTimeMillis());
			}

		} catch (Exception e) {

			LogUtil.Indexer.error(LogUtil.getTrace(e));

		}

	}

	/**
	 * @param key
	 *            TermQuery
	 * @param field
	 *            DocValues Update Field
	 */
	public void updateField(Term key, Field field) throws IndexLockException, IOException {

		if (!isNRT)
			return;

		try {

			// key, field 쌍 수정
			if (writer != null && key != null && field != null) {

				// The numeric value is checked first and written as a long; a field with neither a
				// numeric nor a binary value changes nothing except the modified time.
				if (field.numericValue() != null) {

					writer.updateNumericDocValue(key, field.name(), field.numericValue().longValue());
					LogUtil.Indexer.info("{}:{} {}", key, field.name(), field.numericValue().longValue());

				} else if (field.binaryValue() != null) {

					writer.updateBinaryDocValue(key, field.name(), field.binaryValue());
					LogUtil.Indexer.info("{}:{} BinaryValue Update", key, field.name());

				}

				IndexPathObject.setLasModfiedTime(System.currentTimeMillis());

			}

		} catch (Exception e) {

			LogUtil.Indexer.error(LogUtil.getTrace(e));
			throw e;
		}
	}

	// 리플리케이션 동기
	public void synch() throws Exception {

		// Pulls only when a client exists and no background thread runs. A ConnectException is
		// just printed, while other exceptions reach the caller.
		if (Repclient != null && ReplicaUpdateTime == 0l) {

			try {
				Repclient.updateNow();
			} catch (ConnectException ce) {
				System.out.println("WARN - replica server connection error "
						+ RepProviderIp + ":" + RepProviderPort);
			}
		}

	}

	// 커밋을 한다.
	public synchronized void commit(boolean bClose) {

		if (!isNRT)
			return;

		try {

			if (writer != null) {

				// Example: with a 60000 ms interval, a commit at 100000 sets this to 40000, so an
				// acquire at 100005 sees 40000 + 60000 <= 100005 and refreshes.
				LastReflashSearcherTime = System.currentTimeMillis() - IN2DORProperties.m_lIndexReloadTime;
				
				// taxinfo is written before the writers commit or close, so the file lists every
				// dimension merged so far.
				writeTaxConfig();
				
				if (bClose) {

					writer.close();
					twriter.close();

					if (isProvider) {

						serverReplicator.close();
					}

				} else {

					writer.commit();
					twriter.commit();

					if (isProvider) {

						// Each plain commit becomes a new revision that consumers pull.
						serverReplicator.publish(new IndexAndTaxonomyRevision(
								writer,
								(SnapshotDirectoryTaxonomyWriter) twriter));

						System.out.println("Publish Index ... "+ IndexPathObject.getIndexName());
					}

				}

				IndexPathObject.setLasModfiedTime(System.currentTimeMillis());
				// The message says Close even for a plain commit; the flag in parentheses tells
				// which it was.
				LogUtil.Indexer.info("Close IndexWriter {}({})", IndexPathObject, bClose);

			}

		} catch (Exception e) {
			LogUtil.Indexer.error(LogUtil.getTrace(e));
		}

	}

	// 인덱스 최적화
	// 커밋 해야 적용됨.
	public synchronized boolean Optimize(boolean useDeleteMerge, int maxNumSegments) {

		if (!isNRT)
			return false;

		try {

			if (writer != null) {

				// forceMergeDeletes only rewrites segments that have deletions and ignores
				// maxNumSegments; forceMerge reduces the index to at most maxNumSegments segments.
				if (useDeleteMerge) {
					writer.forceMergeDeletes();
				} else {
					writer.forceMerge(maxNumSegments);
				}

				IndexPathObject.setLasModfiedTime(System.currentTimeMillis());
				LogUtil.Indexer.info("Optimize Complete! {}", IndexPathObject);
			}

		} catch (Exception e) {

			LogUtil.Indexer.error(LogUtil.getTrace(e));
			return false;
		}

		return true;

	}

	// 머지
	public synchronized boolean Merge(List<IndexPathInfo> source) {

		if (!isNRT)
			return false;

		try {

			if (writer != null) {

				// Every source's saved dimension flags are folded into TaxConfig before the choice
				// below is made.
				for (IndexPathInfo pObj : source) {

					FacetsConfig sConf = readTaxConfig(pObj.getTaxIndexFileObject());

					mergeTaxConfig(sConf);

				}

				
				// With no facet dimensions, no ordinals need remapping, so the source directories
				// are copied as they are.
				if (TaxConfig.getDimConfigs().size() == 0) {

					Directory[] dirs = new Directory[source.size()];

					for (int i = 0; i < source.size(); i++) {
						LogUtil.Indexer.info("Add Start  {}", source.get(i));
						dirs[i] = source.get(i).getOrgDirectory();
					}
					writer.addIndexes(dirs);
					writer.commit();
					
				} else {


					for (int i = 0; i < source.size(); i++) {

						LogUtil.Indexer.info("Add Start  {}", source.get(i));

						// addTaxonomy must run first because it fills the map from source ordinals
						// to this taxonomy's ordinals, for example source 3 to destination 17,
						// which the wrapped readers then use to rewrite each document's facet
						// ordinals.
						MemoryOrdinalMap map = new MemoryOrdinalMap();
						twriter.addTaxonomy(source.get(i).getTaxanomyDirectory(), map);
						int[] ordinalMap = map.getMap();
						DirectoryReader reader = DirectoryReader.open(source.get(i).getOrgDirectory());
						try {

						List<AtomicReaderContext> leaves = reader.leaves();

						int numReaders = leaves.size();
						AtomicReader[] wrappedLeaves = new AtomicReader[numReaders];
						for (int j = 0; j < numReaders; j++) {
							wrappedLeaves[j] = new OrdinalMappingAtomicReader( leaves.get(j).reader(), ordinalMap, TaxConfig);
						}

						writer.addIndexes(new MultiReader(wrappedLeaves));

						} finally {
						reader.close();
						}

					}
					
					// Commits both writers together so the documents and their remapped ordinals
					// persist as a pair.
					writeTaxConfig();
					writer.commit();
					twriter.commit();
				}
				
				IndexPathObject.setLasModfiedTime(System.currentTimeMillis());
				LogUtil.Indexer.info("Merge Complete! {}", IndexPathObject);

			}

		} catch (Exception e) {

			LogUtil.Indexer.error(LogUtil.getTrace(e));
			return false;
		}

		return true;

	}

	// 복구 Tool
	public void ReStore() {

		// Sends LockSearcher with false to each "host:port" entry; Terminate sends the same call
		// with true.
		if (isNRT
				&& IN2DORProperties.ShareIndexSearcherList.size() > 0) {

			ArrayList<String> serverList = IN2DORProperties.ShareIndexSearcherList;

			for (int i = 0; i < serverList.size(); i++) {

				String sp[] = serverList.get(i).split("\\:");
				IN2StdCommander commander = new IN2StdCommander();
				commander.setServer(sp[0], Integer.parseInt(sp[1]));
				commander.newQuery();
				commander.LockSearcher(IndexPathObject.getIndexName(), false);

			}

		}

	}

	// 닫기 , 사용하고 있는 searcher 모두 close 후 시간 소요.
	public synchronized void Terminate() throws Exception {

		try {

			int maxSleepCount = 1428;
			int sleepCount = 0;

			// Waits at most 1428 polls of 7 ms for outstanding searchers, then goes on anyway; an
			// interrupted sleep ends the wait early.
			while (ref.get() > 0) {
				if (sleepCount++ == maxSleepCount) {
					LogUtil.Indexer.error(" Manager Close Call By Timer");
					break;
				}

				try {
					Thread.sleep(LOCK_INTERVAL);
				} catch (Exception e) {
					break;
				}
			}
			
			// Writers close before the replication client and the manager.
			commit(true);

			if (isConsumer) {
				Repclient.close();
			}

			manager.close();

			if (isNRT) {

				writeTaxConfig();

				if (IN2DORProperties.ShareIndexSearcherList.size() > 0) {

					ArrayList<String> serverList = IN2DORProperties.ShareIndexSearcherList;

					for (int i = 0; i < serverList.size(); i++) {

						String sp[] = serverList.get(i).split("\\:");
						IN2StdCommander commander = new IN2StdCommander();
						commander.setServer(sp[0], Integer.parseInt(sp[1]));
						commander.newQuery();
						commander.LockSearcher(IndexPathObject.getIndexName(), true);

					}

				}

			}

		} catch (Exception e) {

			LogUtil.Indexer.error(LogUtil.getTrace(e));
			throw e;

		}

	}

	public static IndexWriterConfig setConfig() throws Exception {
		return setConfig(false);
	}

	/**
	 * WhitespaceAnalyzer splits terms only on whitespace. A provider needs the snapshot deletion
	 * policy set here.
	 */
	public static IndexWriterConfig setConfig(boolean isProvider) throws IOException {

		WhitespaceAnalyzer analyzer = new WhitespaceAnalyzer();
		IndexWriterConfig wconf = new IndexWriterConfig(Version.LATEST, analyzer);
		wconf.setOpenMode(OpenMode.CREATE_OR_APPEND);

		wconf.setMergedSegmentWarmer(new IndexReaderWarmer() {
			@Override
			public void warm(AtomicReader reader) throws IOException {
				// 머지된 세그먼트는 워밍하지 않음
			}
		});

		
		wconf.setRAMBufferSizeMB(IN2DORProperties.m_RAMBufferSizeMB);
		wconf.setTermIndexInterval(IN2DORProperties.m_TermIndexInterval);

		TieredMergePolicy Mp = new TieredMergePolicy();
		Mp.setReclaimDeletesWeight(IN2DORProperties.m_ReclaimDeletesWeight);

		// -1 keeps TieredMergePolicy's default maximum merged segment size.
		if (IN2DORProperties.m_MaxMergeSize != -1) {
			Mp.setMaxMergedSegmentMB(IN2DORProperties.m_MaxMergeSize);
		}

		if (isProvider) {
			wconf.setIndexDeletionPolicy(new SnapshotDeletionPolicy(wconf.getIndexDeletionPolicy()));
		}

		wconf.setMergePolicy(Mp);

		wconf.setCodec(new IN2Codec()); // 사용자 codec 설정

		wconf.setSimilarity(IndexHandler.getIndexSimilarity());

		if (IndexHandler.isDebugMode)
			wconf.setInfoStream(System.out);

		return wconf;
	}

	// 기본 Index Similarity Class 가져오기
	public static Similarity getIndexSimilarity() {
		return IndexHandler.DefaultIndexSimilarity;
	}

	// 기본 Search Similarity Class 가져오기
	public static Similarity getSearchSimilarity() {
		return IndexHandler.DefaultSearchSimilarity;
	}

	@Override
	public boolean equals(Object obj) {

		// Two handlers are equal when their path info is equal, so handlers can be keyed by index
		// in sets and maps.
		if (obj instanceof IndexHandler) {

			return this.IndexPathObject.equals(
					((IndexHandler) obj).IndexPathObject);

		} else {

			return false;
		}
	}

	@Override
	public int hashCode() {

		return this.IndexPathObject.hashCode();
	}
	
	public synchronized void writeTaxConfig() throws Exception {
		
		// With no dimensions nothing is written and any existing file is left untouched.
		if (TaxConfig.getDimConfigs().size() == 0)
			return;
		
		BufferedWriter writer = null;
		
		try {
			
			// Rewrites the whole file with one line per dimension, for example
			// "category\ttrue\tfalse"; only the hierarchical and multi-valued flags are stored, so
			// other DimConfig settings come back as defaults.
			File taxf = new File(IndexPathObject.getTaxIndexFileObject(),"taxinfo");
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(taxf)));
			Map<String, DimConfig> dc = TaxConfig.getDimConfigs();
			Iterator<String> it = dc.keySet().iterator();
			
			while (it.hasNext()) {
				String fieldName = it.next();
				DimConfig dconf  = dc.get(fieldName);
				boolean h = dconf.hierarchical;
				boolean m = dconf.multiValued;
				writer.write(fieldName);
				writer.write("\t");
				writer.write(Boolean.toString(h));
				writer.write("\t");
				writer.write(Boolean.toString(m));
				writer.write("\n");			}
		
		}
		finally {
			if (writer != null)
				writer.close();
		}
		
		
	}
	
	public synchronized FacetsConfig readTaxConfig(File TaxDirectory) throws Exception{
		
		FacetsConfig result = new FacetsConfig();
		
		File taxf = new File(TaxDirectory,"taxinfo");		
		
		// A missing file yields an empty FacetsConfig.
		if (!taxf.exists())
			return result;
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(taxf)));
		String line = null;
		
		while((line = reader.readLine()) != null) {
			
			String sp[] = line.split("\t");
			
			// Lines without exactly three tab-separated fields are skipped.
			if (sp.length != 3)
					continue;
			
			String fieldName = sp[0];
			boolean h = Boolean.parseBoolean(sp[1]);
			boolean m = Boolean.parseBoolean(sp[2]);

			// Only true flags are set; Boolean.parseBoolean gives true only for "true" in any
			// case.
			if (h) result.setHierarchical(fieldName, h);
			if (m) result.setMultiValued(fieldName, m);	
			
		}
		
		reader.close();
		
		return result;
		
	}
	
	public synchronized void mergeTaxConfig(FacetsConfig fConfig) {

		Map<String, DimConfig> dc = fConfig.getDimConfigs();
		Iterator<String> it = dc.keySet().iterator();
		
		while (it.hasNext()) {
			String fieldName = it.next();
			DimConfig dconf  = dc.get(fieldName);
			boolean h = dconf.hierarchical;
			boolean m = dconf.multiValued;
			
			// For an unknown dimension, getDimConfig returns the default config, so new dimensions
			// are added. Example: TaxConfig has "cat" hierarchical and fConfig has "cat"
			// multi-valued, so both flags end up set.
			if (!TaxConfig.getDimConfig(fieldName).hierarchical && h) TaxConfig.setHierarchical(fieldName, true);
			if (!TaxConfig.getDimConfig(fieldName).multiValued && m) TaxConfig.setMultiValued(fieldName, true);
			
		}

	}
	

}
