package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the app-server stand-in: the endpoints of one area.
 * Accounts: SMS codes for registering and for resetting a password (written to the server's log
 * instead of being sent), registering, logging in (the token), the push registration id and
 * changing the password.
 */
class AccountApi {

    /**
     * How long a code stays valid.
     */
    static final long CODE_MILLIS = 10 * 60 * 1000;
    /**
     * At most this many codes per number in a day.
     */
    static final int CODES_PER_DAY = 10;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * A code sent to a number.
     */
    static class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private final AppServer s;
    private final SecureRandom random = new SecureRandom();
    /**
     * Registration codes and password reset codes, by number.
     */
    private final Map<String, Code> registerCodes = new ConcurrentHashMap<>();
    private final Map<String, Code> resetCodes = new ConcurrentHashMap<>();
    /**
     * When each number was sent a code, for the daily limit.
     */
    private final Map<String, List<Long>> sent = new ConcurrentHashMap<>();

    private AccountApi(AppServer s) {
        this.s = s;
    }

    static void register(AppServer s) {
        AccountApi a = new AccountApi(s);
        s.on("/v1/registration/get_cell_confirmation_code.shtml", a::getConfirmationCode);
        s.on("/v1/registration/register_cell_with_confirmation_code.shtml", a::registerCell);
        s.on("/v1/get_token.shtml", a::getToken);
        s.on("/v1/order/set_registration_id.shtml", a::setRegistrationId);
        s.on("/v1/registration/send_password_reset_code.shtml", a::sendResetCode);
        s.on("/v1/registration/reset_password_with_reset_code.shtml", a::resetWithCode);
        s.on("/v1/registration/reset_password_with_old_one.shtml", a::resetWithOld);
    }

    /**
     * cell_number → success, or cell_number_not_supported / cell_number_already_registered /
     * telNo_msg_count_outflow.
     */
    private Object getConfirmationCode(AppServer.Request r) {
        String number = str(r.param, "cell_number");
        if (!supported(number)) {
            return AppServer.fail("cell_number_not_supported");
        }
        if (s.store.users.containsKey(number)) {
            return AppServer.fail("cell_number_already_registered");
        }
        return sendCode(number, registerCodes, "注册验证码");
    }

    /**
     * cell_number, confirmation_code, password, from_client → success (the account exists), or
     * cell_number_pair_not_support / cell_number_already_registered /
     * cell_confirmation_pair_not_exist / cell_confirmation_pair_incorrect /
     * cell_confirmation_pair_timeout.
     */
    private Object registerCell(AppServer.Request r) {
        String number = str(r.param, "cell_number");
        String code = str(r.param, "confirmation_code");
        String password = str(r.param, "password");
        if (!supported(number)) {
            return AppServer.fail("cell_number_pair_not_support");
        }
        if (s.store.users.containsKey(number)) {
            return AppServer.fail("cell_number_already_registered");
        }
        String wrong = check(registerCodes, number, code, "cell_confirmation_pair");
        if (wrong != null) {
            return AppServer.fail(wrong);
        }
        registerCodes.remove(number);
        Store.User u = s.store.addUser(number, password);
        s.store.addMessage(u, "欢迎加入安妮", "恭喜您注册成功！完成认证即可领取信用额度，Annie 带你逛好货。");
        s.log("registered " + number);
        return AppServer.success();
    }

    /**
     * username, password → success with payload {"token": ...} (a new token for each login), or
     * user_not_exist / password_doesnt_match.
     */
    private Object getToken(AppServer.Request r) {
        Store.User u = s.store.users.get(String.valueOf(str(r.param, "username")));
        if (u == null) {
            return AppServer.fail("user_not_exist");
        }
        if (!u.password.equals(str(r.param, "password"))) {
            return AppServer.fail("password_doesnt_match");
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("token", s.store.login(u));
        JsonObject a = AppServer.success();
        a.add("payload", payload);
        return a;
    }

    /**
     * registration_id with the token → success, or check_token_error.
     */
    private Object setRegistrationId(AppServer.Request r) {
        if (r.user == null) {
            return AppServer.fail("check_token_error");
        }
        r.user.registrationId = str(r.param, "registration_id");
        return AppServer.success();
    }

    /**
     * cell_number → success, or cell_number_not_registered / telNo_msg_count_outflow.
     */
    private Object sendResetCode(AppServer.Request r) {
        String number = str(r.param, "cell_number");
        if (number == null || !s.store.users.containsKey(number)) {
            return AppServer.fail("cell_number_not_registered");
        }
        return sendCode(number, resetCodes, "找回密码验证码");
    }

    /**
     * cell_number, reset_code, password → success (the new password logs in), or
     * cell_number_not_registered / cell_reset_pair_not_exist / cell_reset_pair_incorrect /
     * cell_reset_pair_timeout.
     */
    private Object resetWithCode(AppServer.Request r) {
        String number = str(r.param, "cell_number");
        Store.User u = number == null ? null : s.store.users.get(number);
        if (u == null) {
            return AppServer.fail("cell_number_not_registered");
        }
        String wrong = check(resetCodes, number, str(r.param, "reset_code"), "cell_reset_pair");
        if (wrong != null) {
            return AppServer.fail(wrong);
        }
        resetCodes.remove(number);
        u.password = str(r.param, "password");
        return AppServer.success();
    }

    /**
     * username, old_password, new_password → success, or user_not_exist / old_password_error /
     * same_to_the_old.
     */
    private Object resetWithOld(AppServer.Request r) {
        Store.User u = s.store.users.get(String.valueOf(str(r.param, "username")));
        if (u == null) {
            return AppServer.fail("user_not_exist");
        }
        if (!u.password.equals(str(r.param, "old_password"))) {
            return AppServer.fail("old_password_error");
        }
        String password = str(r.param, "new_password");
        if (u.password.equals(password)) {
            return AppServer.fail("same_to_the_old");
        }
        u.password = password;
        return AppServer.success();
    }

    // ---- codes ----

    /**
     * Makes a new code for the number (replacing the one before) and writes it to the log, where
     * an SMS would have gone.
     */
    private Object sendCode(String number, Map<String, Code> codes, String what) {
        long now = System.currentTimeMillis();
        List<Long> times = sent.computeIfAbsent(number, k -> new ArrayList<>());
        synchronized (times) {
            times.removeIf(t -> now - t > DAY_MILLIS);
            if (times.size() >= CODES_PER_DAY) {
                return AppServer.fail("telNo_msg_count_outflow");
            }
            times.add(now);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(number, new Code(code, now + CODE_MILLIS));
        s.log("SMS to " + number + ": " + what + " " + code);
        return AppServer.success();
    }

    /**
     * Null when the code is the number's and still valid, else the failure message:
     * prefix + _not_exist / _incorrect / _timeout.
     */
    private static String check(Map<String, Code> codes, String number, String code, String prefix) {
        Code c = number == null ? null : codes.get(number);
        if (c == null) {
            return prefix + "_not_exist";
        }
        if (!c.code.equals(code)) {
            return prefix + "_incorrect";
        }
        if (System.currentTimeMillis() > c.expires) {
            return prefix + "_timeout";
        }
        return null;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private static boolean supported(String number) {
        return number != null && number.matches("1\\d{10}");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
