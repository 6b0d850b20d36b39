/*
 * Bridges JSON-RPC commands to an HTTP mail service. handleCommand parses the command envelope and
 * dispatches send and fetch requests. Each handler either replies at once with "unsupported" when
 * the config switch is off, or calls the server and replies later through
 * NorroViaManager.JsonRpcCall with a matching result command. init must run first to load the
 * server URL and the switch; until it does, the static defaults apply and mail is off. Replies
 * echo the caller's own fields, including the unmodified gameId and userData, so the caller can
 * match each result to its request.
 */
package cn.norrovia.module.sdk;

import android.text.TextUtils;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.HttpHelper;
import cn.norrovia.utils.JsonHelper;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

public class ULModuleEmail extends ULModuleBase {
    private static final String TAG = "ULModuleEmail";
    /**
     * Base URL; endpoint paths are appended after a slash, e.g. base + "/sendEmailToUser".
     */
    private static String serverUrl = "https://common.mail-service.example/email2";
    /**
     * Static, so it is shared by every instance; it stays false until init reads the switch.
     */
    private static boolean emailEnabled = false;

    @Override
    public void init() {
        ULLog.info(TAG, "onInitModule");
        serverUrl = ULTool.getConfigString("s_sdk_email_server_url", "https://common.mail-service.example/email2");
        // Only the exact value 1 turns mail on; 0, 2 or a missing key leave it off.
        emailEnabled = 1 == ULTool.getConfigInt("n_sdk_ul_email_switch", 0);
    }

    // 标记是否支持邮件
    @Override
    public JsonObject addSupportFlag(JsonObject obj) {
        // Writes the flag into the caller's object in place; the method itself returns null.
        obj.set("isSupportULEmail", emailEnabled);
        return null;
    }

