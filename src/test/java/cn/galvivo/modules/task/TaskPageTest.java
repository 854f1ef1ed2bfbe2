package cn.galvivo.modules.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.ApiClient;
import api.ApiService;
import cn.galvivo.modules.task.model.bean.DailyTaskResponse;
import cn.galvivo.modules.task.model.bean.NewUserTaskResponse;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * What the task page loads for a new user: posting a comment moves the comment tasks' progress and
 * gives the daily reward, once: a second comment moves the new-user task on but gives nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskPageTest {

    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        String phone = "13800002222";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void commentMovesTheTasksAndItsRewardIsGivenOnce() throws Exception {
        ApiService api = ApiClient.getInstance().getApiService();
        assertTrue(api.checkIsNewUser().execute().body().data.isData());
        DailyTaskResponse daily = api.getDailyTasks().execute().body().data;
        assertEquals(0, daily.getMy_food_coupon());
        assertEquals("去完成", daily.getTasks().get(0).getText());

        api.submitComment("video", "5001", "好看", null, "task", null).execute();
        daily = api.getDailyTasks().execute().body().data;
        assertEquals(1, daily.getTasks().get(0).getStatus());
        assertEquals(daily.getTasks().get(0).getFood_coupon(), daily.getMy_food_coupon());
        NewUserTaskResponse.Task commentTask = api.showNewbieTasks().execute().body().data.getTasks().get(0);
        assertEquals(1, commentTask.getComplete_times());

        api.submitComment("video", "5001", "再看一遍", null, "task", null).execute();
        assertEquals(daily.getMy_food_coupon(), api.getDailyTasks().execute().body().data.getMy_food_coupon());
        assertEquals(2, api.showNewbieTasks().execute().body().data.getTasks().get(0).getComplete_times());
    }
}
