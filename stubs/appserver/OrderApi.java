package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the app-server stand-in: orders and their payment.
 * <p>
 * An order buys one product in the catalogue's term_count installments of price / term_count (the
 * last one takes the rounding). Placing it takes one from the stock and the price (in whole yuan)
 * from the user's credit; a cancel (only before the first payment) gives both back, and so does
 * paying the last installment. The first installment is paid at once (首付); the server then
 * confirms the order and ships it ({@link #ship}), and from then on installment i falls due i
 * months after the first payment. An unpaid installment past its due date makes the order overdue
 * and costs a penalty of 0.5% of its amount a day.
 * <p>
 * Payments go through LianLian: get_lianLian_payment_info signs the pay info, whose notify_url
 * points back here; the paid answer posted there marks the installments paid.
 */
public class OrderApi {

    // order_status as the app reads it
    public static final String WAIT_FIRST_PAY = "waitFirstPay";
    public static final String PLACED = "placeOrderSuccess";
    public static final String IN_PROGRESS = "installmentInProgress";
    public static final String MISSED = "installmentPaymentMissed";
    public static final String FINISHED = "finishOrder";
    public static final String CANCELED = "orderAlreadyCanceled";

    static final String STATIC_PREFIX = "http://static.shop.example/";
    static final String PARTNER = "201603310000012345";
    static final String PARTNER_KEY = "annie-lianlian-md5-key";
    static final String NOTIFY_PATH = "/v1/order/lianlian_order_notify.shtml";
    static final BigDecimal PENALTY_RATE = new BigDecimal("0.005");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * One order of one product.
     */
    public static class Order {
        public final String id;
        public final String productId;
        public final String productName;
        /**
         * The image address without the static host, as the app prefixes it.
         */
        public final String productImage;
        /**
         * What the order takes from the credit: the price in whole yuan.
         */
        public final int credit;
        public final BigDecimal[] amounts;
        public final boolean[] paid;
        public final LocalDateTime created = LocalDateTime.now();
        /**
         * The day of the first payment; installment i falls due i months later.
         */
        public LocalDate firstPaid;
        /**
         * The express number, once the server ships the order.
         */
        public String expressNo;
        public boolean canceled;
        public String recipient, cellphone, address, remarks, province, city, district;

        Order(String id, JsonObject product) {
            this.id = id;
            productId = product.get("id").getAsString();
            productName = product.get("name").getAsString();
            String image = product.get("image").getAsString();
            productImage = image.startsWith(STATIC_PREFIX) ? image.substring(STATIC_PREFIX.length()) : image;
            BigDecimal price = product.get("price").getAsBigDecimal();
            credit = price.setScale(0, RoundingMode.UP).intValue();
            int terms = product.get("term_count").getAsInt();
            amounts = new BigDecimal[terms];
            paid = new boolean[terms];
            BigDecimal each = price.divide(BigDecimal.valueOf(terms), 2, RoundingMode.HALF_UP);
            for (int i = 0; i < terms - 1; i++) {
                amounts[i] = each;
            }
            amounts[terms - 1] = price.subtract(each.multiply(BigDecimal.valueOf(terms - 1)));
        }

        public int paidCount() {
            int n = 0;
            for (boolean p : paid) {
                if (p) {
                    n++;
                }
            }
            return n;
        }

        public LocalDate due(int i) {
            return (firstPaid != null ? firstPaid : created.toLocalDate()).plusMonths(i);
        }

        /**
         * The first unpaid installment, or -1.
         */
        int nextUnpaid() {
            for (int i = 0; i < paid.length; i++) {
                if (!paid[i]) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Days the installment is past due; 0 when it is not (or the installments have not begun).
         */
        public long overdueDays(int i) {
            if (expressNo == null || paid[i]) {
                return 0;
            }
            return Math.max(0, ChronoUnit.DAYS.between(due(i), LocalDate.now()));
        }

        public BigDecimal penalty(int i) {
            return amounts[i].multiply(PENALTY_RATE).multiply(BigDecimal.valueOf(overdueDays(i)))
                    .setScale(2, RoundingMode.HALF_UP);
        }

        public String status() {
            int next = nextUnpaid();
            if (canceled) {
                return CANCELED;
            } else if (next < 0) {
                return FINISHED;
            } else if (!paid[0]) {
                return WAIT_FIRST_PAY;
            } else if (expressNo == null) {
                return PLACED;
            }
            return overdueDays(next) > 0 ? MISSED : IN_PROGRESS;
        }
    }

    /**
     * A payment asked for and not yet answered by LianLian.
     */
    static class Payment {
        Store.User user;
        Order order;
        List<Integer> installments = new ArrayList<>();
        String money;
    }

    /**
     * Ships the order of that id, whoever's it is (the stand-in's console: "ship ORDER_ID").
     */
    static boolean ship(AppServer s, String orderId) {
        for (Store.User u : s.store.users.values()) {
            Order o = order(u, orderId);
            if (o != null && o.firstPaid != null && o.expressNo == null) {
                ship(s, u, o);
                return true;
            }
        }
        return false;
    }

    /**
     * The server ships the order: it gets an express number (its logistics page) and its
     * installments begin.
     */
    public static void ship(AppServer s, Store.User u, Order o) {
        o.expressNo = String.format("SF%010d", Long.parseLong(o.id));
        s.store.addMessage(u, "订单已发货", "您的订单" + o.id + "（" + o.productName + "）已发货，顺丰快递单号"
                + o.expressNo + "。请每月按时还款哦！");
    }

    static void register(final AppServer s) {
        final Map<String, Payment> payments = new ConcurrentHashMap<>();

        s.on("/v1/annieAuthProcess/get_user_address_info.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("check_token_error");
            }
            JsonObject info = new JsonObject();
            info.addProperty("cell_phone", r.user.phone);
            info.addProperty("user_owner", r.user.name == null ? "" : r.user.name);
            if (r.user.address != null) {
                info.addProperty("address", r.user.address);
                info.addProperty("province", r.user.province);
                info.addProperty("city", r.user.city);
                info.addProperty("district", r.user.district);
            }
            JsonObject a = AppServer.success();
            a.add("user_info", info);
            return a;
        });

        s.on("/v1/order/confirm_order.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("check_token_error");
            }
            JsonObject product = product(s, str(r.param, "product_id"));
            if (product == null) {
                return AppServer.fail("product_not_exist");
            }
            JsonObject to = JsonParser.parseString(str(r.param, "addressee_info")).getAsJsonObject();
            String phone = str(to, "phone_number");
            if (!phone.matches("1\\d{10}")) {
                return AppServer.fail("cell_number_pair_not_support");
            }
            synchronized (s.store) {
                if (product.get("stock").getAsInt() <= 0) {
                    return AppServer.fail("product_sold_out");
                }
                product.addProperty("stock", product.get("stock").getAsInt() - 1);
            }
            Order o = new Order(String.valueOf(100000 + s.store.nextId()), product);
            o.recipient = str(to, "name");
            o.cellphone = phone;
            o.address = str(to, "address");
            o.remarks = str(to, "notes");
            o.province = str(to, "province");
            o.city = str(to, "city");
            o.district = str(to, "district");
            r.user.address = o.address;
            r.user.province = o.province;
            r.user.city = o.city;
            r.user.district = o.district;
            r.user.orders.add(o);
            r.user.usedCredit += o.credit;
            s.store.addMessage(r.user, "下单成功", "您的订单" + o.id + "（" + o.productName + "）已提交，占用信用额度"
                    + o.credit + "元，请尽快支付首付。");
            JsonObject a = AppServer.success();
            a.addProperty("order_id", o.id);
            return a;
        });

        s.on("/v1/order/judge_score_before_pay.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("check_token_error");
            }
            if (order(r.user, str(r.param, "order_id")) == null) {
                return AppServer.fail("order_not_exist");
            }
            // 下单时已占用额度；额度被调低到不够时不能付款
            return r.user.availableCredit() < 0 ? AppServer.fail("user_score_not_enough") : AppServer.success();
        });

        s.on("/v1/order/get_lianLian_payment_info.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("check_token_error");
            }
            Order o = order(r.user, str(r.param, "orderNo"));
            if (o == null) {
                return AppServer.fail("order_not_exist");
            }
            boolean first = r.param.has("is_first") && r.param.get("is_first").getAsBoolean();
            Payment p = new Payment();
            p.user = r.user;
            p.order = o;
            String status = o.status();
            if (first) {
                if (!WAIT_FIRST_PAY.equals(status)) {
                    return AppServer.fail("order_status_error");
                }
                if (r.user.availableCredit() < 0) {
                    return AppServer.fail("user_score_not_enough");
                }
                p.installments.add(0);
            } else {
                if (!IN_PROGRESS.equals(status) && !MISSED.equals(status)) {
                    return AppServer.fail("order_status_error");
                }
                JsonArray list = r.param.has("installments") ? r.param.getAsJsonArray("installments") : new JsonArray();
                for (JsonElement e : list) {
                    int i = e.getAsInt();
                    if (i < 0 || i >= o.paid.length || o.paid[i] || p.installments.contains(i)) {
                        return AppServer.fail("installment_error");
                    }
                    p.installments.add(i);
                }
                if (p.installments.isEmpty()) {
                    return AppServer.fail("installment_error");
                }
            }
            BigDecimal money = BigDecimal.ZERO;
            StringBuilder what = new StringBuilder();
            for (int i : p.installments) {
                money = money.add(o.amounts[i]).add(o.penalty(i));
                what.append(what.length() == 0 ? "" : "、").append("第").append(i + 1).append("期");
            }
            p.money = money.setScale(2, RoundingMode.HALF_UP).toPlainString();
            String no = "P" + s.store.nextId() + System.currentTimeMillis();
            payments.put(no, p);

            Map<String, String> info = new TreeMap<>();
            info.put("oid_partner", PARTNER);
            info.put("busi_partner", "109001");
            info.put("no_order", no);
            info.put("dt_order", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            info.put("name_goods", o.productName);
            info.put("info_order", "订单" + o.id + " " + what);
            info.put("money_order", p.money);
            info.put("notify_url", s.url() + NOTIFY_PATH);
            info.put("user_id", r.user.phone);
            info.put("valid_order", "30");
            info.put("sign_type", "MD5");
            info.put("sign", sign(info));
            JsonObject a = new JsonObject();
            for (Map.Entry<String, String> e : info.entrySet()) {
                a.addProperty(e.getKey(), e.getValue());
            }
            return a;
        });

        // LianLian's asynchronous notice of a payment's result
        s.on(NOTIFY_PATH, r -> {
            JsonObject n = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
            Payment p = payments.get(str(n, "no_order"));
            if (p == null || !PARTNER.equals(str(n, "oid_partner")) || !p.money.equals(str(n, "money_order"))) {
                JsonObject a = new JsonObject();
                a.addProperty("ret_code", "9999");
                a.addProperty("ret_msg", "交易不存在");
                return a;
            }
            if ("SUCCESS".equals(str(n, "result_pay"))) {
                payments.remove(str(n, "no_order"));
                paid(s, p);
            }
            JsonObject a = new JsonObject();
            a.addProperty("ret_code", "0000");
            a.addProperty("ret_msg", "交易成功");
            return a;
        });

        s.on("/v1/order/user_details_after_pay.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("check_token_error");
            }
            Order o = order(r.user, str(r.param, "order_id"));
            if (o == null) {
                return AppServer.fail("order_not_exist");
            }
            JsonObject a = AppServer.success();
            JsonArray products = products(o);
            products.get(0).getAsJsonObject().addProperty("number_of_items", "1");
            a.add("products_ordered", products);
            a.addProperty("installment_amount", o.amounts[0].toPlainString());
            JsonObject score = new JsonObject();
            score.addProperty("consume_score", String.valueOf(o.credit));
            score.addProperty("available_score", String.valueOf(r.user.availableCredit()));
            a.add("user_score", score);
            return a;
        });

        s.on("/v2/order/list_all_orders.shtml", r -> list(r, false));
        s.on("/v2/order/list_all_unpaid_orders.shtml", r -> list(r, true));

        s.on("/v1/order/user_cancle_order.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("check_token_error");
            }
            Order o = order(r.user, str(r.param, "order_id"));
            if (o == null || !WAIT_FIRST_PAY.equals(o.status())) {
                return AppServer.fail("order_cannot_canceled");
            }
            o.canceled = true;
            r.user.usedCredit -= o.credit;
            synchronized (s.store) {
                JsonObject product = product(s, o.productId);
                product.addProperty("stock", product.get("stock").getAsInt() + 1);
            }
            s.store.addMessage(r.user, "订单已取消", "您的订单" + o.id + "（" + o.productName + "）已取消，占用的"
                    + o.credit + "元信用额度已返还。");
            return AppServer.success();
        });

        s.on("/v2/order/order_details_for_id.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("check_token_error");
            }
            Order o = order(r.user, str(r.param, "order_id"));
            if (o == null) {
                return AppServer.fail("order_not_exist");
            }
            JsonObject a = orderJson(o);
            a.addProperty("status", "success");
            return a;
        });

        s.on("/v1/order/get_address_logistics.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("check_token_error");
            }
            Order o = order(r.user, str(r.param, "orderId"));
            if (o == null) {
                return AppServer.fail("order_not_exist");
            }
            if (o.expressNo == null) {
                return AppServer.answer("no_logistics", "");
            }
            JsonObject a = AppServer.success();
            a.addProperty("search_express_url", s.url() + "/express.shtml?nu=" + o.expressNo);
            return a;
        });

        // the carrier's tracking page, as far as this stand-in knows the parcel
        s.on("/express.shtml", r -> "<html><meta charset=\"utf-8\"><body><h3>顺丰速运 " + r.query.get("nu")
                + "</h3><p>已揽件，运输中</p></body></html>");

        s.on("/v2/order/repay_details_for_id.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("check_token_error");
            }
            Order o = order(r.user, str(r.param, "order_id"));
            if (o == null) {
                return AppServer.fail("order_not_exist");
            }
            JsonObject a = AppServer.success();
            a.addProperty("installment_amount", o.amounts[0].toPlainString());
            a.add("products_ordered", products(o));
            JsonArray all = new JsonArray();
            for (int i = 0; i < o.amounts.length; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("installment_serial", i);
                item.addProperty("amount", o.amounts[i].toPlainString());
                item.addProperty("is_paid", o.paid[i]);
                item.addProperty("is_past_due", o.overdueDays(i) > 0);
                item.addProperty("penalty", o.penalty(i).toPlainString());
                item.addProperty("due_date", o.due(i).atTime(23, 59, 59).format(TIME));
                all.add(item);
            }
            a.add("all_installments", all);
            return a;
        });
    }

    /**
     * LianLian answered paid: the installments are paid; the first payment starts the order, the
     * last one finishes it and gives its credit back.
     */
    static void paid(AppServer s, Payment p) {
        Order o = p.order;
        Store.User u = p.user;
        synchronized (u) {
            for (int i : p.installments) {
                o.paid[i] = true;
            }
            if (p.installments.contains(0)) {
                o.firstPaid = LocalDate.now();
                s.store.addMessage(u, "付款成功", "您的订单" + o.id + "（" + o.productName + "）已付首付" + p.money
                        + "元，我们会尽快为您发货。");
            } else {
                s.store.addMessage(u, "还款成功", "您的订单" + o.id + "（" + o.productName + "）已还款" + p.money
                        + "元，已还" + o.paidCount() + "/" + o.paid.length + "期。");
            }
            if (FINISHED.equals(o.status())) {
                u.usedCredit -= o.credit;
                s.store.addMessage(u, "订单已完成", "您的订单" + o.id + "（" + o.productName + "）已全部还清，"
                        + o.credit + "元信用额度已恢复。");
            }
        }
    }

    static JsonObject list(AppServer.Request r, boolean running) {
        JsonObject userStatus = new JsonObject();
        if (r.user == null) {
            JsonObject a = AppServer.fail("check_token_error");
            a.add("userStatus", userStatus);
            return a;
        }
        Store.User u = r.user;
        String base = "";
        if (u.blackList) {
            base = "black_list";
        } else if (u.greyList) {
            base = "grey_list";
        } else if (u.notTarget) {
            base = "is_not_target_user";
        } else if (u.reviewing) {
            base = "auth_ing";
        }
        userStatus.addProperty("userBaseAuthStatus", base);
        userStatus.addProperty("tbAuthStatus", u.taobaoFailed ? "check_failed" : "");
        JsonArray orders = new JsonArray();
        for (int i = u.orders.size() - 1; i >= 0; i--) {
            Order o = u.orders.get(i);
            String status = o.status();
            if (!running || !(CANCELED.equals(status) || FINISHED.equals(status))) {
                orders.add(orderJson(o));
            }
        }
        JsonObject a = AppServer.success();
        a.add("orders", orders);
        a.add("userStatus", userStatus);
        return a;
    }

    /**
     * An order as the lists and the details read it (the bean Orders).
     */
    static JsonObject orderJson(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("order_id", o.id);
        j.addProperty("order_status", o.status());
        j.addProperty("order_created_time", o.created.format(TIME));
        j.addProperty("total_number_of_installments", o.amounts.length);
        j.addProperty("number_of_installments_paid", o.paidCount());
        j.addProperty("installment_amount", o.amounts[0].toPlainString());
        j.add("products_ordered", products(o));
        JsonObject c = new JsonObject();
        c.addProperty("recipient", o.recipient);
        c.addProperty("cellphone", o.cellphone);
        c.addProperty("address", o.address);
        c.addProperty("remarks", o.remarks);
        c.addProperty("province", regionName(o.province));
        c.addProperty("city", regionName(o.city));
        c.addProperty("district", regionName(o.district));
        j.add("contactInfo", c);
        int next = o.nextUnpaid();
        if (next >= 0 && o.expressNo != null) {
            JsonObject d = new JsonObject();
            d.addProperty("missed_days", String.valueOf(o.overdueDays(next)));
            d.addProperty("remain_days", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), o.due(next)))));
            j.add("order_status_details", d);
        }
        return j;
    }

    static JsonArray products(Order o) {
        JsonObject p = new JsonObject();
        p.addProperty("product_name", o.productName);
        p.addProperty("product_image", o.productImage);
        JsonArray a = new JsonArray();
        a.add(p);
        return a;
    }

    static Order order(Store.User u, String id) {
        for (Order o : u.orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    static JsonObject product(AppServer s, String id) {
        for (JsonElement e : s.store.catalog.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * LianLian's MD5 sign: the fields sorted by name as k=v joined with "&", then "&key=" and the
     * partner's key.
     */
    static String sign(Map<String, String> info) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : info.entrySet()) {
            b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        b.append("&key=").append(PARTNER_KEY);
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    private static Map<String, String> regions;

    /**
     * A region's name from its code (china_city.sql, the table the app ships); "" when unknown.
     */
    static synchronized String regionName(String code) {
        if (regions == null) {
            regions = new HashMap<>();
            Pattern row = Pattern.compile("INSERT INTO \\w+ VALUES\\((\\d+),'([^']*)'");
            try (InputStream in = OrderApi.class.getResourceAsStream("china_city.sql")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    Matcher m = row.matcher(line);
                    if (m.find()) {
                        regions.put(m.group(1), m.group(2));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("china_city.sql missing", e);
            }
        }
        String name = regions.get(code);
        return name == null ? "" : name;
    }
}