    @Override
    public String getExtra(String key) {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public String handleCommand(String cmd) {
        try {
            // Parse or dispatch exceptions are caught and logged, and unknown commands are
            // silently ignored. Results never come back through the return value, which is always
            // null; they arrive as RPC calls.
            JsonObject j = JsonObject.readFrom(cmd);
            String command = JsonHelper.getString(j, "cmd", "");
            // data is null when the envelope has no "data" object.
            JsonObject data = JsonHelper.getObject(j, "data", null);
            /*
             * 发送邮件给用户
             * cmd:/c/sendEmailToUser
             * data:{
             * gameId 从那个gameid发的邮件
             * title 邮件标题
             * content 邮件内容
             * userIds 要给哪些人发邮件 角色ID列表
             * attachment 表示邮件中的附件
             * expiration 邮件过期设置
             * userData 透传值
             * }
             */
            switch (command) {
                case "/c/sendEmailToUser":
                    sendEmail(data);
                    break;
                /*
                 * 获取用户邮件
                 * cmd:/c/getUserEmail
                 * data:{
                 * userId 用户ID
                 * gameId 查询那个gameid的邮件
                 * userData 透传值
                 * }
                 */
                case "/c/getUserEmail":
                    getUserEmail(data);
                    break;
            }
        } catch (Exception e) {
            ULLog.error(TAG, "handleCommand:" + e);
        }
        return null;
    }

    private void sendEmail(JsonObject data) {
        // Missing fields default to empty strings, empty arrays and an expiration of 0.
        final String userData = JsonHelper.getString(data, "userData", "");
        final String title = JsonHelper.getString(data, "title", "");
        final String content = JsonHelper.getString(data, "content", "");
        final JsonArray attachment = JsonHelper.getArray(data, "attachment", new JsonArray());
        final JsonArray userIds = JsonHelper.getArray(data, "userIds", new JsonArray());
        final int expiration = JsonHelper.getInt(data, "expiration", 0);

        final String gameId = JsonHelper.getString(data, "gameId", "");
        // 不支持
        if (!emailEnabled) {
            // Replies with code 0 and every original field, and sends no request.
            this.replySendEmail(0, "unsupported",
                    gameId, expiration, title, content, attachment, userIds, userData);
            return;
        }
        String newGameId = gameId;
        // An empty gameId falls back to the configured game id for the server request only; the
        // reply still carries the caller's original, possibly empty, value.
        if (TextUtils.isEmpty(newGameId)) {
            newGameId = ULConfig.getGameId();
        }
        int sendGameId = 0;
        // A non-numeric id leaves sendGameId at 0, e.g. "abc" gives 0 and "1024" gives 1024,
        // because the server body takes a number.
        try {
            sendGameId = Integer.parseInt(newGameId);
        }catch (Exception e){
        }
        JsonObject jsonData = new JsonObject();
        jsonData.set("gameId", sendGameId);
        // bAll is always sent as 0.
        jsonData.set("bAll", 0);
        jsonData.set("expiration", expiration);
        jsonData.set("title", title);
        jsonData.set("content", content);
        jsonData.set("attachment", attachment);
        jsonData.set("userIds", userIds);
        ULLog.info(TAG, "postData:" + jsonData.toString());
        // String.getBytes uses the platform default charset, which is UTF-8 on Android and matches
        // the Content-Type header.
        byte[] postData = jsonData.toString().getBytes();
        String url = String.format("%s/sendEmailToUser", serverUrl);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        HttpHelper.Request request = new HttpHelper.Request(url, headers, postData, HttpHelper.Method.POST);
        HttpHelper.execute(request, new HttpHelper.Callback.JsonCallback() {
            @Override
            public void onResult(JsonValue result) {
                ULLog.info(TAG, "onResult:" + result);

                JsonObject j = JsonHelper.asObject(result, null);
                // The code is -1 when the response is missing, not an object or has no code. msg
                // falls back to the text of the whole response object, so a failure reply still
                // carries some detail.
                int code = JsonHelper.getInt(j, "code", -1);
                String msg = JsonHelper.getString(j, "msg", String.valueOf(j));

                // The server's 0 becomes reply code 1; any other value, including the -1 default,
                // becomes 0 with the server's message.
                if (0 == code) {
                    ULModuleEmail.this.replySendEmail(1, "success",
                            gameId, expiration, title, content, attachment, userIds, userData);
                } else {
                    ULModuleEmail.this.replySendEmail(0, msg,
                            gameId, expiration, title, content, attachment, userIds, userData);
                }
            }

            @Override
            public void onError(String msg) {
                ULLog.error(TAG, "onError:" + msg);
                // Transport errors reply with a fixed "request failed" message in place of the
                // server's text.
                ULModuleEmail.this.replySendEmail(0, "请求失败",
                        gameId, expiration, title, content, attachment, userIds, userData);
            }
        });
    }

    private void getUserEmail(JsonObject data) {
        final String userId = JsonHelper.getString(data, "userId", "");
        final String gameId = JsonHelper.getString(data, "gameId", "");
        final String userData = JsonHelper.getString(data, "userData", "");
        // 不支持
        if (!emailEnabled) {
            this.replyUserEmail(0, "unsupported", gameId, userId, null, userData);
            return;
        }

        String newGameId = gameId;
        if (TextUtils.isEmpty(newGameId)) {
            newGameId = ULConfig.getGameId();
        }
        // Both ids go straight into the query string, e.g. base +
        // "/getUserEmail?gameId=1024&userId=u1".
        String url = String.format("%s/getUserEmail?gameId=%s&userId=%s", serverUrl, newGameId, userId);
        HttpHelper.Request request = new HttpHelper.Request(url);
        ULLog.info(TAG, "url:" + url);
        HttpHelper.execute(request, new HttpHelper.Callback.JsonCallback() {
            @Override
            public void onResult(JsonValue result) {
                ULLog.info(TAG, "onResult:" + result);

                JsonObject j = JsonHelper.asObject(result, null);
                int code = JsonHelper.getInt(j, "code", -1);
                // msg defaults to an empty string here, unlike the send path.
                String msg = JsonHelper.getString(j, "msg", "");
                // The mail list is forwarded only on success; failure replies pass null, so the
                // emailData field is left out.
                JsonArray emailData = JsonHelper.getArray(j, "data", new JsonArray());
                if (0 == code) {
                    ULModuleEmail.this.replyUserEmail(1, "success", gameId, userId, emailData, userData);
                } else {
                    ULModuleEmail.this.replyUserEmail(0, msg, gameId, userId, null, userData);
                }
            }

            @Override
            public void onError(String msg) {
                ULLog.error(TAG, "onError:" + msg);
                ULModuleEmail.this.replyUserEmail(0, "请求失败", gameId, userId, null, userData);
            }
        });
    }

    /*
     * 返回获取用户邮件的请求结果
     * cmd:/c/getUserEmailResult
     * data:{
     * code 1 表示成功 0 表示失败
     * msg 成功/失败原因
     * gameId 查询那个gameid的邮件
     * userId 表示查询哪个用户的邮件
     * emailData 表示返回的用户邮件信息，仅成功时返回
     * userData 透传值原样返回
     * }
     */
    private void replyUserEmail(int code, String msg, String gameId, String userId,
                                JsonArray emailData, String userData) {
        // code, msg, gameId, userId and userData are always set; emailData is set only when it is
        // non-null.
        JsonObject sendData = new JsonObject();
        sendData.set("code", code);
        sendData.set("msg", msg);
        sendData.set("gameId", gameId);
        sendData.set("userId", userId);
        if (emailData != null) {
            sendData.set("emailData", emailData);
        }
        sendData.set("userData", userData);
        NorroViaManager.JsonRpcCall("/c/getUserEmailResult", sendData);
    }

    /*
     *  邮件请求结果
     *  cmd:/c/sendEmailToUserResult
     *  data:{
     *  code 1 表示成功 0 表示失败
     *  msg 成功/失败原因
     *  gameId 从那个gameid发的邮件
     *  expiration 邮件过期设置
     *  title 邮件标题
     *  content 邮件内容
     *  attachment 表示邮件中的附件
     *  userIds 要给哪些人发邮件 角色ID列表
     *  userData 透传值
     *  }
     */
    private void replySendEmail(int code, String msg, String gameId, int expiration, String title,
                                String content, JsonArray attachment, JsonArray userIds, String userData) {
        // Every request field is echoed back; gameId is the caller's string, not the number sent
        // to the server.
        JsonObject sendData = new JsonObject();
        sendData.set("code", code);
        sendData.set("msg", msg);
        sendData.set("gameId", gameId);
        sendData.set("expiration", expiration);
        sendData.set("title", title);
        sendData.set("content", content);
        sendData.set("attachment", attachment);
        sendData.set("userIds", userIds);
        sendData.set("userData", userData);
        NorroViaManager.JsonRpcCall("/c/sendEmailToUserResult", sendData);
    }
}
