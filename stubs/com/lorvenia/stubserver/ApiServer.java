/*
 * Stand-in for the app's own API server, the host that ShuoTaoRestClient.BASE_URL names (set it
 * with -Dlorvenia.base_url=http://127.0.0.1:PORT). It answers every HTTPREQ path the app calls
 * from data held in memory, loaded at start from seed.json beside this file, and serves the
 * pictures, avatars and sounds it holds under /media/. Bound to loopback only.
 * In a test: HttpServer s = ApiServer.start(0); ... s.getAddress().getPort() ... s.stop(0);
 * On its own: java -cp <classes>:<gson jar> com.lorvenia.stubserver.ApiServer PORT
 */
package com.lorvenia.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Comparator.comparingDouble;
import static java.util.Comparator.comparingInt;
import static java.util.Comparator.comparingLong;

public class ApiServer {

	private static final int PAGE = 10;
	private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
	private static final Gson GSON = new Gson();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Comparator<Tweet> LATEST = comparingLong(t -> -t.time);
	private static final Comparator<Tweet> MOST_LIKED = Comparator.<Tweet>comparingInt(t -> -t.liked.size())
			.thenComparingInt(t -> -t.pv).thenComparing(LATEST);

	/* ---------- the data, as seed.json spells it ---------- */

	static class Seed { JsonElement config; List<City> cities; List<Place> places; List<User> users; List<Tweet> tweets; List<Zine> magazines; List<Topic> topics; }
	static class City { long id; String name, key; List<Area> areas; List<Cat> categories; }
	static class Area { long id; String area; List<Area> child_area; }
	static class Cat { long id; String name; }
	static class Food { long id; String name; int price; }
	static class Discount { double discount_info; String discount_desc, custom_desc; }
	static class Place {
		long id, city, region, category; String name, phone = "", address = "", tags = "", bus = "", open_time = "";
		double lat, lng; int star, price, views, views_week; Discount discount;
		List<Food> foods = new ArrayList<>(); List<Long> favs = new ArrayList<>();
		transient Map<Long, Long> fav = new LinkedHashMap<>();  // who (user id, or a session's negative id) -> when
		transient List<Long> viewLog = new ArrayList<>();
		transient List<Integer> corrections = new ArrayList<>();
	}
	static class User { long id, city, qq_expire; String name, passwd, email, sina, qq, avatar; List<Long> follows = new ArrayList<>(); transient long msgfeedSeen; }
	static class Cmt { long id, user, reply; String text = "", sound; int sound_time; double hours; transient long time; }
	static class Tweet {
		long id, user, place, food; String comment = "", sound, pic; int star, price, pv, info_from, sound_time, w, h; double hours;
		List<Long> likes = new ArrayList<>(); List<Cmt> comments = new ArrayList<>();
		transient long time; transient Map<Long, Long> liked = new LinkedHashMap<>();  // who -> when
	}
	static class Zine { long id, city, user; int state, serial; String title; List<Long> tweets = new ArrayList<>(); }
	static class Topic { String type, desc; }
	static class Session { String id = UUID.randomUUID().toString().replace("-", ""); long user, anon, created = System.currentTimeMillis(); Map<String, Long> seen = new HashMap<>(); }
	static class Part { String filename; byte[] data; }
	record Ev(long time, JsonObject json) {}

	/** A non-200 answer: status and msg. */
	static class Fail extends RuntimeException {
		final int status;
		Fail(int status, String msg) { super(msg); this.status = status; }
	}

	/** One request: params glued on the path, in the query and in the body; files; session; host. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, Part> files = new HashMap<>();
		String sub, host;
		Session s;
		String str(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
		double dbl(String k) { try { return Double.parseDouble(str(k)); } catch (NumberFormatException e) { return 0; } }
		long num(String k) { return (long) dbl(k); }
		boolean located() { return dbl("lat") != 0 || dbl("lng") != 0; }
	}

	private final JsonObject config;
	private final Map<Long, City> cities = new LinkedHashMap<>();
	private final Map<Long, Cat> cats = new HashMap<>();
	private final Map<Long, Long> parentArea = new HashMap<>();
	private final Map<Long, Place> places = new LinkedHashMap<>();
	private final Map<Long, Food> foods = new LinkedHashMap<>();
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<Long, Tweet> tweets = new LinkedHashMap<>();
	private final List<Zine> zines;
	private final List<Topic> topics;
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, byte[]> media = new HashMap<>();
	private final Map<Long, Map<String, Integer>> queryLog = new HashMap<>();
	private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
	private long seq = 1000, anonSeq;

	public static HttpServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		ApiServer api = new ApiServer(loadSeed());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", api::serve);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("API stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	private static Seed loadSeed() throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("seed.json");
		if (in == null) {
			in = Files.newInputStream(Paths.get("stubs/com/lorvenia/stubserver/seed.json"));
		}
		try (Reader reader = new InputStreamReader(in, UTF_8)) {
			return GSON.fromJson(reader, Seed.class);
		}
	}

	private ApiServer(Seed seed) {
		long now = now();
		config = seed.config.getAsJsonObject();
		for (City c : seed.cities) {
			cities.put(c.id, c);
			c.categories.forEach(k -> cats.put(k.id, k));
			c.areas.forEach(a -> a.child_area.forEach(child -> parentArea.put(child.id, a.id)));
		}
		for (Place p : seed.places) {
			places.put(p.id, p);
			p.foods.forEach(f -> foods.put(f.id, f));
			p.favs.forEach(u -> p.fav.put(u, now - DAY));
			// views_week of the seed's views fall in the last six days; the rest are older.
			for (int i = 0; i < p.views_week; i++) {
				p.viewLog.add(now - (i + 1) * 6 * DAY / (p.views_week + 1));
			}
			p.views -= p.views_week;
		}
		for (User u : seed.users) {
			users.put(u.id, u);
			u.avatar = "a" + u.id + ".png";
			media.put(u.avatar, png(96, 96, u.id * 7));
		}
		for (Tweet t : seed.tweets) {
			t.time = now - (long) (t.hours * HOUR);
			for (int i = 0; i < t.likes.size(); i++) {
				t.liked.put(t.likes.get(i), Math.min(now, t.time + (i + 1) * HOUR / 2));
			}
			t.comments.forEach(c -> c.time = now - (long) (c.hours * HOUR));
			t.w = 400;
			t.h = 300 + (int) (t.id * 53 % 260);
			t.pic = "p" + t.id + ".png";
			media.put(t.pic, png(t.w, t.h, t.id));
			tweets.put(t.id, t);
		}
		zines = seed.magazines;
		topics = seed.topics;
		for (int i = 0; i < topics.size(); i++) {
			media.put("t" + i + ".png", png(64, 64, 100 + i));
		}
		routes();
	}

	/* ---------- the endpoints, one per HTTPREQ path ---------- */

