/*
 * Tests the file-backed row store in two ways: DbRestClient run as a console program through
 * swapped System.in and System.out, and RestDb called directly. RestDb's insert and extract return
 * a transaction number and later publish a TransactionResult to subscribers. Rows are lines of a
 * text file under the root folder, each a time followed by its text. The tests check how rows are
 * written, read back and escaped, and what a missing file gives.
 */
package com.jaltalin.util.file.db.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalin.util.file.db.rest.client.DbRestClient;
import com.jaltalin.util.pattern.IPublishedResult;
import com.jaltalin.util.pattern.IPublisher;
import com.jaltalin.util.pattern.ISubscriber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestDbTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void clientAnswersItsCommands() throws Exception {
		File root = folder.getRoot();
		FileWriter w = new FileWriter(new File(root, "log.txt"));
		// Two rows in their stored form, the time in brackets followed by the text, each ended by
		// CRLF.
		w.write("[2026-12-01 10:00:00]first row\r\n[2026-12-01 10:00:01]second row\r\n");
		w.close();
		// One command per line: set the root, extract a file that exists, extract one that does
		// not, send an unknown command, then exit.
		String input = "root " + root.getPath() + "\nextract log.txt\nextract missing.txt\nfly away\nexit\n";

		// The real streams are kept so that finally can restore them even if main throws.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			DbRestClient.main(new String[0]);
			// Extracts are answered from the pool threads, possibly after main returned.
			long deadline = System.currentTimeMillis() + 20000;
			while (!(printed.toString("UTF-8").contains("does not exists") && printed.toString("UTF-8").contains("second row"))
					&& System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("Current directory is " + root.getPath()));
		// The printed rows are separated by \n, not by the file's \r\n.
		assertTrue(text, text.contains("[2026-12-01 10:00:00]first row\n[2026-12-01 10:00:01]second row"));
		// The missing file is reported by its full path under the root.
		assertTrue(text, text.contains(new File(root, "missing.txt").getPath() + " does not exists"));
		assertTrue(text, text.contains("Unknown command fly away"));
		assertTrue(text, text.contains("DbRestClient stopped"));
	}

	@Test
	public void insertedRowsComeBackFromExtractAndAFailedExtractWithNone() throws Exception {
		RestDb db = new RestDb(folder.getRoot().getPath());
		final LinkedBlockingQueue<TransactionResult> results = new LinkedBlockingQueue<TransactionResult>();
		// The subscriber is called on the thread that publishes; the blocking queue hands each
		// result over to the test thread.
		db.addSubscriber(new ISubscriber() {
			public void notify(IPublisher publisher, IPublishedResult result) {
				results.add((TransactionResult) result);
			}
		});
		ArrayList<RestDbResource> rows = new ArrayList<RestDbResource>();
		rows.add(new RestDbResource("[2026-12-02 08:00:00]", "line one\nline two"));
		// This time has no brackets; getTime gives it back as it was, but the file stores it in
		// brackets.
		rows.add(new RestDbResource("2026-12-02 08:00:05", ";;KILLER;;VICTIM"));
		// The folders scores/2026 do not exist in the fresh temporary folder, so the insert must
		// create them.
		long insert = db.insert("scores/2026/kills.txt", rows);
		// poll waits up to 5 s and returns null if nothing is published, and the next line then
		// fails with a NullPointerException.
		TransactionResult inserted = results.poll(5, TimeUnit.SECONDS);
		assertEquals(insert, inserted.getTransaction());
		assertTrue(inserted.isResult());

		// The leading slash still reaches the file the insert wrote.
		long extract = db.extract("/scores/2026/kills.txt");
		TransactionResult got = results.poll(5, TimeUnit.SECONDS);
		assertEquals(extract, got.getTransaction());
		assertTrue(got.isResult());
		assertEquals(2, got.getResources().size());
		// The newline inside the first row's text is stored and returned as <br/>, and toString
		// puts the bracketed time before the text.
		assertEquals("[2026-12-02 08:00:00]line one<br/>line two", got.getResources().get(0).toString());
		assertEquals("2026-12-02 08:00:05", got.getResources().get(1).getTime());
		assertEquals(";;KILLER;;VICTIM", got.getResources().get(1).getString());
		// The file holds each row as [time]text followed by \r\n, in the order inserted.
		assertEquals("[2026-12-02 08:00:00]line one<br/>line two\r\n[2026-12-02 08:00:05];;KILLER;;VICTIM\r\n",
				new String(Files.readAllBytes(new File(folder.getRoot(), "scores/2026/kills.txt").toPath()), "UTF-8"));

		db.extract("missing.txt");
		got = results.poll(5, TimeUnit.SECONDS);
		assertFalse(got.isResult());
		// A failed extract still publishes, with isResult false and an empty resource list, not
		// null.
		assertEquals(0, got.getResources().size());
	}
}
