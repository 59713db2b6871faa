/*
 * Applies the doc id files written by the offline split to the doc id index, recording for each
 * listed document the server it now belongs to. Update loads the broker properties, opens the
 * shared DocIdIndexer, feeds every regular file in one directory through update, and closes the
 * indexer even after a failure.
 */
package com.syrovia.indexmanager.balancer.client.offline;

import com.syrovia.indexmanager.docidmanager.DocIdIndexer;
import com.syrovia.indexmanager.util.BrokerProperties;
import com.syrovia.util.IN2Stream;

import java.io.File;
import java.util.List;

public class DocIdIndexUpdate {

	private DocIdIndexer indexer;

	public void Update(String UpdateFileDirectory, String conf) {
		try {
			BrokerProperties prop = BrokerProperties.getInstance();
			// A null or empty conf falls back to the default property load.
			if (conf == null || conf.length() == 0) {
				prop.load();
			} else {
				prop.load(conf);
			}

			indexer = DocIdIndexer.getInstance();
			indexer.init(BrokerProperties.DocIdIndexPath);

			File f = new File(UpdateFileDirectory);
			if (!f.exists() || !f.isDirectory())
				return;
			File listf[] = f.listFiles();
			if (listf == null)
				return;
			for (int i = 0; i < listf.length; i++) {
				update(listf[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (indexer != null) {
				try {
					indexer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Columns 1 to 4 of each row hold from server, to server, index name and key, and each row
	 * sets that key's server to the to server. A bad row ends the rest of the file, but the total
	 * is still printed.
	 */
	private void update(File UpdateFile) {
		if (!UpdateFile.exists() || !UpdateFile.isFile())
			return;

		IN2Stream.IN2InputStream reader = null;
		String fileName = UpdateFile.getName();
		System.out.println(new StringBuilder().append("START ").append(fileName)
				.append(" Update DocIdInfo").toString());
		int dnum = 0;
		try {

			reader = IN2Stream.getReader(UpdateFile.getCanonicalPath());
			List<String> fld = null;
			while (reader.hasNext()) {
				fld = reader.read();
				int fromServer = Integer.parseInt(fld.get(1));
				int toServer = Integer.parseInt(fld.get(2));
				String indexName = fld.get(3);
				String key = fld.get(4);
				if (fromServer == toServer) {
					System.out.println(new StringBuilder().append("SKIP DATA ")
							.append(indexName).append(" ").append(key)
							.toString());
				}
				indexer.updateDocument(indexName, key, toServer);
				dnum++;
				if (dnum % 100 == 0)
					System.out.println(new StringBuilder().append("Update ")
							.append(dnum).toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				reader.close();
			}
			System.out.println(new StringBuilder().append("END TOTAL ")
					.append(dnum).append(" ").append(fileName)
					.append(" Update DocIdInfo").toString());
		}
	}

	/**
	 * The data directory is required and the config path is optional.
	 */
	public static void main(String[] argc) {
		if (argc.length < 1) {
			System.out.println("USE DataFilePath Conf");
			System.exit(-1);
		}
		String Path = null;
		String Conf = null;
		if (argc.length >= 1)
			Path = argc[0];
		if (argc.length >= 2)
			Conf = argc[1];

		DocIdIndexUpdate updater = new DocIdIndexUpdate();
		updater.Update(Path, Conf);
	}

}