	private void routes() {
		// common
		on("/other/config/config/", r -> {
			Session s = r.s != null ? r.s : newSession();
			User u = users.get(s.user);
			long now = now();
			boolean sina = u != null && u.sina != null, qq = u != null && u.qq != null;
			return ok(o("android_version", config.get("android_version"), "session_id", s.id,
					"best_unread_count", tweets.values().stream().filter(t -> t.time > Math.max(seen(s, "best_week/"), now - 7 * DAY)).count(),
					"last_unread_count", tweets.values().stream().filter(t -> t.time > seen(s, "last/")).count(),
					"last_msgfeed_count", u == null ? 0 : messages(r, u).stream().filter(e -> e.time() > u.msgfeedSeen).count(),
					"default_distance", config.get("default_distance"),
					"sina_connected", sina ? 1 : 0, "sina_expired", sina ? 0 : 1,
					"qq_connected", qq ? 1 : 0, "qq_expired", qq && (u.qq_expire == 0 || u.qq_expire > now) ? 0 : 1));
		});
		on("/other/config/shareapp", r -> {
			session(r).seen.put("shareapp", now());
			return ok(null);
		});
		on("/other/config/getcitylist", r -> {
			Function<City, JsonObject> city = c -> o("city_id", c.id, "city_name", c.name);
			List<JsonObject> groups = new ArrayList<>();
			groups.add(o("begin_key", "HOT", "city_list", cities.values().stream()
					.sorted(comparingLong(c -> -tweetsIn(c.id).count())).limit(2).map(city).toList()));
			new TreeMap<>(cities.values().stream().collect(Collectors.groupingBy(c -> c.key)))
					.forEach((key, list) -> groups.add(o("begin_key", key, "city_list", list.stream().map(city).toList())));
			return ok(groups);
		});
		on("/place/place/region/", r -> ok(find(cities, r.num("city_id"), "城市").areas));
		on("/other/top/hot_region_and_food/", r -> {
			City c = find(cities, r.num("city_id"), "城市");
			Map<Long, Long> byArea = tweetsIn(c.id).collect(Collectors.groupingBy(t -> places.get(t.place).region, Collectors.counting()));
			Map<Long, Long> byCat = tweetsIn(c.id).collect(Collectors.groupingBy(t -> places.get(t.place).category, Collectors.counting()));
			return ok(o("hot_region", c.areas.stream().flatMap(a -> a.child_area.stream()).filter(a -> byArea.containsKey(a.id))
							.sorted(comparingLong(a -> -byArea.get(a.id))).limit(6).map(a -> o("region_id", a.id, "region_name", a.area)).toList(),
					"hot_food_category", c.categories.stream().filter(k -> byCat.containsKey(k.id))
							.sorted(comparingLong(k -> -byCat.get(k.id))).map(k -> o("category_id", k.id, "category_name", k.name)).toList()));
		});
		on("/other/top/first/", r -> ok(topics.stream().map(tp -> {
			Tweet cover = topicCover(r, tp.type);
			return o("type", tp.type, "type_desc", tp.desc, "icon", url(r, "t" + topics.indexOf(tp) + ".png"),
					"topic_cover", cover == null ? "" : url(r, cover.pic), "noresult", cover == null ? 1 : 0);
		}).toList()));

		// pictures
		on("/picture/picturelist/", r -> {
			List<Tweet> list = pictures(r, r.sub);
			if (r.s != null && r.num("page") <= 1) {
				r.s.seen.put(r.sub, now());
			}
			return page(r, list, t -> pic(r, t));
		});
		on("/picture/picturelist/hot_food/", r -> ok(o("week_best", top(r, "best_week/"), "month_best", top(r, "best/"), "like_most", top(r, "like_most/"))));
		on("/user/social/feed/", r -> {
			User u = me(r);
			return page(r, tweets.values().stream().filter(t -> u.follows.contains(t.user)).sorted(LATEST).toList(), t -> {
				JsonObject pic = pic(r, t);
				return o("id", t.id, "type", 0, "data_id", t.id, "tweet", t.comment, "user_id", t.user, "user_name", pic.get("user_name"),
						"user_image", pic.get("user_image"), "publish_time", pic.get("publish_time"), "pic", pic);
			});
		});
		on("/tweet/tweet/detail/", r -> {
			Tweet t = find(tweets, r.num("tweet_id"), "图片");
			t.pv++;
			String food = foods.get(t.food).name;
			return ok(with(pic(r, t), "id", t.id, "my_status", t.liked.containsKey(viewer(r)) ? 1 : 0,
					"comments", t.comments.stream().map(c -> comment(r, t, c)).toList(),
					"like_user_list", likers(t).stream().limit(10).map(u -> user(r, u)).toList(),
					"more_sightings", tweets.values().stream().filter(x -> x != t && foods.get(x.food).name.equals(food))
							.sorted(LATEST).limit(5).map(x -> asComment(r, x)).toList()));
		});
		on("/comment/comment/commentlistall/", r -> {
			Tweet t = find(tweets, r.num("tweet_id") > 0 ? r.num("tweet_id") : r.num("pic_id"), "图片");
			return ok(t.comments.stream().map(c -> comment(r, t, c)).toList());
		});
		on("/comment/comment/add_tweetcomment", r -> {
			User u = me(r);
			Tweet t = find(tweets, r.num("tweet_id"), "图片");
			Cmt c = new Cmt();
			c.id = ++seq;
			c.user = u.id;
			c.time = now();
			c.text = r.str("comment");
			c.reply = r.num("reply_uid") > 0 ? find(users, r.num("reply_uid"), "用户").id : 0;
			Part sound = r.files.get("sound_comment");
			if (sound != null) {
				c.sound = store("s", sound, ".amr");
				c.sound_time = (int) r.num("sound_comment_time");
			}
			if (c.text.isEmpty() && c.sound == null) {
				throw new Fail(400, "评论内容不能为空");
			}
			t.comments.add(c);
			return ok(comment(r, t, c));
		});
		on("/like/like/like_food", r -> {
			long who = actor(r);
			Tweet t = find(tweets, r.num("picture_id") > 0 ? r.num("picture_id") : r.num("tweet_id"), "图片");
			if (r.num("state") > 0) {
				t.liked.putIfAbsent(who, now());
			} else {
				t.liked.remove(who);
			}
			return ok(o("want_it_total", t.liked.size()));
		});
		on("/like/like/like_food_user_list/", r -> {
			Food f = find(foods, r.num("food_id"), "美食");
			long place = r.num("place_id");
			Map<Long, Long> who = new HashMap<>();
			tweets.values().stream().filter(t -> t.food == f.id && (place <= 0 || t.place == place))
					.forEach(t -> t.liked.forEach((a, when) -> { if (a > 0) who.merge(a, when, Math::max); }));
			return page(r, who.keySet().stream().sorted(comparingLong(a -> -who.get(a))).map(users::get).toList(), u -> user(r, u));
		});
		on("/picture/picture/openshare", r -> {
			User u = me(r);
			Tweet t = find(tweets, r.num("picture_id"), "图片");
			bound(u, r.str("third_party"));
			return ok(discount(r, places.get(t.place), u));
		});
		on("/picture/picture/delete_picture/", r -> {
			User u = me(r);
			Tweet t = find(tweets, r.num("tweet_id"), "图片");
			if (t.user != u.id) {
				throw new Fail(403, "只能删除自己的图片");
			}
			tweets.remove(t.id);
			zines.forEach(z -> z.tweets.remove(Long.valueOf(t.id)));
			return ok(null);
		});
		on("/picture/picture/publish_place_food_picture", this::upload);
		on("/foodzine/weekly/list/", r -> {
			long city = r.num("city_id"), state = r.num("state");
			return page(r, zines.stream().filter(z -> (city <= 0 || z.city <= 0 || z.city == city) && (state <= 0 || z.state == state))
					.sorted(comparingInt(z -> -z.serial)).toList(), z -> {
				User u = users.get(z.user);
				Tweet cover = z.tweets.stream().map(tweets::get).filter(Objects::nonNull).findFirst().orElse(null);
				return o("foodzine_id", z.id, "title", z.title, "serial_number", z.serial, "picture_url", cover == null ? "" : url(r, cover.pic),
						"user_name", u.name, "user_image", url(r, u.avatar));
			});
		});
		on("/foodzine/weekly/detail/", r -> {
			Zine z = zines.stream().filter(x -> x.id == r.num("foodzine_id")).findFirst().orElseThrow(() -> new Fail(404, "杂志不存在"));
			return page(r, z.tweets.stream().map(tweets::get).filter(Objects::nonNull).toList(), t -> pic(r, t));
		});

		// places
		on("/search/nearby/recommandplace/", r -> {
			long radius = r.num("distance");
			return page(r, filtered(r, places.values().stream()).filter(p -> radius <= 0 || dist(r, p) <= radius)
					.sorted(comparingDouble(p -> dist(r, p))).toList(), p -> place(r, p));
		});
		on("/search/nearby/queryplace/", r -> {
			String key = r.str("keyword");
			if (r.num("page") <= 1) {
				logQuery(r.num("city_id"), key);
			}
			Comparator<Place> order = r.located() ? comparingDouble(p -> dist(r, p)) : comparingInt(p -> -p.star);
			return page(r, filtered(r, placesIn(r.num("city_id"))).filter(p -> matches(p, key)).sorted(order).toList(), p -> place(r, p));
		});
		on("/place/place/topview/", r -> page(r, placesIn(r.num("city_id")).sorted(comparingInt(p -> -views(p, 0))).toList(), p -> place(r, p)));
		on("/place/place/topviewweek/", r -> {
			long since = now() - 7 * DAY;
			return page(r, placesIn(r.num("city_id")).filter(p -> views(p, since) > 0).sorted(comparingInt(p -> -views(p, since))).toList(), p -> place(r, p));
		});
		on("/place/place/placedetail/", r -> {
			Place p = find(places, r.num("place_id"), "餐厅");
			p.viewLog.add(now());
			List<Tweet> at = tweetsAt(p);
			return ok(with(place(r, p), "open_time", p.open_time, "phone", p.phone, "tags", p.tags, "bus", p.bus,
					"favorites_total", p.fav.size(), "view_total", views(p, 0), "place_favor_state", p.fav.containsKey(viewer(r)) ? 1 : 0,
					"place_comment_count", at.size(), "food_count", p.foods.size(), "food_list_type", at.isEmpty() ? 2 : 1,
					"food_list", p.foods.stream().map(f -> o("food_id", f.id, "food_name", f.name)).toList(),
					"comment", at.stream().limit(3).map(t -> asComment(r, t)).toList()));
		});
		on("/place/food/foodlist/", r -> {
			Place p = find(places, r.num("place_id"), "餐厅");
			return page(r, tweetsAt(p).stream().sorted(MOST_LIKED).toList(), t -> pic(r, t));
		});
		on("/place/place/food_list_recommend/", r -> {
			Place p = find(places, r.num("place_id"), "餐厅");
			List<Tweet> at = tweetsAt(p);
			Function<Food, Integer> likes = f -> at.stream().filter(t -> t.food == f.id).mapToInt(t -> t.liked.size()).sum();
			Function<Food, Long> shots = f -> at.stream().filter(t -> t.food == f.id).count();
			return page(r, p.foods.stream().sorted(Comparator.<Food>comparingInt(f -> -likes.apply(f)).thenComparingLong(f -> -shots.apply(f))).toList(),
					f -> o("food_id", f.id, "food_name", f.name, "food_price", f.price, "want_it_total", likes.apply(f)));
		});
		on("/picture/picturelist/comment/", r -> page(r, tweetsAt(find(places, r.num("place_id"), "餐厅")), t -> asComment(r, t)));
		on("/place/place/openshare", r -> {
			User u = me(r);
			find(places, r.num("place_id"), "餐厅");
			bound(u, r.str("third_party"));
			return ok(null);
		});
		on("/place/place/correct", r -> {
			Place p = find(places, r.num("place_id"), "餐厅");
			int type = (int) r.num("correct_type");
			if (type < 1 || type > 4) {
				throw new Fail(400, "纠错类型不对: " + r.str("correct_type"));
			}
			p.corrections.add(type);
			return ok(null);
		});
		on("/like/like/like_place", r -> {
			long who = actor(r);
			Place p = find(places, r.num("place_id"), "餐厅");
			if (r.num("state") > 0) {
				p.fav.putIfAbsent(who, now());
			} else {
				p.fav.remove(who);
			}
			return ok(o("favorites_total", p.fav.size()));
		});

		// search helpers
		on("/search/nearby/place/", r -> ok(places.values().stream().sorted(comparingDouble(p -> dist(r, p))).limit(20).map(p -> place(r, p)).toList()));
		on("/search/suggest/placename/", r -> {
			String key = r.str("keyword");
			return ok(placesIn(r.num("city_id")).filter(p -> p.name.contains(key) || p.address.contains(key))
					.sorted(comparingDouble(p -> dist(r, p))).limit(20).map(p -> place(r, p)).toList());
		});
		on("/search/suggest/query_log/", r -> {
			String key = r.str("keyword");
			long city = r.num("city_id");
			Stream<String> logged = queryLog.getOrDefault(city, Map.of()).entrySet().stream().filter(e -> e.getKey().contains(key))
					.sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).map(Map.Entry::getKey);
			Stream<String> names = placesIn(city).flatMap(p -> Stream.concat(Stream.of(p.name), p.foods.stream().map(f -> f.name))).filter(n -> n.contains(key));
			return ok(Stream.concat(logged, names).distinct().limit(10).map(n -> o("query_log_name", n)).toList());
		});
		on("/place/food/namelist/", r -> ok(find(places, r.num("place_id"), "餐厅").foods.stream()
				.map(f -> o("food_id", f.id, "food_name", f.name, "food_price", f.price)).toList()));
		on("/search/suggest/foodname/", r -> {
			String key = r.str("keyword");
			return ok(foods.values().stream().filter(f -> f.name.contains(key)).collect(Collectors.toMap(f -> f.name, f -> f, (a, b) -> a, LinkedHashMap::new))
					.values().stream().map(f -> o("food_id", f.id, "food_name", f.name)).toList());
		});

