/*
 * Stand-in for the app's backend (https://m.*.example/app/*.asp) and for the 宝付 gateway's
 * PayReceive/upsend.aspx, and for the page where the 19Pay gateway's cards sign the quick-pay agreement
 * (PaySign/sign.aspx). It is not the real service: one in-memory HTTPS server on port 443 of this
 * machine (stubs/hosts maps every host name the app uses to 127.0.0.1) answering each path the app
 * calls. Accounts, orders, balances and their movements live in memory, seeded with one audited demo
 * account; every answer is computed from that state and the request, and every request's md5
 * (IdCreater.crypt16 of the listed fields) is checked. Payments are never made: orders stay unpaid.
 */
package stub.backend;

import com.belnofen.nine.pay.plug.secure.MD5Utils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.util.IdCreater;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;

public class BackendServer {
	public static final String DEMO_NAME = "13800138000";
	public static final String DEMO_PASS = "123456";
	/** The version the app's manifest names: the server reports it as current. */
	static final String CURRENT_VERSION = "1.0";
	static final int PAGE_SIZE = 10;

	private static BackendServer instance;

	private final Gson gson = new Gson();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final List<String> serials = new ArrayList<>(Arrays.asList("SN8001", "SN8002", "SN8003"));
	private final List<Map<String, String>> channels = new ArrayList<>();
	/** Help posts: id → {title, content}; 86 is the registration agreement. */
	private final Map<String, String[]> posts = new LinkedHashMap<>();
	private final List<Map<String, String>> balanceChannels = new ArrayList<>();
	private int nextId = 1001;

	static class Account {
		String id, name, pass, rname = "", audit = "0";
		final Map<String, String> info = new LinkedHashMap<>();
		final Map<String, BigDecimal> balances = new LinkedHashMap<>();
		final List<Map<String, String>> recharges = new ArrayList<>();
		final List<Map<String, String>> withdrawals = new ArrayList<>();
		final List<Map<String, String>> transfers = new ArrayList<>();
		final List<Map<String, String>> mobiles = new ArrayList<>();
		final List<Map<String, String>> movements = new ArrayList<>();
	}

