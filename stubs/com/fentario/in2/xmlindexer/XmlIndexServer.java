// Small stand-in for the older DOR indexer socket server (XML GeneralIndex requests ended by a NUL byte), written
// from its caller, the index agent's IndexBroker: it appends each request it receives to a file and answers RESULT/MESSAGE.
// A connection that starts with a NUL byte carries the DOR RPC protocol (IN2StdDeleter, IN2StdCommander): it is relayed
// to the INDEXER given as the third argument, as the one server of old answered both on one port.
package com.fentario.in2.xmlindexer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XmlIndexServer {
	/** args: port documentsFile [indexerIp:indexerPort] */
	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		File out = new File(args[1]);
		String relay = args.length > 2 ? args[2] : null;
		System.out.println("XML index server on port " + args[0] + ", documents to " + out);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s, out, relay)).start();
		}
	}

	private static void serve(Socket s, File out, String relay) {
		try (Socket c = s) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			ByteArrayOutputStream req = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) > 0)
				req.write(b);
			if (req.size() == 0) {
				if (b == 0 && relay != null)
					relay(in, c, relay);
				return;
			}
			String xml = req.toString("UTF-8");
			String result = "TRUE", message = "indexed";
			try {
				Element root = new SAXBuilder().build(new StringReader(xml.trim())).getRootElement();
				if (!"GeneralIndex".equals(root.getChildTextTrim("FUNCTION")) || root.getChild("DOCUMENT") == null
						|| root.getChildTextTrim("INDEX_NAME") == null)
					throw new Exception("not a GeneralIndex request with INDEX_NAME and DOCUMENT");
				synchronized (XmlIndexServer.class) {
					try (OutputStream f = new FileOutputStream(out, true)) {
						f.write((xml.trim() + "\n").getBytes("UTF-8"));
					}
				}
			} catch (Exception e) {
				result = "FALSE";
				message = e.getMessage();
			}
			c.getOutputStream().write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<API><RESULT>" + result + "</RESULT><MESSAGE>"
					+ String.valueOf(message).replace("&", "&amp;").replace("<", "&lt;") + "</MESSAGE></API>\n").getBytes("UTF-8"));
		} catch (Exception e) {
			System.out.println("XML index server: " + e);
		}
	}

	private static void relay(InputStream in, Socket c, String relay) throws Exception {
		try (Socket r = new Socket(relay.split(":")[0], Integer.parseInt(relay.split(":")[1]))) {
			Thread back = new Thread(() -> copy(r, c));
			back.start();
			OutputStream to = r.getOutputStream();
			to.write(0);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				to.write(buf, 0, n);
				to.flush();
			}
		}
	}

	private static void copy(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				to.getOutputStream().write(buf, 0, n);
				to.getOutputStream().flush();
			}
		} catch (Exception e) {
			// a side closed
		}
	}
}