		// users
		on("/user/user/login", r -> {
			User u = users.values().stream().filter(x -> x.name.equals(r.str("user_name"))).findFirst().orElse(null);
			if (u == null || u.passwd == null || !u.passwd.equals(r.p.get("passwd"))) {
				throw new Fail(401, "用户名或密码错误");
			}
			return login(r, u);
		});
		on("/user/user/register", r -> {
			String name = r.str("user_name");
			if (name.isEmpty() || r.str("passwd").isEmpty()) {
				throw new Fail(400, "用户名和密码不能为空");
			}
			if (users.values().stream().anyMatch(x -> x.name.equals(name))) {
				throw new Fail(409, "用户名已存在");
			}
			User u = newUser(name, r.num("city_id"));
			u.passwd = r.p.get("passwd");
			u.email = r.str("email");
			return login(r, u);
		});
		on("/user/user/sina_login", r -> login(r, byToken(r, true)));
		on("/user/user/qq_login", r -> {
			User u = byToken(r, false);
			u.qq_expire = r.num("expire_time");
			return login(r, u);
		});
		on("/user/user/logout/", r -> {
			sessions.remove(session(r).id);
			return ok(null);
		});
		on("/user/user/upload_head", r -> {
			User u = me(r);
			u.avatar = store("a", file(r, "picture_image"), ".jpg");
			return ok(o("user_image", url(r, u.avatar)));
		});
		on("/user/user/add_bind_open", r -> {
			User u = me(r);
			String party = r.str("third_party"), token = r.str("token");
			boolean sina = party.equals("sina");
			if (token.isEmpty() || !(sina || party.equals("qq"))) {
				throw new Fail(400, "绑定参数不全");
			}
			if (users.values().stream().anyMatch(x -> x != u && token.equals(sina ? x.sina : x.qq))) {
				throw new Fail(409, "该账号已绑定其他用户");
			}
			if (sina) {
				u.sina = token;
			} else {
				u.qq = token;
			}
			return ok(null);
		});
		on("/user/user/unbind", r -> {
			User u = me(r);
			String type = r.str("thirdparty_type");
			if (type.equals("2") && u.sina != null) {
				u.sina = null;
			} else if (type.equals("3") && u.qq != null) {
				u.qq = null;
				u.qq_expire = 0;
			} else {
				throw new Fail(400, "没有绑定这个账号");
			}
			return ok(null);
		});
		on("/user/user/top/", r -> {
			List<User> all = users.values().stream().sorted(comparingInt(u -> -reputation(u))).toList();
			Map<Long, Integer> local = new HashMap<>();
			tweetsIn(r.num("city_id")).forEach(t -> local.merge(t.user, 1 + t.liked.size(), Integer::sum));
			User me = r.s == null ? null : users.get(r.s.user);
			return ok(o("user_rank", me == null ? o("user_id", 0) : with(user(r, me), "user_rank", all.indexOf(me) + 1),
					"top_user_by_city", local.keySet().stream().sorted(comparingInt(u -> -local.get(u))).limit(10).map(u -> user(r, users.get(u))).toList(),
					"top_user_all", all.stream().limit(10).map(u -> user(r, u)).toList()));
		});
		on("/user/user/userbaseinfo/", r -> {
			// A logged-out client sends no uid: its session, which has no user, is answered user_id 0 (211 would drop the session).
			if (!r.p.containsKey("uid") && session(r).user <= 0) {
				return ok(o("user_id", 0));
			}
			User u = subject(r);
			return ok(with(user(r, u), "last_picture_list", tweetsOf(u).stream().limit(3).map(t -> pic(r, t)).toList()));
		});
		on("/user/social/following/", r -> page(r, subject(r).follows.stream().map(users::get).filter(Objects::nonNull).toList(), u -> user(r, u)));
		on("/user/social/fans/", r -> page(r, fans(subject(r)), u -> user(r, u)));
		on("/user/social/follow_user/", r -> {
			User u = me(r), to = find(users, r.num("uid"), "用户");
			if (to == u) {
				throw new Fail(400, "不能关注自己");
			}
			if (!u.follows.contains(to.id)) {
				u.follows.add(to.id);
			}
			return ok(null);
		});
		on("/user/social/un_follow_user/", r -> {
			User u = me(r), to = find(users, r.num("uid"), "用户");
			u.follows.remove(Long.valueOf(to.id));
			return ok(null);
		});

