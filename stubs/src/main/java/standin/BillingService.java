/*
 * Part of the servers' stand-in (the SDK's backend, outside code that can't be had here): its billing service, under
 * <billing_Url> = /billing. It keeps the game's props (each with the pay types it may be paid by and the unique code of
 * its pay QR code), the orders placed and the gift codes, and answers from them:
 *   /gameClient/main.do       0002 places an order for the request's prop, price and user, with each allowed pay type's
 *                             channel data (WeChat H5 mweb_url + Referer, QQ wallet protocolUrl, JD appId/signData/
 *                             merchant/jd_orderId); 0008 exchanges a gift code it knows, once.
 *   /webOffical/main.do       0003 order query (payCode 1 = paid).
 *   /queryPayInfoByQRCode.do  the prop of a QR unique code.
 *   /wxpay/mweb               WeChat's H5 pay page of an order: with the order's Referer it holds the weixin:// link.
 * It starts with the game's props "60" (6.00, all pay types) and "300" (30.00, WeChat H5 and QQ wallet) and the gift
 * code "BRAS2024". No one can pay here: every order stays unpaid, only a test's own markPaid call marks one paid.
 * close(desc) closes the billing (every 0002/0008 then answers 26000 "back to game" with desc).
 * Encryption (SdkCrypto): requests jsonStr=DES(json,k)&dk=DES(k,PUBLIC_KEY), replies DES(json,k); QR: plain code in,
 * suffixed reply out.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingService {

	private static final String MERCHANT = "110000001";
	private static final String JD_APPID = "jdapp0001";
	private static final String QR_KEY = "QRPAYKEY";

	/** propId -> {propId, propName, chargeCash, uniqueCode, payTypes[]} */
	private static final Map<String, JSONObject> props = new ConcurrentHashMap<String, JSONObject>();
	/** orderId -> the order (the request's options, + paid) */
	private static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
	/** gift code -> {packageId, userId who used it} */
	private static final Map<String, JSONObject> giftCodes = new ConcurrentHashMap<String, JSONObject>();
	private static final AtomicInteger seq = new AtomicInteger();
	private static volatile String closedDesc;

	/** A prop for sale, paid by the given pay types ("wechath5", "qqwallet", "jdpay"); returns its QR unique code. */
	public static String addProp(String propId, String propName, String chargeCash, String... payTypes) throws Exception {
		String uniqueCode = md5("qr" + propId).substring(0, 12);
		props.put(propId, new JSONObject().put("propId", propId).put("propName", propName).put("chargeCash", chargeCash)
				.put("uniqueCode", uniqueCode).put("payTypes", new JSONArray(payTypes)));
		return uniqueCode;
	}

	public static void addGiftCode(String code, String packageId) throws Exception {
		giftCodes.put(code, new JSONObject().put("packageId", packageId));
	}

	/** Only for a test's own call: the order was paid. */
	public static void markPaid(String orderId) throws Exception {
		orders.get(orderId).put("paid", true);
	}

	/** desc != null: billing closed, 0002/0008 answer 26000 with desc; null opens it. */
	public static void close(String desc) {
		closedDesc = desc;
	}

	/** Registers the billing paths with the game's props and gift codes, forgetting what an earlier run held. */
	public static void register() {
		props.clear();
		orders.clear();
		giftCodes.clear();
		closedDesc = null;
		try {
			addProp("60", "60钻石", "6.00", "wechath5", "qqwallet", "jdpay");
			addProp("300", "300钻石", "30.00", "wechath5", "qqwallet");
			addGiftCode("BRAS2024", "1001");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		StandInServer.register("/billing/gameClient/main.do", new Form() {
			@Override
			JSONObject answer(JSONObject common, JSONObject options) throws Exception {
				if (closedDesc != null) {
					return result(1, 26000, closedDesc, new JSONObject());
				}
				return "0008".equals(common.optString("interfaceId")) ? giftExchange(options) : placeOrder(options);
			}
		});
		StandInServer.register("/billing/webOffical/main.do", new Form() {
			@Override
			JSONObject answer(JSONObject common, JSONObject options) throws Exception {
				JSONObject order = orders.get(options.optString("orderId"));
				if (order == null) {
					return result(1, 21020, "订单不存在", new JSONObject().put("payCode", 0));
				}
				return result(0, 21000, "", new JSONObject().put("orderId", order.getString("orderId"))
						.put("payCode", order.optBoolean("paid") ? 1 : 0));
			}
		});
		StandInServer.register("/billing/queryPayInfoByQRCode.do", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					String code = StandInServer.query(StandInServer.body(exchange)).get("jsonStr");
					JSONObject answer = result(1, 21012, "二维码无效", new JSONObject());
					for (JSONObject prop : props.values()) {
						if (prop.getString("uniqueCode").equals(code)) {
							answer = result(0, 21000, "", new JSONObject(prop.toString()));
						}
					}
					StandInServer.reply(exchange, 200, SdkCrypto.encryptReply(answer.toString(), QR_KEY));
				} catch (Exception e) {
					StandInServer.reply(exchange, 500, e.toString());
				}
			}
		});
		StandInServer.register("/wxpay/mweb", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String prepayId = StandInServer.query(exchange.getRequestURI().getRawQuery()).get("prepay_id");
				JSONObject order = prepayId == null ? null : orders.get(prepayId.substring(2));
				String page;
				if (order == null || !order.optString("Referer").equals(exchange.getRequestHeaders().getFirst("Referer"))) {
					page = "<html><body><p>商家参数格式有误，请联系商家解决</p></body></html>";
				} else {
					page = "<html><body><p>正在跳转到微信支付…</p><a id=\"pay\" href=\"weixin://wap/pay?prepayid%3D" + prepayId
							+ "&amp;package=" + order.optString("fen") + "&amp;noncestr=" + seq.incrementAndGet()
							+ "&amp;sign=" + md5(prepayId + order.optString("fen")) + "\">继续支付</a></body></html>";
				}
				byte[] bytes = page.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
	}

	private static JSONObject placeOrder(JSONObject options) throws Exception {
		JSONObject prop = props.get(options.optString("propId"));
		if (prop == null) {
			return result(1, 21010, "商品不存在", new JSONObject());
		}
		String orderId = String.format("%d%04d", System.currentTimeMillis(), seq.incrementAndGet() % 10000);
		String fen = new BigDecimal(options.getString("chargeCash")).movePointRight(2).toBigInteger().toString();
		String referer = StandInServer.url() + "/billing";
		orders.put(orderId, new JSONObject(options.toString()).put("orderId", orderId).put("fen", fen).put("Referer", referer));
		JSONObject answer = new JSONObject().put("orderId", orderId).put("propId", prop.getString("propId"))
				.put("chargeCash", options.getString("chargeCash"));
		JSONArray payTypes = prop.getJSONArray("payTypes");
		for (int i = 0; i < payTypes.length(); i++) {
			String type = payTypes.getString(i);
			if ("wechath5".equals(type)) {
				answer.put(type, new JSONObject().put("mweb_url", StandInServer.url() + "/wxpay/mweb?prepay_id=wx" + orderId)
						.put("Referer", referer));
			} else if ("qqwallet".equals(type)) {
				answer.put(type, new JSONObject().put("protocolUrl", "mqqapi://wallet/pay?orderId=" + orderId + "&amount=" + fen
						+ "&sign=" + md5(orderId + fen)));
			} else if ("jdpay".equals(type)) {
				String jdOrderId = "JD" + orderId;
				answer.put(type, new JSONObject().put("appId", JD_APPID).put("merchant", MERCHANT).put("jd_orderId", jdOrderId)
						.put("signData", md5(MERCHANT + jdOrderId + fen + JD_APPID)));
			}
		}
		return result(0, 21000, "", answer);
	}

	private static JSONObject giftExchange(JSONObject options) throws Exception {
		JSONObject gift = giftCodes.get(options.optString("gamecode"));
		synchronized (giftCodes) {
			if (gift == null) {
				return result(1, 21186, "礼包码不存在", new JSONObject());
			}
			if (gift.has("userId")) {
				return result(1, 21187, "礼包码已被使用", new JSONObject());
			}
			gift.put("userId", options.optString("userId"));
		}
		return result(0, 21000, "", new JSONObject().put("packageId", gift.getString("packageId")));
	}

	private static JSONObject result(int status, int reset, String desc, JSONObject options) throws Exception {
		return new JSONObject().put("common", new JSONObject().put("status", status).put("reset", reset).put("desc", desc))
				.put("options", options);
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A billing form request: jsonStr=DES(json, k)&dk=DES(k, PUBLIC_KEY); reply DES(answer, k). */
	private abstract static class Form implements HttpHandler {
		abstract JSONObject answer(JSONObject common, JSONObject options) throws Exception;

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				Map<String, String> form = StandInServer.query(StandInServer.body(exchange));
				String key = SdkCrypto.keyOf(form.get("dk"));
				JSONObject request = new JSONObject(SdkCrypto.decrypt(form.get("jsonStr"), key));
				JSONObject answer = answer(request.getJSONObject("common"), request.getJSONObject("options"));
				StandInServer.reply(exchange, 200, SdkCrypto.encrypt(answer.toString(), key));
			} catch (Exception e) {
				StandInServer.reply(exchange, 500, e.toString());
			}
		}
	}
}
