// Stand-in for the game server: a small HTTP server on the loopback address for the app's tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Test API, all static and synchronized on the server's data:
 * reset() starts the server once per JVM, setting the properties "wow.server" and "wow.onesignal", and restores
 * the initial data (players 1-4, riddles 1-8); base() is "http://127.0.0.1:port".
 * addPlayer(uuid, name) makes a player for a device; player(id), playerByUuid(uuid), playerByEmail(email)
 * and riddles() give the live objects, whose public fields a test may change between app calls
 * (a player's current riddle is ServerPlayer.question, its answer Riddle.answer).
 * calls() lists every Hot.php call since reset (Call: method, params, fileName, file); lastCall(method).
 * opens() push opens {id, body}; reports() {kind: question|player, playerID, ...}.
 */
public class GameServer {
    public static class Call {
        public final String method;
        public final Map<String, String> params;
        public final String fileName;
        public final byte[] file;

        Call(Map<String, String> params, String fileName, byte[] file) {
            this.method = params.get("method");
            this.params = params;
            this.fileName = fileName;
            this.file = file;
        }
    }

    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final String[] PROVINCES = {"تهران", "اصفهان", "فارس", "خراسان رضوی", "آذربایجان شرقی", "گیلان"};
    static final String[] TEAMS = {"پرسپولیس", "استقلال", "سپاهان", "تراکتور", "فولاد"};
    static final String[] CATEGORIES = {"عمومی", "ورزشی", "تاریخی", "علمی", "موسیقی", "سینما"};
    static final String LETTERS = "ابپتثجچحخدذرزژسشصضطظعغفقکگلمنوهی";
    static final int OFFER_PRICE = 500, AVATARS = 8;
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)"), FILE_NAME = Pattern.compile("filename=\"([^\"]*)\""),
            FIELD_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    // sku, title, detail, priceType, price, off
    static final String[][] PRODUCTS = {
            {"coin_social", "شبکه‌های اجتماعی", "نمایش صفحه‌های اجتماعی در پروفایل", "coin", "300", "0"},
            {"coin_image", "عکس پروفایل", "", "coin", "250", "20"},
            {"coin_design", "طراحی سوال", "", "coin", "1000", "10"},
            {"money_coin_500", "۵۰۰ سکه", "", "money", "1000", "0"},
            {"money_coin_2000", "۲۰۰۰ سکه", "بسته ویژه با تخفیف", "money", "3000", "25"}};

    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static String base;
    private static int nextPlayerId, nextRiddleId, nextFile = 1;
    private static final List<ServerPlayer> players = new ArrayList<>();
    private static final List<Riddle> riddles = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final List<Call> calls = new ArrayList<>();
    private static final List<JSONObject> opens = new ArrayList<>(), reports = new ArrayList<>(), purchases = new ArrayList<>();
    private static ServerPlayer me;

    private static void start() {
        synchronized (LOCK) {
            if (server != null)
                return;
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            server.createContext("/", GameServer::handle);
            // The dispatcher thread inherits daemon status, so the server never keeps the JVM alive.
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException ignored) {
            }
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
    }

    public static void reset() {
        start();
        synchronized (LOCK) {
            // Each test sandbox has its own copy of this class, so the app is pointed again at this one.
            System.setProperty("wow.server", base + "/Hot.php");
            System.setProperty("wow.onesignal", base + "/api/v1/");
            players.clear();
            riddles.clear();
            files.clear();
            calls.clear();
            opens.clear();
            reports.clear();
            purchases.clear();
            nextPlayerId = 1;
            nextRiddleId = 1;
            try {
                seed();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static String base() {
        return base;
    }

    public static ServerPlayer addPlayer(String uuid, String name) {
        synchronized (LOCK) {
            ServerPlayer p = new ServerPlayer(nextPlayerId++, uuid, name);
            players.add(p);
            return p;
        }
    }

    private static ServerPlayer find(Predicate<ServerPlayer> test) {
        synchronized (LOCK) {
            for (ServerPlayer p : players)
                if (test.test(p))
                    return p;
            return null;
        }
    }

    public static ServerPlayer player(int id) {
        return find(p -> p.id == id);
    }

    public static ServerPlayer playerByUuid(String uuid) {
        return find(p -> uuid != null && uuid.equals(p.uuid));
    }

    public static ServerPlayer playerByEmail(String email) {
        return find(p -> p.email != null && p.email.equalsIgnoreCase(email));
    }

    public static List<Riddle> riddles() {
        synchronized (LOCK) {
            return new ArrayList<>(riddles);
        }
    }

    public static List<Call> calls() {
        synchronized (LOCK) {
            return new ArrayList<>(calls);
        }
    }

    public static Call lastCall(String method) {
        synchronized (LOCK) {
            for (int i = calls.size() - 1; i >= 0; i--)
                if (method.equals(calls.get(i).method))
                    return calls.get(i);
            return null;
        }
    }

    public static List<JSONObject> opens() {
        synchronized (LOCK) {
            return new ArrayList<>(opens);
        }
    }

    public static List<JSONObject> reports() {
        synchronized (LOCK) {
            return new ArrayList<>(reports);
        }
    }

    private static void seed() throws JSONException {
        String[] names = {"سارا", "علی", "مریم", "رضا"};
        int[] solves = {42, 25, 12, 3};
        for (int i = 0; i < names.length; i++) {
            ServerPlayer p = addPlayer("seed-device-" + (i + 1), names[i]);
            p.gender = i % 2 == 0 ? "female" : "male";
            p.email = "player" + (i + 1) + "@example.com";
            p.password = "pass" + (i + 1);
            p.confirmEmail = true;
            p.avatarId = i + 2;
            p.provinceId = i + 1;
            p.footballId = i + 1;
            p.day = 10 + i;
            p.month = i + 1;
            p.year = 1370 + i;
            p.solveCount = solves[i];
            p.coin = 100 * (4 - i);
            p.canQuestionSolver = true;
            p.addMedal("حل‌کننده", 10 * (4 - i)).put("notifi", true);
        }
        player(1).social = true;
        player(1).instagram = "sara.riddles";
        addRiddle(0, 1, 1, "question", "پایتخت ایران کدام شهر است؟", "تهران", "در دامنه البرز است");
        addRiddle(0, 1, 2, "blank", "آخرین ماه سال ..... است", "اسفند", "ماه زمستان است");
        addRiddle(0, 3, 3, "picture", "این میدان تاریخی چه نام دارد؟", "نقش جهان", "در اصفهان است");
        addRiddle(0, 5, 4, "sound", "این صدای کدام ساز است؟", "سه تار", "سازی زهی و ایرانی است");
        addRiddle(0, 4, 5, "question", "بزرگ‌ترین سیاره منظومه شمسی؟", "مشتری", "پنجمین سیاره از خورشید است");
        addRiddle(0, 3, 6, "blank", "فردوسی سراینده ..... است", "شاهنامه", "کتابی حماسی است");
        addRiddle(2, 4, 7, "picture", "این حیوان چه نام دارد؟", "یوزپلنگ", "سریع‌ترین دونده خشکی است");
        addRiddle(3, 1, 2, "question", "از ترکیب آبی و زرد چه رنگی به دست می‌آید؟", "سبز", "رنگ برگ درختان است");
    }

    private static Riddle addRiddle(int designer, int category, int level, String model, String q, String a, String h) {
        Riddle r = new Riddle(nextRiddleId++, designer, category, level, model, q, a, h);
        riddles.add(r);
        return r;
    }

    static String title(String[] table, int id) {
        return id >= 1 && id <= table.length ? table[id - 1] : "";
    }

    private static JSONArray table(String[] table) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < table.length; i++)
            a.put(new JSONObject().put("id", i + 1).put("title", table[i]));
        return a;
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), verb = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            ServerPlayer owner = path.startsWith("/img/photo-") ? player(number(path.substring("/img/photo-".length()))) : null;
            synchronized (LOCK) {
                if (verb.equals("POST") && path.endsWith("/Hot.php")) {
                    send(ex, "application/json; charset=utf-8", api(ex.getRequestHeaders().getFirst("Content-Type"), body).getBytes(UTF8));
                } else if (verb.equals("PUT") && path.startsWith("/api/v1/notifications/")) {
                    // Records any notification id and JSON body and always answers success without
                    // checking them; OneSignal's own open-tracking call requires a valid app_id
                    // and rejects a request without one.
                    opens.add(new JSONObject().put("id", path.substring(22)).put("body", new JSONObject(new String(body, UTF8))));
                    send(ex, "application/json", "{\"success\":true}".getBytes(UTF8));
                } else if (verb.equals("GET") && files.containsKey(path)) {
                    send(ex, path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".jpg") ? "image/jpeg" : "image/png", files.get(path));
                } else if (verb.equals("GET") && owner != null && owner.photo != null) {
                    send(ex, "image/png", files.get(owner.photo.substring(base.length())));
                } else if (verb.equals("GET") && path.startsWith("/img/")) {
                    send(ex, "image/png", png(path.hashCode()));
                } else if (verb.equals("GET") && path.startsWith("/sound/")) {
                    send(ex, "audio/mpeg", mp3());
                } else {
                    ex.sendResponseHeaders(404, -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String api(String contentType, byte[] body) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        String fileName = null;
        byte[] file = null;
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType != null && contentType.startsWith("multipart/") && b.find()) {
            byte[] delim = ("--" + b.group(1)).getBytes(UTF8);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), pos);
                int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
                if (next < 0)
                    break;
                String head = new String(body, pos, headEnd - pos, UTF8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                Matcher fn = FILE_NAME.matcher(head);
                Matcher name = FIELD_NAME.matcher(head);
                if (fn.find()) {
                    fileName = fn.group(1);
                    file = data;
                } else if (name.find()) {
                    p.put(name.group(1), new String(data, UTF8));
                }
                pos = next;
            }
        } else {
            for (String pair : new String(body, UTF8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        calls.add(new Call(p, fileName, file));
        JSONObject out = new JSONObject(), success = new JSONObject();
        me = null;
        try {
            run(String.valueOf(p.get("method")), p, file, success);
            out.put("type", "success").put("success", success);
        } catch (Fail f) {
            out.put("type", "error").put("error", new JSONObject().put("code", f.code).put("message", f.getMessage()).put("title", "خطا"));
        }
        if (me != null) {
            out.put("player", me.toJson());
            out.put("offer", new JSONObject().put("init_price", OFFER_PRICE + " سکه").put("can_receive", me.coin >= OFFER_PRICE)
                    .put("init_message", "وقتی سکه‌هایت به " + OFFER_PRICE + " برسد، می‌توانی آن‌ها را نقد کنی")
                    .put("change_message", "مبلغ سکه‌هایت به این کارت واریز می‌شود"));
        }
        return out.toString();
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++)
                if (data[i + j] != what[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    // ---- methods ----

    private static Fail fail(String message) {
        return new Fail(1, message);
    }

    private static String str(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key).trim();
    }

    private static int num(Map<String, String> p, String key) throws Fail {
        int n = number(str(p, key));
        if (n == -1 && !str(p, key).equals("-1"))
            throw fail("مقدار " + key + " درست نیست");
        return n;
    }

    private static ServerPlayer caller(Map<String, String> p) throws Fail {
        ServerPlayer found;
        if (p.containsKey("playerID")) {
            found = player(number(p.get("playerID")));
            // A player linked to this device, as after a sign-in by the device's account, needs no password.
            if (found != null && !found.password.isEmpty() && !found.password.equals(p.get("password"))
                    && (found.uuid == null || !found.uuid.equals(p.get("uuid"))))
                throw fail("رمز عبور درست نیست");
        } else {
            found = playerByUuid(p.get("uuid"));
        }
        if (found == null)
            throw fail("حساب کاربری پیدا نشد");
        return found;
    }

    private static void charge(ServerPlayer p, int amount) throws Fail {
        if (p.coin < amount)
            throw new Fail(3, "سکه کافی نداری؛ " + amount + " سکه لازم است");
        p.coin -= amount;
        p.costCoinCount += amount;
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String checkEmail(ServerPlayer p, String email) throws Fail {
        if (!validEmail(email))
            throw fail("ایمیل درست نیست");
        ServerPlayer other = playerByEmail(email);
        if (other != null && other != p)
            throw fail("این ایمیل قبلا ثبت شده است");
        if (!email.equalsIgnoreCase(String.valueOf(p.email)))
            p.confirmEmail = false;
        return email;
    }

    private static String checkName(String name) throws Fail {
        if (name.length() < 3)
            throw fail("نام باید دست کم ۳ حرف باشد");
        return name;
    }

    private static void checkPassword(String password) throws Fail {
        if (password.length() < 3)
            throw fail("رمز عبور باید دست کم ۳ حرف باشد");
    }

    private static String checkGender(String gender) throws Fail {
        if (!gender.matches("male|female|none"))
            throw fail("جنسیت درست نیست");
        return gender;
    }

    // provinceID, footballID, day, month, year; required=false lets unset values (<= 0, year -1) pass unchanged.
    private static void additional(ServerPlayer me, Map<String, String> p, boolean required) throws Fail {
        int province = num(p, "provinceID"), team = num(p, "footballID");
        int day = num(p, "day"), month = num(p, "month"), year = num(p, "year");
        if ((required || province > 0) && title(PROVINCES, province).isEmpty())
            throw fail("استان را انتخاب کن");
        if ((required || team > 0) && title(TEAMS, team).isEmpty())
            throw fail("تیم را انتخاب کن");
        boolean date = required || year != -1;
        if (date && (day < 1 || day > 31 || month < 1 || month > 12 || year < 1250 || year > 1450))
            throw fail("تاریخ تولد درست نیست");
        if (province > 0)
            me.provinceId = province;
        if (team > 0)
            me.footballId = team;
        if (date) {
            me.day = day;
            me.month = month;
            me.year = year;
        }
    }

    private static void avatar(ServerPlayer me, int avatarId) throws Fail {
        if (avatarId < 1 || avatarId > AVATARS)
            throw fail("آواتار پیدا نشد");
        me.avatarId = avatarId;
        me.photo = null;
    }

    private static String store(byte[] data, boolean sound) {
        String ext = sound ? ".mp3" : data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? ".jpg" : ".png";
        String path = "/files/f" + nextFile++ + ext;
        files.put(path, data);
        return path;
    }

    private static Riddle own(ServerPlayer me, Map<String, String> p) throws Fail {
        int id = num(p, "questionID");
        for (Riddle r : riddles)
            if (r.id == id && r.designerId == me.id)
                return r;
        throw fail("سوال پیدا نشد");
    }

    private static Riddle next(ServerPlayer me, Riddle after) {
        List<Riddle> open = new ArrayList<>();
        for (Riddle r : riddles)
            if (r.status.equals("accept") && r.designerId != me.id && !me.done.contains(r.id))
                open.add(r);
        for (Riddle r : open)
            if (after != null && r.id > after.id)
                return r;
        return open.isEmpty() ? null : open.get(0);
    }

    private static void offer(ServerPlayer me, Riddle r, JSONObject s) throws Exception {
        if (r == null)
            throw fail("فعلا سوال تازه‌ای نداریم");
        if (me.offered != r) {
            me.offered = r;
            me.activeOfferCount++;
            me.allOfferCount++;
            r.offer++;
        }
        s.put("type", "offer").put("offer", new JSONObject().put("title", "سوال " + title(CATEGORIES, r.categoryId))
                .put("model", r.model).put("level", r.level).put("solve", r.solve).put("skip", r.skip));
    }

    static int[] costs(Riddle r) {
        return new int[]{10 + 5 * r.level, 5 + 5 * r.level, 15 + 5 * r.level};
    }

    private static String strip(String s) {
        return s.replace(" ", "").replace("\u200c", "").replace('ي', 'ی').replace('ك', 'ک');
    }

    private static JSONObject question(ServerPlayer me, Riddle r) throws JSONException {
        StringBuilder pattern = new StringBuilder();
        List<Character> chars = new ArrayList<>();
        for (char c : r.answer.replace("\u200c", "").toCharArray()) {
            pattern.append(pattern.length() > 0 ? " " : "").append(c == ' ' ? ' ' : '_');
            if (c != ' ')
                chars.add(c);
        }
        Random random = new Random(r.id * 7919L + me.id);
        List<Character> pool = new ArrayList<>();
        for (char c : LETTERS.toCharArray())
            if (r.answer.indexOf(c) < 0)
                pool.add(c);
        Collections.shuffle(pool, random);
        chars.addAll(pool.subList(0, Math.max(0, 6 - 3 * me.deletes)));
        Collections.shuffle(chars, random);
        StringBuilder characters = new StringBuilder();
        for (char c : chars)
            characters.append(c);
        JSONArray cost = new JSONArray();
        for (int c : costs(r))
            cost.put(String.valueOf(c));
        return r.base().put("answerPattern", pattern.toString()).put("help", me.helpUsed ? r.help : "")
                .put("characters", characters.toString()).put("canFreeSkipQuestion", !me.freeSkipUsed).put("cost", cost);
    }

    private static Riddle current(ServerPlayer me) throws Fail {
        if (me.question == null)
            throw fail("سوالی در دست حل نداری");
        return me.question;
    }

    private static void finish(ServerPlayer me, Riddle r) {
        me.done.add(r.id);
        me.last = r;
        me.question = null;
    }

    private static void run(String method, Map<String, String> p, byte[] file, JSONObject s) throws Exception {
        switch (method) {
            case "join": {
                if (playerByUuid(p.get("uuid")) != null)
                    throw new Fail(2000, "برای این دستگاه قبلا حساب ساخته شده است");
                if (!str(p, "gender").matches("male|female"))
                    throw fail("جنسیت را انتخاب کن");
                me = addPlayer(p.get("uuid"), checkName(str(p, "name")));
                me.gender = str(p, "gender");
                s.put("message", "خوش آمدی " + me.name);
                return;
            }
            case "login": {
                ServerPlayer found = playerByEmail(str(p, "user"));
                if (found == null || found.password.isEmpty() || !found.password.equals(p.get("password")))
                    throw fail("ایمیل یا رمز عبور درست نیست");
                for (ServerPlayer other : players)
                    if (other.uuid != null && other.uuid.equals(p.get("uuid")))
                        other.uuid = null;
                found.uuid = p.get("uuid");
                me = found;
                s.put("message", "خوش آمدی " + me.name);
                return;
            }
            case "checkDevice": {
                ServerPlayer found = playerByUuid(p.get("uuid"));
                if (found == null)
                    throw fail("برای این دستگاه حسابی نیست");
                s.put("message", found.name);
                return;
            }
            case "recoveryAccount": {
                if (playerByEmail(str(p, "email")) == null)
                    throw fail("این ایمیل ثبت نشده است");
                s.put("message", "راهنمای بازیابی رمز به " + str(p, "email") + " فرستاده شد");
                return;
            }
        }
        me = caller(p);
        switch (method) {
            case "fetch":
                s.put("message", me.name);
                break;
            case "getQuestion":
                if (me.question != null)
                    s.put("type", "question").put("question", question(me, me.question));
                else
                    offer(me, me.offered != null ? me.offered : next(me, null), s);
                break;
            case "acceptOffer":
                if (me.question == null) {
                    if (me.offered == null)
                        throw fail("پیشنهادی برای پذیرفتن نیست");
                    me.question = me.offered;
                    me.offered = null;
                    me.acceptOfferCount++;
                    me.activeOfferCount = 0;
                    me.helpUsed = false;
                    me.deletes = 0;
                }
                s.put("type", "question").put("question", question(me, me.question));
                break;
            case "rejectOffer": {
                if (me.offered == null)
                    throw fail("پیشنهادی برای تعویض نیست");
                if (me.activeOfferCount > 5)
                    charge(me, 5 * me.activeOfferCount);
                me.rejectOfferCount++;
                Riddle old = me.offered;
                me.offered = null;
                offer(me, next(me, old), s);
                break;
            }
            case "sendAnswer": {
                Riddle r = current(me);
                if (str(p, "answer").isEmpty() || !strip(str(p, "answer")).equals(strip(r.answer)))
                    throw fail("جواب درست نیست، دوباره امتحان کن");
                int reward = 10 * r.level;
                me.coin += reward;
                me.rewardCoinCount += reward;
                me.solveCount++;
                r.solve++;
                ServerPlayer designer = player(r.designerId);
                if (designer != null) {
                    designer.coin += 5;
                    r.income += 5;
                }
                s.put("reward", reward).put("score", !me.helpUsed && me.deletes == 0).put("message", "آفرین، درست بود");
                finish(me, r);
                break;
            }
            case "getHelp": {
                Riddle r = current(me);
                if (!me.helpUsed)
                    charge(me, costs(r)[0]);
                me.helpUsed = true;
                s.put("message", r.help);
                break;
            }
            case "deleteByLevel": {
                Riddle r = current(me);
                if (me.deletes >= 2)
                    throw fail("حرف اضافه‌ای نمانده است");
                charge(me, costs(r)[1]);
                me.deletes++;
                s.put("question", question(me, r));
                break;
            }
            case "skipQuestion": {
                Riddle r = current(me);
                if (me.freeSkipUsed)
                    charge(me, costs(r)[2]);
                me.freeSkipUsed = true;
                me.skipCount++;
                r.skip++;
                finish(me, r);
                s.put("message", "از این سوال گذشتی");
                break;
            }
            case "reportQuestion":
                if (str(p, "description").isEmpty())
                    throw fail("دلیل گزارش را بنویس");
                reports.add(new JSONObject().put("kind", "question").put("playerID", me.id)
                        .put("riddleID", me.question != null ? me.question.id : me.last != null ? me.last.id : 0)
                        .put("description", str(p, "description")).put("after", str(p, "after")));
                s.put("message", "گزارش شما ثبت شد");
                break;
            case "changePassword":
                if (!me.password.equals(p.get("oldPassword") == null ? "" : p.get("oldPassword")))
                    throw fail("رمز عبور فعلی درست نیست");
                checkPassword(str(p, "newPassword"));
                me.password = str(p, "newPassword");
                me.mustChangePassword = false;
                s.put("message", "رمز عبور عوض شد");
                break;
            case "updateProfilePersonal": {
                String email = checkEmail(me, str(p, "email"));
                checkPassword(str(p, "newPassword"));
                me.email = email;
                me.password = str(p, "newPassword");
                s.put("message", "اطلاعات شما ثبت شد");
                break;
            }
            case "useReward": {
                if (!me.canUseReward)
                    throw fail("هدیه‌ای برای تو نیست");
                int gift = 50;
                me.coin += gift;
                me.rewardCoinCount += gift;
                me.canUseReward = false;
                s.put("gift", gift).put("message", gift + " سکه هدیه گرفتی");
                break;
            }
            case "resendEmail":
                if (me.email == null)
                    throw fail("ایمیلی ثبت نکرده‌ای");
                if (me.confirmEmail)
                    throw fail("ایمیل تو قبلا تایید شده است");
                s.put("message", "ایمیل تایید به " + me.email + " فرستاده شد");
                break;
            case "notifiMedal":
                for (JSONObject m : me.medals)
                    m.put("notifi", true);
                s.put("message", "");
                break;
            case "getProvince":
                s.put("province", table(PROVINCES));
                break;
            case "getFootball":
                s.put("football", table(TEAMS));
                break;
            case "getQuestionCategory":
                s.put("category", table(CATEGORIES));
                break;
            case "updateProfileAdditional":
                additional(me, p, true);
                s.put("message", "اطلاعات شما ثبت شد");
                break;
            case "registerSolver":
                if (!str(p, "bankCard").matches("[0-9]{16}"))
                    throw fail("شماره کارت باید ۱۶ رقم باشد");
                me.bankCard = str(p, "bankCard");
                me.canQuestionSolver = true;
                s.put("message", "ثبت نام شما انجام شد");
                break;
            case "designQuestion":
            case "editQuestion": {
                if (!me.canQuestionDesign)
                    throw fail("طراحی سوال برای تو بسته است");
                Riddle r = method.equals("editQuestion") ? own(me, p) : null;
                if (r != null && !r.status.matches("wait|need_edit"))
                    throw fail("این سوال دیگر ویرایش نمی‌شود");
                int category = num(p, "questionCategoryID");
                String model = str(p, "model");
                if (title(CATEGORIES, category).isEmpty())
                    throw fail("دسته سوال را انتخاب کن");
                if (!model.matches("question|blank|picture|sound"))
                    throw fail("نوع سوال درست نیست");
                if (str(p, "question").isEmpty() || str(p, "help").isEmpty())
                    throw fail("متن سوال و راهنما را بنویس");
                if (strip(str(p, "answer")).length() < 2 || strip(str(p, "answer")).length() > 20)
                    throw fail("جواب باید ۲ تا ۲۰ حرف باشد");
                boolean media = model.matches("picture|sound");
                if (media && file == null && (r == null || r.file == null || !r.model.equals(model)))
                    throw fail(model.equals("sound") ? "فایل صوتی را بفرست" : "تصویر را بفرست");
                if (r == null)
                    r = addRiddle(me.id, category, 1, model, "", "", "");
                r.categoryId = category;
                r.model = model;
                r.question = str(p, "question");
                r.answer = str(p, "answer");
                r.help = str(p, "help");
                r.level = Math.min(9, 1 + strip(r.answer).length() / 2);
                r.status = "wait";
                r.date = System.currentTimeMillis() / 1000;
                if (media && file != null) {
                    r.file = store(file, model.equals("sound"));
                } else if (!media) {
                    r.file = null;
                }
                s.put("message", "سوال شما ثبت شد و پس از بررسی منتشر می‌شود");
                break;
            }
            case "myDesign": {
                JSONArray a = new JSONArray();
                for (Riddle r : riddles)
                    if (r.designerId == me.id)
                        a.put(r.designed());
                s.put("designed", a);
                break;
            }
            case "getMyDesignedQuestionDetail": {
                Riddle r = own(me, p);
                s.put("question", r.base().put("answer", r.answer).put("help", r.help)
                        .put("detailSize", r.file == null ? 0 : files.get(r.file).length));
                break;
            }
            case "deleteQuestion": {
                Riddle r = own(me, p);
                riddles.remove(r);
                for (ServerPlayer other : players)
                    if (other.offered == r)
                        other.offered = null;
                s.put("message", "سوال حذف شد");
                break;
            }
            case "updateProfile":
                me.name = checkName(str(p, "name"));
                if (!str(p, "email").isEmpty())
                    me.email = checkEmail(me, str(p, "email"));
                if (!str(p, "newPassword").isEmpty()) {
                    checkPassword(str(p, "newPassword"));
                    me.password = str(p, "newPassword");
                }
                additional(me, p, false);
                if (num(p, "avatarID") > 0)
                    avatar(me, num(p, "avatarID"));
                me.gender = checkGender(str(p, "gender"));
                s.put("message", "پروفایل ذخیره شد");
                break;
            case "updateProfile2":
                me.name = checkName(str(p, "name"));
                me.gender = checkGender(str(p, "gender"));
                additional(me, p, false);
                me.facebook = str(p, "facebook");
                me.instagram = str(p, "instagram");
                me.twitter = str(p, "twitter");
                me.googlePlus = str(p, "googlePlus");
                // avatar=true without a file (the app's "avatar unchanged") keeps the current picture.
                if (str(p, "avatar").equals("true") && file != null) {
                    me.photo = base + store(file, false);
                } else if (num(p, "avatarID") > 0) {
                    avatar(me, num(p, "avatarID"));
                }
                s.put("message", "پروفایل ذخیره شد");
                break;
            case "changeEmail":
                me.email = checkEmail(me, str(p, "email"));
                s.put("message", "ایمیل عوض شد؛ آن را تایید کن");
                break;
            case "getPlayerAvatar": {
                JSONArray a = new JSONArray();
                for (int i = 1; i <= AVATARS; i++)
                    a.put(new JSONObject().put("id", i).put("link", base + "/img/avatar-" + i + ".png"));
                s.put("playerAvatar", a);
                break;
            }
            case "getUserDetail": {
                ServerPlayer other = player(num(p, "userID"));
                if (other == null)
                    throw fail("بازیکن پیدا نشد");
                s.put("userDetail", other.toJson());
                break;
            }
            case "reportPlayer": {
                ServerPlayer other = player(num(p, "userID"));
                if (other == null || other == me)
                    throw fail("بازیکن پیدا نشد");
                reports.add(new JSONObject().put("kind", "player").put("playerID", me.id).put("userID", other.id));
                s.put("message", "گزارش شما ثبت شد");
                break;
            }
            case "getCup":
                cups(s);
                break;
            case "getProduct": {
                JSONArray a = new JSONArray();
                for (String[] d : PRODUCTS)
                    a.put(new JSONObject().put("price", Integer.parseInt(d[4])).put("off", Integer.parseInt(d[5]))
                            .put("link", base + "/img/product-" + d[0] + ".png").put("title", d[1]).put("detail", d[2])
                            .put("sku", d[0]).put("priceType", d[3]));
                s.put("product", a);
                break;
            }
            case "buyProduct":
                buy(p, s);
                break;
            default:
                throw fail("متد ناشناخته: " + method);
        }
    }

    private static void buy(Map<String, String> p, JSONObject s) throws Exception {
        String sku = str(p, "sku"), payload = str(p, "payload"), token = str(p, "token");
        for (String[] d : PRODUCTS) {
            if (!d[0].equals(sku))
                continue;
            int price = Integer.parseInt(d[4]), off = Integer.parseInt(d[5]);
            if (d[3].equals("coin")) {
                price = (100 - off) * (price / 100);
                charge(me, price);
                if (sku.equals("coin_social"))
                    me.social = true;
                else if (sku.equals("coin_image"))
                    me.canLoadImage = true;
                else
                    me.canQuestionDesign = true;
            } else {
                if (payload.isEmpty() || token.isEmpty())
                    throw fail("خرید تایید نشد");
                for (JSONObject bought : purchases)
                    if (token.equals(bought.getString("token")))
                        throw fail("این خرید قبلا ثبت شده است");
                int coins = sku.equals("money_coin_500") ? 500 : 2000;
                me.coin += coins;
                me.rewardCoinCount += coins;
            }
            purchases.add(new JSONObject().put("playerID", me.id).put("sku", sku).put("payload", payload)
                    .put("token", token).put("price", price));
            s.put("message", d[1] + " خریداری شد");
            return;
        }
        throw fail("محصول پیدا نشد");
    }

    // ---- cups ----

    private static int designs(ServerPlayer p) {
        int n = 0;
        for (Riddle r : riddles)
            if (r.designerId == p.id && r.status.equals("accept"))
                n++;
        return n;
    }

    private static int score(ServerPlayer p) {
        return 10 * p.solveCount + 20 * designs(p);
    }

    private static String league(int score) {
        return score >= 400 ? "gold" : score >= 100 ? "silver" : "bronze";
    }

    private static JSONObject row(ServerPlayer p, List<ServerPlayer> board) throws JSONException {
        int rank = 1;
        for (ServerPlayer o : board)
            if (score(o) > score(p))
                rank++;
        JSONObject j = new JSONObject().put("id", p.id).put("position", board.indexOf(p) + 1).put("rank", rank)
                .put("score", score(p)).put("name", p.name).put("avatar", p.avatarId > 0 ? String.valueOf(p.avatarId) : null)
                .put("image", p.photo != null).put("vip", p.social ? 1 : 0);
        if (p.solveCount > 0)
            j.put("solve", p.solveCount >= 50 ? "solve3" : p.solveCount >= 20 ? "solve2" : "solve1");
        if (designs(p) > 0)
            j.put("design", designs(p) >= 3 ? "design2" : "design1");
        return j;
    }

    private static JSONObject cup(String title, String leagueName, String leagueAvatar, boolean listMode, List<ServerPlayer> board, JSONArray heroes) throws JSONException {
        JSONObject detail = new JSONObject();
        JSONArray rows = new JSONArray();
        for (ServerPlayer p : board) {
            // A board row is read the other way round from the user row: its "rank" is the value the
            // app ranks by (it works out the standings from it) and its "score" the standing.
            JSONObject r = row(p, board);
            rows.put(r.put("score", r.getInt("rank")).put("rank", score(p)));
        }
        detail.put("board", rows).put("heroes", heroes);
        if (listMode)
            detail.put("user", row(me, board));
        return new JSONObject().put("title", title).put("league_name", leagueName).put("league_avatar", leagueAvatar)
                .put("showPlayerDetail", true).put("league", !leagueName.isEmpty()).put("listMode", listMode)
                .put("loadPlayer", listMode).put("detail", detail.toString());
    }

    private static void cups(JSONObject s) throws JSONException {
        List<ServerPlayer> board = new ArrayList<>();
        for (ServerPlayer p : players)
            if (p.showInBoard || p == me)
                board.add(p);
        Collections.sort(board, new Comparator<ServerPlayer>() {
            public int compare(ServerPlayer a, ServerPlayer b) {
                return score(a) != score(b) ? score(b) - score(a) : a.id - b.id;
            }
        });
        ServerPlayer solver = board.get(0), designer = board.get(0);
        for (ServerPlayer p : board) {
            if (p.solveCount > solver.solveCount)
                solver = p;
            if (designs(p) > designs(designer))
                designer = p;
        }
        JSONArray heroes = new JSONArray();
        String[] tags = {"نفر اول جدول", "قهرمان حل سوال", "برترین طراح"};
        ServerPlayer[] who = {board.get(0), solver, designer};
        for (int i = 0; i < 3; i++)
            heroes.put(new JSONObject().put("id", who[i].id).put("name", who[i].name).put("tag", tags[i])
                    .put("avatar", String.valueOf(who[i].avatarId)).put("showPlayerDetail", who[i].showDetail));
        String mine = league(score(me));
        List<ServerPlayer> members = new ArrayList<>();
        for (ServerPlayer p : board)
            if (league(score(p)).equals(mine))
                members.add(p);
        String leagueName = mine.equals("gold") ? "لیگ طلایی" : mine.equals("silver") ? "لیگ نقره‌ای" : "لیگ برنزی";
        // The app reads the last cup as the champions page.
        JSONArray cups = new JSONArray().put(cup("جدول امتیازات", "", "", true, board, new JSONArray()))
                .put(cup("لیگ", leagueName, mine, true, members, new JSONArray()))
                .put(cup("قهرمانان", "", "", false, new ArrayList<ServerPlayer>(), heroes));
        JSONObject user = row(me, board);
        s.put("cup", cups).put("avatarLink", base + "/img/avatar-_###_.png").put("badgeLink", base + "/img/badge-_###_.png")
                .put("leagueLink", base + "/img/league-_###_.png").put("imageLink", base + "/img/photo-")
                .put("userRank", user.getInt("rank")).put("userScore", user.getInt("score"))
                .put("userName", me.name).put("userAvatar", me.avatarUrl());
    }

    // ---- media ----

    public static byte[] png(int seed) throws IOException {
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(seed >> 16);
                raw.write(seed >> 8);
                raw.write(seed);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(z);
        deflate.write(raw.toByteArray());
        deflate.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(UTF8);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        out.write(int4(crc.getValue()));
    }

    private static byte[] int4(long v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    // About one second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono).
    public static byte[] mp3() {
        byte[] out = new byte[40 * 417];
        for (int i = 0; i < out.length; i += 417) {
            out[i] = (byte) 0xff;
            out[i + 1] = (byte) 0xfb;
            out[i + 2] = (byte) 0x90;
            out[i + 3] = (byte) 0xc0;
        }
        return out;
    }
}
