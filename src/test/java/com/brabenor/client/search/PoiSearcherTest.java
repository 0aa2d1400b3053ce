package com.brabenor.client.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabenor.client.ServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PoiSearcher against the server stand-in's place search.
 */
class PoiSearcherTest {
	private final List<String> names = new ArrayList<>();
	private final List<Integer> pages = new ArrayList<>();
	private boolean finished;

	@BeforeAll
	static void start() throws Exception {
		ServerStandIn.start();
	}

	@AfterAll
	static void stop() {
		ServerStandIn.stop();
	}

	private PoiSearcher search(String keyword, String city, int pageCount) {
		PoiSearcher searcher = new PoiSearcher(keyword, city, pageCount);
		searcher.addListener(new PoiSearcher.SearchListener() {
			public void onPage(List resList, int currentPage) {
				pages.add(currentPage);
				for (Object place : resList) {
					names.add(((PoiPlace) place).getName() + " " + ((PoiPlace) place).getPhone());
				}
			}

			public void onFinish() {
				finished = true;
			}
		});
		return searcher;
	}

	@Test
	void pagesHoldOnlyPlacesWithMobileNumbers() throws Exception {
		PoiSearcher searcher = search("Hotel", "131", 20);
		searcher.start();
		searcher.join(20000);
		assertTrue(finished);
		assertEquals(20, pages.size());
		assertEquals(List.of("Hotel Lotus 13812345678", "Hotel Orchid 13912340000", "Hotel Jade 13711112222",
				"Hotel Cedar 13622223333", "Hotel Willow 13533334444", "Hotel Peony 13444445555", "Hotel Lily 13355556666",
				"Hotel Pine 13266667777", "Hotel Bamboo 13177778888"), names);
	}

	@Test
	void onlyTheAskedNumberOfPagesIsFetched() throws Exception {
		PoiSearcher searcher = search("Hotel", "131", 2);
		searcher.start();
		searcher.join(20000);
		assertTrue(finished);
		assertEquals(List.of(1, 2), pages);
	}

	@Test
	void cancelEndsTheSearchAfterTheCurrentPage() throws Exception {
		PoiSearcher searcher = search("Hotel", "289", 20);
		searcher.start();
		while (pages.isEmpty()) {
			Thread.sleep(20);
		}
		searcher.cancel();
		searcher.join(5000);
		assertTrue(finished);
		assertTrue(pages.size() <= 2);
		assertEquals("Hotel Bund 13600002222", names.get(0));
	}
}
