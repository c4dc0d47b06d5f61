/*
 * Sends every server operation as a JSON POST to the configured server address plus the operation
 * name, then unwraps the reply. Request builds a JSON object from key/value pairs and hands it to
 * Post, which adds Operate and a default UserID. Succeeded, DataArray and StringMap read the
 * Result and Data fields, and the public methods pick an operation and shape the result. Login
 * stores user and category data through LinsenaUtil. Each call blocks on the network, with a 5 s
 * connect timeout and a 10 s read timeout.
 */
package valdalix.model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <h1>GR2服务器的客户端</h1>
 * 每个请求以 JSON 发给服务器（地址在 LinsenaShare 的 GR2Server 设置中），
 * 等待服务器的回答：{"Result":0, "Data":...}。网络不通时返回 null。
 */
public class Util {
	/**
	 * Settings key holding the server address; DefaultServer is passed to ReadIniString as its
	 * fallback.
	 */
	public static final String ServerKey = "GR2Server";
	public static final String DefaultServer = "https://www.app.example/GR2/";

	public static String GetServer() {
		return LinsenaUtil.ReadIniString(ServerKey, DefaultServer);
	}

	/**
	 * 发送一个操作，返回服务器的回答；连不上、超时或回答不是 JSON 时返回 null
	 */
	static JSONObject Post(String Operate, JSONObject request) {
		HttpURLConnection conn = null;
		try {
			// Post changes the caller's object: Operate is always overwritten, and UserID is added
			// only when absent, so callers that set it themselves, like CreateReciteInfo, keep
			// their value.
			request.put("Operate", Operate);
			if (!request.has("UserID"))
				request.put("UserID", LinsenaUtil.getUserID());
			String server = GetServer();
			// Ensures one slash before the operation name; for example, a base ending in GR2 with
			// Login becomes GR2/Login.
			if (!server.endsWith("/"))
				server += "/";
			conn = (HttpURLConnection) new URL(server + Operate).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(request.toString().getBytes("utf-8"));
			os.close();
			// Any status other than 200 is treated like a network failure and gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			// Collects the whole body before parsing, because JSONObject needs the complete text.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int size;
			while ((size = is.read(buffer)) > 0)
				bos.write(buffer, 0, size);
			is.close();
			return new JSONObject(new String(bos.toByteArray(), "utf-8"));
		} catch (Exception e) {
			// Every failure, including a malformed reply or a JSON error while adding fields,
			// collapses to null, which callers read as no network.
			return null;
		} finally {
			// Runs on every path, including the early return on a bad status.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static JSONObject Request(String Operate, Object... pairs) {
		JSONObject request = new JSONObject();
		try {
			// pairs alternate key and value, and an odd trailing key is skipped. A non-String key
			// throws ClassCastException, which is caught, so the request goes out with only the
			// pairs added before it.
			for (int i = 0; i + 1 < pairs.length; i += 2)
				request.put((String) pairs[i], pairs[i + 1]);
		} catch (Exception e) {
		}
		return Post(Operate, request);
	}

	private static boolean Succeeded(JSONObject answer) {
		// A missing Result counts as -1, so only an explicit 0 is success.
		return answer != null && answer.optInt("Result", -1) == 0;
	}

	private static JSONArray DataArray(JSONObject answer) {
		if (!Succeeded(answer))
			return null;
		// Null when the call failed or Data is not an array. Sentences, Words and
		// GR2GetReciteCount treat null as empty.
		return answer.optJSONArray("Data");
	}

	/**
	 * 0 成功，1 密码或验证码错误，2 已过期，-1 网络不通。成功和过期都保存用户信息；
	 * 短信登录（password 为 null）保存 GR2 返回的账号密码，供下次自动登录
	 */
	private static int Login(JSONObject answer, String password, boolean interactive) {
		// Null from Post means no usable answer; -1 is returned before anything is stored.
		if (answer == null) {
			if (interactive)
				LinsenaUtil.DisplayToastLong("网络不畅。请重试！");
			return -1;
		}
		int result = answer.optInt("Result", -1);
		if (result == 0 || result == 2) {
			try {
				// getJSONObject throws when User is missing. The catch then skips all saving,
				// categories included, but the result code is still returned.
				JSONObject user = answer.getJSONObject("User");
				// For password logins the typed password overwrites User_PassWord before the
				// record is written.
				if (password != null)
					user.put("User_PassWord", password);
				LinsenaUtil.WriteJson("LinsenaUserJsonItem", user);
				JSONArray categories = answer.optJSONArray("Categories");
				// Categories are written only when present, so an answer without them leaves the
				// stored list untouched.
				if (categories != null)
					LinsenaUtil.WriteJsonArray("LinsenaCategoryJsonItem", categories);
			} catch (Exception e) {
			}
		}
		// Non-interactive logins show no message at all, including the network message above.
		if (interactive) {
			if (result == 1)
				LinsenaUtil.DisplayToastLong("密码错误！");
			else if (result == 2)
				LinsenaUtil.DisplayToastLong("账号已过期！");
		}
		return result;
	}

	public static int GR2Login(String fullPhone, String password, boolean interactive) {
		return Login(Request("Login", "Phone", fullPhone, "PassWord", password), password, interactive);
	}

	public static int GR2LoginBySms(String fullPhone, String code) {
		// SMS logins are always interactive and pass no password, so the server's record is saved
		// as is.
		return Login(Request("LoginBySms", "Phone", fullPhone, "Code", code), null, true);
	}

	public static void GR2SendMessage(String zoneCode, String phone) {
		// This call and the other void calls here discard the server's answer, so failures go
		// unnoticed by callers.
		Request("SendMessage", "ZoneCode", zoneCode, "Phone", phone);
	}

	public static void GR2ChangePassWord(String pwd) {
		Request("ChangePassWord", "PassWord", pwd);
	}

	public static boolean GR2DeleteCurrentUser(String name) {
		return Succeeded(Request("DeleteUser", "Phone", name));
	}

	public static void ChangePhoneNumber(String phone) {
		Request("ChangePhoneNumber", "Phone", phone);
	}

	/**
	 * OperateType 1 设置用户字段，8 把单词加入生词本，9 报告单词错误
	 */
	public static void GR2ConfigUserInfo(JSONObject info) {
		// Sent as built by the caller, not through Request, so the caller supplies every field.
		Post("ConfigUserInfo", info);
	}

	public static JSONArray GR2GetWords(int categoryID) {
		// Null on any failure, unlike the list-returning methods below.
		return DataArray(Request("GetWords", "CategoryID", categoryID));
	}

	public static JSONArray GR2ReciteOneWord(int category, int bookID, int wordID,
			int ability, int reciteCount, int fetchNext, int wordCategory) {
		return DataArray(Request("ReciteOneWord", "CategoryID", category, "BookID", bookID,
				"WordID", wordID, "Ability", ability, "ReciteCount", reciteCount,
				"FetchNext", fetchNext, "WordCategoryID", wordCategory));
	}

	public static void GR2UpdateRound(int wordCategory, int bookID, int wordID, int round) {
		Request("UpdateRound", "WordCategoryID", wordCategory, "BookID", bookID,
				"WordID", wordID, "Round", round);
	}

	/**
	 * Builds an info object for Post-based calls. It already includes UserID, so Post keeps this
	 * value instead of filling in the stored user's ID.
	 */
	public static JSONObject CreateReciteInfo(int op, int category, int userID, int bookID,
			int wordID, int addition, int reciteCount, int round, String fieldName, String fieldValue) {
		JSONObject info = new JSONObject();
		try {
			info.put("OperateType", op);
			info.put("CategoryID", category);
			info.put("UserID", userID);
			info.put("BookID", bookID);
			info.put("WordID", wordID);
			info.put("Addition", addition);
			info.put("ReciteCount", reciteCount);
			info.put("Round", round);
			info.put("FieldName", fieldName);
			info.put("FieldValue", fieldValue);
		} catch (Exception e) {
		}
		return info;
	}

	public static void GR2ReciteMultiWord(JSONObject cmd) {
		Post("ReciteMultiWord", cmd);
	}

	public static void GR2DeleteRecord(int wordID, String fileName) {
		Request("DeleteRecord", "WordID", wordID, "FileName", fileName);
	}

	public static void GR2ChangeExample(int wordID, String sentence, String translation) {
		Request("ChangeExample", "WordID", wordID, "Sentence", sentence, "Translation", translation);
	}

	/**
	 * 总数、现在该背、今天已背、今天新背、已牢记；网络不通时全为 0
	 */
	public static int[] GR2GetReciteCount(int category) {
		int[] counts = new int[5];
		JSONArray data = DataArray(Request("GetReciteCount", "CategoryID", category));
		// Reads up to five numbers in order. A short Data array leaves the rest at 0, and a
		// failure leaves all five at 0.
		for (int i = 0; data != null && i < counts.length && i < data.length(); i++)
			counts[i] = data.optInt(i);
		return counts;
	}

	public static JSONArray GR2GetReciteBook(int category, int type) {
		return DataArray(Request("GetReciteBook", "CategoryID", category, "Type", type));
	}

	/**
	 * ids 如 "-1,3,7"；op 7 删除（Book_ID），8 添加（Category_BookID）
	 */
	public static void GR2ChangeBooks(int category, String ids, int op) {
		Request("ChangeBooks", "CategoryID", category, "IDs", ids, "OperateType", op);
	}

	public static void GR2SwithRecite(int category, int bookID, int newBookIndex) {
		Request("SwitchRecite", "CategoryID", category, "BookID", bookID, "BookIndex", newBookIndex);
	}

	private static List<LinsenaSentence> Sentences(JSONArray data) {
		List<LinsenaSentence> items = new ArrayList<LinsenaSentence>();
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject row = data.optJSONObject(i);
			LinsenaSentence one = new LinsenaSentence();
			one.setSentence(row.optString("Sentence"));
			one.setTranslation(row.optString("Translation"));
			// Index numbers the sentences from 1 in the server's order.
			one.setIndex(i + 1);
			items.add(one);
		}
		return items;
	}