	/** Starts the one server of this class loader on port 443 of this machine, once, with the key and certificate of javax.net.ssl.keyStore. */
	public static synchronized BackendServer start() throws IOException {
		if (instance == null) {
			BackendServer server = new BackendServer();
			try {
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
				https.createContext("/", server::handle);
				https.start();
			} catch (BindException e) {
				throw new IOException("port 443 is taken: is another stand-in server running?", e);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
			instance = server;
		}
		return instance;
	}

	BackendServer() {
		channel("1", "网银WAP充值", "WAP", "0.6", "", "", "1", "50000");
		channel("2", "宝付快捷支付", "宝付", "0.5", "100000178", "bf8k2m5q7r", "10", "20000");
		channel("3", "腾付通支付", "腾付通", "0.5", "888000101", "tf3x9c2v1b", "10", "20000");
		channel("4", "19Pay快捷支付", "19Pay", "0.4", "190000001", "nine1k4d8s", "1", "5000");
		balanceChannel("1", "10", "50000");
		balanceChannel("2", "100", "2000");
		balanceChannel("3", "10", "20000");
		balanceChannel("4", "1", "5000");
		posts.put("86", new String[] { "用户服务协议", "《用户服务协议》&nbsp本协议是您与本平台之间关于使用移动收款服务的约定。"
				+ "注册即表示您同意遵守本平台的各项规则，妥善保管账户与密码，并对账户下的交易负责。" });
		posts.put("90", new String[] { "如何充值", "<h3>如何充值</h3><p>在“移动收款”中输入金额，选择支付通道后提交。</p>" });
		posts.put("91", new String[] { "提现说明", "<h3>提现说明</h3><p>提现于审核后一个工作日内到账，手续费2元/笔。</p>" });

		Account demo = new Account();
		demo.id = String.valueOf(nextId++);
		demo.name = DEMO_NAME;
		demo.pass = DEMO_PASS;
		demo.rname = "王小明";
		demo.audit = "1";
		fill(demo.info, "bank", "中国银行", "branches", "北京分行", "subbranch", "海淀支行",
				"bankCard", "6216610100001234567", "aname", "王小明", "province", "北京", "city", "北京",
				"no", "110101199003077770", "qq", "10001");
		accounts.put(demo.name, demo);
		credit(demo, "1", new BigDecimal("1000.00"), "网银WAP充值入账");
		credit(demo, "2", new BigDecimal("500.00"), "宝付快捷支付入账");
	}

	private void channel(String id, String name, String rname, String rates, String merNo, String merKey,
			String rmin, String rmax) {
		Map<String, String> c = new LinkedHashMap<>();
		fill(c, "id", id, "name", name, "rates", rates, "merName", "移动收款", "merNo", merNo,
				"merurl", "https://m.pay.example/app/payNotify.asp", "autourl", "https://m.pay.example/app/payReturn.asp",
				"merKey", merKey, "merAccount", merNo, "rmin", rmin, "rmax", rmax, "rname", rname);
		channels.add(c);
	}

	/** A withdrawal channel: the recharge channel of that id, with a balance and withdrawal limits of its own. */
	private void balanceChannel(String id, String wmin, String wmax) {
		Map<String, String> c = new LinkedHashMap<>();
		fill(c, "id", id, "name", channelById(channels, id).get("name"), "wmin", wmin, "wmax", wmax);
		balanceChannels.add(c);
	}

	/** The merchant the backend lists for the channel whose rname holds the word. */
	public static Map<String, String> channelOf(String word) {
		for (Map<String, String> c : instance.channels) {
			if (c.get("rname").contains(word)) {
				return c;
			}
		}
		return null;
	}

	private static void fill(Map<String, String> map, String... keyValues) {
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			Map<String, String> p = new HashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), p);
			parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
			String path = exchange.getRequestURI().getPath();
			synchronized (this) {
				reply = answer(path.substring(path.lastIndexOf('/') + 1), p);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = null;
		}
		byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		boolean html = reply != null && reply.startsWith("<!DOCTYPE");
		exchange.getResponseHeaders().set("Content-Type", (html ? "text/html" : "text/plain") + "; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		in.transferTo(buffer);
		return buffer.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** True when md5 is crypt16 of the named fields, concatenated in that order. */
	private static boolean signed(Map<String, String> p, String... fields) {
		StringBuilder src = new StringBuilder();
		for (String field : fields) {
			if (p.get(field) == null) {
				return false;
			}
			src.append(p.get(field));
		}
		return IdCreater.crypt16(src.toString()).equals(p.get("md5"));
	}

	private String json(Object value) {
		return gson.toJson(value);
	}

	private String result(boolean flag, String msg) {
		Map<String, String> r = new LinkedHashMap<>();
		fill(r, "flag", flag ? "True" : "False", "msg", msg);
		return json(r);
	}

	private String msg(String msg) {
		return json(Map.of("msg", msg));
	}

	String answer(String page, Map<String, String> p) {
		Account a = accounts.get(p.get("name"));
		switch (page) {
		case "login_init.asp":
			return json(mapOf("copyright", "Copyright &copy; 2026 移动收款 版权所有", "VersionUrl",
					"https://m.pay.example/app/download.asp", "snumberNo", "1", "banklist",
					"中国银行,中国工商银行,中国建设银行,中国农业银行,招商银行", "VersionApk", CURRENT_VERSION));
		case "login4.asp":
			return login(a, p);
		case "recharge.asp":
			return json(a != null && signed(p, "name") ? channels : List.of());
		case "regChk.asp":
			if (!signed(p, "name", "snumber")) {
				return result(false, "校验失败");
			}
			return registrable(p) == null ? result(true, "可以注册") : result(false, registrable(p));
		case "regSave1.asp":
			return register(p);
		case "pinfoSave.asp":
			if (a == null || !signed(p, "name", "fname", "no", "bankCard", "mobile")) {
				return result(false, "校验失败");
			}
			fill(a.info, "aname", p.get("fname"), "no", p.get("no"), "bankCard", p.get("bankCard"), "mobile", p.get("mobile"));
			a.rname = p.get("fname");
			a.audit = "1";
			return result(true, "个人信息验证成功");
		case "postShow.asp":
			if (p.get("name") == null) {
				return signed(p, "id") && posts.containsKey(p.get("id")) ? posts.get(p.get("id"))[1] : "";
			}
			boolean known = a != null && signed(p, "name", "id") && posts.containsKey(p.get("id"));
			return json(Map.of("content", known ? posts.get(p.get("id"))[1] : "暂无信息"));
		case "postList.asp":
			List<Map<String, String>> list = new ArrayList<>();
			if (a != null && signed(p, "name")) {
				posts.forEach((id, post) -> list.add(mapOf("id", id, "name", post[0])));
			}
			return json(list);
		case "pwd.asp":
			if (a == null || !signed(p, "name", "pass", "newpass")) {
				return msg("校验失败");
			}
			if (!a.pass.equals(p.get("pass"))) {
				return msg("原始密码错误");
			}
			a.pass = p.get("newpass");
			return msg("密码修改成功");
		case "bankInfo.asp":
			if (a == null || !signed(p, "name")) {
				return "[]";
			}
			Map<String, String> bank = new LinkedHashMap<>();
			for (String key : new String[] { "bank", "branches", "subbranch", "bankCard", "aname", "province", "city" }) {
				bank.put(key, a.info.getOrDefault(key, ""));
			}
			return json(List.of(bank));
		case "rechargeSave.asp":
			return rechargeSave(a, p);
		case "rechargeWap.asp":
			return rechargeWap(a, p);
		case "rechargeList.asp":
			return listPage(a, p, "recharge", "sid", "income", "over", "adate");
		case "rechargeShow.asp":
			return show(a, p, "recharge", "sid", "flag", "income", "rtype", "rates", "over", "adate");
		case "withdraw.asp":
			return json(a != null && signed(p, "name") ? balances(a, true) : List.of());
		case "withdrawSave.asp":
			return withdraw(a, p);
		case "withdrawList.asp":
			return listPage(a, p, "withdraw", "sid", "income", "over", "adate");
		case "withdrawShow.asp":
			return show(a, p, "withdraw", "sid", "flag", "income", "rtype", "bank", "fee", "over", "adate");
		case "life_tranInit.asp":
			return json(a != null && signed(p, "name") ? balances(a, false) : List.of());
		case "life_tranSave.asp":
			return transfer(a, p);
		case "life_tranList.asp":
			return listPage(a, p, "transfer", "sid", "account", "over");
		case "life_tranShow.asp":
			return show(a, p, "transfer", "sid", "flag", "account", "income", "rtype", "fee", "over", "adate");
		case "life_mobileSave.asp":
			return mobileSave(a, p);
		case "life_mobileList.asp":
			return listPage(a, p, "mobile", "sid", "mobile", "over");
		case "life_mobileShow.asp":
			return show(a, p, "mobile", "sid", "flag", "income", "rtype", "mobile", "fee", "over", "adate");
		case "life_detailList.asp":
			return detailList(a, p);
		case "life_detailShow.asp":
			return detailShow(a, p);
		case "upsend.aspx":
			return upsend(p);
		case "sign.aspx":
			return "<!DOCTYPE html><html><body><p>快捷支付用户协议已签署，请返回继续支付。</p></body></html>";
		default:
			return null;
		}
	}

	private static Map<String, String> mapOf(String... keyValues) {
		Map<String, String> m = new LinkedHashMap<>();
		fill(m, keyValues);
		return m;
	}

	private String login(Account a, Map<String, String> p) {
		if (!signed(p, "name", "pass")) {
			return result(false, "校验失败");
		}
		if (a == null || !a.pass.equals(p.get("pass"))) {
			return result(false, "用户名或密码错误！");
		}
		StringBuilder paylist = new StringBuilder();
		for (Map<String, String> c : channels) {
			paylist.append(paylist.length() > 0 ? "|" : "").append(c.get("id")).append(',').append(c.get("name"));
		}
		return json(mapOf("flag", "True", "id", a.id, "rname", a.rname, "notice", "欢迎使用移动收款，提现请于工作日办理。",
				"rprompt", "提现说明：&nbsp每笔手续费2元，审核后一个工作日内到账。", "auditFlag", a.audit,
				"paylist", paylist.toString(), "rflagList", "-1,全部|0,未支付|1,已支付",
				"wflagList", "-1,全部|0,待审核|1,已结算", "lflagList", "-1,全部|0,处理中|1,成功"));
	}

	/** Why the phone and serial can't register, or null when they can. */
	private String registrable(Map<String, String> p) {
		if (accounts.containsKey(p.get("name"))) {
			return "该手机号已注册";
		}
		return serials.contains(p.get("snumber")) ? null : "序列号不存在";
	}

	private String register(Map<String, String> p) {
		if (!signed(p, "name", "fname", "pass", "no", "qq", "bank1", "branches1", "subbranch1", "bankCard1",
				"province1", "city1", "snumber")) {
			return result(false, "校验失败");
		}
		if (registrable(p) != null) {
			return result(false, registrable(p));
		}
		Account a = new Account();
		a.id = String.valueOf(nextId++);
		a.name = p.get("name");
		a.pass = p.get("pass");
		a.rname = p.get("fname");
		fill(a.info, "bank", p.get("bank1"), "branches", p.get("branches1"), "subbranch", p.get("subbranch1"),
				"bankCard", p.get("bankCard1"), "aname", p.get("fname"), "province", p.get("province1"),
				"city", p.get("city1"), "no", p.get("no"), "qq", p.get("qq"));
		accounts.put(a.name, a);
		return result(true, "注册成功，请登录");
	}

	private List<Map<String, String>> balances(Account a, boolean limits) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> c : balanceChannels) {
			Map<String, String> row = mapOf("id", c.get("id"), "name", c.get("name"), "over",
					a.balances.getOrDefault(c.get("id"), BigDecimal.ZERO).setScale(2).toPlainString());
			if (limits) {
				fill(row, "wmin", c.get("wmin"), "wmax", c.get("wmax"));
			}
			list.add(row);
		}
		return list;
	}

	private Map<String, String> channelById(List<Map<String, String>> list, String id) {
		for (Map<String, String> c : list) {
			if (c.get("id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static BigDecimal money(String text) {
		try {
			BigDecimal m = new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
			return m.signum() > 0 ? m : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Map<String, String> record(List<Map<String, String>> list, String... keyValues) {
		Map<String, String> r = mapOf("sid", String.valueOf(nextId++), "adate", now());
		fill(r, keyValues);
		list.add(r);
		return r;
	}

	private void credit(Account a, String channel, BigDecimal amount, String desc) {
		a.balances.merge(channel, amount, BigDecimal::add);
		record(a.movements, "type", "收入", "income", amount.toPlainString(), "pay", "0.00", "desc", desc);
	}

	/** Takes the amount from the channel's balance, or answers why it can't. */
	private String debit(Account a, String channel, BigDecimal amount, String type, String desc) {
		BigDecimal over = a.balances.getOrDefault(channel, BigDecimal.ZERO.setScale(2));
		if (over.compareTo(amount) < 0) {
			return "余额不足";
		}
		a.balances.put(channel, over.subtract(amount));
		record(a.movements, "type", type, "income", "0.00", "pay", amount.toPlainString(), "desc", desc);
		return null;
	}

	private String rechargeSave(Account a, Map<String, String> p) {
		if (a == null || !signed(p, "name", "rtype", "money", "orderno")) {
			return result(false, "校验失败");
		}
		Map<String, String> c = channelById(channels, p.get("rtype"));
		BigDecimal m = money(p.get("money"));
		if (c == null || m == null) {
			return result(false, "充值通道或金额有误");
		}
		if (m.compareTo(new BigDecimal(c.get("rmin"))) < 0 || m.compareTo(new BigDecimal(c.get("rmax"))) > 0) {
			return result(false, "充值金额必须在" + c.get("rmin") + "-" + c.get("rmax") + "之间");
		}
		for (Map<String, String> r : a.recharges) {
			if (r.get("orderno").equals(p.get("orderno"))) {
				return result(false, "订单号重复");
			}
		}
		BigDecimal over = m.subtract(m.multiply(new BigDecimal(c.get("rates"))).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
		record(a.recharges, "orderno", p.get("orderno"), "rtype", c.get("id"), "rtypeName", c.get("name"),
				"income", m.toPlainString(), "rates", c.get("rates") + "%", "over", over.toPlainString(), "flag", "0");
		return result(true, "订单已提交");
	}

	private String rechargeWap(Account a, Map<String, String> p) {
		Map<String, String> order = null;
		if (a != null && signed(p, "name", "rtype", "money", "orderno")) {
			for (Map<String, String> r : a.recharges) {
				if (r.get("orderno").equals(p.get("orderno"))) {
					order = r;
				}
			}
		}
		if (order == null) {
			return "<!DOCTYPE html><html><body><p>订单不存在或校验失败</p></body></html>";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>快捷支付</title></head><body>"
				+ "<h3>订单 " + order.get("orderno") + "</h3><p>充值方式：" + order.get("rtypeName") + "</p>"
				+ "<p>金额：" + order.get("income") + " 元</p><p>状态：未支付</p></body></html>";
	}

	private static final Map<String, Map<String, String>> FLAG_NAMES = Map.of(
			"recharge", Map.of("0", "未支付", "1", "已支付"),
			"withdraw", Map.of("0", "待审核", "1", "已结算"),
			"transfer", Map.of("0", "处理中", "1", "成功"),
			"mobile", Map.of("0", "处理中", "1", "成功"));

	/** The account's rows of one kind: recharge, withdraw, transfer or mobile. */
	private static List<Map<String, String>> rows(Account a, String kind) {
		switch (kind) {
		case "recharge":
			return a.recharges;
		case "withdraw":
			return a.withdrawals;
		case "transfer":
			return a.transfers;
		default:
			return a.mobiles;
		}
	}

	/** One page of rows, filtered by rtype and flag (-1 = all): [{nflag}, rows…]. */
	private String listPage(Account a, Map<String, String> p, String kind, String... fields) {
		if (a == null || !signed(p, "name", "rtype", "flag", "page")) {
			return "";
		}
		List<Map<String, String>> rows = rows(a, kind);
		List<Object> out = new ArrayList<>();
		Predicate<Map<String, String>> keep = r -> ("-1".equals(p.get("rtype")) || p.get("rtype").equals(r.get("rtype")))
				&& ("-1".equals(p.get("flag")) || p.get("flag").equals(r.get("flag")));
		List<Map<String, String>> matched = new ArrayList<>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (keep.test(rows.get(i))) {
				matched.add(rows.get(i));
			}
		}
		int page = Math.max(1, Integer.parseInt(p.get("page")));
		int from = (page - 1) * PAGE_SIZE;
		out.add(Map.of("nflag", matched.size() > from + PAGE_SIZE ? "True" : "False"));
		for (int i = from; i < Math.min(matched.size(), from + PAGE_SIZE); i++) {
			Map<String, String> row = new LinkedHashMap<>();
			for (String f : fields) {
				row.put(f, matched.get(i).get(f));
			}
			out.add(row);
		}
		return json(out);
	}

	/** One row's details; flag and rtype as their names. */
	private String show(Account a, Map<String, String> p, String kind, String... fields) {
		if (a == null || !signed(p, "name", "id")) {
			return "";
		}
		for (Map<String, String> r : rows(a, kind)) {
			if (r.get("sid").equals(p.get("id"))) {
				Map<String, String> out = new LinkedHashMap<>();
				for (String f : fields) {
					out.put(f, r.get(f));
				}
				out.put("flag", FLAG_NAMES.get(kind).get(r.get("flag")));
				out.put("rtype", r.get("rtypeName"));
				return json(out);
			}
		}
		return "";
	}

	private String withdraw(Account a, Map<String, String> p) {
		if (a == null || !signed(p, "name", "rtype", "money")) {
			return result(false, "校验失败");
		}
		Map<String, String> c = channelById(balanceChannels, p.get("rtype"));
		BigDecimal m = money(p.get("money"));
		if (c == null || m == null) {
			return result(false, "提现通道或金额有误");
		}
		if (m.compareTo(new BigDecimal(c.get("wmin"))) < 0 || m.compareTo(new BigDecimal(c.get("wmax"))) > 0) {
			return result(false, "提现金额必须在" + c.get("wmin") + "-" + c.get("wmax") + "之间");
		}
		String refused = debit(a, c.get("id"), m, "提现", c.get("name") + "提现");
		if (refused != null) {
			return result(false, refused);
		}
		BigDecimal fee = new BigDecimal("2.00");
		record(a.withdrawals, "rtype", c.get("id"), "rtypeName", c.get("name"), "income", m.toPlainString(),
				"bank", a.info.get("bank") + " " + a.info.get("bankCard"), "fee", fee.toPlainString(),
				"over", m.subtract(fee).toPlainString(), "flag", "0");
		return result(true, "提现申请已提交，余额：" + a.balances.get(c.get("id")).toPlainString());
	}

	private String transfer(Account a, Map<String, String> p) {
		if (a == null || !signed(p, "name", "rtype", "account", "money")) {
			return msg("校验失败");
		}
		Map<String, String> c = channelById(balanceChannels, p.get("rtype"));
		BigDecimal m = money(p.get("money"));
		if (c == null || m == null) {
			return msg("转账通道或金额有误");
		}
		String refused = debit(a, c.get("id"), m, "转账", "转账至" + p.get("account"));
		if (refused != null) {
			return msg(refused);
		}
		record(a.transfers, "rtype", c.get("id"), "rtypeName", c.get("name"), "account", p.get("account"),
				"income", m.toPlainString(), "fee", "0.00", "over", m.toPlainString(), "flag", "1");
		return msg("转账成功，" + c.get("name") + "：" + a.balances.get(c.get("id")).toPlainString());
	}

	private String mobileSave(Account a, Map<String, String> p) {
		if (a == null || !signed(p, "name", "mobile", "money")) {
			return msg("校验失败");
		}
		BigDecimal m = money(p.get("money"));
		if (m == null || !p.get("mobile").matches("1\\d{10}")) {
			return msg("手机号或金额有误");
		}
		String first = balanceChannels.get(0).get("id");
		String refused = debit(a, first, m, "话费充值", "为" + p.get("mobile") + "充值话费");
		if (refused != null) {
			return msg(refused);
		}
		record(a.mobiles, "rtype", first, "rtypeName", "话费充值", "mobile", p.get("mobile"),
				"income", m.toPlainString(), "fee", "0.00", "over", m.toPlainString(), "flag", "1");
		return msg("充值成功：" + p.get("mobile") + " " + m.toPlainString() + "元");
	}

	private String detailList(Account a, Map<String, String> p) {
		if (a == null || !signed(p, "name", "page")) {
			return "";
		}
		int page = Math.max(1, Integer.parseInt(p.get("page")));
		List<Object> out = new ArrayList<>();
		int from = (page - 1) * PAGE_SIZE;
		out.add(Map.of("nflag", a.movements.size() > from ? "True" : "False"));
		for (int i = a.movements.size() - 1 - from; i >= 0 && i > a.movements.size() - 1 - from - PAGE_SIZE; i--) {
			Map<String, String> m = a.movements.get(i);
			out.add(mapOf("sid", m.get("sid"), "type", m.get("type"), "income", m.get("income"), "pay", m.get("pay")));
		}
		return json(out);
	}

	private String detailShow(Account a, Map<String, String> p) {
		if (a == null || !signed(p, "id", "name")) {
			return "";
		}
		for (Map<String, String> m : a.movements) {
			if (m.get("sid").equals(p.get("id"))) {
				return String.join(",", m.get("sid"), a.name, m.get("type"), m.get("income"), m.get("pay"),
						m.get("desc"), m.get("adate"));
			}
		}
		return "";
	}

	/** The 宝付 gateway: checks Md5Sign with the merchant's key and hands out a trade number. */
	private String upsend(Map<String, String> p) {
		Map<String, String> c = null;
		for (Map<String, String> ch : channels) {
			if (ch.get("merNo").equals(p.get("MerchantID")) && !ch.get("merNo").isEmpty()) {
				c = ch;
			}
		}
		if (c == null) {
			return "respCode=0002; respMsg=商户不存在";
		}
		String src = p.get("MerchantID") + p.get("PayID") + p.get("TradeDate") + p.get("TransID") + p.get("OrderMoney")
				+ p.get("Merchant_url") + p.get("Return_url") + p.get("NoticeType") + c.get("merKey");
		if (!MD5Utils.getSecureStrNoKey(src).equals(p.get("Md5Sign"))) {
			return "respCode=0001; respMsg=签名错误";
		}
		return "tradeNo=" + (nextId++) + p.get("TransID") + "; respCode=0000; respMsg=下单成功";
	}
}
