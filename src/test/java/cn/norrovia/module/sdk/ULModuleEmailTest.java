/*
 * Tests the mail module's send, read and support-flag commands against a MailServer started on a
 * free port. Each test points s_sdk_email_server_url at that server before startGame. request()
 * clears the recorded answers, sends a command and polls for its result, because the HTTP answer
 * arrives later. Teardown stops the server, and one test stops it early to check the failure
 * answer.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;

import cn.norrovia.GameTestBase;
import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

/**
 * The mail module's commands, answered by the mail server stand-in on a free port.
 */
public class ULModuleEmailTest extends GameTestBase {
    private MailServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; getPort gives the one in use.
        server = MailServer.start(0);
        config("s_sdk_email_server_url", Json.value("http://127.0.0.1:" + server.getPort() + MailServer.BASE));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, and returns null if no result came in that time.
     */
    private JsonObject request(String cmd, JsonObject data) throws InterruptedException {
        // Clearing first means the result found is the one for this command, not one left from an
        // earlier request.
        answerCmds.clear();
        answerData.clear();
        command(cmd, data);
        for (int i = 0; i < 100 && answer(cmd + "Result") == null; i++) {
            Thread.sleep(50);
        }
        return answer(cmd + "Result");
    }

    private static JsonObject mail(String title) {
        return new JsonObject()
                .add("gameId", "")
                .add("title", title)
                .add("content", "hello")
                .add("userIds", new JsonArray().add("u1").add("u2"))
                .add("attachment", new JsonArray().add(new JsonObject().add("id", 7).add("count", 2)))
                .add("expiration", 3600)
                .add("userData", "ud-1");
    }

    private static JsonObject user(String userId) {
        return new JsonObject().add("userId", userId).add("userData", "ud-2");
    }

    @Test
    public void sendAnswersSuccessWithTheMailAndUserData() throws InterruptedException {
        startGame();

        JsonObject result = request("/c/sendEmailToUser", mail("Welcome"));

        // The result must echo every mail field, plus code 1 and msg "success".
        JsonObject expected = new JsonObject(mail("Welcome"));
        expected.add("code", 1).add("msg", "success");
        for (String field : expected.names()) {
            assertEquals(field, expected.get(field), result.get(field));
        }
    }

    @Test
    public void readGivesTheUsersMailOfTheConfiguredGame() throws InterruptedException {
        startGame();
        request("/c/sendEmailToUser", mail("Welcome"));

        JsonObject read = request("/c/getUserEmail", user("u1"));
        assertEquals(1, read.getInt("code", -1));
        assertEquals("ud-2", read.getString("userData", ""));
        JsonArray emailData = read.get("emailData").asArray();
        assertEquals(1, emailData.size());
        assertEquals("Welcome", emailData.get(0).asObject().getString("title", ""));

        // A user with no mail still gets code 1, with an empty emailData array.
        JsonObject none = request("/c/getUserEmail", user("u3"));
        assertEquals(1, none.getInt("code", -1));
        assertEquals(0, none.get("emailData").asArray().size());
    }

    @Test
    public void supportFlagFollowsTheSwitch() throws InterruptedException {
        startGame();
        command("/c/getSupportFlags", new JsonObject());
        assertEquals(true, answer("/c/getSupportFlagsResult").getBoolean("isSupportULEmail", false));

        // The switch is read at startGame, so the manager is released before the config changes
        // and the game is started again.
        NorroViaManager.release();
        config("n_sdk_ul_email_switch", Json.value(0));
        startGame();
        command("/c/getSupportFlags", new JsonObject());
        assertEquals(false, answer("/c/getSupportFlagsResult").getBoolean("isSupportULEmail", true));

        JsonObject result = request("/c/sendEmailToUser", mail("Welcome"));
        // With the switch off, send is refused with code 0 and msg "unsupported".
        assertEquals(0, result.getInt("code", -1));
        assertEquals("unsupported", result.getString("msg", ""));
    }

    @Test
    public void refusedOrFailedRequestsAnswerCodeZero() throws InterruptedException {
        startGame();

        JsonObject noTitle = request("/c/sendEmailToUser", mail(""));
        assertEquals(0, noTitle.getInt("code", -1));
        assertEquals("title is empty", noTitle.getString("msg", ""));

        // With the server stopped, the read fails and answers code 0 with the module's failure
        // msg.
        server.stop();
        JsonObject noServer = request("/c/getUserEmail", user("u1"));
        assertEquals(0, noServer.getInt("code", -1));
        assertEquals("请求失败", noServer.getString("msg", ""));
    }
}
