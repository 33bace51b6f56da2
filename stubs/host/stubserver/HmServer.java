/*
 * P1's (com.alnedex.hmreader) part of the stub server, which StubServer registers when it starts.
 * Under "hm/" it answers P1's requests from the data it keeps: the config, the main screen's tabs,
 * the bookstore's channels and their pages, the activity offered at each position and who has
 * joined it; for the shelf, the books on sale (with their details), each device's shelf, the
 * operation slots (the shelf's tiles are slot 4) and who has joined their activities; the web
 * pages' recharge orders and each device's balance, and ad contents; for the search, the articles
 * it keeps and how often each book was found; for the reader, each book's chapters (catalog and
 * text made for the purpose), the chapters each device has ordered and the error reports; for
 * buying, the prices of runs of chapters and the orders that pay for them from a device's balance;
 * for listening, the audio books' chapters (a playable file each, made for the purpose, and lyrics
 * that follow the text) and the anchors (voices). Calling register again puts the data back as it
 * was.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HmServer
{
	/** The main screen's tabs, in order. */
	public final JSONArray tabs = new JSONArray();
	/** The bookstore's channels, in order; their pages are in the server's pages. */
	public final JSONArray channels = new JSONArray();
	/** The activity offered at each position type (1 shelf, 2 bookstore). */
	public final Map<Integer, JSONObject> activities = new HashMap<Integer, JSONObject>();
	/** "deviceId code" of each join. */
	public final Set<String> joined = ConcurrentHashMap.newKeySet();
	/** Recharge orders by number: {orderNo, money, channel, orderStatus ("01" unpaid, "02" paid)}. */
	public final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
	/** Each device's balance. */
	public final Map<String, Double> balances = new ConcurrentHashMap<String, Double>();
	/** The content of each ad position. */
	public final Map<String, JSONObject> adContents = new HashMap<String, JSONObject>();
	/** The books on sale, by id; a book not here is off the shelf. Each holds its details. */
	public final Map<String, JSONObject> books = new ConcurrentHashMap<String, JSONObject>();
	/** Each device's shelf: the ids of its books, in the order they came. */
	public final Map<String, Set<String>> shelves = new ConcurrentHashMap<String, Set<String>>();
	/** The operation slots (OperationPosition), each with its entries. */
	public final JSONArray positions = new JSONArray();
	/** "deviceId actId" of each join of an operation activity. */
	public final Set<String> oppJoined = ConcurrentHashMap.newKeySet();
	/** The authors' articles, by id: {articleId, title, author, authorId}. */
	public final Map<String, JSONObject> articles = new ConcurrentHashMap<String, JSONObject>();
	/** How many searches found each book, by id; a book found at least once is a hot key. */
	public final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	/** Each book's chapters, in order: {chapterId, chapterIndex, name, content (HTML paragraphs)}. */
	public final Map<String, JSONArray> chapters = new ConcurrentHashMap<String, JSONArray>();
	/** "deviceId bookId chapterId" of each chapter a device has ordered (chapter/order adds those it sells). */
	public final Set<String> ordered = ConcurrentHashMap.newKeySet();
	/** The chapter error reports, as they came. */
	public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<Map<String, String>>();
	/** The discounts for buying chapters at once: {count, discount}, by count. */
	public final JSONArray batchOrderScopes = new JSONArray();
	/** Each audio book's audio chapters, in order: {bookId, chapterId, name, audioUrl (the server's path), duration, startTextChapterId}. */
	public final Map<String, JSONArray> audioChapters = new ConcurrentHashMap<String, JSONArray>();
	/** The lyrics of each audio chapter, by "bookId chapterId": {lrcItemList: [{fromChapterOffset, toChapterOffset, time}]}. */
	public final Map<String, JSONObject> lyrics = new ConcurrentHashMap<String, JSONObject>();
	/** The anchors (the voices that read aloud): {anchorId, name, identifier (a language tag), isOffLine, avatar}. */
	public final JSONArray anchors = new JSONArray();
	/** For a path, how many of its coming requests find the server busy. */
	public final Map<String, Integer> outages = new ConcurrentHashMap<String, Integer>();

	private static HmServer current;

	/** P1's data of the running stub server. */
	public static HmServer get()
	{
		return current;
	}

	public static HmServer register(final StubServer server)
	{
		final HmServer hm = new HmServer();
		current = hm;
		try
		{
			hm.tabs.put(new JSONObject().put("id", "bookstore").put("name", "书城"));
			hm.tabs.put(new JSONObject().put("id", "shelf").put("name", "书架"));
			String[] titles = { "精选", "男生", "女生", "出版", "免费", "排行" };
			for (int i = 0; i < titles.length; i++)
			{
				String page = "hm-channel-" + (i + 1) + ".html";
				hm.channels.put(new JSONObject().put("id", String.valueOf(i + 1)).put("title", titles[i]).put("url", page));
				server.pages.put(page, StubServer.page(titles[i], "<h1>" + titles[i] + "</h1>"));
			}
			hm.activities.put(1, new JSONObject().put("code", "A2001").put("name", "书架活动").put("positionType", 1).put("picUrl", picture(0x3A7BD5)));
			String[][] books = { { "b1", "三体", "1", "刘慈欣" }, { "b2", "活着", "2", "余华" }, { "b3", "平凡的世界", "1", "路遥" }, { "b4", "围城", "1", "钱钟书" } };
			for (String[] book : books)
			{
				hm.books.put(book[0], new JSONObject().put("bookId", book[0]).put("name", book[1]).put("readType", Integer.parseInt(book[2]))
						.put("author", book[3]).put("coverUrl", picture(0x6FA36F)));
			}
			JSONObject book = tile(302, 2, "活着", "b2");
			book.getJSONObject("activity").put("bookRecType", 2);
			JSONObject topic = tile(303, 3, "好书专题", null);
			topic.getJSONObject("activity").put("linkUrl", "hm-topic.html").put("isShowIcon", true);
			JSONArray tiles = new JSONArray().put(tile(301, 1, "每日签到", null)).put(book).put(topic);
			hm.positions.put(new JSONObject().put("posId", 4).put("posContent", tiles));
			hm.activities.put(2, new JSONObject().put("code", "A1001").put("name", "新人礼包").put("description", "参加即送10书币")
					.put("buttonName", "领取").put("positionType", 2).put("picUrl", picture(0xE8554E)));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}

		hm.registerWeb(server);
		hm.registerSearch(server);
		hm.registerReader(server);
		hm.registerPurchase(server);
		hm.registerListening(server);
		hm.handle(server, "hm/config", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				return StubServer.ok(new JSONObject().put("serviceUrl", server.url("hm/")).put("pageUrl", server.url("page/"))
						.put("ossUrl", server.url("img/")).put("fastdfsUrl", server.url("img/")).put("sysTime", System.currentTimeMillis())
						.put("batchDownChapterDefault", 5).put("batchDownChapterScope", new JSONArray().put(5).put(10)).put("batchOrderChapterScope", hm.batchOrderScopes));
			}
		});
		hm.handle(server, "hm/tabs", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				return StubServer.ok(hm.tabs);
			}
		});
		hm.handle(server, "hm/channels", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				return StubServer.ok(hm.channels);
			}
		});
		hm.handle(server, "hm/activity/info", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				JSONObject activity = hm.activities.get(Integer.valueOf(form.get("positionType")));
				return StubServer.ok(activity == null ? JSONObject.NULL : activity);
			}
		});
		hm.handle(server, "hm/activity/participate", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				for (JSONObject activity : hm.activities.values())
				{
					if (activity.getString("code").equals(form.get("code")))
					{
						if (!hm.joined.add(form.get("deviceId") + " " + form.get("code")))
						{
							return StubServer.fail(1002, "已经参加过该活动");
						}
						return StubServer.ok(new JSONObject().put("bookToken", 10));
					}
				}
				return StubServer.fail(1003, "活动不存在");
			}
		});
		hm.handle(server, "hm/user/visit", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				hm.shelf(form.get("deviceId"));
				return StubServer.ok("visitor-" + form.get("deviceId"));
			}
		});
		hm.handle(server, "hm/shelf/sync", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				Set<String> shelf = hm.shelf(form.get("deviceId"));
				for (String id : form.get("bookIds").split(","))
				{
					if (!id.isEmpty())
					{
						shelf.add(id);
					}
				}
				JSONArray answer = new JSONArray();
				for (String id : shelf)
				{
					if (hm.books.containsKey(id))
					{
						answer.put(hm.books.get(id));
					}
				}
				return StubServer.ok(answer);
			}
		});
		hm.handle(server, "hm/shelf/delete", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				for (int i = 0; form.containsKey("delBooks[" + i + "].bookId"); i++)
				{
					hm.shelf(form.get("deviceId")).remove(form.get("delBooks[" + i + "].bookId"));
				}
				return StubServer.ok(JSONObject.NULL);
			}
		});
		hm.handle(server, "hm/book/info", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				JSONObject book = hm.books.get(form.get("bookId"));
				return StubServer.ok(book == null ? JSONObject.NULL : book);
			}
		});
		hm.handle(server, "hm/opp/positions", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				return StubServer.ok(hm.positions);
			}
		});
		hm.handle(server, "hm/opp/participate", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				if (!hm.oppJoined.add(form.get("deviceId") + " " + form.get("actId")))
				{
					return StubServer.fail(1002, "已经领取过了");
				}
				return StubServer.ok(new JSONObject().put("description", "签到成功").put("giftType", 1).put("giftAmount", 5));
			}
		});
		return hm;
	}

	/** The web pages' part: the "mine" and recharge pages, orders, balances, ad contents and book details. */
	private void registerWeb(final StubServer server)
	{
		try
		{
			adContents.put("P1", new JSONObject().put("title", "限时免费：星海").put("link", "hm-channel-5.html"));
			adContents.put("P2", new JSONObject().put("title", "新书推荐 & 好礼").put("link", "hm-channel-2.html"));
			books.put("B1001", new JSONObject().put("bookId", "B1001").put("name", "长河").put("author", "苏岩").put("chargeMode", "1")
					.put("coverUrl", picture(0x3B7DD8)));
			books.put("B1002", new JSONObject().put("bookId", "B1002").put("name", "雪国来信").put("author", "周晚").put("chargeMode", "0")
					.put("coverUrl", picture(0x4CAF50)));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		server.pages.put("hm-mine.html", StubServer.page("我的", "<div id=\"ad\"></div>"
				+ "<a href=\"javascript:JSInterface.openRecharge('充值', location.href.replace('hm-mine', 'hm-recharge'))\">充值</a> "
				+ "<a href=\"javascript:JSInterface.login()\">登录</a> "
				+ "<a href=\"javascript:JSInterface.downloadAd(JSON.stringify({title: '下载星海游戏？', url: location.href.replace('hm-mine.html', 'hm-game.apk'), packageName: 'com.example.game'}))\">下载游戏</a>"
				+ "<script>function adContentCallback(s) { document.getElementById('ad').innerText = JSON.parse(decodeURIComponent(s.replace(/\\+/g, ' '))).title; }"
				+ " JSInterface.getAdContent('P1');</script>"));
		server.pages.put("hm-recharge.html", StubServer.page("充值", "<a href=\"javascript:recharge('6', 'alipay')\">6元（支付宝）</a> "
				+ "<a href=\"javascript:recharge('30', 'wxpay')\">30元（微信）</a><script>function recharge(money, channel) {"
				+ " var x = new XMLHttpRequest(); x.open('POST', '../hm/order/create');"
				+ " x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded'); x.onload = function() {"
				+ " var order = JSON.parse(x.responseText).data; JSInterface.pay(order.orderNo, order.money, JSON.stringify(order.charge)); };"
				+ " x.send('money=' + money + '&channel=' + channel); }</script>"));
		server.pages.put("hm-game.apk", "PK the game's package");
		handle(server, "hm/order/create", form -> StubServer.ok(createOrder(form.get("money"), form.get("channel"))));
		handle(server, "hm/order/sync", form -> {
			JSONObject order = orders.get(form.get("orderNo"));
			if (order == null)
			{
				return StubServer.fail(1005, "订单不存在");
			}
			return StubServer.ok(new JSONObject().put("orderNo", order.getString("orderNo")).put("orderStatus", order.getString("orderStatus")));
		});
		handle(server, "hm/balance", form -> {
			String balance = String.valueOf(balances.getOrDefault(form.get("deviceId"), 0.0));
			return StubServer.ok(new JSONObject().put("balance", balance).put("vt9Balance", balance));
		});
		handle(server, "hm/ad/content", form -> {
			JSONObject content = adContents.get(form.get("positionId"));
			return content == null ? StubServer.fail(1006, "广告位不存在") : StubServer.ok(content);
		});
		handle(server, "hm/book/detail", form -> {
			JSONObject book = books.get(form.get("bookId"));
			return book == null ? StubServer.fail(1004, "书籍不存在") : StubServer.ok(new JSONObject().put("book", book));
		});
	}

	/**
	 * The search's part: hot keys (the names of the books on sale, the most found first, source "0"
	 * once found), suggestions (book names, authors and article titles that hold the key) and the
	 * books and articles whose name, title or author holds it.
	 */
	private void registerSearch(StubServer server)
	{
		try
		{
			articles.put("a1", new JSONObject().put("articleId", "a1").put("title", "长河边的夏天").put("author", "苏岩").put("authorId", "u1"));
			articles.put("a2", new JSONObject().put("articleId", "a2").put("title", "读《活着》").put("author", "林立").put("authorId", "u2"));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		handle(server, "hm/search/hotkeys", form -> {
			List<JSONObject> onSale = sorted(books);
			onSale.sort((a, b) -> hits.getOrDefault(b.optString("bookId"), 0) - hits.getOrDefault(a.optString("bookId"), 0));
			JSONArray keys = new JSONArray();
			for (JSONObject book : onSale.subList(0, Math.min(10, onSale.size())))
			{
				keys.put(new JSONObject().put("name", book.getString("name")).put("source", hits.containsKey(book.getString("bookId")) ? "0" : "1"));
			}
			return StubServer.ok(keys);
		});
		handle(server, "hm/search/suggest", form -> {
			Set<String> keywords = new LinkedHashSet<String>();
			for (JSONObject item : sorted(books, articles))
			{
				for (String field : new String[] { "name", "title", "author" })
				{
					if (matches(item, form.get("key"), field) && keywords.size() < 10)
					{
						keywords.add(item.getString(field));
					}
				}
			}
			JSONArray answer = new JSONArray();
			for (String keyword : keywords)
			{
				answer.put(new JSONObject().put("keyword", keyword));
			}
			return StubServer.ok(answer);
		});
		handle(server, "hm/search/books", form -> {
			JSONArray found = found(books, form.get("key"), "name", "author");
			for (int i = 0; i < found.length(); i++)
			{
				hits.merge(found.getJSONObject(i).getString("bookId"), 1, Integer::sum);
			}
			return StubServer.ok(found);
		});
		handle(server, "hm/search/articles", form -> StubServer.ok(found(articles, form.get("key"), "title", "author")));
	}

	/** The items, in the order of their ids, whose fields hold the key. */
	private static JSONArray found(Map<String, JSONObject> items, String key, String... fields)
	{
		JSONArray found = new JSONArray();
		for (JSONObject item : sorted(items))
		{
			if (matches(item, key, fields))
			{
				found.put(item);
			}
		}
		return found;
	}

	/** The values of the maps, in the order of their ids. */
	@SafeVarargs
	private static List<JSONObject> sorted(Map<String, JSONObject>... maps)
	{
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Map<String, JSONObject> map : maps)
		{
			for (String id : new TreeSet<String>(map.keySet()))
			{
				items.add(map.get(id));
			}
		}
		return items;
	}

	/** Whether one of the item's fields holds the key; an empty key matches nothing. */
	private static boolean matches(JSONObject item, String key, String... fields)
	{
		for (String field : fields)
		{
			if (key != null && !key.isEmpty() && item.optString(field).contains(key))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The reader's part: chapters for the books (b1 and b3 are free; B1001 charges by chapter from
	 * its third, b4, of the VT9 charge system, from its eleventh, B1002 by book from its second), their
	 * catalogs, their text, and error reports.
	 */
	private void registerReader(final StubServer server)
	{
		try
		{
			books.get("b2").put("hasAudio", true);
			books.get("b4").put("chargeSys", "1").put("chargeMode", "1").put("startChargeChapter", "11").put("price", "1").put("chapterPrice", "1");
			books.get("B1001").put("startChargeChapter", "3").put("chapterPrice", "2");
			books.get("B1002").put("chargeMode", "2").put("startChargeChapter", "2").put("price", "6").put("promotionPrice", "5");
			String[][] made = { { "b1", "3" }, { "b2", "3" }, { "b3", "4" }, { "b4", "20" }, { "B1001", "12" }, { "B1002", "3" } };
			for (String[] book : made)
			{
				chapters.put(book[0], makeChapters(book[0], books.get(book[0]).getString("name"), Integer.parseInt(book[1])));
				books.get(book[0]).put("latestChapterCount", Integer.parseInt(book[1]));
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		handle(server, "hm/book/catalog", form -> {
			JSONArray book = chapters.get(form.get("bookId"));
			if (book == null)
			{
				return StubServer.fail(1004, "书籍不存在");
			}
			JSONArray catalog = new JSONArray();
			for (int i = 0; i < book.length(); i++)
			{
				JSONObject chapter = book.getJSONObject(i);
				catalog.put(new JSONObject().put("chapterId", chapter.getInt("chapterId")).put("chapterIndex", chapter.getString("chapterIndex"))
						.put("name", chapter.getString("name")).put("unpaid", unpaid(form.get("deviceId"), form.get("bookId"), i + 1, chapter)));
			}
			return StubServer.ok(catalog);
		});
		handle(server, "hm/book/chapter", form -> {
			int place = place(form.get("bookId"), form.get("chapterId"));
			return place == 0 ? StubServer.fail(1007, "章节不存在") : StubServer.ok(chapter(form.get("deviceId"), form.get("bookId"), place));
		});
		handle(server, "hm/feedback/chapter", form -> {
			feedbacks.add(form);
			return StubServer.ok(JSONObject.NULL);
		});
	}

	/** The chapter at its 1-based place with its neighbours' ids; an unpaid one without its text but with its price. */
	private JSONObject chapter(String deviceId, String bookId, int place) throws JSONException
	{
		JSONArray book = chapters.get(bookId);
		JSONObject answer = new JSONObject(book.getJSONObject(place - 1).toString())
				.put("preChapterId", place > 1 ? book.getJSONObject(place - 2).getInt("chapterId") : 0)
				.put("nextChapterId", place < book.length() ? book.getJSONObject(place).getInt("chapterId") : 0);
		if (unpaid(deviceId, bookId, place, book.getJSONObject(place - 1)))
		{
			JSONObject info = books.get(bookId);
			boolean byBook = "2".equals(info.optString("chargeMode"));
			answer.remove("content");
			answer.put("unpaid", true).put("chargeMode", info.getString("chargeMode"))
					.put("price", info.getString(byBook ? "price" : "chapterPrice")).putOpt("promotionPrice", info.optString("promotionPrice", null));
		}
		return answer;
	}

	/** The 1-based place of the book's chapter; 0 when it has none of that id. */
	private int place(String bookId, String chapterId) throws JSONException
	{
		JSONArray book = chapters.get(bookId);
		for (int i = 0; book != null && i < book.length(); i++)
		{
			if (String.valueOf(book.getJSONObject(i).getInt("chapterId")).equals(chapterId))
			{
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * The listening part: b2's first two text chapters have audio (AUDIO_SECONDS of silence each,
	 * as WAV files under file/) whose lyrics are the chapter's first paragraphs, one a second; its
	 * third has none. Two anchors, one online and one offline.
	 */
	private void registerListening(StubServer server)
	{
		try
		{
			anchors.put(new JSONObject().put("anchorId", "a1").put("name", "晓晓").put("identifier", "zh-CN").put("isOffLine", false)
					.put("avatar", picture(0x8E24AA)));
			anchors.put(new JSONObject().put("anchorId", "a2").put("name", "云朵（离线）").put("identifier", "zh-TW").put("isOffLine", true)
					.put("avatar", picture(0x00897B)));
			JSONArray audio = new JSONArray();
			for (int c = 1; c <= 2; c++)
			{
				JSONObject text = chapters.get("b2").getJSONObject(c - 1);
				int chapterId = 900 + c;
				server.files.put("b2-" + c + ".wav", wav(AUDIO_SECONDS));
				audio.put(new JSONObject().put("bookId", "b2").put("chapterId", chapterId).put("name", "活着 第" + c + "集")
						.put("audioUrl", "file/b2-" + c + ".wav").put("duration", AUDIO_SECONDS * 1000)
						.put("startTextChapterId", text.getInt("chapterId")));
				lyrics.put("b2 " + chapterId, lyrics(c, text.getString("content")));
			}
			audioChapters.put("b2", audio);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		handle(server, "hm/audio/catalog", form -> {
			JSONArray audio = audioChapters.get(form.get("bookId"));
			JSONArray answer = new JSONArray();
			for (int i = 0; audio != null && i < audio.length(); i++)
			{
				JSONObject chapter = new JSONObject(audio.getJSONObject(i).toString());
				answer.put(chapter.put("audioUrl", server.url(chapter.getString("audioUrl"))));
			}
			return audio == null ? StubServer.fail(1004, "没有音频") : StubServer.ok(answer);
		});
		handle(server, "hm/audio/lrc", form -> {
			JSONObject lrc = lyrics.get(form.get("bookId") + " " + form.get("chapterId"));
			return lrc == null ? StubServer.fail(1007, "没有歌词") : StubServer.ok(lrc);
		});
		handle(server, "hm/anchors", form -> StubServer.ok(anchors));
	}

	/** How long each audio chapter plays. */
	public static final int AUDIO_SECONDS = 4;

	/**
	 * Lyrics for the text chapter of the 1-based index: its first AUDIO_SECONDS paragraphs, one a
	 * second, each placed as the index plus its share of the plain text (paragraphs a line each).
	 */
	static JSONObject lyrics(int index, String html) throws JSONException
	{
		String[] paragraphs = html.replace("<p>", "").split("</p>");
		int total = paragraphs.length - 1;
		for (String paragraph : paragraphs)
		{
			total += paragraph.length();
		}
		JSONArray lines = new JSONArray();
		for (int p = 0, start = 0; p < AUDIO_SECONDS; start += paragraphs[p].length() + 1, p++)
		{
			lines.put(new JSONObject().put("fromChapterOffset", index + (float) start / total)
					.put("toChapterOffset", index + (float) (start + paragraphs[p].length()) / total).put("time", String.format("00:%02d", p)));
		}
		return new JSONObject().put("lrcItemList", lines);
	}

	/** seconds of silence as a WAV file: 8 kHz, 8-bit mono PCM. */
	static byte[] wav(int seconds)
	{
		int size = 8000 * seconds;
		java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
		while (wav.hasRemaining())
		{
			wav.put((byte) 0x80);
		}
		return wav.array();
	}

	/** Whether the chapter (at its 1-based place) is charged and the device has not ordered it. */
	private boolean unpaid(String deviceId, String bookId, int index, JSONObject chapter) throws JSONException
	{
		JSONObject book = books.get(bookId);
		int startCharge = Integer.parseInt(book.optString("startChargeChapter", "0"));
		return ("1".equals(book.optString("chargeMode")) || "2".equals(book.optString("chargeMode"))) && startCharge > 0
				&& index >= startCharge && !ordered.contains(deviceId + " " + bookId + " " + chapter.getInt("chapterId"));
	}

	/**
	 * The buying part. chapter/charge (deviceId, bookId, chapterId, count): the price of count
	 * chapters from the chapter, or with -1 of each discounted batch that fits (the whole book when
	 * it charges by book). chapter/order (deviceId, bookId, chapterId, chargeNum, payAmount if the
	 * buyer was shown one): sells those chapters when payAmount is their price and the device's
	 * balance covers it, and answers with the first of them and its text.
	 */
	private void registerPurchase(final StubServer server)
	{
		try
		{
			batchOrderScopes.put(new JSONObject().put("count", 5).put("discount", 0.9)).put(new JSONObject().put("count", 10).put("discount", 0.8));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		handle(server, "hm/chapter/charge", form -> {
			String bookId = form.get("bookId");
			int start = place(bookId, form.get("chapterId"));
			if (start == 0)
			{
				return StubServer.fail(1007, "章节不存在");
			}
			JSONArray answer = new JSONArray();
			int count = Integer.parseInt(form.get("count"));
			if (count > 0 || "2".equals(books.get(bookId).optString("chargeMode")))
			{
				answer.put(charge(form.get("deviceId"), bookId, start, count));
			}
			for (int i = 0; count <= 0 && answer.length() == 0 && i < batchOrderScopes.length(); i++)
			{
				int scope = batchOrderScopes.getJSONObject(i).getInt("count");
				if (start + scope - 1 <= chapters.get(bookId).length())
				{
					answer.put(charge(form.get("deviceId"), bookId, start, scope));
				}
			}
			return StubServer.ok(answer);
		});
		handle(server, "hm/chapter/order", form -> {
			String deviceId = form.get("deviceId");
			String bookId = form.get("bookId");
			int start = place(bookId, form.get("chapterId"));
			if (start == 0)
			{
				return StubServer.fail(1007, "章节不存在");
			}
			JSONObject charge = charge(deviceId, bookId, start, Math.max(1, Integer.parseInt(form.get("chargeNum"))));
			BigDecimal price = new BigDecimal(charge.getString("totalPromotionPrice").isEmpty() ? charge.getString("totalPrice") : charge.getString("totalPromotionPrice"));
			if (form.get("payAmount") != null && new BigDecimal(form.get("payAmount")).compareTo(price) != 0)
			{
				return StubServer.fail(1102, "订单金额有误");
			}
			BigDecimal balance = BigDecimal.valueOf(balances.getOrDefault(deviceId, 0.0));
			if (balance.compareTo(price) < 0)
			{
				return StubServer.fail(1101, "余额不足");
			}
			balances.put(deviceId, balance.subtract(price).doubleValue());
			JSONArray book = chapters.get(bookId);
			boolean byBook = "2".equals(books.get(bookId).optString("chargeMode"));
			for (int place = byBook ? 1 : start; place < (byBook ? book.length() + 1 : start + charge.getInt("downChapters")); place++)
			{
				ordered.add(deviceId + " " + bookId + " " + book.getJSONObject(place - 1).getInt("chapterId"));
			}
			return StubServer.ok(new JSONObject().put("textChapter", chapter(deviceId, bookId, start)));
		});
	}

	/**
	 * The price of count chapters from the 1-based place start (of all chapters when the book
	 * charges by book): {chargeMode, downChapters, chargeChapters (those unpaid), totalPrice,
	 * totalPromotionPrice (after the batch discount or the book's promotion; "" for none)}.
	 */
	private JSONObject charge(String deviceId, String bookId, int start, int count) throws JSONException
	{
		JSONObject book = books.get(bookId);
		JSONArray made = chapters.get(bookId);
		boolean byBook = "2".equals(book.optString("chargeMode"));
		int from = byBook ? 1 : start;
		int to = byBook ? made.length() : Math.min(made.length(), start + count - 1);
		int unpaid = 0;
		for (int place = from; place <= to; place++)
		{
			unpaid += unpaid(deviceId, bookId, place, made.getJSONObject(place - 1)) ? 1 : 0;
		}
		BigDecimal total;
		String promotion = "";
		if (byBook)
		{
			total = unpaid == 0 ? BigDecimal.ZERO : new BigDecimal(book.getString("price"));
			promotion = unpaid == 0 ? "" : book.optString("promotionPrice", "");
		}
		else
		{
			total = new BigDecimal(book.optString("chapterPrice", "0")).multiply(BigDecimal.valueOf(unpaid));
			BigDecimal discount = BigDecimal.ONE;
			for (int i = 0; i < batchOrderScopes.length(); i++)
			{
				if (batchOrderScopes.getJSONObject(i).getInt("count") <= unpaid)
				{
					discount = new BigDecimal(batchOrderScopes.getJSONObject(i).getString("discount"));
				}
			}
			promotion = discount.compareTo(BigDecimal.ONE) < 0 ? total.multiply(discount).stripTrailingZeros().toPlainString() : "";
		}
		return new JSONObject().put("chargeMode", book.optString("chargeMode")).put("downChapters", to - from + 1).put("chargeChapters", unpaid)
				.put("totalPrice", total.stripTrailingZeros().toPlainString()).put("totalPromotionPrice", promotion);
	}

	/**
	 * count chapters of a book, their ids their places (from 1), as the buying and download
	 * requests count chapters from an id. Each has 24 paragraphs of three lengths in turn (a short line, a few
	 * sentences, a long passage), each paragraph naming its chapter and place, so a page's text
	 * tells where it is.
	 */
	public static JSONArray makeChapters(String bookId, String name, int count) throws JSONException
	{
		JSONArray made = new JSONArray();
		for (int c = 1; c <= count; c++)
		{
			StringBuilder content = new StringBuilder();
			for (int p = 1; p <= 24; p++)
			{
				StringBuilder paragraph = new StringBuilder("第" + c + "章第" + p + "段。");
				int sentences = p % 3 == 1 ? 1 : p % 3 == 2 ? 4 : 30;
				for (int i = 1; i < sentences; i++)
				{
					paragraph.append(name).append("的故事在这里继续，这是第").append(i).append("句。");
				}
				content.append("<p>").append(paragraph).append("</p>");
			}
			made.put(new JSONObject().put("chapterId", c).put("chapterIndex", String.valueOf(c)).put("name", "第" + c + "章 " + name + "之" + c)
					.put("content", content.toString()));
		}
		return made;
	}

	/** A new unpaid order, as a recharge page's script makes it: {orderNo, money, charge: {channel}}. */
	public JSONObject createOrder(String money, String channel) throws JSONException
	{
		String orderNo = "R" + (1001 + orders.size());
		orders.put(orderNo, new JSONObject().put("orderNo", orderNo).put("money", money).put("channel", channel).put("orderStatus", "01"));
		return new JSONObject().put("orderNo", orderNo).put("money", money).put("charge", new JSONObject().put("channel", channel));
	}

	/** The payment service's notice that the device paid an order: it is paid and credited. */
	public void payOrder(String orderNo, String deviceId) throws JSONException
	{
		JSONObject order = orders.get(orderNo).put("orderStatus", "02");
		balances.merge(deviceId, order.getDouble("money"), Double::sum);
	}

	/** The device's shelf on the server, made empty on first use. */
	public Set<String> shelf(String deviceId)
	{
		Set<String> shelf = shelves.get(deviceId);
		if (shelf == null)
		{
			shelf = Collections.synchronizedSet(new LinkedHashSet<String>());
			shelves.put(deviceId, shelf);
		}
		return shelf;
	}

	/** An activity tile (OppContent of type 2, activity) with its picture. */
	static JSONObject tile(long id, int type, String title, String content) throws JSONException
	{
		JSONObject activity = new JSONObject().put("id", id).put("type", type).put("title", title).put("iconUrl", picture(0xF0A030));
		if (content != null)
		{
			activity.put("content", content);
		}
		return new JSONObject().put("type", 2).put("activity", activity);
	}

	private void handle(StubServer server, final String path, final StubServer.Handler handler)
	{
		server.handle(path, new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				Integer outage = outages.get(path);
				if (outage != null && outage > 0)
				{
					outages.put(path, outage - 1);
					return StubServer.fail(1500, "服务器忙，请稍后再试");
				}
				return handler.answer(form);
			}
		});
	}

	/** A picture of one colour, as a data: URL (the stub serves no binary files). */
	static String picture(int rgb)
	{
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++)
		{
			for (int x = 0; x < image.getWidth(); x++)
			{
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(image, "png", png);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
	}
}
