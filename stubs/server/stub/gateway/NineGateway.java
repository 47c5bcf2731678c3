/*
 * Stand-in for the 19Pay quick-pay gateway that the plug-in reaches through its native library
 * "pay" (stubs/native/pay.c hands each sendHttp/sendHttps message here through JNI). It is not the
 * real gateway: it keeps its state in memory, checks the merchant (the 19Pay channel that the backend
 * stand-in lists) and the request signatures, hands out keys, knows a few banks and card BINs,
 * "sends" SMS codes by recording them, binds each card once and unbinds cards, has the cards of one
 * bank sign the quick-pay agreement once before their first payment, and never takes a payment:
 * 6011 answers unpaid unless a test's own call to setPaid(true) says otherwise.
 */
package stub.gateway;

import com.belnofen.nine.pay.plug.secure.DESPlus;
import com.belnofen.nine.pay.plug.secure.MD5Utils;
import com.belnofen.nine.pay.plug.utils.VerifyIdCard;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.backend.BackendServer;

public class NineGateway {
	/** Banks the gateway serves: id, name, card type. */
	private static final String[][] BANKS = { { "ICBC", "中国工商银行", "DEBIT" }, { "ICBC", "中国工商银行", "CREDIT" },
			{ "CMB", "招商银行", "DEBIT" }, { "CMB", "招商银行", "CREDIT" }, { "BOC", "中国银行", "DEBIT" },
			{ "BOC", "中国银行", "CREDIT" }, { "CCB", "中国建设银行", "DEBIT" } };
	/** Card BINs it recognises: prefix, bank id, card kind. */
	private static final String[][] BINS = { { "622202", "ICBC", "借记卡" }, { "625958", "ICBC", "贷记卡" },
			{ "622588", "CMB", "借记卡" }, { "439225", "CMB", "贷记卡" }, { "621661", "BOC", "借记卡" },
			{ "625907", "BOC", "贷记卡" }, { "621700", "CCB", "借记卡" } };
	/** The bank whose cards need the quick-pay agreement signed once before their first payment. */
	private static final String SIGNING_BANK = "BOC";

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, String> testKeys = new HashMap<>();
	private static final Map<String, String> plugins = new HashMap<>();
	private static final Map<String, List<Map<String, String>>> cards = new HashMap<>();
	private static final Map<String, Map<String, String>> orders = new HashMap<>();
	private static final Map<String, String> smsSent = new HashMap<>();
	/** Merchant user and card number of each card whose agreement is signed. */
	private static final Set<String> signedCards = new HashSet<>();
	private static String serverPublicKey;
	private static boolean paid = false;
	private static int seq = 1;

	/** For tests only: whether confirmed orders count as paid. */
	public static synchronized void setPaid(boolean value) {
		paid = value;
	}

	/** The last SMS code "sent" to the phone, as the phone would show it. */
	public static synchronized String smsSentTo(String mobile) {
		return smsSent.get(mobile);
	}

