/*
 * Covers messages on the driver's current move: reading an incoming message, opening its
 * attachment in a viewer, showing the attachment's size, and sending a message with a picked file.
 * One sent file has an ampersand in its name. Messages are order_post_hist rows: sent_by B rows
 * show as incoming, and the driver's sends are looked up by sent_by D. Two tests start
 * MobileMessageDetailActivity directly with the extras the list would pass, skipping the
 * navigation. The sending tests share attachAReceipt, which writes a file to the app cache and
 * feeds its Uri back as the file chooser's result.
 */
package com.tms.android.carrierdrivers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.lib.models.TableRow;
import com.tms.android.mobilemessage.MobileMessageDetailActivity;
import com.tms.android.mobilemessage.MobileMessageListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MobileMessagesTest extends PinDriverTest {

    @Test
    public void aMessagesAttachmentOpensInAViewer() {
        pinRecords();
        // The message is on movement 1001, the move the PIN is tied to, so that move's message
        // list shows it.
        Row m = store.add("order_post_hist", "id", "M2", "movement_id", "1001", "comments", "Rate confirmation attached",
                "posted_by", "OPS", "posted_date", "20240301100000-0600", "sent_by", "B", "attach_filename", "rate.pdf");
        // ISO_8859_1 turns each character into exactly one byte, so the stored file's length
        // equals the string's length.
        m.setFile("attachment", "application/pdf", "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
        CarrierDriverWelcome home = redeem(PIN);
        waitFor(() -> home.findViewById(R.id.cdwBtnCurrentMove).isEnabled() && text(home, R.id.cdwOrigin).length() > 0);
        home.findViewById(R.id.cdwBtnCurrentMove).performClick();
        CarrierDriverMoveDetailsActivity details = next(home, CarrierDriverMoveDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.btnMessages) != null);
        details.findViewById(R.id.btnMessages).performClick();
        MobileMessageListActivity list = next(details, MobileMessageListActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // A count of exactly 1 means the seeded message is the only one listed.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        // measuring and laying out at a fixed size makes the RecyclerView create its row views, so
        // getChildAt(0) has a child to click.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        rv.getChildAt(0).performClick();
        MobileMessageDetailActivity read = next(list, MobileMessageDetailActivity.class);
        // The file name is shown without its extension and the type in upper case: rate.pdf gives
        // "rate" and "PDF".
        waitFor(() -> "rate".equals(text(read, R.id.attachmentName)) && "PDF".equals(text(read, R.id.attachmentType)));
        // The click should start an ACTION_VIEW intent. peekNextStartedActivity leaves it queued,
        // so getNextStartedActivity below can still read its MIME type.
        read.findViewById(R.id.layoutCommentAttachment).performClick();
        waitFor(() -> {
            Intent viewer = shadowOf(read).peekNextStartedActivity();
            return viewer != null && Intent.ACTION_VIEW.equals(viewer.getAction());
        });
        assertEquals("application/pdf", shadowOf(read).getNextStartedActivity().getType());
    }

    @Test
    public void aMessagesAttachmentShowsTheFilesSize() {
        pinRecords();
        // Only the fields the size display needs are seeded.
        Row m = store.add("order_post_hist", "id", "M2", "movement_id", "1001", "sent_by", "B", "attach_filename", "rate.pdf");
        m.setFile("attachment", "application/pdf", "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
        CarrierDriverWelcome home = redeem(PIN);
        waitFor(() -> home.findViewById(R.id.cdwBtnCurrentMove).isEnabled() && text(home, R.id.cdwOrigin).length() > 0);
        // the row that the message list hands over
        TableRow message = new TableRow();
        message.setString("id", "M2");
        message.setString("attach_filename", "rate.pdf");
        // The extra carries only the id and file name, no size, so the size shown has to be
        // fetched for message M2.
        MobileMessageDetailActivity read = start(MobileMessageDetailActivity.class, new Intent().putExtra("message", message));
        // "%PDF-1.4\n" is 9 bytes and "%%EOF\n" is 6, so the file is 15 bytes, shown with two
        // decimals and a B suffix as "15.00B".
        waitFor(() -> "15.00B".equals(text(read, R.id.attachmentSize)));
    }

    @Test
    public void readTheBrokersMessageThenSendOneWithAFile() throws Exception {
        pinRecords();
        store.add("order_post_hist", "id", "M1", "movement_id", "1001", "comments", "Dock 4 please", "posted_by", "OPS",
                "posted_date", "20240301100000-0600", "sent_by", "B");
        CarrierDriverWelcome home = redeem(PIN);
        waitFor(() -> home.findViewById(R.id.cdwBtnCurrentMove).isEnabled() && text(home, R.id.cdwOrigin).length() > 0);
        home.findViewById(R.id.cdwBtnCurrentMove).performClick();
        CarrierDriverMoveDetailsActivity details = next(home, CarrierDriverMoveDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.btnMessages) != null);
        details.findViewById(R.id.btnMessages).performClick();
        MobileMessageListActivity list = next(details, MobileMessageListActivity.class);

        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        // A sent_by B message is labelled "Incoming" in its row.
        assertEquals("Incoming", ((android.widget.TextView) rv.getChildAt(0).findViewById(R.id.alertMessageId)).getText().toString());
        rv.getChildAt(0).performClick();
        MobileMessageDetailActivity read = next(list, MobileMessageDetailActivity.class);
        assertEquals("Dock 4 please", text(read, R.id.alertText));

        // The add item on the same list opens a second detail activity, this time for writing a
        // message.
        shadowOf(list).clickMenuItem(R.id.menu_add);
        MobileMessageDetailActivity send = next(list, MobileMessageDetailActivity.class);
        ((EditText) send.findViewById(R.id.alertText)).setText("Unloaded, see the receipt");
        attachAReceipt(send, "receipt.csv");
        shadowOf(send).clickMenuItem(R.id.menu_send);
        waitFor(send::isFinishing);

        // The driver's message is found by sent_by D. Its carrier_id comes from the PIN's payee,
        // not from anything typed.
        Row sent = store.where("order_post_hist", "sent_by", "D").get(0);
        assertEquals("Unloaded, see the receipt", sent.get("comments"));
        assertEquals("FASTFR", sent.get("carrier_id"));
        assertEquals("receipt.csv", sent.get("attach_filename"));
        // The stored bytes must match the cache file's contents exactly.
        assertEquals("qty,item\n10,cases\n", new String(sent.file("attachment"), StandardCharsets.UTF_8));
    }

    /** Writes a small CSV receipt under the given name and picks it as the message's attachment. */
    private static void attachAReceipt(MobileMessageDetailActivity send, String fileName) throws Exception {
        // The file is placed in the test application's cache dir, so Uri.fromFile gives a file Uri
        // the activity can read back.
        File receipt = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        Files.write(receipt.toPath(), "qty,item\n10,cases\n".getBytes(StandardCharsets.UTF_8));
        send.findViewById(R.id.addAttachment).performClick();
        // The attachment click opens a dialog, and its select-file button launches the file
        // chooser for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSelectFile).performClick();
        Intent chooser = shadowOf(send).getNextStartedActivityForResult().intent;
        // Answering that launch with RESULT_OK and the receipt's Uri hands the file to the form as
        // if it had been chosen.
        shadowOf(send).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt)));
    }

    @Test
    public void aFileWithAnAmpersandInItsNameIsSent() throws Exception {
        pinRecords();
        CarrierDriverWelcome home = redeem(PIN);
        // Waiting on the welcome screen lets the PIN sign-in finish before the send form is
        // opened.
        waitFor(() -> home.findViewById(R.id.cdwBtnCurrentMove).isEnabled() && text(home, R.id.cdwOrigin).length() > 0);
        // what the message list's add item opens
        MobileMessageDetailActivity send = start(MobileMessageDetailActivity.class,
                new Intent().putExtra("mode", 0).putExtra("oneManBand_flag", false));
        ((EditText) send.findViewById(R.id.alertText)).setText("Signed receipt");
        // The ampersand has to reach the server intact, so the assertion compares the stored name
        // character for character.
        attachAReceipt(send, "R&D.csv");
        shadowOf(send).clickMenuItem(R.id.menu_send);
        waitFor(send::isFinishing);
        assertEquals("R&D.csv", store.where("order_post_hist", "sent_by", "D").get(0).get("attach_filename"));
    }
}