		// profile
		on("/user/picturelist/footprint/", this::footprint);
		on("/user/picturelist/favorite_food_list/", r -> favFoods(r, r.num("uid") > 0 ? find(users, r.num("uid"), "用户").id : me(r).id));
		on("/user/picturelist/favorite_food_list_anonymous/", r -> favFoods(r, actor(r)));
		on("/user/picturelist/favorite_place_list/", r -> favPlaces(r, me(r).id));
		on("/user/picturelist/favorite_place_list_anonymous/", r -> favPlaces(r, actor(r)));
		on("/other/config/lastfeed/", r -> {
			List<Ev> events = messages(r, me(r));
			if (r.num("page") <= 1) {
				me(r).msgfeedSeen = now();
			}
			return page(r, events, Ev::json);
		});
	}

	private JsonObject upload(Req r) {
		User u = me(r);
		Part image = file(r, "picture_image");
		Place p = r.num("place_id") > 0 ? find(places, r.num("place_id"), "餐厅") : placeFor(r, u);
		String foodName = r.str("food_name");
		Food f = p.foods.stream().filter(x -> x.id == r.num("food_id") || x.name.equals(foodName)).findFirst().orElse(null);
		if (f == null) {
			if (foodName.isEmpty()) {
				throw new Fail(400, "请填写美食名");
			}
			f = new Food();
			f.id = ++seq;
			f.name = foodName;
			f.price = (int) r.num("food_price");
			p.foods.add(f);
			foods.put(f.id, f);
		}
		Tweet t = new Tweet();
		t.id = ++seq;
		t.user = u.id;
		t.place = p.id;
		t.food = f.id;
		t.time = now();
		t.price = r.num("food_price") > 0 ? (int) r.num("food_price") : f.price;
		t.star = (int) r.num("star");
		t.info_from = (int) r.num("info_from");
		t.comment = r.str("comment");
		t.pic = store("u", image, ".jpg");
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(image.data));
			t.w = img.getWidth();
			t.h = img.getHeight();
		} catch (IOException | RuntimeException e) {
			// Bytes no decoder here reads are still kept and served; the lists show them square.
			t.w = t.h = 480;
		}
		Part sound = r.files.get("sound_comment");
		if (sound != null) {
			t.sound = store("s", sound, ".amr");
			t.sound_time = (int) r.num("sound_comment_time");
		}
		tweets.put(t.id, t);
		return ok(discount(r, p, u));
	}

	/** The place an upload without place_id names: one of that name in its city, or a new one. */
	private Place placeFor(Req r, User u) {
		String name = r.str("place_name"), cityName = r.str("city_name");
		if (name.isEmpty()) {
			throw new Fail(400, "请选择或填写地点");
		}
		long city = cities.values().stream().filter(c -> !cityName.isEmpty() && cityName.startsWith(c.name)).map(c -> c.id).findFirst().orElse(u.city);
		return placesIn(city).filter(p -> p.name.equals(name)).findFirst().orElseGet(() -> {
			Place p = new Place();
			p.id = ++seq;
			p.city = city;
			p.name = name;
			p.address = r.str("address");
			p.lat = r.dbl("place_lat");
			p.lng = r.dbl("place_lng");
			places.put(p.id, p);
			return p;
		});
	}

	private JsonObject footprint(Req r) {
		User u = subject(r);
		LocalDate before;
		try {
			before = LocalDate.parse(r.str("date"));
		} catch (DateTimeParseException e) {
			throw new Fail(400, "日期格式应为 yyyy-MM-dd: " + r.str("date"));
		}
		TreeMap<LocalDate, List<Tweet>> days = new TreeMap<>(Comparator.reverseOrder());
		tweetsOf(u).forEach(t -> days.computeIfAbsent(Instant.ofEpochMilli(t.time).atZone(ZoneId.systemDefault()).toLocalDate(),
				d -> new ArrayList<>()).add(t));
		return ok(days.entrySet().stream().filter(e -> e.getKey().isBefore(before)).limit(r.num("pagecount") > 0 ? r.num("pagecount") : 10)
				.map(e -> o("date", e.getKey().toString(), "count", e.getValue().size(),
						"piclist", e.getValue().stream().map(t -> o("tweet_id", t.id, "picture_url", url(r, t.pic))).toList())).toList());
	}

	private JsonObject favFoods(Req r, long who) {
		return page(r, tweets.values().stream().filter(t -> t.liked.containsKey(who)).sorted(comparingLong(t -> -t.liked.get(who))).toList(), t -> feed(r, t));
	}

	private JsonObject favPlaces(Req r, long who) {
		return page(r, places.values().stream().filter(p -> p.fav.containsKey(who)).sorted(comparingLong(p -> -p.fav.get(who))).toList(), p -> place(r, p));
	}

	/** Comments and likes by others on the pictures of u, newest first. */
	private List<Ev> messages(Req r, User u) {
		List<Ev> events = new ArrayList<>();
		for (Tweet t : tweetsOf(u)) {
			for (Cmt c : t.comments) {
				if (c.user != u.id) {
					events.add(new Ev(c.time, message(r, "comment", users.get(c.user), t, c.text, c.time)));
				}
			}
			t.liked.forEach((who, when) -> {
				if (who > 0 && who != u.id) {
					events.add(new Ev(when, message(r, "favorite", users.get(who), t, "", when)));
				}
			});
		}
		events.sort(comparingLong(e -> -e.time()));
		return events;
	}

	private JsonObject message(Req r, String type, User who, Tweet t, String text, long when) {
		return o("feed_type", type, "user_id", who.id, "user_name", who.name, "user_image", url(r, who.avatar),
				"picture_url", url(r, t.pic), "comment", text, "happened_time", time(when), "tweet_id", t.id);
	}

	/** The picture list an INDEX_PIC_LIST sub-path names. */
	private List<Tweet> pictures(Req r, String kind) {
		long city = r.num("city_id"), now = now();
		Stream<Tweet> in = tweetsIn(city);
		switch (kind) {
		case "last/": return in.sorted(LATEST).toList();
		case "nearby/": return tweets.values().stream().sorted(comparingDouble(t -> dist(r, places.get(t.place)))).toList();
		case "best_week/": return in.filter(t -> t.time > now - 7 * DAY).sorted(MOST_LIKED).toList();
		case "best/": return in.filter(t -> t.time > now - 30 * DAY).sorted(MOST_LIKED).toList();
		case "like_most/": return in.sorted(MOST_LIKED).toList();
		case "get_picture_by_city_food/":
			String key = r.str("food_name");
			if (r.num("page") <= 1) {
				logQuery(city, key);
			}
			return in.filter(t -> foods.get(t.food).name.contains(key)).sorted(LATEST).toList();
		default: throw new Fail(404, "没有这个图片列表: " + kind);
		}
	}

	private List<JsonObject> top(Req r, String kind) {
		return pictures(r, kind).stream().limit(6).map(t -> pic(r, t)).toList();
	}

	private Tweet topicCover(Req r, String type) {
		long city = r.num("city_id"), since = now() - 7 * DAY;
		switch (type) {
		case "hotFood": return first(pictures(r, "like_most/"));
		case "hotFoodWeek": return first(pictures(r, "best_week/"));
		case "hotPlace":
		case "hotPlaceWeek":
			long from = type.equals("hotPlace") ? 0 : since;
			return placesIn(city).filter(p -> views(p, from) > 0).sorted(comparingInt(p -> -views(p, from)))
					.map(p -> first(tweetsAt(p))).filter(Objects::nonNull).findFirst().orElse(null);
		case "hotUser":
			Map<Long, Integer> score = new HashMap<>();
			tweetsIn(city).forEach(t -> score.merge(t.user, 1 + t.liked.size(), Integer::sum));
			return score.keySet().stream().max(comparingInt(score::get)).map(u -> first(tweetsOf(users.get(u)))).orElse(null);
		default: return null;
		}
	}

	/* ---------- the JSON the app reads ---------- */

	/** An IndexPicture; also read as FoodDetailData, PlaceRecDish and Feed. */
	private JsonObject pic(Req r, Tweet t) {
		Place p = places.get(t.place);
		User u = users.get(t.user);
		City c = cities.get(p.city);
		JsonObject j = o("tweet_id", t.id, "picture_id", t.id, "picture_url", url(r, t.pic), "image_width", t.w, "image_height", t.h,
				"user_id", u.id, "user_name", u.name, "user_image", url(r, u.avatar), "level_id", level(u), "level_value", reputation(u),
				"city_name", c == null ? "" : c.name, "place_id", p.id, "place_name", p.name, "address", p.address, "phone", p.phone,
				"lat", p.lat, "lng", p.lng, "food_id", t.food, "food_name", foods.get(t.food).name, "food_price", t.price,
				"comment", t.comment, "star", t.star, "info_from", t.info_from, "publish_time", time(t.time),
				"want_it_total", t.liked.size(), "pv_count", t.pv, "comment_count", t.comments.size(),
				"is_has_discount", p.discount == null ? 0 : 1, "discount_desc", p.discount == null ? null : p.discount.discount_desc,
				"sound_comment_url", t.sound == null ? null : url(r, t.sound), "sound_comment_time", t.sound_time);
		if (r.located()) {
			j.addProperty("distance", Math.round(dist(r, p)));
		}
		return j;
	}

	private JsonObject feed(Req r, Tweet t) {
		return with(pic(r, t), "like_state", o("want_it", t.liked.containsKey(viewer(r)) ? 1 : 0),
				"comments", t.comments.stream().map(c -> comment(r, t, c)).toList());
	}

	/** A picture shown as a Comment on its place: its own text, sound and star. */
	private JsonObject asComment(Req r, Tweet t) {
		JsonObject j = pic(r, t);
		return with(j, "comment_id", t.id, "avatar", j.get("user_image"));
	}

	private JsonObject comment(Req r, Tweet t, Cmt c) {
		User u = users.get(c.user), to = users.get(c.reply);
		return o("comment_id", c.id, "comment", c.text, "publish_time", time(c.time), "user_id", u.id, "user_name", u.name,
				"avatar", url(r, u.avatar), "user_image", url(r, u.avatar), "level_id", level(u), "reply_user_name", to == null ? null : to.name,
				"tweet_id", t.id, "food_name", foods.get(t.food).name, "picture_url", url(r, t.pic),
				"sound_comment_url", c.sound == null ? null : url(r, c.sound), "sound_comment_time", c.sound_time);
	}

	/** A NearByPlace; PLACE_DETAIL_INFO adds the Place fields. */
	private JsonObject place(Req r, Place p) {
		Cat c = cats.get(p.category);
		JsonObject j = o("place_id", p.id, "id", p.id, "place_name", p.name, "category", c == null ? "" : c.name, "category_id", p.category,
				"star", p.star, "per-price", p.price, "address", p.address, "city_id", p.city, "place_geo_lat", p.lat, "place_geo_lng", p.lng);
		if (r.located()) {
			j.addProperty("distance", Math.round(dist(r, p)));
		}
		return j;
	}

	/** A UserBase (name) and a SimpleUser (user_name, followed) at once. */
	private JsonObject user(Req r, User u) {
		User me = r.s == null ? null : users.get(r.s.user);
		int followed = me != null && me.follows.contains(u.id) ? 1 : 0, reputation = reputation(u);
		return o("user_id", u.id, "name", u.name, "user_name", u.name, "user_image", url(r, u.avatar), "level_id", level(u),
				"level_value", reputation, "reputation", reputation, "user_reputation", reputation, "tobeloved", loved(u),
				"picture_count", tweetsOf(u).size(), "user_follow_count", u.follows.size(), "user_fans_count", fans(u).size(),
				"is_followed", followed, "followed", followed);
	}

	private JsonObject discount(Req r, Place p, User u) {
		return p.discount == null ? null : o("place_id", p.id, "place_name", p.name, "user_name", u.name, "user_image", url(r, u.avatar),
				"discount_info", p.discount.discount_info, "discount_desc", p.discount.discount_desc, "custom_desc", p.discount.custom_desc);
	}

	/* ---------- sessions, lookups, counts ---------- */

	private Session newSession() {
		Session s = new Session();
		s.anon = -(++anonSeq);
		sessions.put(s.id, s);
		return s;
	}

	private Session session(Req r) {
		if (r.s == null) {
			throw new Fail(212, "会话已失效");
		}
		return r.s;
	}

	private User me(Req r) {
		Session s = session(r);
		if (s.user <= 0) {
			throw new Fail(211, "请先登录");
		}
		return users.get(s.user);
	}

	/** The user a uid param names, or the session's user for uid 0 or none. */
	private User subject(Req r) {
		return r.num("uid") > 0 ? find(users, r.num("uid"), "用户") : me(r);
	}

	/** Who likes or favours: the user, or for a session with none the session's own negative id. */
	private long actor(Req r) {
		Session s = session(r);
		return s.user > 0 ? s.user : s.anon;
	}

	private long viewer(Req r) {
		return r.s == null ? 0 : r.s.user > 0 ? r.s.user : r.s.anon;
	}

	private JsonObject login(Req r, User u) {
		Session s = r.s != null ? r.s : newSession();
		s.user = u.id;
		return ok(o("session_id", s.id));
	}

	/** The user a sina or qq token belongs to, made on first login by that token. */
	private User byToken(Req r, boolean sina) {
		String token = r.str("token");
		if (token.isEmpty()) {
			throw new Fail(400, "缺少token");
		}
		return users.values().stream().filter(u -> token.equals(sina ? u.sina : u.qq)).findFirst().orElseGet(() -> {
			User u = newUser((sina ? "新浪用户" : "QQ用户") + (seq + 1), r.num("city_id"));
			if (sina) {
				u.sina = token;
			} else {
				u.qq = token;
			}
			return u;
		});
	}

	private User newUser(String name, long city) {
		User u = new User();
		u.id = ++seq;
		u.name = name;
		u.city = city;
		users.put(u.id, u);
		return u;
	}

	private static void bound(User u, String party) {
		if (!("sina".equals(party) ? u.sina != null : "qq".equals(party) && u.qq != null)) {
			throw new Fail(403, "尚未绑定" + party);
		}
	}

	private static <T> T find(Map<Long, T> map, long id, String what) {
		T t = map.get(id);
		if (t == null) {
			throw new Fail(404, what + "不存在: " + id);
		}
		return t;
	}

	private static Part file(Req r, String name) {
		Part part = r.files.get(name);
		if (part == null) {
			throw new Fail(400, "缺少文件 " + name);
		}
		return part;
	}

	private String store(String prefix, Part part, String ext) {
		String given = part.filename == null ? "" : part.filename;
		String name = prefix + (++seq) + (given.lastIndexOf('.') >= 0 ? given.substring(given.lastIndexOf('.')) : ext);
		media.put(name, part.data);
		return name;
	}

	private Stream<Tweet> tweetsIn(long city) {
		return tweets.values().stream().filter(t -> city <= 0 || places.get(t.place).city == city);
	}

	private Stream<Place> placesIn(long city) {
		return places.values().stream().filter(p -> city <= 0 || p.city == city);
	}

	private List<Tweet> tweetsAt(Place p) {
		return tweets.values().stream().filter(t -> t.place == p.id).sorted(LATEST).toList();
	}

	private List<Tweet> tweetsOf(User u) {
		return tweets.values().stream().filter(t -> t.user == u.id).sorted(LATEST).toList();
	}

	private List<User> likers(Tweet t) {
		List<User> list = new ArrayList<>();
		t.liked.keySet().stream().filter(who -> who > 0).forEach(who -> list.add(users.get(who)));
		Collections.reverse(list);
		return list;
	}

	private List<User> fans(User u) {
		return users.values().stream().filter(f -> f.follows.contains(u.id)).toList();
	}

	private int loved(User u) {
		return tweetsOf(u).stream().mapToInt(t -> t.liked.size()).sum();
	}

	private int reputation(User u) {
		return tweetsOf(u).size() * 10 + loved(u) * 2;
	}

	private int level(User u) {
		return Math.min(10, 1 + reputation(u) / 30);
	}

	/** Views of p since a time, or all of them for since 0. */
	private static int views(Place p, long since) {
		return since == 0 ? p.views + p.viewLog.size() : (int) p.viewLog.stream().filter(t -> t > since).count();
	}

	/** The price, food category and region filters of the place lists. */
	private Stream<Place> filtered(Req r, Stream<Place> in) {
		String price = r.str("price"), category = r.str("food_category_name");
		long region = r.num("region_id");
		return in.filter(p -> priceIn(price, p.price) && (category.isEmpty() || cats.containsKey(p.category) && cats.get(p.category).name.equals(category))
				&& (region <= 0 || p.region == region || parentArea.getOrDefault(p.region, 0L) == region));
	}

	/** "50-100" is a range, "300+", "300-" or "300以上" a floor, "50" a ceiling; no number is no filter. */
	private static boolean priceIn(String spec, int price) {
		List<Integer> n = new ArrayList<>();
		Matcher m = Pattern.compile("\\d+").matcher(spec);
		while (m.find()) {
			n.add(Integer.parseInt(m.group()));
		}
		if (n.isEmpty() || n.size() == 1 && n.get(0) == 0) {
			return true;
		}
		if (n.size() > 1) {
			return price >= n.get(0) && price <= n.get(1);
		}
		return spec.contains("+") || spec.endsWith("-") || spec.contains("以上") ? price >= n.get(0) : price <= n.get(0);
	}

	private boolean matches(Place p, String key) {
		Cat c = cats.get(p.category);
		return key.isEmpty() || p.name.contains(key) || p.address.contains(key) || p.tags.contains(key)
				|| c != null && c.name.contains(key) || p.foods.stream().anyMatch(f -> f.name.contains(key));
	}

	private void logQuery(long city, String key) {
		if (!key.isEmpty()) {
			queryLog.computeIfAbsent(city, k -> new HashMap<>()).merge(key, 1, Integer::sum);
		}
	}

	private static double dist(Req r, Place p) {
		double lat1 = Math.toRadians(r.dbl("lat")), lat2 = Math.toRadians(p.lat);
		double dLat = lat2 - lat1, dLng = Math.toRadians(p.lng - r.dbl("lng"));
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	private static long seen(Session s, String what) {
		return s.seen.getOrDefault(what, s.created);
	}

	private static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	/** Where the app fetches held bytes: this server, as the request's Host header names it. */
	private static String url(Req r, String name) {
		return name == null || name.isEmpty() ? "" : "http://" + r.host + "/media/" + name;
	}

	private static String time(long millis) {
		return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}

	/* ---------- HTTP: routing, params, answers, media ---------- */

	private void on(String path, Function<Req, JsonObject> handler) {
		routes.put(path, handler);
	}

	private static JsonObject o(Object... kv) {
		return with(new JsonObject(), kv);
	}

	private static JsonObject with(JsonObject j, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			j.add((String) kv[i], json(kv[i + 1]));
		}
		return j;
	}

	/** A value as JSON; a collection is built item by item, as Gson would write a JsonElement in one by its fields. */
	private static JsonElement json(Object v) {
		if (v instanceof JsonElement e) return e;
		if (v instanceof Collection<?> c) {
			JsonArray a = new JsonArray();
			for (Object item : c) a.add(json(item));
			return a;
		}
		return GSON.toJsonTree(v);
	}

	private static JsonObject ok(Object result) {
		return o("status", 200, "result", result);
	}

	private static <T> JsonObject page(Req r, List<T> all, Function<T, ? extends JsonElement> item) {
		int from = Math.min(all.size(), (int) (Math.max(1, r.num("page")) - 1) * PAGE);
		JsonObject j = ok(all.subList(from, Math.min(all.size(), from + PAGE)).stream().map(item).toList());
		j.addProperty("page_total", (all.size() + PAGE - 1) / PAGE);
		return j;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		if (path.startsWith("/media/")) {
			// The app appends size suffixes such as "!90x90.jpg"; the held bytes are served as they are.
			String name = path.substring(7).replaceAll("!.*", "");
			byte[] data = media.get(name);
			ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".amr") ? "audio/amr" : "image/jpeg");
			send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
			return;
		}
		String route = routes.keySet().stream().filter(path::startsWith).max(comparingInt(String::length)).orElse(null);
		JsonObject out;
		try {
			if (route == null) {
				throw new Fail(404, "没有这个接口: " + path);
			}
			out = routes.get(route).apply(request(ex, path.substring(route.length())));
		} catch (Fail f) {
			out = o("status", f.status, "msg", f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = o("status", 500, "msg", String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, route == null ? 404 : 200, GSON.toJson(out).getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Reads a request: a sub-path such as "last/", then k=v&k=v glued on the path, the query, the body. */
	private Req request(HttpExchange ex, String rest) {
		Req r = new Req();
		int eq = rest.indexOf('=');
		r.sub = rest.substring(0, (eq < 0 ? rest : rest.substring(0, eq)).lastIndexOf('/') + 1);
		form(rest.substring(r.sub.length()), r.p);
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body;
		try {
			body = ex.getRequestBody().readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), r);
		} else {
			form(new String(body, UTF_8), r.p);
		}
		String sid = r.str("session_id"), cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
		Matcher m = Pattern.compile("sessionid=([^;]*)").matcher(cookie);
		if ((sid.isEmpty() || sid.equals("null")) && m.find()) {
			sid = m.group(1).trim();
		}
		r.s = sessions.get(sid);
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
		return r;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) {
				into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/**
	 * multipart/form-data: each part follows a boundary line; parts with a filename are files.
	 * The app's client (android-async-http 1.4.3) writes no closing boundary after its last file
	 * part, so a last part runs to the end of the body.
	 */
	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] mark = ("--" + boundary).getBytes(ISO_8859_1);
		for (int at = indexOf(body, mark, 0), next; at >= 0; at = next) {
			int start = at + mark.length + 2;
			next = indexOf(body, mark, start);
			int end = next < 0 ? body.length : next - 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
			if (headEnd < 0 || headEnd > end) {
				break;
			}
			String head = new String(body, start, headEnd - start, UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
			String name = header(head, "[; ]name=\"([^\"]*)\""), filename = header(head, "[; ]filename=\"([^\"]*)\"");
			if (filename == null) {
				r.p.put(name, new String(data, UTF_8));
			} else {
				Part part = new Part();
				part.filename = filename;
				part.data = data;
				r.files.put(name, part);
			}
		}
	}

	private static String header(String head, String regex) {
		Matcher m = Pattern.compile(regex).matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A solid PNG, its colour picked from seed. */
	private static byte[] png(int w, int h, long seed) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(seed * 0.137f % 1f, 0.45f, 0.9f));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
