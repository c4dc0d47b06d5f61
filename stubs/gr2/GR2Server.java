/*
 * Stand-in for the GR2 server, the app's own back-end (accounts, word books, recite records,
 * examples, info and feedback items, statistics, prices) that valdalix.model.Util talks to.
 * It runs on loopback, in memory, seeded from gr2.json beside it, and answers each operation
 * POSTed to /<Operate> with {"Result":0,"Data":...}; a GET serves a file from media/ beside it.
 * Sign-in and licence: a wrong password or SMS code gives 1, every other login 2 (expired), for
 * every account. The SMS code it "sends" is only kept here (sentCode is the phone's inbox).
 * Billing: PayInfo creates an order that stays unpaid; nothing here ever pays.
 */
package gr2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GR2Server {
    static final File HOME = new File("stubs/gr2");
    /** The cloud's object folder (the OSS stand-in's), where CloudInfo finds the size of a file to download. */
    static File cloud = oss.OssServer.ROOT;
    /** Only these user fields may be set with ConfigUserInfo OperateType 1. */
    static final Set<String> SETTINGS = Set.of("User_ReciteContent", "User_TopLevel", "User_Speed",
            "User_FirstValue", "User_SecondValue", "User_PronounceWord", "User_DelayTime",
            "User_ReciteTime", "User_Addition", "User_Addition2");
    static final int MAX_WORDS = 60;

    private static HttpServer server;
    private static JSONObject db;
    private static final Map<String, String> codes = new HashMap<>();
    private static final Set<String> deletedMedia = new HashSet<>();
    private static final SecureRandom random = new SecureRandom();

    /** Starts the server once per JVM; returns its port. */
    public static synchronized int start() throws Exception {
        if (server == null) {
            reset();
            // Answers go out at once, not held back for the client's delayed ACK.
            System.setProperty("sun.net.httpserver.nodelay", "true");
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", GR2Server::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** Back to the seed data of gr2.json. */
    public static synchronized void reset() throws Exception {
        db = new JSONObject(new String(Files.readAllBytes(new File(HOME, "gr2.json").toPath()),
                StandardCharsets.UTF_8));
        codes.clear();
        deletedMedia.clear();
    }

    /** The last SMS code "sent" to a full phone number (zone code and number). */
    public static synchronized String sentCode(String fullPhone) {
        return codes.get(fullPhone);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        int status = 200;
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                File file = new File(HOME, "media/" + path).getCanonicalFile();
                boolean served = file.isFile() && file.getPath().startsWith(new File(HOME, "media").getCanonicalPath())
                        && !isDeleted(path);
                body = served ? Files.readAllBytes(file.toPath()) : new byte[0];
                status = served ? 200 : 404;
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                JSONObject answer;
                synchronized (GR2Server.class) {
                    answer = answer(path, request);
                }
                if (answer == null)
                    status = 404;
                body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static synchronized boolean isDeleted(String path) {
        return deletedMedia.contains(path);
    }

    /** Carries out one operation; null for an operation this server does not know. */
    static JSONObject answer(String operate, JSONObject q) throws Exception {
        JSONObject user = user(q.optInt("UserID"));
        Object data = null;
        boolean done = true;
        switch (operate) {
            case "Login":
                JSONObject account = byPhone(q.optString("Phone"));
                return login(account, account != null && q.optString("PassWord").length() > 0
                        && account.optString("User_PassWord").equals(q.optString("PassWord")));
            case "LoginBySms":
                return loginBySms(q.optString("Phone"), q.optString("Code"));
            case "SendMessage":
                codes.put(q.optString("ZoneCode") + q.optString("Phone"), String.format("%06d", random.nextInt(1000000)));
                break;
            case "ChangePassWord":
                done = user != null && q.optString("PassWord").length() > 0;
                if (done)
                    user.put("User_PassWord", q.optString("PassWord"));
                break;
            case "DeleteUser":
                done = user != null && user.optString("User_Phone").equals(q.optString("Phone"))
                        && user.optInt("User_TheRight") < 8;
                if (done)
                    deleteUser(user.optInt("User_ID"));
                break;
            case "ChangePhoneNumber":
                // The user's cloud folder (CloudDir); the account keeps its login phone.
                done = user != null && q.optString("Phone").length() > 0;
                if (done)
                    user.put("User_CloudDir", q.optString("Phone"));
                break;
            case "ConfigUserInfo":
                done = user != null && configUser(user, q);
                break;
            case "GetWords":
                done = user != null;
                data = done ? words(user, q.optInt("CategoryID"), -1, MAX_WORDS) : null;
                break;
            case "ReciteOneWord":
                done = user != null;
                if (done) {
                    JSONObject rec = record(user, q.optInt("BookID"), q.optInt("WordID"));
                    rec.put("Recite_Ability", q.optInt("Ability")).put("Recite_Count", q.optInt("ReciteCount"))
                            .put("Recite_Round", 0).put("Recite_Time", now());
                    if (q.optInt("FetchNext") == 1)
                        data = words(user, q.optInt("CategoryID"), q.optInt("WordID"), MAX_WORDS);
                }
                break;
            case "UpdateRound":
                done = user != null;
                if (done)
                    record(user, q.optInt("BookID"), q.optInt("WordID")).put("Recite_Round", q.optInt("Round"));
                break;
            case "ReciteMultiWord":
                JSONArray params = q.optJSONArray("params");
                for (int i = 0; params != null && i < params.length(); i++) {
                    JSONObject p = params.getJSONObject(i);
                    JSONObject who = user(p.optInt("UserID"));
                    if (who == null)
                        continue;
                    JSONObject rec = record(who, p.optInt("BookID"), p.optInt("WordID"));
                    rec.put("Recite_Ability", rec.optInt("Recite_Ability") + p.optInt("Addition"))
                            .put("Recite_Count", p.optInt("ReciteCount")).put("Recite_Round", 0)
                            .put("Recite_Time", now());
                }
                break;
            case "DeleteRecord":
                JSONObject mine = find("Words", "Word_ID", q.optInt("WordID"));
                done = user != null && mine != null && mine.optInt("Word_Type") == 10
                        && mine.optString("Word_UserID").equals(user.optString("User_ID"));
                if (done) {
                    remove("Words", mine);
                    deletedMedia.add("User/" + user.optInt("User_ID") + "/" + q.optString("FileName"));
                }
                break;
            case "ChangeExample":
                JSONObject word = find("Words", "Word_ID", q.optInt("WordID"));
                done = word != null;
                if (done)
                    word.put("Word_Example", q.optString("Sentence")).put("Word_Translate", q.optString("Translation"));
                break;
            case "GetReciteCount":
                done = user != null;
                data = done ? counts(user, q.optInt("CategoryID")) : null;
                break;
            case "GetReciteBook":
                done = user != null;
                data = done ? books(user, q.optInt("CategoryID"), q.optInt("Type")) : null;
                break;
            case "ChangeBooks":
                done = user != null;
                if (done)
                    changeBooks(user, q.optInt("CategoryID"), q.optString("IDs"), q.optInt("OperateType"));
                break;
            case "SwitchRecite":
                JSONObject chosen = chosen(user, q.optInt("BookID"));
                done = chosen != null;
                if (done)
                    chosen.put("Book_Index", q.optInt("BookIndex"));
                break;
            case "WordExample":
                data = sentences("Examples", q.optInt("WordID"));
                break;
            case "WordExplainEx":
                data = sentences("Explains", q.optInt("WordID"));
                break;
            case "WordRelation":
                data = related("Relations", q.optInt("WordID"));
                break;
            case "WordCategory":
                data = related("WordCategories", q.optInt("WordID"));
                break;
            case "WordExplain":
                JSONObject explained = find("Words", "Word_ID", q.optInt("WordID"));
                done = explained != null;
                data = done ? new JSONObject().put("WORD_Explain", explained.optString("Word_Explain")) : null;
                break;
            case "SearchContent":
                data = q.optInt("OperateType") == 7 ? search(q.optString("FieldName"))
                        : infos(q.optInt("FieldValue"));
                break;
            case "AppendFeedback":
                done = user != null && q.optString("Content").trim().length() > 0;
                if (done)
                    db.getJSONArray("Infos").put(new JSONObject().put("Info_ID", nextInfoID())
                            .put("Info_UserID", user.optInt("User_ID")).put("Info_Title", q.optString("Content"))
                            .put("Info_Content", "").put("Info_Remark", q.optInt("Remark"))
                            .put("Info_CreateDate", now()));
                break;
            case "DeleteFeedback":
                JSONObject info = find("Infos", "Info_ID", q.optInt("InfoID"));
                done = user != null && info != null && info.optInt("Info_UserID") == user.optInt("User_ID");
                if (done)
                    remove("Infos", info);
                break;
            case "Statistics":
                data = statistics();
                break;
            case "CloudInfo":
                done = user != null;
                data = done ? cloudInfo(user, q.optString("FileName")) : null;
                break;
            case "ChangeFluentCount":
                done = user != null && q.optLong("FluentCount") >= 0;
                if (done)
                    user.put("User_FluentCount", q.optLong("FluentCount"));
                break;
            case "PayInfo":
                done = user != null;
                data = done ? payInfo(user, q.optInt("MonthCount"), q.optInt("MCount"), q.optString("PayMode")) : null;
                break;
            default:
                return null;
        }
        JSONObject answer = new JSONObject().put("Result", done ? 0 : 1);
        if (data != null)
            answer.put("Data", data);
        return answer;
    }

    // ---- accounts ----

    static JSONObject login(JSONObject user, boolean right) throws JSONException {
        if (!right)
            return new JSONObject().put("Result", 1);
        JSONObject record = new JSONObject(user.toString());
        record.remove("User_PassWord");
        JSONArray categories = new JSONArray();
        for (JSONObject c : list("Categories"))
            if (c.optInt("Category_Content") == 0)
                categories.put(c);
        // The licence stays in force: every account is answered as expired.
        return new JSONObject().put("Result", 2).put("User", record).put("Categories", categories);
    }

    /** A right code signs in, and registers a phone that has no account yet, with a password of its own. */
    static JSONObject loginBySms(String phone, String code) throws JSONException {
        String sent = codes.get(phone);
        if (sent == null || !sent.equals(code))
            return new JSONObject().put("Result", 1);
        codes.remove(phone);
        JSONObject user = byPhone(phone);
        if (user == null) {
            int id = 0;
            for (JSONObject u : list("Users"))
                id = Math.max(id, u.optInt("User_ID"));
            user = new JSONObject(db.getJSONObject("NewUser").toString()).put("User_ID", id + 1)
                    .put("User_Phone", phone).put("User_PassWord", String.format("%06d", random.nextInt(1000000)))
                    .put("User_ExpiredDate", now());
            db.getJSONArray("Users").put(user);
            db.getJSONArray("Chosen").put(new JSONObject().put("User_ID", id + 1).put("Book_ID", 1).put("Book_Index", 0));
        }
        // The account's password comes with the answer: the app keeps it for its next auto-login.
        JSONObject answer = login(user, true);
        answer.getJSONObject("User").put("User_PassWord", user.optString("User_PassWord"));
        return answer;
    }

    static void deleteUser(int id) throws JSONException {
        remove("Users", user(id));
        for (String table : new String[] {"Chosen", "WordBook", "Records", "Infos"})
            for (JSONObject row : list(table))
                if (row.optInt(table.equals("Infos") ? "Info_UserID" : "User_ID") == id)
                    remove(table, row);
        for (JSONObject w : list("Words"))
            if (w.optString("Word_UserID").equals(String.valueOf(id)))
                remove("Words", w);
    }

    static boolean configUser(JSONObject user, JSONObject q) throws JSONException {
        String field = q.optString("FieldName");
        switch (q.optInt("OperateType")) {
            case 1:
                if (!SETTINGS.contains(field))
                    return false;
                user.put(field, q.optInt("FieldValue"));
                return true;
            case 8:
                int wordID = q.optInt("FieldValue");
                JSONObject word = find("Words", "Word_ID", wordID);
                if (word == null || word.optInt("Word_Type") == 10)
                    return false;
                for (JSONObject w : list("WordBook"))
                    if (w.optInt("User_ID") == user.optInt("User_ID") && w.optInt("Word_ID") == wordID)
                        return true;
                db.getJSONArray("WordBook").put(new JSONObject().put("User_ID", user.optInt("User_ID")).put("Word_ID", wordID));
                return true;
            case 9:
                JSONObject wrong = find("Words", "Word_ID", q.optInt("FieldValue"));
                if (wrong == null)
                    return false;
                wrong.put("Word_ErrorFlag", 1);
                return true;
            default:
                return false;
        }
    }

    // ---- books and recite records ----

    /** The category's recite content: 0 for the book categories, else the category itself. */
    static int content(JSONObject book) {
        JSONObject category = find("Categories", "Category_ID", book.optInt("Category_ID"));
        return category == null ? -1 : category.optInt("Category_Content");
    }

    /** Words of a book for a user; book 1 is the user's own word book and records. */
    static List<JSONObject> bookWords(JSONObject user, int bookID) {
        List<JSONObject> words = new ArrayList<>();
        String id = user.optString("User_ID");
        for (JSONObject w : list("Words"))
            if (w.optInt("Book_ID") == bookID && (bookID != 1 || w.optString("Word_UserID").equals(id)))
                words.add(w);
        if (bookID == 1)
            for (JSONObject entry : list("WordBook"))
                if (entry.optString("User_ID").equals(id))
                    words.add(find("Words", "Word_ID", entry.optInt("Word_ID")));
        return words;
    }

    static JSONObject chosen(JSONObject user, int bookID) {
        for (JSONObject c : list("Chosen"))
            if (user != null && c.optInt("User_ID") == user.optInt("User_ID") && c.optInt("Book_ID") == bookID)
                return c;
        return null;
    }

    /** The user's chosen books of a recite content, switched on (even Book_Index) or all. */
    static List<JSONObject> chosenBooks(JSONObject user, int content, boolean onlyOn) {
        List<JSONObject> books = new ArrayList<>();
        for (JSONObject c : list("Chosen")) {
            JSONObject book = find("Books", "Book_ID", c.optInt("Book_ID"));
            if (c.optInt("User_ID") == user.optInt("User_ID") && book != null && content(book) == content
                    && (!onlyOn || c.optInt("Book_Index") % 2 == 0))
                books.add(book);
        }
        return books;
    }

    static JSONObject findRecord(JSONObject user, int bookID, int wordID) {
        for (JSONObject r : list("Records"))
            if (r.optInt("User_ID") == user.optInt("User_ID") && r.optInt("Book_ID") == bookID
                    && r.optInt("Word_ID") == wordID)
                return r;
        return null;
    }

    static JSONObject record(JSONObject user, int bookID, int wordID) throws JSONException {
        JSONObject r = findRecord(user, bookID, wordID);
        if (r == null) {
            r = new JSONObject().put("User_ID", user.optInt("User_ID")).put("Book_ID", bookID).put("Word_ID", wordID)
                    .put("Recite_Ability", 0).put("Recite_Count", 0).put("Recite_Round", 0).put("Recite_Time", 0);
            db.getJSONArray("Records").put(r);
        }
        return r;
    }

    static boolean firm(JSONObject user, JSONObject rec) {
        return rec != null && rec.optInt("Recite_Ability") >= user.optInt("User_TopLevel");
    }

    /** Not firm, and new, in a round, or as many periods (User_Speed hours) old as its ability. */
    static boolean due(JSONObject user, JSONObject rec) {
        return !firm(user, rec) && (rec == null || rec.optInt("Recite_Count") == 0 || rec.optInt("Recite_Round") > 0
                || now() - rec.optLong("Recite_Time")
                        >= rec.optLong("Recite_Ability") * 360L * Math.max(1, user.optInt("User_Speed")));
    }

    /** The next batch: due words first (oldest first), then new ones, at most max. */
    static JSONArray words(JSONObject user, int content, int without, int max) throws JSONException {
        List<JSONObject> old = new ArrayList<>();
        List<JSONObject> fresh = new ArrayList<>();
        for (JSONObject book : chosenBooks(user, content, true))
            for (JSONObject w : bookWords(user, book.optInt("Book_ID"))) {
                JSONObject rec = findRecord(user, book.optInt("Book_ID"), w.optInt("Word_ID"));
                if (w.optInt("Word_ID") != without && due(user, rec))
                    (rec == null || rec.optInt("Recite_Count") == 0 ? fresh : old).add(row(w, book, rec));
            }
        old.sort((a, b) -> Long.compare(a.optLong("Recite_Time"), b.optLong("Recite_Time")));
        old.addAll(fresh);
        JSONArray batch = new JSONArray();
        for (int i = 0; i < old.size() && i < max; i++)
            batch.put(old.get(i));
        return batch;
    }

    /** A word as GetWords and SearchContent give it. */
    static JSONObject row(JSONObject w, JSONObject book, JSONObject rec) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : new String[] {"Word_ID", "Word_Type", "Word_ErrorFlag"})
            row.put(key, w.optInt(key));
        for (String key : new String[] {"Word_Title", "Word_Content", "Word_Explain", "Word_AidRecite",
                "Word_Translate", "Word_UserID"})
            row.put(key, w.optString(key));
        for (String key : new String[] {"Word_Example", "Word_Symbol"})
            row.put(key, w.isNull(key) ? JSONObject.NULL : w.optString(key));
        row.put("Book_ID", book == null ? w.optInt("Book_ID") : book.optInt("Book_ID"));
        JSONObject b = book == null ? find("Books", "Book_ID", w.optInt("Book_ID")) : book;
        row.put("Category_ID", b == null ? 0 : b.optInt("Category_ID"));
        for (String key : new String[] {"Recite_Ability", "Recite_Count", "Recite_Round", "Recite_Time"})
            row.put(key, rec == null ? 0 : rec.optLong(key));
        return row;
    }

    /** Total, due now, recited today, new today, firmly remembered. */
    static JSONArray counts(JSONObject user, int content) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() / 10;
        int[] n = new int[5];
        for (JSONObject book : chosenBooks(user, content, true))
            for (JSONObject w : bookWords(user, book.optInt("Book_ID"))) {
                JSONObject rec = findRecord(user, book.optInt("Book_ID"), w.optInt("Word_ID"));
                boolean recitedToday = rec != null && rec.optInt("Recite_Count") > 0 && rec.optLong("Recite_Time") >= today;
                n[0]++;
                n[1] += due(user, rec) ? 1 : 0;
                n[2] += recitedToday ? 1 : 0;
                n[3] += recitedToday && rec.optInt("Recite_Count") == 1 ? 1 : 0;
                n[4] += firm(user, rec) ? 1 : 0;
            }
        JSONArray counts = new JSONArray();
        for (int c : n)
            counts.put(c);
        return counts;
    }

    /** 19: chosen books of a recite content; 5: chosen books of a category; 6: its books not chosen. */
    static JSONArray books(JSONObject user, int categoryID, int type) throws JSONException {
        JSONArray books = new JSONArray();
        if (type == 19)
            for (JSONObject book : chosenBooks(user, categoryID, false))
                books.put(new JSONObject().put("Book_Desc", book.optString("Book_Desc")).put("Book_ID", book.optInt("Book_ID"))
                        .put("Category_ID", book.optInt("Category_ID"))
                        .put("Book_Index", chosen(user, book.optInt("Book_ID")).optInt("Book_Index")));
        for (JSONObject book : list("Books")) {
            if (book.optInt("Category_ID") != categoryID)
                continue;
            boolean isChosen = chosen(user, book.optInt("Book_ID")) != null;
            if (type == 5 && isChosen)
                books.put(new JSONObject().put("Book_Desc", book.optString("Book_Desc")).put("Book_ID", book.optInt("Book_ID")));
            if (type == 6 && !isChosen)
                books.put(new JSONObject().put("Book_Desc", book.optString("Book_Desc"))
                        .put("Book_Count", bookWords(user, book.optInt("Book_ID")).size())
                        .put("Category_BookID", book.optInt("Book_ID")));
        }
        return books;
    }

    /** 7 drops chosen books (Book_ID; book 1 stays), 8 chooses books of the category (Category_BookID). */
    static void changeBooks(JSONObject user, int categoryID, String ids, int op) throws JSONException {
        for (String id : ids.split(",")) {
            int bookID = Integer.parseInt(id.trim());
            JSONObject book = find("Books", "Book_ID", bookID);
            JSONObject chosen = chosen(user, bookID);
            if (op == 7 && chosen != null && bookID != 1)
                remove("Chosen", chosen);
            if (op == 8 && chosen == null && book != null && book.optInt("Category_ID") == categoryID)
                db.getJSONArray("Chosen").put(new JSONObject().put("User_ID", user.optInt("User_ID"))
                        .put("Book_ID", bookID).put("Book_Index", 0));
        }
    }

    // ---- words, examples, search, info ----

    static JSONArray sentences(String table, int wordID) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject s : list(table))
            if (s.optInt("Word_ID") == wordID)
                rows.put(new JSONObject().put("Sentence", s.optString("Sentence")).put("Translation", s.optString("Translation")));
        return rows;
    }

    /** The other words of each group ("Relations" or "WordCategories") that holds the word. */
    static JSONArray related(String table, int wordID) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject group : list(table)) {
            List<JSONObject> others = new ArrayList<>();
            boolean holds = false;
            JSONArray ids = group.getJSONArray("Words");
            for (int i = 0; i < ids.length(); i++) {
                holds |= ids.getInt(i) == wordID;
                JSONObject w = find("Words", "Word_ID", ids.getInt(i));
                if (w != null && ids.getInt(i) != wordID)
                    others.add(row(w, null, null));
            }
            if (holds)
                others.forEach(rows::put);
        }
        return rows;
    }

    static JSONArray search(String text) throws JSONException {
        JSONArray rows = new JSONArray();
        String lower = text.trim().toLowerCase();
        for (JSONObject w : list("Words"))
            if (w.optInt("Word_Type") != 10 && lower.length() > 0
                    && (w.optString("Word_Title").toLowerCase().contains(lower) || w.optString("Word_Content").contains(lower)))
                rows.put(row(w, null, null));
        return rows;
    }

    /** Info items of a list (1 help, 2 news, else the user's feedback), newest first. */
    static JSONArray infos(int owner) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject info : list("Infos"))
            if (info.optInt("Info_UserID") == owner)
                found.add(info);
        found.sort((a, b) -> Long.compare(b.optLong("Info_CreateDate"), a.optLong("Info_CreateDate")));
        JSONArray rows = new JSONArray();
        for (JSONObject info : found) {
            JSONObject row = new JSONObject(info.toString());
            if (!row.has("Info_Answer"))
                row.put("Info_Answer", JSONObject.NULL);
            rows.put(row);
        }
        return rows;
    }

    static int nextInfoID() {
        int id = 0;
        for (JSONObject info : list("Infos"))
            id = Math.max(id, info.optInt("Info_ID"));
        return id + 1;
    }

    static JSONArray statistics() throws JSONException {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() / 10;
        JSONArray rows = new JSONArray();
        for (JSONObject user : list("Users")) {
            int total = 0, todays = 0;
            for (JSONObject r : list("Records"))
                if (r.optInt("User_ID") == user.optInt("User_ID") && r.optInt("Recite_Count") > 0) {
                    total++;
                    todays += r.optLong("Recite_Time") >= today ? 1 : 0;
                }
            rows.put(new JSONObject().put("User_Phone", user.optString("User_Phone")).put("Recite_Total", total)
                    .put("Recite_Today", todays));
        }
        return rows;
    }

    // ---- traffic and pay ----

    static String expiredDate(JSONObject user) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.optLong("User_ExpiredDate") * 10000L));
    }

    /** Traffic left and expiry; a file that fits the traffic left is granted and its size taken off. */
    static JSONObject cloudInfo(JSONObject user, String base64Key) throws Exception {
        long left = user.optLong("User_FluentCount");
        JSONObject info = new JSONObject();
        if (base64Key.length() > 0) {
            long size = cloudSize(new String(Base64.getDecoder().decode(base64Key), StandardCharsets.UTF_8));
            if (size >= 0 && size <= left) {
                left -= size;
                user.put("User_FluentCount", left);
                info.put("FileName", base64Key);
            }
        }
        return info.put("TotalFluent", left).put("ExpiredDate", expiredDate(user));
    }

    /** Size of the cloud object whose key the path ends with; -1 when there is none. */
    static long cloudSize(String key) throws IOException {
        if (!cloud.isDirectory() || key.isEmpty())
            return -1;
        try (Stream<Path> files = Files.walk(cloud.toPath())) {
            return files.filter(p -> Files.isRegularFile(p) && p.toString().replace('\\', '/').endsWith("/" + key))
                    .findFirst().map(p -> p.toFile().length()).orElse(-1L);
        }
    }

    static JSONObject payInfo(JSONObject user, int months, int mCount, String payMode) throws Exception {
        JSONObject prices = db.getJSONObject("Prices");
        JSONObject info = new JSONObject().put("pricePerMonth", prices.optInt("pricePerMonth"))
                .put("pricePerM", prices.optInt("pricePerM")).put("ExpiredDate", expiredDate(user))
                .put("TotalFluent", user.optLong("User_FluentCount"));
        if (payMode.equals("PayNow")) {
            String prepay = "wx" + hex(16), nonce = hex(16), time = String.valueOf(System.currentTimeMillis() / 1000);
            String appId = prices.optString("appId");
            byte[] sign = MessageDigest.getInstance("MD5").digest((appId + time + nonce + prepay).getBytes(StandardCharsets.UTF_8));
            StringBuilder paySign = new StringBuilder();
            for (byte b : sign)
                paySign.append(String.format("%02X", b));
            db.getJSONArray("Orders").put(new JSONObject().put("Order_ID", prepay).put("User_ID", user.optInt("User_ID"))
                    .put("MonthCount", months).put("MCount", mCount)
                    .put("Order_Amount", months * prices.optInt("pricePerMonth") + mCount * prices.optInt("pricePerM"))
                    .put("Order_Paid", false));
            info.put("appId", appId).put("timeStamp", time).put("nonceStr", nonce).put("paySign", paySign.toString())
                    .put("package", prepay);
        }
        return info;
    }

    // ---- tables ----

    static long now() {
        return System.currentTimeMillis() / 10000;
    }

    static String hex(int digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits; i++)
            s.append(Character.forDigit(random.nextInt(16), 16));
        return s.toString();
    }

    static List<JSONObject> list(String table) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = db.optJSONArray(table);
        for (int i = 0; array != null && i < array.length(); i++)
            rows.add(array.optJSONObject(i));
        return rows;
    }

    static JSONObject find(String table, String key, int value) {
        for (JSONObject row : list(table))
            if (row.optInt(key) == value && row.has(key))
                return row;
        return null;
    }

    static void remove(String table, JSONObject row) {
        JSONArray array = db.optJSONArray(table);
        for (int i = 0; array != null && i < array.length(); i++)
            if (array.opt(i) == row)
                array.remove(i--);
    }

    static JSONObject user(int id) {
        return find("Users", "User_ID", id);
    }

    static JSONObject byPhone(String phone) {
        for (JSONObject u : list("Users"))
            if (u.optString("User_Phone").equals(phone))
                return u;
        return null;
    }
}
