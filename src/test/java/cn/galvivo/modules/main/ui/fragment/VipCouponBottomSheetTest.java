/*
 * Shows a VipCouponBottomSheet in a plain FragmentActivity with two coupons, c1 and c2, and lays
 * its coupon list out by hand. The tests tap rows and the 确定 button and record in picked whatever
 * the sheet's listener hands back. The second argument to newInstance is the id of the coupon
 * already chosen when the sheet opens.
 */
package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.R;
import cn.galvivo.bean.Commodity;

/**
 * The coupon sheet: it opens with the coupon already chosen, a tap moves the choice, a tap on the
 * chosen one clears it, and 确定 hands back the chosen coupon (or none).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VipCouponBottomSheetTest {

    private static Commodity.CouponInfo coupon(String id, String title, String price) {
        Commodity.CouponInfo c = new Commodity.CouponInfo();
        c.coupon_id = id;
        c.title = title;
        c.final_price = price;
        return c;
    }

    /**
     * Collects every value given to the listener, including null. JUnit makes a new test instance
     * for each method, so each test starts with an empty list.
     */
    private final List<Commodity.CouponInfo> picked = new ArrayList<>();

    /**
     * The listener is set before show, and the dialog's views are read only after the idle that
     * follows show has let the sheet build them.
     */
    private RecyclerView open(VipCouponBottomSheet sheet) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        sheet.setOnCouponSelectedListener(picked::add);
        sheet.show(activity.getSupportFragmentManager(), "coupon");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = sheet.getDialog().findViewById(R.id.rv_coupons);
        layOut(list);
        return list;
    }

    /**
     * Rows exist as children only after measure and layout; a 1200-pixel height is tall enough for
     * both rows.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
    }

    private static List<Commodity.CouponInfo> coupons() {
        List<Commodity.CouponInfo> coupons = new ArrayList<>();
        coupons.add(coupon("c1", "满30减5", "25"));
        coupons.add(coupon("c2", "新人立减10", "20"));
        return coupons;
    }

    @Test
    public void aTapMovesTheChoiceAndConfirmHandsItBack() {
        VipCouponBottomSheet sheet = VipCouponBottomSheet.newInstance(coupons(), "c1");
        RecyclerView list = open(sheet);
        assertEquals(2, list.getChildCount());
        assertEquals("新人立减10", ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_title)).getText().toString());
        // The price is shown with a currency sign in front: "20" becomes "¥20".
        assertEquals("¥20", ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_price)).getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_item_check).isSelected());

        list.getChildAt(1).performClick();
        // Laid out again so the rows are rebound and show the moved selection.
        layOut(list);
        assertFalse(list.getChildAt(0).findViewById(R.id.iv_item_check).isSelected());
        assertTrue(list.getChildAt(1).findViewById(R.id.iv_item_check).isSelected());

        Dialog dialog = sheet.getDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm calls the listener exactly once, with the coupon chosen at that moment.
        assertEquals(1, picked.size());
        assertEquals("c2", picked.get(0).coupon_id);
    }

    @Test
    public void aTapOnTheChosenCouponClearsItAndConfirmHandsBackNone() {
        VipCouponBottomSheet sheet = VipCouponBottomSheet.newInstance(coupons(), "c2");
        RecyclerView list = open(sheet);
        // Row 1 is c2, the coupon already chosen, so this tap clears the choice and confirm hands
        // back null.
        list.getChildAt(1).performClick();
        sheet.getDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
        assertNull(picked.get(0));
    }
}
