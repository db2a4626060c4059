/*
 * Tests for comments on a user record. `data` seeds a company, two office users, two comment types
 * and one comment with a PDF attachment on MJONES, then signs in JSMITH. Each test opens
 * `UserActivity` for MJONES on its Comments tab, goes from the list to `CommentActivity` to add,
 * edit, attach or view, and then checks the stored comment rows. A newly added comment gets id "2"
 * because the seeded comment is "1". Two tests rebuild the screens with `recreate` to check that
 * state survives the restart.
 */
package com.tms.android.general;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.UserParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A record's comments, on the Comments tab of a user: list, add, edit, open the attachment. */
public class CommentsTest extends GeneralTestBase {

    @Before
    public void data() {
        // Grants camera and storage permissions so the attachment paths can run without permission
        // prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        company();
        officeUser("JSMITH", "John Smith");
        officeUser("MJONES", "Mary Jones");
        store.add("comment_type", "id", "GEN", "descr", "General");
        store.add("comment_type", "id", "SAF", "descr", "Safety");
        // Parent row type "U" with parent id MJONES ties this comment to MJONES's user record.
        Row c = store.add("comments", "id", "1", "parent_row_type", "U", "parent_row_id", "MJONES",
                "comment_type_id", "GEN", "comments", "Prefers email", "entered_user_id", "JSMITH",
                "entered_date", "20240301090000-0500", "attach_filename", "scan.pdf");
        // A 2046-byte file whose first 13 bytes are a PDF header, with the rest left as zeros.
        // 2046 / 1024 ≈ 1.998, which the screen shows as "2.00KB".
        byte[] pdf = new byte[2046];
        System.arraycopy("%PDF-1.4 scan".getBytes(), 0, pdf, 0, 13);
        c.setFile("attachment", "application/pdf", pdf);
        signInWithMeta("JSMITH");
    }

    /** UserActivity showing MJONES, as UserSearchActivity opens it, on its Comments tab. */
    private UserActivity userOnCommentsTab() {
        // Builds the `RowUsers` extra by parsing the store's public XML for MJONES with the detail
        // parser.
        List<RowUsers> users = new UserParser(UserParser.USER_DETAIL).parseDataSet(
                server.Xml.document(store.get("users", "MJONES").publicCopy()));
        Intent i = new Intent().putExtra("data", users.get(0)).putExtra("mode", 2)
                .putExtra("addCommentEnabled", true);
        UserActivity user = start(UserActivity.class, i);
        ((ViewPager) user.findViewById(R.id.view_pager)).setCurrentItem(1);
        return user;
    }

    private static RecyclerView list(UserActivity user) {
        RecyclerView list = user.findViewById(R.id.recyclerViewComments);
        // The wait requires at least one row, so this helper suits only a list that holds the
        // seeded comment.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        // Gives the list a fixed size and lays it out so that `getChildAt` returns row views.
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void listAndAddAComment() {
        UserActivity user = userOnCommentsTab();
        RecyclerView list = list(user);
        assertEquals(1, list.getAdapter().getItemCount());
        // A row shows the comment type as id and description, "GEN: General".
        assertEquals("GEN: General", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.commentType)).getText().toString());

