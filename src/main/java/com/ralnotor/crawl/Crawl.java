package com.ralnotor.crawl;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Crawl {

	private static String URL = "http://www.itworld.co.kr/news";

	public static void main(String[] args) throws IOException {
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;

		/*
		 * 1. URL에서 .news_list_title a 파싱
		 * 
		 * 2. a태그에 있는 href속성 값과 전체 기사 text()값 파싱
		 * 
		 * 3. 요소(Elements)를 스트링으로 변환 후 전체 기사 text()값 만 
		 * substring을 이용해 추출 
		 * 
		 * 4. 추출한 href속성 값으로 각 기사의 URL에 접속 후 본문 소스 얻기
		 * http://www.itworld.co.kr/news + /기사id
		 *
		 * 5. node_body 클래스를 파싱하여 기사의 내용 추출
		 * & border 속성이 빈 img의 src 속성의 값을 파싱하여 대표 이미지 추출
		 */

		int page = 0;
		ArrayList<String> titleArr = new ArrayList<String>();
		ArrayList<String> srcArr = new ArrayList<String>();
		ArrayList<String> contentArr = new ArrayList<String>();
		
		// Crawls list pages 1 to 5; page is bumped before the request.
		for (int pageCount = 0; pageCount < 5; pageCount++) {

			page++;

			Document doc = Jsoup.connect(URL + getParameter(page)).get();

			Elements titles = doc.select(".news_list_title a"); // it월드 URL에서 파싱
			String itworld = "http://www.itworld.co.kr";

			for (int i = 0; i < titles.size(); i++) {

				// /news/기사id 를 href에서 추출
				String href = titles.get(i).toString().substring(9, 21);

				// 전체 기사 요소 String값에서 제목 추출
				String title = titles.get(i).toString().substring(23, (titles.get(i).toString()).length() - 4).trim();

				// 뉴스 세부 URL로 접속
				Document doc2 = Jsoup.connect(URL + href.substring(5)).get();

				// 뉴스 본문 파싱& 변환
				Elements content = doc2.select(".node_body");

				// Takes only the first .node_body match; an article without one is skipped.
				if (content.size() == 0) {
					continue;
				}

				String contentStr = content.get(0).toString().substring(28,
						(content.get(0).toString().length()) - 7);

				// 이미지 (대표)
				Elements imgs = doc2.select("img[border='']");

				String src = "";

				// "none" marks an article with no matching image, so srcArr stays the same length
				// as titleArr and contentArr.
				if (imgs.size() == 0) {
					src = "none";
				}

				if (imgs.size() != 0) {
					// The image src is cut out of the tag's HTML by fixed offsets and prefixed
					// with the site root, so it must be a site-relative path.
					src = imgs.get(0).toString().substring(40, (imgs.get(0).toString()).length() - 14);
					src = itworld + src;
				}

				titleArr.add(title);
				srcArr.add(src);
				contentArr.add(contentStr);
			}

		}
		
		// Reads the lists from the end, so the last article scraped is inserted first and the
		// first one scraped goes in last.
		for(int i = 1; i <= titleArr.size(); i++) {
			
			System.out.println(i);
			System.out.println(titleArr.get(titleArr.size()-i));
			System.out.println(srcArr.get(srcArr.size()-i));
			// Prints the first 10 characters of the body, so a body under 10 characters throws.
			System.out.println(contentArr.get(contentArr.size()-i).substring(0, 10));
			System.out.println("------------------");
			
			String title = titleArr.get(titleArr.size()-i);
			String src = srcArr.get(srcArr.size()-i);
			String contentStr = contentArr.get(contentArr.size()-i);
			
			try {
				/* 1. 드라이버 로딩 */
				Class.forName("org.mariadb.jdbc.Driver");

				/* 2. db접속 */
				conn = DriverManager.getConnection("jdbc:mariadb://localhost:3306/itmoa", "myuser", "DB_PASSWORD");

				/* 3. 쿼리문 생성객체 얻기 */
				String sql = "INSERT into news_brd(news_brd_title, news_brd_img, news_brd_content) VALUES(?, ?, ?)";
				pstmt = conn.prepareStatement(sql);

				/* 4. 완성된 sql 쿼리문: 실행 및 반환 */
				pstmt.setString(1, title);
				pstmt.setString(2, src);
				pstmt.setString(3, contentStr);
				pstmt.executeUpdate();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			} finally {
				try {
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
					if (pstmt != null)
						pstmt.close();
					if (conn != null)
						conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		

	}

	public static String getParameter(int page) {

		return "?page=" + page;
	}
}