	/** One request: the message that SignPack built, and the reply the plug-in reads. */
	public static synchronized String handle(int cmd, String message) {
		try {
			Map<String, String> p = parse(message, "&");
			Map<String, String> merchant = BackendServer.channelOf("19Pay");
			if (p.containsKey("mxid") && cmd != 6001 && cmd != 6002 && !merchant.get("merNo").equals(p.get("mxid"))) {
				return reply(cmd, "2", "2", "商户不存在");
			}
			String identity = MD5Utils.getSecureStr(merchant.get("merNo"), merchant.get("merKey"));
			switch (cmd) {
			case 6017:
				if (!signed(message)) {
					return reply(cmd, "1", "1", "签名错误");
				}
				return identity.equals(p.get("mxcheckcode")) ? reply(cmd, "0", "0", "商户验证通过")
						: reply(cmd, "2", "2", "商户校验码错误");
			case 6005:
				return signed(message) ? reply(cmd, "0", "0", "成功", "content", des("N", p.get("appreqdate")))
						: reply(cmd, "1", "1", "签名错误");
			case 6003:
				if (!signed(message.replace("phonemodel=" + p.get("phonemodel"), "phonemodel=" + decode(p.get("phonemodel"))))) {
					return reply(cmd, "1", "1", "签名错误");
				}
				String key = random(16);
				testKeys.put(p.get("imei"), key);
				return reply(cmd, "0", "0", "成功", "content", des(key, p.get("appreqdate")));
			case 6001:
				String testKey = testKeys.get(p.get("imei"));
				if (testKey == null) {
					return reply(cmd, "1", "1", "请先上送终端信息");
				}
				String pluginId = "P" + (seq++);
				plugins.put(pluginId, p.get("imei"));
				return reply(cmd, "0", "0", "成功", "plugin_id", des(pluginId, testKey), "sukey",
						des(publicKey(), testKey), "sid", "S" + (seq++));
			case 6002:
				return plugins.containsKey(p.get("plugin_id")) ? reply(cmd, "0", "0", "密钥有效")
						: reply(cmd, "2", "2", "密钥已失效");
			case 6008:
				StringBuilder list = new StringBuilder();
				for (int i = 0; i < BANKS.length; i++) {
					list.append(i > 0 ? "|" : "").append("bankId=").append(BANKS[i][0]).append("^bankName=").append(BANKS[i][1])
							.append("^bankType=").append(BANKS[i][2]).append("^showIndex=").append(i + 1).append("^chanIfUse=0");
				}
				return reply(cmd, "0", "0", "成功", "banklist", list.toString());
			case 6013:
				return boundCards(cmd, p, identity);
			case 6018:
				return cardBin(cmd, new DESPlus(identity).decrypt(p.get("card_num")));
			case 6009:
				return preOrder(cmd, p);
			case 6010:
				Map<String, String> order = orders.get(p.get("mp_orderid"));
				if (order == null) {
					return reply(cmd, "1", "2", "订单不存在");
				}
				sendSms(order);
				return reply(cmd, "0", "0", "短信已发送");
			case 6011:
				return confirm(cmd, parse(new DESPlus(p.get("des_key")).decrypt(p.get("des_content")), "&"));
			case 6014:
				List<Map<String, String>> owned = cards.getOrDefault(p.get("mxid") + "|" + p.get("mx_userid"), new ArrayList<>());
				boolean removed = owned.removeIf(c -> c.get("bindSno").equals(p.get("bind_sno")));
				return removed ? reply(cmd, "0", "0", "解绑成功") : reply(cmd, "1", "2", "绑定关系不存在");
			default:
				return reply(cmd, "1", "9", "不支持的命令");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return reply(cmd, "1", "9", "报文有误");
		}
	}

	private static String boundCards(int cmd, Map<String, String> p, String identity) throws Exception {
		List<Map<String, String>> owned = cards.get(p.get("mxid") + "|" + p.get("mx_userid"));
		if (owned == null || owned.isEmpty()) {
			return reply(cmd, "1", "1", "未绑定银行卡");
		}
		StringBuilder list = new StringBuilder();
		for (Map<String, String> c : owned) {
			list.append(list.length() > 0 ? "|" : "");
			for (String field : new String[] { "bindSno", "bankId", "bankName", "bankAccount", "userMobile", "bindTime",
					"cardType", "cvsCode", "chanIfUse", "cardHolder", "lastTradeTime", "idCard", "valDate" }) {
				String value = c.get(field);
				if (field.equals("cvsCode") || field.equals("valDate")) {
					value = des(value, identity);
				}
				list.append(field.equals("bindSno") ? "" : "^").append(field).append('=').append(value);
			}
		}
		return reply(cmd, "0", "0", "成功", "cardlist", list.toString());
	}

	private static String[] bin(String cardNo) {
		for (String[] bin : BINS) {
			if (cardNo.startsWith(bin[0])) {
				return bin;
			}
		}
		return null;
	}

	private static String bankName(String bankId) {
		for (String[] bank : BANKS) {
			if (bank[0].equals(bankId)) {
				return bank[1];
			}
		}
		return null;
	}

	private static String cardBin(int cmd, String cardNo) {
		String[] bin = bin(cardNo);
		if (bin == null || !VerifyIdCard.checkBankCard(cardNo)) {
			return reply(cmd, "1", "2", "未能识别的卡号");
		}
		return reply(cmd, "0", "0", "成功", "bankName", bankName(bin[1]), "cardType", bin[2], "piId", bin[1]);
	}

	private static String preOrder(int cmd, Map<String, String> p) throws Exception {
		Map<String, String> c = parse(new DESPlus(p.get("des_key")).decrypt(p.get("des_content")), "&");
		String owner = p.get("mxid") + "|" + c.get("mx_userid");
		String number = c.getOrDefault("bank_card_num", "");
		Map<String, String> card = null;
		for (Map<String, String> bound : cards.getOrDefault(owner, new ArrayList<>())) {
			if (bound.get("bindSno").equals(c.get("bind_sno")) || bound.get("bankAccount").equals(number)) {
				card = bound;
			}
		}
		String account = card == null ? number : card.get("bankAccount");
		String[] bin = bin(account);
		if (card == null) {
			if (bin == null || !VerifyIdCard.checkBankCard(number)) {
				return reply(cmd, "1", "2", "银行卡号有误");
			}
			if (!c.getOrDefault("mobile", "").matches("1[3-9]\\d{9}")) {
				return reply(cmd, "1", "31020", "手机号码有误");
			}
			if (!VerifyIdCard.verify(c.get("id_cardnum"))) {
				return reply(cmd, "1", "31021", "身份证号有误");
			}
		}
		if (SIGNING_BANK.equals(bin[1]) && signedCards.add(owner + "|" + account)) {
			return reply(cmd, "1", "31017", "该卡首次支付前须签署快捷支付协议", "signUrl",
					"https://paygate.pellavio.com/PaySign/sign.aspx");
		}
		if (card == null) {
			boolean credit = "CREDITCARD".equals(c.get("acct_type"));
			String valid = c.getOrDefault("valid_date", "");
			card = new LinkedHashMap<>();
			card.put("bindSno", "B" + (seq++));
			card.put("bankId", bin[1]);
			card.put("bankName", bankName(bin[1]));
			card.put("bankAccount", number);
			card.put("userMobile", c.get("mobile"));
			card.put("bindTime", now());
			card.put("cardType", credit ? "CREDIT" : "DEBIT");
			card.put("cvsCode", credit ? c.get("cvv2") : "");
			card.put("chanIfUse", "0");
			card.put("cardHolder", decode(c.get("card_holder")));
			card.put("lastTradeTime", now());
			card.put("idCard", c.get("id_cardnum"));
			card.put("valDate", valid.length() == 4 ? valid.substring(2) + valid.substring(0, 2) : valid);
			cards.computeIfAbsent(owner, k -> new ArrayList<>()).add(card);
		}
		Map<String, String> order = new HashMap<>();
		order.put("mp_orderid", "MP" + (seq++));
		order.put("order_id", c.get("order_id"));
		order.put("amount", c.get("amount"));
		order.put("mobile", card.get("userMobile"));
		orders.put(order.get("mp_orderid"), order);
		sendSms(order);
		return reply(cmd, "0", "0", "短信已发送", "mp_orderid", order.get("mp_orderid"));
	}

	private static String confirm(int cmd, Map<String, String> c) {
		Map<String, String> order = orders.get(c.get("mp_orderid"));
		if (order == null) {
			return reply(cmd, "1", "3", "订单不存在");
		}
		if (!order.get("sms").equals(c.get("verifyCode"))) {
			return reply(cmd, "1", "32015", "短信验证码错误");
		}
		if (!paid) {
			return reply(cmd, "1", "1", "订单" + order.get("order_id") + "未支付：银行未完成扣款");
		}
		return reply(cmd, "0", "0", "订单" + order.get("order_id") + "支付成功");
	}

	private static void sendSms(Map<String, String> order) {
		String code = String.format("%06d", RANDOM.nextInt(1_000_000));
		order.put("sms", code);
		smsSent.put(order.get("mobile"), code);
	}

	/** A reply: key=value pairs, with the status fields first and the server time last. */
	private static String reply(int cmd, String status, String errcode, String errdesc, String... more) {
		StringBuilder sb = new StringBuilder("cmd=" + cmd + "&status=" + status + "&errcode=" + errcode + "&errdesc=" + errdesc);
		for (int i = 0; i < more.length; i += 2) {
			sb.append('&').append(more[i]).append('=').append(more[i + 1]);
		}
		return sb.append("&serv_time=").append(now()).toString();
	}

	/** The plug-in's request signature: hmac = md5(md5(src) + md5(src)) over what precedes it. */
	private static boolean signed(String message) {
		int at = message.indexOf("&hmac=");
		if (at < 0) {
			return false;
		}
		String md5 = MD5Utils.getSecureStrNoKey(message.substring(0, at));
		return MD5Utils.getSecureStrNoKey(md5 + md5).equals(message.substring(at + 6));
	}

	private static Map<String, String> parse(String text, String separator) {
		Map<String, String> map = new HashMap<>();
		for (String pair : text.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	private static String decode(String text) {
		return text == null ? "" : URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private static String des(String value, String key) throws Exception {
		return new DESPlus(key).encrypt(value == null ? "" : value);
	}

	private static String random(int length) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String publicKey() throws Exception {
		if (serverPublicKey == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			serverPublicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
		}
		return serverPublicKey;
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
