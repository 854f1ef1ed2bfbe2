package cn.galvivo.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.R;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;

/** Signed out, the profile tab counts the local drafts and shows 0 for what the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void signedOutShowsLocalCountsOnly() {
        for (String code : new String[]{"d1", "d2"}) {
            Draft draft = new Draft();
            draft.setSlideType(7);
            draft.setSlideCode(code);
            DraftDao.getInstance().createOrUpdate(draft);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals("2", ((TextView) fragment.getView().findViewById(R.id.my_draft)).getText().toString());
        assertEquals("0", ((TextView) fragment.getView().findViewById(R.id.my_share)).getText().toString());
        assertEquals("0", ((TextView) fragment.getView().findViewById(R.id.my_fav)).getText().toString());
    }
}
