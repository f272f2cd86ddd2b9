package appserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app-server stand-in's state, in memory: the seed catalogue and the accounts with all that
 * each user did.
 */
public class Store {

    /**
     * One account.
     */
    public static class User {
        public final String phone;
        public String password;
        public String token;
        public String registrationId;
        public final List<Message> messages = new ArrayList<>();

        // ---- certification (CertifyApi): null / false until the step is done ----
        public String name;
        public String idNo;
        public String occupation;
        public String company;
        public boolean idPhotos;
        public String bankCardNo;
        public String bankName;
        public String contactName;
        public String contactPhone;
        public String contactRelation;
        /**
         * The review's outcome once every step is done: black list, grey list, not a target user.
         */
        public boolean blackList;
        public boolean greyList;
        public boolean notTarget;
        /**
         * Every step is done and the review has not decided yet.
         */
        public boolean reviewing;
        /**
         * Two of the uploaded ID photos are the same picture; the review refuses the photos.
         */
        public boolean idPhotosRepeated;
        /**
         * The steps the review refused, as base_auth_fail_info names them (e.g.
         * id_photo_auth_fail); a step sent again leaves the list.
         */
        public final Set<String> failedSteps = new LinkedHashSet<>();

        /**
         * Every certification step has been sent.
         */
        public boolean allStepsDone() {
            return name != null && idPhotos && bankCardNo != null && contactName != null;
        }
        /**
         * The debit card that last passed the BIN check, and the first payment signed for it
         * (LianLian's no_order; paid once LianLian's notice says so). Binding needs it paid.
         */
        public String checkedCardNo;
        public String firstPayOrderNo;
        public String firstPayCardNo;
        public boolean firstPayPaid;
        /**
         * Device fingerprint sent with the bank card, device id sent with the credit grant.
         */
        public String blackBox;
        public String phoneIdentityNo;

        // ---- credit (CreditApi): amounts in yuan ----
        public int totalCredit;
        public int usedCredit;
        public boolean taobaoAuthorized;
        /**
         * The last Taobao authorization failed.
         */
        public boolean taobaoFailed;
        public boolean contactsUploaded;
        /**
         * The user's id at the Taobao authorization service (get_user_cust_id), given once.
         */
        public String custId;
        /**
         * The uploaded address book, each {name, phone}; the last upload replaces the earlier one.
         */
        public final List<String[]> contacts = new ArrayList<>();
        /**
         * What each source added to totalCredit (0 until it raised the credit; each source once).
         */
        public int taobaoRaise;
        public int contactsRaise;

        public int availableCredit() {
            return totalCredit - usedCredit;
        }

        // ---- orders (OrderApi) ----
        /**
         * The user's orders, oldest first.
         */
        public final List<OrderApi.Order> orders = new ArrayList<>();
        /**
         * The receiver's address of the last order: detail and region codes (china_city.sql).
         */
        public String address;
        public String province;
        public String city;
        public String district;

        /**
         * Whether an installment of one of the user's orders is past due (OrderApi keeps this in
         * step with its orders).
         */
        public boolean hasOverdueOrder() {
            for (OrderApi.Order o : orders) {
                if (OrderApi.MISSED.equals(o.status())) {
                    return true;
                }
            }
            return false;
        }


        User(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }
    }

    /**
     * A message the server wrote to a user.
     */
    public static class Message {
        public final int id;
        public final String title;
        public final String content;
        public final long time = System.currentTimeMillis();
        public boolean read;

        Message(int id, String title, String content) {
            this.id = id;
            this.title = title;
            this.content = content;
        }
    }

    /**
     * The seed catalogue (catalog.json): "products" (id, name, price, term_count, image,
     * description page, stock, second category), "groups" (id, title, image, texts, product ids,
     * two recommended group ids) and "categories" (first categories with their "children").
     */
    public final JsonObject catalog;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> byToken = new ConcurrentHashMap<>();
    private int nextId = 1;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("catalog.json")) {
            catalog = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("catalog.json missing", e);
        }
    }

    public synchronized int nextId() {
        return nextId++;
    }

    public synchronized User addUser(String phone, String password) {
        User u = new User(phone, password);
        users.put(phone, u);
        return u;
    }

    /**
     * Gives the user a new login token; the old one stops working.
     */
    public synchronized String login(User u) {
        if (u.token != null) {
            byToken.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(u.token, u);
        return u.token;
    }

    public User userByToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    public synchronized Message addMessage(User u, String title, String content) {
        Message m = new Message(nextId(), title, content);
        u.messages.add(m);
        return m;
    }
}
