/*
 * Robolectric tests of ServicesActivity and its fragments against TestApi. Each test clears the
 * stubs, sets the notice-list reply, builds the activity, and polls the main looper until Volley's
 * result appears in the views.
 */
package com.example.adminschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesActivityTest {
    private static final String NOTICE_LIST = "api/notice/noticelist.php";

    @Before
    public void clear() {
        TestApi.reset();
    }

    private ServicesActivity start() {
        return Robolectric.buildActivity(ServicesActivity.class).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNotices() throws Exception {
        TestApi.answer(NOTICE_LIST, "{\"success\":true,\"notices\":["
                + "{\"id\":\"7\",\"notice_date_bs\":\"2081-09-01\",\"subject\":\"Holiday\",\"description\":\"School closed.\",\"image_path\":\"img/a.png\"},"
                + "{\"id\":\"8\",\"notice_date_bs\":\"2081-09-05\",\"subject\":\"Exam\",\"description\":\"Exams begin.\",\"image_path\":\"img/b.png\"}]}");
        // Only the second notice's image is stubbed, so the first row's image request gets a 404
        // and its picture stays empty. The stub key equals the raw image_path, so the app must
        // join that path to the server URL.
        TestApi.answers.put("img/b.png", Files.readAllBytes(Path.of("stubs/images/notice2.png")));
        ServicesActivity activity = start();
        ListView lv = activity.findViewById(R.id.lv);
        TestApi.waitFor(() -> lv.getAdapter() != null);
        // The notice list is requested with notice_to=2 as a form body.
        assertEquals("notice_to=2&", TestApi.asked.get(NOTICE_LIST));
        ListAdapter adapter = lv.getAdapter();
        assertEquals(2, adapter.getCount());
        // A null convertView makes getView inflate a fresh row, so the two rows do not share
        // views.
        View first = adapter.getView(0, null, lv);
        assertEquals("2081-09-01", text(first, R.id.txtDate));
        assertEquals("Holiday", text(first, R.id.txtSubject));
        assertEquals("School closed.", text(first, R.id.txtDescription));
        View second = adapter.getView(1, null, lv);
        assertEquals("Exam", text(second, R.id.txtSubject));
        assertEquals("Exams begin.", text(second, R.id.txtDescription));
        ImageView picture = second.findViewById(R.id.imgNotice);
        TestApi.waitFor(() -> picture.getDrawable() != null);
        // The decoded width confirms the bitmap came from the stub file, decoded at full size.
        assertEquals(64, picture.getDrawable().getIntrinsicWidth());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by its id string, which must match the app's id exactly.
        assertEquals("SCHOOL PLUS", manager.getNotificationChannel("My Chanel").getName().toString());
    }

    @Test
    public void slowServerStillLists() throws Exception {
        TestApi.answer(NOTICE_LIST, "{\"success\":true,\"notices\":[{\"id\":\"7\",\"notice_date_bs\":\"2081-09-01\","
                + "\"subject\":\"Holiday\",\"description\":\"School closed.\",\"image_path\":\"img/a.png\"}]}");
        // Each reply is held 1.2 seconds, which stays under Volley's default 2.5-second timeout
        // and within waitFor's ten-second limit.
        TestApi.delayMillis = 1200;
        ListView lv = start().findViewById(R.id.lv);
        TestApi.waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void noNoticesLeavesDataNotFound() throws Exception {
        TestApi.answer(NOTICE_LIST, "{\"success\":false}");
        ServicesActivity activity = start();
        NotificationFragment fragment = (NotificationFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.notificationFragment);
        // Waits for both the request and the message change, because the progress dialog can show
        // before the reply arrives.
        TestApi.waitFor(() -> TestApi.asked.containsKey(NOTICE_LIST)
                && "Data not found!".equals(String.valueOf(shadowOf(fragment.pDialog).getMessage())));
        // On a false success flag the fragment keeps its progress dialog open and shows the
        // message instead of dismissing it.
        assertTrue(fragment.pDialog.isShowing());
    }

    @Test
    public void noticeFragmentShows() {
        // No notice stub is set; this only checks that the notice fragment's view exists and is
        // visible.
        View view = start().getSupportFragmentManager().findFragmentById(R.id.noticeFragment).getView();
        assertNotNull(view);
        assertTrue(view.isShown());
    }
}
