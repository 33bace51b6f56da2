/*
 * P1's (com.alnedex.hmreader) part of the stub server, which StubServer registers when it starts.
 * Under "hm/" it answers P1's requests from the data it keeps: the config, the main screen's tabs,
 * the bookstore's channels and their pages, the activity offered at each position and who has
 * joined it. Calling register again puts the data back as it was.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Set;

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
			hm.activities.put(2, new JSONObject().put("code", "A1001").put("name", "新人礼包").put("description", "参加即送10书币")
					.put("buttonName", "领取").put("positionType", 2).put("picUrl", picture(0xE8554E)));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}

		hm.handle(server, "hm/config", new StubServer.Handler()
		{
			public String answer(Map<String, String> form) throws JSONException
			{
				return StubServer.ok(new JSONObject().put("serviceUrl", server.url("hm/")).put("pageUrl", server.url("page/"))
						.put("ossUrl", server.url("img/")).put("fastdfsUrl", server.url("img/")).put("sysTime", System.currentTimeMillis()));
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
		return hm;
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
