/*
 * Checks the split-body template chooser against one shared local backend, with each test first
 * waiting for the template strip to fill. Setup points the server addresses at that backend, marks
 * the app as running and grants storage permissions. The action button's text is the state under
 * test: 去下载 for a template whose files are missing, and 开始创作 once it is ready. A press in the
 * ready state starts the photo selection with the template id and finishes the chooser. One test
 * closes the chooser while a download is running and shows that the download's end starts no
 * activity.
 */
package cn.galvivo.modules.split_body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.activity.SplitBodyTemplateCategoryActivity;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The split-body template chooser lists the stand-in's templates; a template not yet on the phone
 * is downloaded first (去下载), and 开始创作 hands the picked template to the photo selection, with the
 * place the chooser was opened for; a download that ends after the chooser closed opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplitBodyTemplateCategoryTest {

    @Before
    public void start() throws Exception {
        // The same base URL fills all four server slots, and the Retrofit client is rebuilt
        // afterwards so it uses them.
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
        // Granted before any activity is built, so the chooser and the photo selection it opens
        // already hold read and write storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Polls up to 1000 times at 20 ms, twice the budget of the other helpers here, giving at least
     * 20 s of real time to cover a template download.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aDownloadedTemplateGoesOnToThePhotoSelection() throws Exception {
        SplitBodyTemplateCategoryActivity page = Robolectric.buildActivity(SplitBodyTemplateCategoryActivity.class).setup().get();
        RecyclerView strip = page.findViewById(R.id.templateListRecycler);
        // Three templates are expected: position 0 needs no files, while positions 1 and 2 are not
        // yet on the phone.
        await(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
        TextView action = page.findViewById(R.id.newShowActionText);
        // the first, the built-in background, needs no files
        await(() -> "开始创作".contentEquals(action.getText()));

        // the second, 海边分身, is not on the phone yet
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // A RecyclerView creates child views only after measure and layout, so the strip gets a
        // fixed 1080 by 300 size before view holders are looked up by position.
        strip.layout(0, 0, 1080, 300);
        // Selecting position 1 switches the action text to 去下载 at once, with no looper idle in
        // between.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("去下载", action.getText().toString());
        // This first press starts the download; the wait also checks that the action layout is
        // shown, so it does not end while the button is not visible.
        page.findViewById(R.id.newShowActionLayout).performClick();
        await(() -> "开始创作".contentEquals(action.getText()) && page.findViewById(R.id.newShowActionLayout).getVisibility() == View.VISIBLE);

        // The second press, now in the ready state, hands the template on.
        page.findViewById(R.id.newShowActionLayout).performClick();
        // Idles the main looper so any work posted by the click runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(NewPhotoAndVideoSelectActivity3.class.getName(), next.getComponent().getClassName());
        // The id arrives both as an intent extra and in the SplitBodySingleManager singleton, and
        // the chooser finishes after the handoff.
        assertEquals("2101", next.getStringExtra("template_id"));
        assertEquals("2101", SplitBodySingleManager.INS.mTemplateId);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theChooserOpenedToAddHandsItsPlaceToThePhotoSelection() throws Exception {
        // The "place" extra must reach the next intent unchanged, together with
        // need_open_directory set to true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitBodyTemplateCategoryActivity.class).putExtra("place", "add");
        SplitBodyTemplateCategoryActivity page = Robolectric.buildActivity(SplitBodyTemplateCategoryActivity.class, intent).setup().get();
        TextView action = page.findViewById(R.id.newShowActionText);
        await(() -> "开始创作".contentEquals(action.getText()));
        page.findViewById(R.id.newShowActionLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("add", next.getStringExtra("place"));
        assertTrue(next.getBooleanExtra("need_open_directory", false));
    }

    @Test
    public void aDownloadEndingAfterTheChooserClosedOpensNothing() throws Exception {
        SplitBodyTemplateCategoryActivity page = Robolectric.buildActivity(SplitBodyTemplateCategoryActivity.class).setup().get();
        RecyclerView strip = page.findViewById(R.id.templateListRecycler);
        await(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();  // 新春分身, not on the phone yet
        assertEquals("去下载", ((TextView) page.findViewById(R.id.newShowActionText)).getText().toString());
        page.findViewById(R.id.newShowActionLayout).performClick();
        // The chooser finishes right after the download starts, so the download ends with the page
        // already finishing.
        page.finish();
        // Waiting for entry 2 to become local makes sure the download has ended before the check;
        // null from getNextStartedActivity means nothing was started.
        await(() -> page.listAdapter.templates.get(2).isLocal);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
