/*
 * Stand-in for the plugin server, which can't be had. It listens on loopback (port from the system
 * property "stub.port", default 18089, the port the app's plugin.server.url points at by default)
 * and answers the requests the app sends from the data it keeps in memory: devices, accounts and
 * the pages it serves. Answers use the app's envelope {"status":1000,"data":...}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer
{
	/** One request kind: the form's fields in, the answer's body out. */
	public interface Handler
	{
		String answer(Map<String, String> form) throws JSONException;
	}

	private static StubServer running = null;

	private final HttpServer server;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	/** Every path asked for, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	// The data it keeps.
	public final Map<String, String> passwords = new HashMap<String, String>();
	public final Map<String, String> userIds = new HashMap<String, String>();
	public final Map<String, String> devices = new HashMap<String, String>();
	public final Map<String, String> pages = new LinkedHashMap<String, String>();
	/** Binary files it serves under "file/" (e.g. audio), by name. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** The newest client version; newer than the app's "1.0" means an update is offered. */
	public String latestVersion = "1.0";
	public boolean forceUpdate = false;
	public String updateMessage = "修复了已知问题";
	public final Map<String, String> loginCodes = new HashMap<String, String>();
	/** The SMS the server has sent, by phone number. */
	public final Map<String, String> sentSms = new HashMap<String, String>();
	public final Map<String, Float> balances = new HashMap<String, Float>();
	public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();
	public final Map<String, JSONObject> books = new HashMap<String, JSONObject>();
	/** Prepaid cards: serial to password and face value; a used card is removed. */
	public final Map<String, String[]> cards = new HashMap<String, String[]>();
	/** Card orders: order number to state, 2 while the card is checked, then 1 paid or 0 failed. */
	public final Map<String, Integer> cardOrders = new HashMap<String, Integer>();
	/** Each book's chapters in order, as {name, text}; a book's "price" is the coins of a paid one. */
	public final Map<String, List<String[]>> chapters = new HashMap<String, List<String[]>>();
	/** The chapters bought, as "userid/bookid/chapter number". */
	public final Set<String> orders = ConcurrentHashMap.newKeySet();

	/**
	 * The server of this JVM, started on first use. Each Robolectric sandbox (test classes of
	 * another graphics mode run in another one) loads this class anew; the port is one, so the
	 * instance of the sandbox whose test asks for it here answers on it from then on.
	 */
	public static synchronized StubServer get() throws IOException
	{
		if (running == null)
		{
			running = new StubServer(Integer.getInteger("stub.port", 18089));
		}
		running.server.removeContext("/");
		running.server.createContext("/", running::serve);
		return running;
	}

	private StubServer(int port) throws IOException
	{
		passwords.put("reader", "secret");
		userIds.put("reader", "10001");
		pages.put("welcome.html", page("欢迎", "<p>欢迎使用</p>"));

		handle("user/register.ajax", new Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				String deviceId = form.get("deviceid");
				if (!devices.containsKey(deviceId))
				{
					devices.put(deviceId, UUID.randomUUID().toString());
				}
				JSONArray channels = new JSONArray().put(new JSONObject().put("url", url("page/welcome.html")));
				return ok(new JSONObject().put("channels", channels));
			}
		});
		handle("user/authenticate.ajax", new Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				String account = form.get("account");
				JSONObject data = new JSONObject().put("pushSwitch", 0).put("feeType", 1);
				if (account == null || account.isEmpty())
				{
					return ok(data.put("token", UUID.randomUUID().toString()));
				}
				String password = passwords.get(account);
				if (password == null || !password.equals(form.get("password")))
				{
					return fail(1001, "用户名或密码错误");
				}
				return ok(data.put("userid", userIds.get(account)).put("token", UUID.randomUUID().toString()));
			}
		});

		registerScreens();
		registerReader();
		HmServer.register(this);

		// The JDK's HttpServer is one class for every sandbox, so the port's server is kept where
		// each sandbox finds it.
		String key = "stubserver.http." + port;
		HttpServer shared = (HttpServer) System.getProperties().get(key);
		if (shared == null)
		{
			shared = HttpServer.create(new InetSocketAddress("localhost", port), 0);
			shared.createContext("/", this::serve);
			shared.start();
			System.getProperties().put(key, shared);
		}
		server = shared;
	}

	/** What P2's screens beside the start ask: update, phone login, balance, feedback, books, cards. */
	private void registerScreens() throws IOException
	{
		try
		{
			books.put("1001", new JSONObject().put("feeChapter", "11").put("latestChapterIndex", "120").put("name", "山海")
					.put("author", "林木").put("count", "120").put("coverUrl", "").put("bookType", "2").put("isOver", "0"));
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
		pages.put("detail.html", page("山海", "<p>山海，林木著，连载中</p><a href=\"javascript:plugin.doAction(2)\">收起</a>"));
		cards.put("8800001", new String[] { "123456", "50" });

		handle("sys/checkupdate.ajax", form -> {
			JSONObject data = new JSONObject();
			if (latestVersion.compareTo(form.get("version")) > 0)
			{
				data.put("update", new JSONObject().put("isForce", forceUpdate ? "1" : "0").put("url", url("download/reader.apk"))
						.put("versionNo", latestVersion).put("message", updateMessage));
			}
			return ok(data);
		});
		handle("user/getlogincode.ajax", form -> {
			String code = String.format("%04d", new java.util.Random().nextInt(10000));
			loginCodes.put(form.get("phone"), code);
			sentSms.put(form.get("phone"), code + "（登录验证码，3分钟有效）");
			return ok(new JSONObject());
		});
		handle("user/login.ajax", form -> {
			String phone = form.get("phone");
			String code = loginCodes.get(phone);
			if (code == null || !code.equals(form.get("code")))
			{
				return fail(1002, "验证码错误，请重新获取");
			}
			loginCodes.remove(phone);
			if (!userIds.containsKey(phone))
			{
				userIds.put(phone, String.valueOf(20000 + userIds.size()));
			}
			return ok(new JSONObject().put("userid", userIds.get(phone)).put("useraccount", phone)
					.put("token", UUID.randomUUID().toString()));
		});
		handle("pay/getbalance.ajax", form -> {
			Float balance = balances.get(form.get("userid"));
			return ok(new JSONObject().put("balance", balance == null ? 0f : balance));
		});
		handle("sys/feedback.ajax", form -> {
			if (form.get("content") == null || form.get("content").isEmpty())
			{
				return fail(1003, "内容不能为空");
			}
			feedback.add(form);
			return ok(new JSONObject());
		});
		handle("ajax/book/getbaseinfo.ajax", form -> {
			JSONObject book = books.get(form.get("bookid"));
			return book == null ? fail(1004, "没有这本书") : ok(book);
		});
		handle("pay/cardrecharge.ajax", form -> {
			String[] card = cards.get(unquote(form.get("sn")));
			String orderNo = "A" + (cardOrders.size() + 1);
			boolean valid = card != null && card[0].equals(unquote(form.get("password")))
					&& card[1].equals(unquote(form.get("cardMoney")));
			if (valid)
			{
				cards.remove(unquote(form.get("sn")));
			}
			cardOrders.put(orderNo, valid ? 2 : 0);
			return orderNo + "_" + (valid ? 1 : 0);
		});
		handle("pay/cardrechargestatus.ajax", form -> {
			Integer state = cardOrders.get(form.get("orderno"));
			if (state == null)
			{
				return "0";
			}
			cardOrders.put(form.get("orderno"), state == 2 ? 1 : state);
			return String.valueOf(state);
		});
	}

	/**
	 * What P2's reader asks: catalogs, chapters (the text only for a free or bought chapter),
	 * prices and purchases from the user's balance. Two books: a finished one, all free, and a
	 * serial whose chapters from the third on cost 50 coins.
	 */
	private void registerReader() throws IOException
	{
		try
		{
			book("2001", "小城", "陈青", "1", "1", "4", new String[] { "离家", "路上", "归来" }, new int[] { 15, 4, 9 });
			book("2002", "长夜", "周遥", "2", "0", "3", new String[] { "灯火", "夜雨", "渡口", "天明" }, new int[] { 5, 5, 5, 5 });
			book("3001", "山居", "林泉", "2", "0", "3", new String[] { "春山", "夏雨", "秋月", "冬雪" }, new int[] { 8, 3, 6, 4 });
			books.get("3001").put("packaged", true);
			book("3002", "短歌", "孟溪", "1", "1", "99", new String[] { "起", "承" }, new int[] { 2, 1 });
			books.get("3002").put("packaged", true);
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
		handle("ajax/book/getcatalog.ajax", form -> {
			JSONObject book = books.get(form.get("bookid"));
			if (book == null)
			{
				return fail(1004, "没有这本书");
			}
			List<String[]> list = chapters.get(form.get("bookid"));
			JSONArray lists = new JSONArray();
			for (int i = Math.max(1, Integer.parseInt(form.get("start"))); i <= Math.min(list.size(), Integer.parseInt(form.get("end"))); i++)
			{
				lists.put(new JSONObject().put("chapterName", list.get(i - 1)[0]).put("chapterIndex", String.valueOf(i)));
			}
			return ok(new JSONObject().put("feeChapter", book.getString("feeChapter")).put("lists", lists));
		});
		handle("ajax/book/getchapter.ajax", form -> {
			String bookId = form.get("bookid");
			int index = Integer.parseInt(form.get("chapterindex"));
			if (!books.containsKey(bookId) || index < 1 || index > chapters.get(bookId).size())
			{
				return fail(1004, "没有这一章");
			}
			JSONObject book = books.get(bookId);
			JSONObject data = new JSONObject().put("isOrder", isOrdered(form.get("userid"), bookId, index));
			if (data.getBoolean("isOrder"))
			{
				data.put("chapter", chapters.get(bookId).get(index - 1)[1]).put("download", new JSONObject()
						.put("contentDescription", book.getString("name") + "，" + book.getString("author") + "著")
						.put("contentID", bookId).put("contentName", book.getString("name")).put("contentSize", "0")
						.put("contentType", "1").put("contentUrl", url("book/" + bookId)).put("coverUrl", "").put("downloadTime", "")
						.put("writerDescription", "").put("writerName", book.getString("author")));
			}
			return ok(data);
		});
		handle("pay/getpurchaseinfo.ajax", form -> {
			JSONObject book = books.get(form.get("bookid"));
			if (book == null)
			{
				return fail(1004, "没有这本书");
			}
			int coins = book.getInt("price");
			String price = String.valueOf(coins / 100f);
			Float balance = balances.get(form.get("userid"));
			return ok(new JSONObject().put("chargeWay", 1).put("coins", coins).put("price", price)
					.put("pricePlanList", new JSONArray().put(new JSONObject().put("coins", coins).put("price", price)))
					.put("userCoins", balance == null ? 0 : balance.intValue()));
		});
		handle("pay/buychapter.ajax", form -> {
			String userId = form.get("userid");
			JSONObject book = books.get(form.get("bookid"));
			if (userId == null || userId.isEmpty())
			{
				return fail(1005, "请先登录");
			}
			if (book == null)
			{
				return fail(1004, "没有这本书");
			}
			int index = Integer.parseInt(form.get("chapterindex"));
			if (!isOrdered(userId, form.get("bookid"), index))
			{
				float balance = balances.containsKey(userId) ? balances.get(userId) : 0f;
				if (balance < book.getInt("price"))
				{
					return fail(1006, "余额不足，请先充值");
				}
				balances.put(userId, balance - book.getInt("price"));
				orders.add(userId + "/" + form.get("bookid") + "/" + index);
			}
			return ok(new JSONObject().put("userCoins", balances.get(userId).intValue()));
		});
	}

	/** Keeps a book of the given chapters; each has paragraphs of three numbered sentences. */
	private void book(String id, String name, String author, String bookType, String isOver, String feeChapter,
			String[] chapterNames, int[] paragraphs) throws JSONException
	{
		books.put(id, new JSONObject().put("feeChapter", feeChapter).put("latestChapterIndex", String.valueOf(chapterNames.length))
				.put("name", name).put("author", author).put("count", String.valueOf(chapterNames.length)).put("coverUrl", "")
				.put("bookType", bookType).put("isOver", isOver).put("price", 50));
		List<String[]> list = new ArrayList<String[]>();
		for (int c = 0; c < chapterNames.length; c++)
		{
			StringBuilder text = new StringBuilder("第" + (c + 1) + "章 " + chapterNames[c]);
			for (int p = 1; p <= paragraphs[c]; p++)
			{
				text.append("\n\u3000\u3000");
				for (int sentence = 1; sentence <= 3; sentence++)
				{
					text.append(chapterNames[c]).append("的第").append(p).append("段第").append(sentence).append("句。");
				}
			}
			list.add(new String[] { "第" + (c + 1) + "章 " + chapterNames[c], text.toString() });
		}
		chapters.put(id, list);
	}

	/**
	 * A chapter before the book's fee chapter is free; a later one only once the user bought it. A
	 * packaged book is sold whole: buying its fee chapter buys every chapter after it too.
	 */
	public boolean isOrdered(String userId, String bookId, int index) throws JSONException
	{
		JSONObject book = books.get(bookId);
		int fee = Integer.parseInt(book.getString("feeChapter"));
		return index < fee || orders.contains(userId + "/" + bookId + "/" + (book.optBoolean("packaged") ? fee : index));
	}

	/**
	 * A book's package (.seeb): a zip of META-INF/book.ncx and one XHTML file for each chapter's
	 * title and first half and another for its second half (a part inside the chapter's navPoint),
	 * under OEBPS/Text. Its chapter ids are "ch01", "ch02" and so on.
	 */
	public byte[] seeb(String bookId) throws IOException, JSONException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		StringBuilder ncx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ncx version=\"2005-1\"><docTitle><text>"
				+ books.get(bookId).getString("name") + "</text></docTitle><navMap>\n");
		List<String[]> list = chapters.get(bookId);
		for (int c = 0; c < list.size(); c++)
		{
			String id = String.format("ch%02d", c + 1);
			String[] lines = list.get(c)[1].split("\n");
			int half = (lines.length + 1) / 2;
			ncx.append("<navPoint id=\"").append(id).append("\"><navLabel><text>").append(list.get(c)[0])
					.append("</text></navLabel><content src=\"../OEBPS/Text/").append(id).append(".html\"/>");
			entry(zip, "OEBPS/Text/" + id + ".html", xhtml(lines, 0, half));
			if (half < lines.length)
			{
				ncx.append("<navPoint id=\"").append(id).append("b\"><navLabel><text>").append(list.get(c)[0])
						.append("</text></navLabel><content src=\"../OEBPS/Text/").append(id).append("b.html\"/></navPoint>");
				entry(zip, "OEBPS/Text/" + id + "b.html", xhtml(lines, half, lines.length));
			}
			ncx.append("</navPoint>\n");
		}
		entry(zip, "META-INF/book.ncx", ncx.append("</navMap></ncx>\n").toString());
		zip.close();
		return bytes.toByteArray();
	}

	private static String xhtml(String[] lines, int from, int to)
	{
		StringBuilder page = new StringBuilder("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>\n");
		for (int i = from; i < to; i++)
		{
			String tag = i == 0 ? "h1" : "p";
			page.append('<').append(tag).append('>').append(lines[i].trim()).append("</").append(tag).append(">\n");
		}
		return page.append("</body></html>\n").toString();
	}

	private static void entry(ZipOutputStream zip, String name, String text) throws IOException
	{
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static String unquote(String value)
	{
		return value == null ? null : value.replace("\"", "");
	}

	/** Answers path with handler from now on; gives back the handler it replaces. */
	public Handler handle(String path, Handler handler)
	{
		return handlers.put(path, handler);
	}

	public String url(String path)
	{
		return "http://localhost:" + server.getAddress().getPort() + "/" + path;
	}

	public static String ok(Object data) throws JSONException
	{
		return new JSONObject().put("status", 1000).put("data", data).toString();
	}

	public static String fail(int status, String message) throws JSONException
	{
		return new JSONObject().put("status", status).put("message", message).toString();
	}

	/** A page of the app's web views: its goBack() closes the screen through the page bridge. */
	public static String page(String title, String body)
	{
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>"
				+ "function goBack(){ if (history.length > 1) history.back(); else plugin.doAction(1); }"
				+ "</script></head><body>" + body + "</body></html>";
	}

	private void serve(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath().substring(1);
		requests.add(path);
		int status = 200;
		String body;
		String type = "application/json; charset=utf-8";
		byte[] file = path.startsWith("file/") ? files.get(path.substring(5)) : null;
		byte[] bytes = null;
		try
		{
			if (file != null)
			{
				body = "";
				bytes = file;
				type = "application/octet-stream";
			}
			else if (path.startsWith("seeb/") && books.containsKey(path.substring(5).replace(".seeb", "")))
			{
				body = "";
				bytes = seeb(path.substring(5).replace(".seeb", ""));
				type = "application/zip";
			}
			else if (path.startsWith("page/") && pages.containsKey(path.substring(5)))
			{
				body = pages.get(path.substring(5));
				type = "text/html; charset=utf-8";
			}
			else if (handlers.containsKey(path))
			{
				body = handlers.get(path).answer(form(exchange));
			}
			else
			{
				status = 404;
				body = "not found";
			}
		}
		catch (Exception e)
		{
			status = 500;
			body = String.valueOf(e);
		}
		bytes = bytes != null ? bytes : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream output = exchange.getResponseBody();
		output.write(bytes);
		output.close();
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException
	{
		String text = exchange.getRequestURI().getRawQuery();
		InputStream input = exchange.getRequestBody();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[2048];
		for (int n; (n = input.read(chunk)) != -1;)
		{
			buffer.write(chunk, 0, n);
		}
		if (buffer.size() > 0)
		{
			text = (text == null ? "" : text + "&") + buffer.toString("UTF-8");
		}
		Map<String, String> form = new HashMap<String, String>();
		if (text != null)
		{
			for (String pair : text.split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
				{
					form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return form;
	}
}