        shadowOf(user).clickMenuItem(R.id.menu_add);
        CommentActivity add = next(user, CommentActivity.class);
        Spinner type = add.findViewById(R.id.commentType);
        // The spinner holds 3 entries once the two seeded types have loaded; position 2 is stored
        // as SAF.
        waitFor(() -> type.getAdapter().getCount() == 3);
        type.setSelection(2);
        ((EditText) add.findViewById(R.id.commentsText)).setText("Watch the dock & ramp");
        shadowOf(add).clickMenuItem(R.id.menu_send);
        waitFor(add::isFinishing);
        Row stored = store.get("comments", "2");
        assertEquals("SAF", stored.get("comment_type_id"));
        assertEquals("Watch the dock & ramp", stored.get("comments"));
        assertEquals("MJONES", stored.get("parent_row_id"));
        // The new comment is tied to the displayed user and records the signed-in user as its
        // author.
        assertEquals("JSMITH", stored.get("entered_user_id"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes the picture for real
    public void aPictureAttachedToACommentIsSentAtMost1600PixelsLong() throws Exception {
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        // Writes a 2400 × 1000 PNG for the image picker to return.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(2400, 1000, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        UserActivity user = userOnCommentsTab();
        list(user);
        shadowOf(user).clickMenuItem(R.id.menu_add);
        CommentActivity add = next(user, CommentActivity.class);
        add.findViewById(R.id.addAttachment).performClick();
        // Chooses "select image" in the attachment dialog. The picture file is then returned as
        // the result of the activity that choice started.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnSelectImage).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        ((EditText) add.findViewById(R.id.commentsText)).setText("Dock photo");
        shadowOf(add).clickMenuItem(R.id.menu_send);
        waitFor(add::isFinishing);
        byte[] sent = store.get("comments", "2").file("attachment");
        android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(1600, image.getWidth());
        // The long side is cut to 1600 and the other side scaled to match: 1000 × 1600 / 2400 =
        // 666.67, stored as 666.
        assertEquals(666, image.getHeight());
    }

    @Test
    public void addACommentAfterTheScreenIsRecreated() {
        List<RowUsers> users = new UserParser(UserParser.USER_DETAIL).parseDataSet(
                server.Xml.document(store.get("users", "MJONES").publicCopy()));
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("data", users.get(0))
                        .putExtra("mode", 2).putExtra("addCommentEnabled", true)).setup();
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        // The device is turned: the screen is made again, and its tabs come back from the saved state.
        UserActivity user = controller.recreate().get();
        list(user);
        shadowOf(user).clickMenuItem(R.id.menu_add);
        next(user, CommentActivity.class);
    }

    @Test
    public void editACommentAndOpenItsAttachment() {
        UserActivity user = userOnCommentsTab();
        list(user).getChildAt(0).performClick();
        CommentActivity view = next(user, CommentActivity.class);
        assertEquals("Prefers email", text(view, R.id.commentsText));
        // The attachment type is filled in after the screen opens, so the test waits for it.
        waitFor(() -> "PDF".equals(text(view, R.id.attachmentType)));
        assertEquals("2.00KB", text(view, R.id.attachmentSize));

        // Tapping the attachment starts an `ACTION_VIEW` with the file's MIME type and a data URI.
        view.findViewById(R.id.layoutCommentAttachment).performClick();
        waitFor(() -> {
            Intent i = shadowOf(view).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        assertNotNull(open.getData());

        shadowOf(view).clickMenuItem(R.id.menu_edit);
        ((EditText) view.findViewById(R.id.commentsText)).setText("Prefers phone");
        shadowOf(view).clickMenuItem(R.id.menu_send);
        waitFor(view::isFinishing);
        assertEquals("Prefers phone", store.get("comments", "1").get("comments"));
    }

    @Test
    public void anEditKeepsGoingAfterTheScreenIsTurned() {
        UserActivity user = userOnCommentsTab();
        list(user).getChildAt(0).performClick();
        waitFor(() -> shadowOf(user).peekNextStartedActivity() != null);
        // Starts the comment screen from the intent the list tap produced, through a controller so
        // it can be recreated.
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(user).getNextStartedActivity()).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_edit);
        ((EditText) controller.get().findViewById(R.id.commentsText)).setText("Prefers phone");
        CommentActivity turned = controller.recreate().get();
        // After recreation the screen is still in edit mode, with send showing and the typed text
        // kept.
        assertTrue(shown(turned, R.id.menu_send));
        assertEquals("Prefers phone", text(turned, R.id.commentsText));
    }

    @Test
    public void editWhileAddingStillAddsTheComment() {
        UserActivity user = userOnCommentsTab();
        list(user);
        shadowOf(user).clickMenuItem(R.id.menu_add);
        CommentActivity add = next(user, CommentActivity.class);
        Spinner type = add.findViewById(R.id.commentType);
        waitFor(() -> type.getAdapter().getCount() == 3);
        ((EditText) add.findViewById(R.id.commentsText)).setText("Call first");
        // Pressing edit while adding does not stop the send from creating the new comment.
        shadowOf(add).clickMenuItem(R.id.menu_edit);
        shadowOf(add).clickMenuItem(R.id.menu_send);
        waitFor(add::isFinishing);
        assertEquals("Call first", store.get("comments", "2").get("comments"));
    }

    @Test
    public void aCommentWithoutTextIsNotSent() {
        UserActivity user = userOnCommentsTab();
        list(user);
        shadowOf(user).clickMenuItem(R.id.menu_add);
        CommentActivity add = next(user, CommentActivity.class);
        shadowOf(add).clickMenuItem(R.id.menu_send);
        assertEquals("Comment text is required to create this comment.", ShadowToast.getTextOfLatestToast());
        // Only the seeded comment is in the store, so nothing was sent.
        assertTrue(store.all("comments").size() == 1);
    }
}