	public static List<LinsenaSentence> RetrieveWordExample(int wordID) {
		return Sentences(DataArray(Request("WordExample", "WordID", wordID)));
	}

	public static List<LinsenaSentence> RetrieveWordExplainEx(int wordID) {
		return Sentences(DataArray(Request("WordExplainEx", "WordID", wordID)));
	}

	private static List<FullWord> Words(JSONArray data) {
		List<FullWord> items = new ArrayList<FullWord>();
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject row = data.optJSONObject(i);
			FullWord one = new FullWord(null);
			one.setWordID(row.optInt("Word_ID"));
			// The title goes into the sentence field and the content into WordTrans, which
			// WordArrayAdapter shows as the word and its meaning.
			one.setSentence(row.optString("Word_Title"));
			one.setWordTrans(row.optString("Word_Content"));
			// A JSON null symbol is skipped, since optString would turn it into the text "null".
			if (!row.isNull("Word_Symbol"))
				one.setWordSymbol(row.optString("Word_Symbol"));
			items.add(one);
		}
		return items;
	}

	public static List<FullWord> RetrieveWordRelation(int wordID) {
		return Words(DataArray(Request("WordRelation", "WordID", wordID)));
	}

	public static List<FullWord> RetrieveWordCategory(int wordID) {
		return Words(DataArray(Request("WordCategory", "WordID", wordID)));
	}

	public static JSONObject RetrieveWordExplain(int wordID) {
		JSONObject answer = Request("WordExplain", "WordID", wordID);
		// Returns the Data object itself, or null on failure or when Data is not an object.
		return Succeeded(answer) ? answer.optJSONObject("Data") : null;
	}

	/**
	 * OperateType 7 按 FieldName 查单词；10 列出 FieldValue 的信息（1 帮助，2 新闻，其他为该用户的反馈）
	 */
	public static JSONArray GR2SearchContent(JSONObject query) {
		return DataArray(Post("SearchContent", query));
	}

	public static boolean AppendFeedback(int remark, String text) {
		return Succeeded(Request("AppendFeedback", "Remark", remark, "Content", text));
	}

	public static boolean GR2DeleteFeedback(int id) {
		return Succeeded(Request("DeleteFeedback", "InfoID", id));
	}

	/**
	 * items 先清空，再每行填一行文字
	 */
	public static JSONArray GR2GetStatistics(JSONObject query, List<String> items) {
		// items is cleared even when the request fails, so callers then see an empty list and a
		// null return.
		items.clear();
		JSONArray data = DataArray(Post("Statistics", query));
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject row = data.optJSONObject(i);
			StringBuilder line = new StringBuilder();
			Iterator<String> keys = row.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (line.length() > 0)
					line.append("  ");
				// Each row becomes one line of key: value pairs joined by two spaces, in the JSON
				// iterator's key order. For example, {"Day":3,"Count":12} can give "Day: 3  Count:
				// 12".
				line.append(key).append(": ").append(row.opt(key));
			}
			items.add(line.toString());
		}
		return data;
	}

	private static Map<String, String> StringMap(JSONObject answer) {
		Map<String, String> result = new HashMap<String, String>();
		// Failure gives an empty map, never null. Nested values are kept as their JSON text
		// through optString.
		JSONObject data = Succeeded(answer) ? answer.optJSONObject("Data") : null;
		if (data != null) {
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, data.optString(key));
			}
		}
		return result;
	}

	/**
	 * 流量（TotalFluent，字节）、到期日；下载的文件在剩余流量之内时还有 FileName
	 */
	public static Map<String, String> GetCloudInfo(String base64Path) {
		// A null path is sent as an empty FileName.
		return StringMap(Request("CloudInfo", "FileName", base64Path == null ? "" : base64Path));
	}

	public static void ChangeFluentCount(long bytes) {
		// The byte count is sent as a long under FluentCount, and the answer is discarded.
		Request("ChangeFluentCount", "FluentCount", bytes);
	}

	public static Map<String, String> GetPayInfo(int months, int mCount, String payMode) {
		return StringMap(Request("PayInfo", "MonthCount", months, "MCount", mCount, "PayMode", payMode));
	}
}
