/*
 * Runs Crawl.main against a local HTTP server process that serves files from stubs/site, with the
 * JVM's HTTP proxy pointed at it, then checks the rows in news_brd and the printed output. The
 * table is emptied first, so every row comes from this run.
 */
package com.ralnotor.crawl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

public class CrawlTest {

	@Test
	public void crawlsTheSiteIntoNewsBrd() throws Exception {
		int port;
		// Port 0 lets the OS pick a free port, which is released before the site process binds it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Process site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/NewsSite.java",
				String.valueOf(port), "stubs/site").inheritIO().start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try (Connection conn = DriverManager.getConnection("jdbc:mariadb://localhost:3306/itmoa", "myuser", "DB_PASSWORD")) {
			// Polls until a connection succeeds, and fails early if the site process has exited.
			while (true) {
				try (Socket answers = new Socket("localhost", port)) {
					break;
				} catch (java.io.IOException notYet) {
					assertTrue(site.isAlive(), "stand-in site did not start");
					Thread.sleep(200);
				}
			}
			// Sends Crawl's plain http requests to the local server, which maps each path and
			// query to a file.
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", String.valueOf(port));
			conn.createStatement().executeUpdate("DELETE FROM news_brd");
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			Crawl.main(new String[0]);

			// Page 3 lists article 100004, which has no body and is skipped.
			String[][] expected = {
					{ "세 번째 기사", "http://www.itworld.co.kr/files/three.jpg", "<p>Body three.</p>" },
					{ "두 번째 기사", "none", "<p>Body two.</p>" },
					{ "첫 번째 기사", "http://www.itworld.co.kr/files/one.jpg", "<p>Body one.</p>" } };
			ResultSet rs = conn.createStatement().executeQuery(
					"SELECT news_brd_title, news_brd_img, news_brd_content FROM news_brd ORDER BY news_brd_no");
			// Expected rows follow news_brd_no order, and the final rs.next() check rejects any
			// extra row.
			for (String[] row : expected) {
				assertTrue(rs.next());
				assertEquals(row[0], rs.getString(1));
				assertEquals(row[1], rs.getString(2));
				assertEquals(row[2], rs.getString(3));
			}
			assertFalse(rs.next());
			assertTrue(printed.toString("UTF-8").contains("<p>Body th"));
		} finally {
			System.setOut(out);
			site.destroy();
		}
	}
}
