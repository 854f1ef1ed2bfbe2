package cn.galvivo.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.MyPreference;

/** Signed in means a stored current login whose user row is in the local database. */
@RunWith(RobolectricTestRunner.class)
public class ApiHandlerTest {

    @Test
    public void signedInOnlyWithCurrentLoginAndItsUserRow() {
        assertFalse(ApiHandler.isLogin());
        assertEquals(Integer.valueOf(0), ApiHandler.getUserId());

        MyPreference.INSTANCE.setAttributeString("current_login", "atk-1001");
        assertFalse(ApiHandler.isLogin());

        User user = new User();
        user.setIdInServer(1001);
        user.setAtk("atk-1001");
        user.setUserType(1);
        UserDao.getInstance().createOrUpdate(user);
        assertTrue(ApiHandler.isLogin());
        assertEquals(Integer.valueOf(1001), ApiHandler.getUserId());
        assertTrue(TokenProvider.getToken().contains("\"atk\":\"atk-1001\""));
    }
}
