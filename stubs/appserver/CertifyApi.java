package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the app-server stand-in: the endpoints of one area.
 * Certification: personal info, ID photos, bank card with the first LianLian payment, contact,
 * the review and the credit grant. Each step is kept in the user's certification fields.
 * <p>
 * The review runs when the contact (the last step) arrives:
 * under 18 or over 55 years old by the ID number: not a target user;
 * the ID number is held by another account under another name: black list;
 * the contact's phone is an account on the black or grey list: grey list;
 * two of the ID photos are the same picture: the photos are refused (failedSteps);
 * the ID number is held by another account under the same name: left for a person to review;
 * otherwise the credit is granted at once (see {@link #credit}).
 */
class CertifyApi {

    /**
     * LianLian's BIN table as far as this stand-in knows it: prefix, bank, card type
     * (2 debit, 3 credit).
     */
    private static final String[][] BINS = {
            {"622202", "中国工商银行", "2"},
            {"622848", "中国农业银行", "2"},
            {"621700", "中国建设银行", "2"},
            {"621661", "中国银行", "2"},
            {"622262", "交通银行", "2"},
            {"622588", "招商银行", "2"},
            {"622575", "招商银行", "3"},
            {"622155", "中国工商银行", "3"},
    };

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    static final String OID_PARTNER = "201508061000435503";
    private static final String PARTNER_KEY = "annie_lianlian_md5_key";
    /**
     * The first payment that proves the card is the user's own, in yuan.
     */
    static final String FIRST_PAY_MONEY = "0.01";

    static void register(AppServer s) {
        s.on("/v1/annieAuthProcess/add_user_basic_info.shtml", r -> addUserInfo(s, r));
        s.on("/v1/annieAuthProcess/get_user_base_info.shtml", r -> userInfo(r));
        s.on("/v2/annieAuthProcess/get_user_base_info.shtml", r -> userInfo(r));
        s.on("/v1/credit_check/upload_image.shtml", r -> uploadImage(s, r));
        s.on("/v1/order/get_lianlian_bankcard_bininfo.shtml", r -> binInfo(r));
        s.on("/v1/order/get_lianLian_payment_info_check_bankCard.shtml", r -> payInfo(s, r));
        s.on("/v1/order/lianlian_notify.shtml", r -> payNotify(s, r));
        s.on("/v2/registration/add_bank_account.shtml", r -> addBankAccount(s, r));
        s.on("/v1/annieAuthProcess/get_auth_bank_card_info.shtml", r -> bankCardInfo(r));
        s.on("/v2/annieAuthProcess/get_contact_info.shtml", r -> contactInfo(r));
        s.on("/v1/annieAuthProcess/add_contact_info_new.shtml", r -> addContact(s, r));
        s.on("/v1/annieAuthProcess/show_annie_amount_with_phoneIdentityNo.shtml", r -> amount(r));
    }

    // ---- personal info ----

    private static Object addUserInfo(AppServer s, AppServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return AppServer.fail("check_token_error");
        }
        String name = str(r.param, "userName").trim();
        String id = str(r.param, "idCard").trim().toUpperCase();
        String occupation = str(r.param, "occupation");
        String company = str(r.param, "company").trim();
        if (name.length() < 2 || name.length() > 20 || name.matches(".*\\d.*")) {
            return AppServer.fail("user_name_error");
        }
        if (!isId(id)) {
            return AppServer.fail("id_card_error");
        }
        if (!"0".equals(occupation) && !"1".equals(occupation)) {
            return AppServer.fail("occupation_error");
        }
        if (company.isEmpty()) {
            return AppServer.fail("company_error");
        }
        u.name = name;
        u.idNo = id;
        u.occupation = occupation;
        u.company = company;
        s.store.addMessage(u, "个人信息已提交", "您的姓名、身份证号和" + ("0".equals(occupation) ? "学校" : "单位")
                + "信息已保存，请继续完成身份证照片认证。");
        return AppServer.success();
    }

    private static Object userInfo(AppServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return AppServer.fail("check_token_error");
        }
        if (u.name == null) {
            return AppServer.fail("user_info_is_null");
        }
        JsonObject m = new JsonObject();
        m.addProperty("owner", u.name);
        m.addProperty("identityId", u.idNo);
        m.addProperty("userType", Integer.parseInt(u.occupation));
        m.addProperty("organize", u.company);
        JsonObject a = AppServer.success();
        a.add("message", m);
        return a;
    }

    // ---- ID photos ----

    private static final int MAX_IMAGE = 5 * 1024 * 1024;

    private static Object uploadImage(AppServer s, AppServer.Request r) {
        Map<String, byte[]> parts = multipart(r);
        byte[] token = parts.get("token");
        Store.User u = token == null ? null : s.store.userByToken(
                AppServer.tokenOf(JsonParser.parseString(new String(token, StandardCharsets.UTF_8))));
        if (u == null) {
            return AppServer.fail("check_token_error");
        }
        for (String name : new String[]{"front_image", "back_image", "self_image"}) {
            byte[] img = parts.get(name);
            if (img == null || img.length == 0) {
                return AppServer.fail("file_unfound");
            }
            if (img.length > MAX_IMAGE) {
                return AppServer.fail("image_to_long");
            }
            if (!isImage(img)) {
                return AppServer.fail("image_format_error");
            }
        }
        byte[] front = parts.get("front_image");
        byte[] back = parts.get("back_image");
        byte[] self = parts.get("self_image");
        u.idPhotosRepeated = Arrays.equals(front, back) || Arrays.equals(front, self) || Arrays.equals(back, self);
        u.idPhotos = true;
        s.store.addMessage(u, "身份证照片已上传", "您的身份证正面、反面和手持照片已上传，请继续绑定本人的储蓄卡。");
        if (u.failedSteps.remove("id_photo_auth_fail") && u.contactPhone != null) {
            // photos sent again after the review refused them: review again
            review(s, u);
        }
        return AppServer.success();
    }

    private static boolean isImage(byte[] b) {
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF;
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        return jpeg || png;
    }

    /**
     * The parts of a multipart/form-data body by field name.
     */
    static Map<String, byte[]> multipart(AppServer.Request r) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = r.contentType;
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0 || r.body == null) {
            return parts;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int pos = body.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (body.startsWith("--", start)) {
                break;
            }
            int next = body.indexOf("\r\n" + boundary, start);
            if (next < 0) {
                break;
            }
            String part = body.substring(start + 2, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                int n = head.indexOf("name=\"");
                if (n >= 0) {
                    String name = head.substring(n + 6, head.indexOf('"', n + 6));
                    parts.put(name, part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            pos = next + 2;
        }
        return parts;
    }

    // ---- bank card and the first payment ----

    private static Object binInfo(AppServer.Request r) {
        JsonObject a = new JsonObject();
        String card = str(r.param, "card_no");
        String[] bin = r.user == null ? null : bin(card);
        if (r.user == null) {
            a.addProperty("ret_code", "1001");
            a.addProperty("ret_msg", "商户请求参数校验错误");
        } else if (!isBankCard(card)) {
            a.addProperty("ret_code", "5001");
            a.addProperty("ret_msg", "卡号错误");
        } else if (bin == null) {
            a.addProperty("ret_code", "5003");
            a.addProperty("ret_msg", "暂不支持该银行卡");
        } else {
            a.addProperty("ret_code", "0000");
            a.addProperty("ret_msg", "交易成功");
            a.addProperty("bank_name", bin[1]);
            a.addProperty("card_type", Integer.parseInt(bin[2]));
            if ("2".equals(bin[2])) {
                r.user.checkedCardNo = card;
            }
        }
        return a;
    }

    /**
     * Signs the first payment of the card that last passed the BIN check: the pay info that the
     * app hands to LianLian (which adds card_no), with LianLian's notice coming back to notify_url.
     */
    private static Object payInfo(AppServer s, AppServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return AppServer.fail("check_token_error");
        }
        if (u.name == null) {
            return AppServer.fail("user_info_is_null");
        }
        if (u.checkedCardNo == null) {
            return AppServer.fail("bank_card_unchecked");
        }
        u.firstPayOrderNo = "FP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.store.nextId();
        u.firstPayCardNo = u.checkedCardNo;
        u.firstPayPaid = false;
        Map<String, String> info = new TreeMap<>();
        info.put("oid_partner", OID_PARTNER);
        info.put("busi_partner", "101001");
        info.put("no_order", u.firstPayOrderNo);
        info.put("dt_order", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        info.put("name_goods", "银行卡认证首付");
        info.put("info_order", "安妮商城银行卡认证");
        info.put("money_order", FIRST_PAY_MONEY);
        info.put("notify_url", s.url() + "/v1/order/lianlian_notify.shtml");
        info.put("valid_order", "30");
        info.put("user_id", u.phone);
        info.put("id_no", u.idNo);
        info.put("acct_name", u.name);
        info.put("sign_type", "MD5");
        info.put("sign", sign(info));
        JsonObject a = new JsonObject();
        info.forEach(a::addProperty);
        return a;
    }

    /**
     * LianLian's notice of a payment (posted by LianLian, not the app).
     */
    private static Object payNotify(AppServer s, AppServer.Request r) {
        JsonObject n = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        String order = str(n, "no_order");
        for (Store.User u : s.store.users.values()) {
            if (order.equals(u.firstPayOrderNo) && OID_PARTNER.equals(str(n, "oid_partner"))
                    && FIRST_PAY_MONEY.equals(str(n, "money_order"))
                    && "SUCCESS".equals(str(n, "result_pay"))) {
                u.firstPayPaid = true;
                s.log("first payment " + order + " paid by " + u.phone);
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("ret_code", "0000");
        a.addProperty("ret_msg", "交易成功");
        return a;
    }

    private static Object addBankAccount(AppServer s, AppServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return AppServer.fail("check_token_error");
        }
        String card = str(r.param, "debit_card_number");
        for (Store.User other : s.store.users.values()) {
            if (card.equals(other.bankCardNo)) {
                return AppServer.fail("already_checked_failed");
            }
        }
        if (!u.firstPayPaid || !card.equals(u.firstPayCardNo)) {
            return AppServer.fail("first_pay_not_paid");
        }
        String[] bin = bin(card);
        u.bankCardNo = card;
        u.bankName = bin[1];
        u.blackBox = str(r.param, "black_box");
        u.firstPayOrderNo = null;
        u.firstPayPaid = false;
        s.store.addMessage(u, "银行卡已绑定", "您尾号" + card.substring(card.length() - 4) + "的" + bin[1]
                + "储蓄卡已绑定，请继续填写联系人信息。");
        return AppServer.success();
    }

    private static Object bankCardInfo(AppServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return AppServer.fail("check_token_error");
        }
        if (u.bankCardNo == null) {
            return AppServer.fail("bank_card_is_null");
        }
        JsonObject m = new JsonObject();
        m.addProperty("bankCardNo", u.bankCardNo);
        m.addProperty("bankName", u.bankName);
        JsonObject a = AppServer.success();
        a.add("message", m);
        return a;
    }

    // ---- contact, review, credit ----

    private static Object contactInfo(AppServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return AppServer.fail("check_token_error");
        }
        if (u.contactPhone == null) {
            return AppServer.fail("contact_info_is_null");
        }
        JsonObject m = new JsonObject();
        m.addProperty("linkUserName", u.contactName);
        m.addProperty("linkTelephone", u.contactPhone);
        m.addProperty("relation", Integer.parseInt(u.contactRelation));
        JsonObject a = AppServer.success();
        a.add("message", m);
        return a;
    }

    private static Object addContact(AppServer s, AppServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return AppServer.fail("check_token_error");
        }
        if (u.name == null || !u.idPhotos || u.bankCardNo == null) {
            return AppServer.fail("user_info_is_null");
        }
        String name = str(r.param, "userName").trim();
        String phone = str(r.param, "telephone").trim();
        String relation = str(r.param, "relation");
        if (name.isEmpty() || (!"0".equals(relation) && !"1".equals(relation))) {
            return AppServer.fail("contact_info_error");
        }
        // the contact must be someone else with a mainland mobile number
        if (!phone.matches("1[3-9]\\d{9}") || phone.equals(u.phone) || name.equals(u.name)) {
            return AppServer.fail("cell_number_pair_not_support");
        }
        u.contactName = name;
        u.contactPhone = phone;
        u.contactRelation = relation;
        return review(s, u);
    }

    private static JsonObject review(AppServer s, Store.User u) {
        u.blackList = false;
        u.greyList = false;
        u.notTarget = false;
        u.reviewing = false;
        int age = age(u.idNo);
        boolean sameIdOtherName = false;
        boolean sameIdSameName = false;
        for (Store.User other : s.store.users.values()) {
            if (other != u && u.idNo.equals(other.idNo)) {
                sameIdOtherName |= !u.name.equals(other.name);
                sameIdSameName |= u.name.equals(other.name);
            }
        }
        Store.User contact = s.store.users.get(u.contactPhone);
        if (age < 18 || age > 55) {
            u.notTarget = true;
            s.store.addMessage(u, "认证结果", "感谢您对安妮的关注，您暂时不符合我们的授信条件。");
            return AppServer.fail("is_not_target_user");
        }
        if (sameIdOtherName) {
            u.blackList = true;
            s.store.addMessage(u, "认证结果", "很遗憾，您暂时未能通过安妮的审核。");
            return AppServer.fail("black_list");
        }
        if (contact != null && (contact.blackList || contact.greyList)) {
            u.greyList = true;
            s.store.addMessage(u, "认证结果", "很遗憾，您暂时未能通过安妮的审核。");
            return AppServer.fail("grey_list");
        }
        if (u.idPhotosRepeated) {
            // the review refuses the photos; the user sends them again
            u.failedSteps.add("id_photo_auth_fail");
            s.store.addMessage(u, "认证未通过", "您的身份证照片没有通过审核，请重新拍摄上传。");
            return AppServer.success();
        }
        if (sameIdSameName) {
            u.reviewing = true;
            s.store.addMessage(u, "资料审核中", "您的认证资料已提交，我们将在1个工作日内完成审核，请耐心等待。");
            return AppServer.success();
        }
        u.totalCredit = credit(u, age);
        s.store.addMessage(u, "信用额度已发放", "恭喜您通过认证，获得信用额度" + u.totalCredit + "元。");
        return AppServer.success();
    }

    /**
     * The credit granted, in yuan: 3000 for a worker, 1500 for a student; 1000 more at 22 to 40
     * years, 500 more at 41 to 55; 500 more when the contact is family (relation 1).
     */
    static int credit(Store.User u, int age) {
        int c = "1".equals(u.occupation) ? 3000 : 1500;
        if (age >= 22 && age <= 40) {
            c += 1000;
        } else if (age > 40) {
            c += 500;
        }
        if ("1".equals(u.contactRelation)) {
            c += 500;
        }
        return c;
    }

    private static Object amount(AppServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return AppServer.fail("check_token_error");
        }
        if (!u.allStepsDone()) {
            return AppServer.fail("user_info_is_null");
        }
        if (u.blackList) {
            return AppServer.fail("black_list");
        }
        if (u.greyList) {
            return AppServer.fail("grey_list");
        }
        if (u.notTarget) {
            return AppServer.fail("is_not_target_user");
        }
        if (u.reviewing) {
            return AppServer.fail("wait_for_auth_result");
        }
        if (!u.failedSteps.isEmpty()) {
            return AppServer.fail(failInfo(u));
        }
        u.phoneIdentityNo = str(r.param, "phoneIdentityNo");
        JsonObject a = AppServer.success();
        a.addProperty("amount", u.totalCredit + ".00");
        return a;
    }

    /**
     * The refusal for steps the review refused: a JSON object naming them under
     * base_auth_fail_info.
     */
    static String failInfo(Store.User u) {
        JsonObject o = new JsonObject();
        JsonArray steps = new JsonArray();
        for (String step : u.failedSteps) {
            steps.add(step);
        }
        o.add("base_auth_fail_info", steps);
        return o.toString();
    }

    // ---- rules ----

    /**
     * A mainland ID number: 18 characters, a real birth date not in the future, the check code.
     */
    static boolean isId(String id) {
        if (!id.matches("[1-9]\\d{16}[0-9X]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }

    static int age(String id) {
        LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return Period.between(birth, LocalDate.now()).getYears();
    }

    /**
     * 15 to 19 digits passing the Luhn check.
     */
    static boolean isBankCard(String card) {
        if (!card.matches("\\d{15,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = card.length() - 1, k = 0; i >= 0; i--, k++) {
            int d = card.charAt(i) - '0';
            if (k % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String[] bin(String card) {
        for (String[] b : BINS) {
            if (card.startsWith(b[0])) {
                return b;
            }
        }
        return null;
    }

    /**
     * LianLian's MD5 signature: the fields sorted by name as k=v joined with &, then &key=.
     */
    private static String sign(Map<String, String> sorted) {
        StringBuilder b = new StringBuilder();
        sorted.forEach((k, v) -> b.append(b.length() == 0 ? "" : "&").append(k).append('=').append(v));
        b.append("&key=").append(PARTNER_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
