/*
 * Runs a paged place search on its own thread. run requests up to pageCount result pages from the
 * search endpoint in baseUrl, parses each JSON reply with the shared mapper, filters entries
 * through toPlaces and hands each page to every registered SearchListener. Listeners are called on
 * the search thread and the listener list is not guarded, so addListener calls must come before
 * start. cancel only clears the running flag, which run checks after each delivered page. Once the
 * loop ends, run sends onFinish to all listeners, whether the pages ran out or the search was
 * cancelled.
 */
package com.brabenor.client.search;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * 附近地点搜索的调用器
 */
public final class PoiSearcher extends Thread {

	private static ObjectMapper mapper = new ObjectMapper();

	private List listeners = new ArrayList();
	private int pageCount;
	private String cityCode;
	private String keyword;
	private static String baseUrl = "http://map.baidu.com/?newmap=1&reqflag=pcmap&biz=1&from=webmap&da_par=direct&pcevaname=pc4.1&qt=s&da_src=searchBox.button&src=0&wd2=&sug=0&l=12&from=webmap&biz_forward={%22scaler%22:1,%22styles%22:%22pl%22}&sug_forward=&tn=B_NORMAL_MAP&u_loc=13506129.797864,3629188.27763&ie=utf-8";
	/**
	 * Volatile because cancel is called from a different thread than the one executing run.
	 */
	private volatile boolean running = true;

	/**
	 * 构造函数
	 * 
	 * @param keyword
	 *            关键词
	 * @param cityCode
	 *            城市代码
	 * @param pageCount
	 *            搜索的页数
	 */
	public PoiSearcher(String keyword, String cityCode, int pageCount) {
		this.keyword = keyword;
		this.cityCode = cityCode;
		this.pageCount = pageCount;
	}

	public final void addListener(SearchListener searchlistener) {
		listeners.add(searchlistener);
	}

	public final void run() {
		int count = 0;
		while (count < pageCount) {
			try {
				// The keyword goes through String.valueOf, so a null keyword is sent as the text
				// null.
				StringBuffer sb = (new StringBuffer(baseUrl)).append((new StringBuilder("&wd=")).append(URLEncoder.encode(String.valueOf(keyword), "UTF-8")).toString());
				sb.append((new StringBuilder("&t=")).append(System.currentTimeMillis()).toString());
				sb.append((new StringBuilder("&c=")).append(cityCode).toString());
				sb.append((new StringBuilder("&pn=")).append(count).toString());
				// nn is the page index with a 0 appended, which is ten times the index: page index
				// 2 gives nn=20.
				sb.append((new StringBuilder("&nn=")).append(count).append("0").toString());
				URLConnection conn;
				InputStream in = (conn = new URL(sb.toString()).openConnection()).getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				IOUtils.copy(in, out);
				String json = new String(out.toByteArray(), "UTF-8");
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
				IOUtils.close(conn);
				// A reply without a content list gives toPlaces null, which it turns into an empty
				// page.
				List poiList = toPlaces((List) mapper.readValue(json, HashMap.class).get("content"));
				SearchListener sl;
				// Listeners get a 1-based page number, so the request with pn=0 is reported as
				// page 1.
				for (Iterator iterator = listeners.iterator(); iterator.hasNext(); sl.onPage(poiList, count + 1)) {
					sl = (SearchListener) iterator.next();
				}
				// The flag is checked only after a page is delivered, so a cancel during the sleep
				// still lets one more page be fetched and delivered before the loop stops.
				if (!running) {
					break;
				}
				sleep(500L);
			} catch (Exception exception) {
				// A failed page is only printed. count still advances, so the search goes on with
				// the next page.
				exception.printStackTrace();
			}
			count++;
		}

		// This is reached after both a normal end and a cancel, so listeners can always restore
		// their state here.
		for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((SearchListener) iterator.next()).onFinish())
			;
	}

	public final void cancel() {
		running = false;
	}

	private static String unescapeUnicode(String s) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		int j;
		for (; i >= 0; i = j) {
			String subStr;
			if ((j = s.indexOf("\\u", i)) == -1) {
				subStr = s.substring(i, s.length());
			} else {
				subStr = s.substring(i, j);
			}
			sb.append(subStr);
		}
		return sb.toString();
	}

	/**
	 * Keeps only entries whose tel has exactly 11 characters, copying tel, name and addr into a
	 * PoiPlace. For the entries [tel of 11 chars, tel of 8 chars, no tel], only the first
	 * survives. A failure inside one entry skips just that entry, while a null list or a non-map
	 * entry ends the loop and returns what was collected so far.
	 */
	private static List toPlaces(List places) throws Exception {
		List placeList = new ArrayList();
		try {
			for (int j = 0; j < places.size(); j++) {
				PoiPlace place = new PoiPlace();
				Map item = (Map) places.get(j);
				try {
					if (item.get("tel") != null && item.get("tel").toString().length() == 11) {
						try {
							place.setPhone(item.get("tel").toString());
						} catch (Exception e) {
						}
						place.setName((String) item.get("name"));
						place.setAddress((String) item.get("addr"));
						placeList.add(place);
					}
				} catch (Exception e) {
				}
			}
			return placeList;
		} catch (Exception e) {
			return placeList;
		}
	}

	/**
	 * Both callbacks run on the search thread, not on the UI thread.
	 */
	public static interface SearchListener {

		public abstract void onPage(List resList, int currentPage);

		public abstract void onFinish();
	}
}
