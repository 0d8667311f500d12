/*
 * Stand-in for OL Maths' own web backend, which can't be had here. A small working server on
 * 127.0.0.1 that answers the calls the app makes under /api from the data in
 * stubs/backend/seed.json and from what the app sends it (members, answers, questions, votes,
 * comments, deletions, uploads, tokens and messages change that data), and serves the seed's files
 * and the uploads under the site's root. The tests and README's start command run it in-process.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    private static final int PAGE = 10;

    /** The seed as changed by the requests so far. */
    public final JSONObject data;
    /** Served files by path below the site's root, such as "files/ad1.png" or "uploads/1.png". */
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;

    private BackendServer(int port) throws IOException, JSONException {
        File dir = new File("stubs/backend");
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
        for (File file : new File(dir, "files").listFiles()) {
            files.put("files/" + file.getName(), Files.readAllBytes(file.toPath()));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** port 0 takes a free one. */
    public static BackendServer start(int port) throws IOException, JSONException {
        return new BackendServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public String serverUrl() {
        return siteUrl() + "api";
    }

    public String siteUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("api/")) {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> params = contentType != null && contentType.startsWith("multipart/form-data")
                        ? multipart(body, contentType) : form(new String(body, StandardCharsets.UTF_8));
                JSONObject result = answer(path.substring(4), params);
                if (result == null) {
                    code = 404;
                    result = status("fail");
                }
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
            } else if (files.containsKey(path)) {
                answer = files.get(path);
                type = path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                code = 404;
                answer = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = ("{\"status\":\"error\",\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // The seed's files go out chunked, with no length, as a script that streams them sends them.
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : path.startsWith("files/") ? 0 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The answer to /api/{name}, or null for a call the backend doesn't have. */
    private JSONObject answer(String name, Map<String, String> p) throws JSONException {
        JSONObject settings = data.getJSONObject("settings");
        switch (name) {
            case "checkServer":
                return settings.optInt("maintain") == 1 ? status("maintain") : success(new JSONArray().put(settings));
            case "getAboutAppDetails":
                return success(new JSONArray().put(new JSONObject().put("app_details", data.getString("about"))));
            case "getAdvertisements":
                return success(data.getJSONArray("advertisements"));
            case "getLessons": {
                JSONArray lessons = new JSONArray();
                for (JSONObject lesson : each("lessons")) {
                    int total = 0;
                    for (JSONObject q : each("questions")) {
                        if (isPublic(q, false) && q.getInt("lessonId") == lesson.getInt("id")) {
                            total++;
                        }
                    }
                    lessons.put(new JSONObject().put("id", lesson.getInt("id")).put("lesson", lesson.getString("lesson")).put("totalQuiz", total));
                }
                return success(lessons);
            }
            case "getTheories": {
                JSONArray theories = new JSONArray();
                for (JSONObject theory : each("theories")) {
                    if (inLesson(theory, p)) {
                        theories.put(theory);
                    }
                }
                return success(theories);
            }
            case "loadQuestions":
            case "getExamQuestions": {
                JSONArray questions = new JSONArray();
                for (JSONObject q : each("questions")) {
                    if (isPublic(q, name.equals("getExamQuestions")) && inLesson(q, p)) {
                        questions.put(question(q));
                    }
                }
                return page(questions, p);
            }
            case "loadDailyQuestions": {
                JSONArray questions = new JSONArray();
                for (JSONObject q : each("questions")) {
                    if (q.optBoolean("daily") && q.getInt("status") == 1) {
                        questions.put(question(q));
                    }
                }
                return success(questions);
            }
            case "getQuestionsByQuestionId": {
                JSONObject q = find("questions", "id", p.get("questionId"));
                return q == null ? status("fail") : status("success").put("data", question(q));
            }
            case "getExamLessons":
                return success(data.getJSONArray("examLessons"));
            case "getExamPapers":
                return success(data.getJSONArray("papers"));
            case "getAnswers": {
                JSONArray answers = new JSONArray();
                for (JSONObject a : each("answers")) {
                    if (a.getInt("status") == 1 && a.getString("questionId").equals(p.get("questionId"))) {
                        answers.put(votes(new JSONObject(), a).put("id", a.getInt("id")).put("answer", a.getString("answer"))
                                .put("memberName", memberName(a)).put("image", a.getString("image")).put("image2", a.getString("image2")));
                    }
                }
                return success(answers);
            }
            case "addAnswer":
                if (blank(p, "answer") || find("questions", "id", p.get("questionId")) == null) {
                    return status("fail");
                }
                data.getJSONArray("answers").put(new JSONObject().put("id", nextId("answers")).put("questionId", Integer.parseInt(p.get("questionId")))
                        .put("memberId", Integer.parseInt(p.get("memberId"))).put("answer", p.get("answer"))
                        .put("image", p.getOrDefault("image", "")).put("image2", p.getOrDefault("image2", ""))
                        .put("status", 1).put("review", "").put("updated_at", now()));
                return status("success");
            case "addQuestions":
                if (blank(p, "question")) {
                    return status("fail");
                }
                data.getJSONArray("questions").put(new JSONObject().put("id", nextId("questions")).put("lessonId", Integer.parseInt(p.get("lessonId")))
                        .put("memberId", Integer.parseInt(p.get("memberId"))).put("question", p.get("question"))
                        .put("questionImage", p.getOrDefault("image", "")).put("questionImage2", p.getOrDefault("image2", ""))
                        .put("isAnswerDone", 0).put("status", 1).put("review", "").put("updated_at", now()));
                return status("success");
            case "addLike": {
                JSONObject like = null;
                for (JSONObject l : each("likes")) {
                    if (l.getString("memberId").equals(p.get("memberId")) && l.getString("answerId").equals(p.get("answerId"))) {
                        like = l;
                    }
                }
                int likeStatus = Integer.parseInt(p.get("likeStatus"));
                if (like == null) {
                    data.getJSONArray("likes").put(new JSONObject().put("memberId", Integer.parseInt(p.get("memberId")))
                            .put("answerId", Integer.parseInt(p.get("answerId"))).put("likeStatus", likeStatus));
                    return status("success").put("tag", 1).put("oldOption", -1).put("message", "Your vote was added");
                }
                int oldOption = like.getInt("likeStatus");
                like.put("likeStatus", likeStatus);
                return status("success").put("tag", 2).put("oldOption", oldOption).put("message", "Your vote was updated");
            }
            case "getComments":
                return success(comments(p.get("questionId")));
            case "addCommentsNew":
                if (blank(p, "userName") || blank(p, "comment")) {
                    return status("fail");
                }
                data.getJSONArray("comments").put(new JSONObject().put("questionId", Integer.parseInt(p.get("questionId")))
                        .put("memberId", Integer.parseInt(p.get("memberId"))).put("userName", p.get("userName")).put("comment", p.get("comment")));
                return success(comments(p.get("questionId")));
            case "addMember": {
                JSONObject member = find("members", "email", p.get("email"));
                if (member == null) {
                    member = new JSONObject().put("id", nextId("members")).put("email", p.get("email"));
                    data.getJSONArray("members").put(member);
                }
                member.put("name", p.get("name")).put("image", p.get("image"));
                return status("success").put("memberId", member.getInt("id"));
            }
            case "loadMyQuestions": {
                JSONArray mine = new JSONArray();
                for (JSONObject q : each("questions")) {
                    if (!q.optBoolean("exam") && q.getString("memberId").equals(p.get("memberId"))) {
                        mine.put(mine(q).put("questionId", q.getInt("id")).put("id", q.getInt("id")).put("question", q.getString("question"))
                                .put("lesson", lessonName(q.getInt("lessonId"))));
                    }
                }
                return page(mine, p);
            }
            case "loadMyAnswers": {
                JSONArray mine = new JSONArray();
                for (JSONObject a : each("answers")) {
                    if (a.getString("memberId").equals(p.get("memberId"))) {
                        JSONObject q = find("questions", "id", a.getString("questionId"));
                        mine.put(votes(mine(a), a).put("answerId", a.getInt("id")).put("questionId", a.getInt("questionId"))
                                .put("lesson", lessonName(q.getInt("lessonId"))).put("answer", a.getString("answer"))
                                .put("image", a.getString("image")).put("image2", a.getString("image2")));
                    }
                }
                return page(mine, p);
            }
            case "deleteMyQuestion":
                return status(remove("questions", p.get("questionId"), p.get("memberId")) ? "success" : "fail");
            case "deleteMyAnswer":
                return status(remove("answers", p.get("answerId"), p.get("memberId")) ? "success" : "fail");
            case "addNotificationToken":
            case "addNotificationTokenNew":
                data.getJSONArray("tokens").put(new JSONObject().put("device_id", p.get("device_id")).put("gcm_key", p.get("gcm_key"))
                        .put("memberId", p.getOrDefault("memberId", "0")));
                return status("success");
            case "addMessage":
                if (blank(p, "message")) {
                    return status("fail");
                }
                data.getJSONArray("messages").put(new JSONObject().put("memberId", p.get("memberId")).put("message", p.get("message")).put("created_at", now()));
                return status("success");
            default:
                return null;
        }
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static JSONObject success(JSONArray array) throws JSONException {
        return status("success").put("data", array);
    }

    /** The 10 items from skip on, with the total in "count". */
    private static JSONObject page(JSONArray all, Map<String, String> p) throws JSONException {
        int skip = Integer.parseInt(p.get("skip"));
        JSONArray page = new JSONArray();
        for (int i = skip; i < Math.min(all.length(), skip + PAGE); i++) {
            page.put(all.get(i));
        }
        return success(page).put("count", all.length());
    }

    private static boolean blank(Map<String, String> p, String key) {
        return p.get(key) == null || p.get(key).trim().isEmpty();
    }

    /** lessonId 0 means every lesson. */
    private static boolean inLesson(JSONObject item, Map<String, String> p) throws JSONException {
        return p.get("lessonId").equals("0") || item.getString("lessonId").equals(p.get("lessonId"));
    }

    private static boolean isPublic(JSONObject q, boolean exam) throws JSONException {
        return q.optBoolean("exam") == exam && q.getInt("status") == 1;
    }

    private JSONObject question(JSONObject q) throws JSONException {
        return new JSONObject().put("id", q.getInt("id")).put("question", q.getString("question"))
                .put("questionImage", q.getString("questionImage")).put("questionImage2", q.getString("questionImage2"))
                .put("memberName", memberName(q)).put("isAnswerDone", q.getInt("isAnswerDone"));
    }

    private static JSONObject mine(JSONObject item) throws JSONException {
        return new JSONObject().put("updated_at", item.getString("updated_at")).put("status", item.getInt("status")).put("review", item.getString("review"));
    }

    /** Puts the answer's true (likes) and false (unLikes) votes into target. */
    private JSONObject votes(JSONObject target, JSONObject answer) throws JSONException {
        int likes = 0;
        int unLikes = 0;
        for (JSONObject like : each("likes")) {
            if (like.getInt("answerId") == answer.getInt("id")) {
                if (like.getInt("likeStatus") == 1) {
                    likes++;
                } else {
                    unLikes++;
                }
            }
        }
        return target.put("likes", likes).put("unLikes", unLikes);
    }

    private JSONArray comments(String questionId) throws JSONException {
        JSONArray comments = new JSONArray();
        for (JSONObject c : each("comments")) {
            if (c.getString("questionId").equals(questionId)) {
                comments.put(new JSONObject().put("comment", c.getString("comment")).put("userName", c.getString("userName")));
            }
        }
        return comments;
    }

    private String memberName(JSONObject item) throws JSONException {
        JSONObject member = find("members", "id", item.getString("memberId"));
        return member == null ? "" : member.getString("name");
    }

    private String lessonName(int lessonId) throws JSONException {
        JSONObject lesson = find("lessons", "id", String.valueOf(lessonId));
        return lesson == null ? "" : lesson.getString("lesson");
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        for (JSONObject item : each(table)) {
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** Removes the member's own row with this id. */
    private boolean remove(String table, String id, String memberId) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("id").equals(id) && row.getString("memberId").equals(memberId)) {
                rows.remove(i);
                return true;
            }
        }
        return false;
    }

    private int nextId(String table) throws JSONException {
        int max = 0;
        for (JSONObject item : each(table)) {
            max = Math.max(max, item.getInt("id"));
        }
        return max + 1;
    }

    private Iterable<JSONObject> each(String table) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Text parts become params; each file part is stored under uploads/ and its param is that path. */
    private Map<String, String> multipart(byte[] body, String contentType) {
        Map<String, String> params = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 maps each byte to one char and back, so file bytes survive the split.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (fileName.find()) {
                String path = "uploads/" + fileName.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(path, content);
                params.put(name.group(1), path);
            } else {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
