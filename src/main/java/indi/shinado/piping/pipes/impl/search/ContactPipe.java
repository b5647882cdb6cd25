/*
 * Reads the name and number of every phone row in the contacts provider and turns each row that
 * has both into a pipe whose executable is the number, then reports the load through the listener.
 * Running a pipe opens the dialler on that number, its output is the number itself, and input
 * becomes the prefilled text of a message to it. Both actions go through one helper, which adds
 * the new-task flag before starting the activity on the pipe's context.
 */
package indi.shinado.piping.pipes.impl.search;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.SearchablePipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

/**
 * The phone's contacts, one pipe for each number. Run, the number is dialled; its output is the
 * number; given input, a message with it is written to the number.
 */
public class ContactPipe extends SearchablePipe {

    public ContactPipe(int id) {
        super(id);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int loadFlag) {
        // Only these two columns are asked for, so in each row index 0 is the display name and
        // index 1 is the number.
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, null)) {
            // The null check covers a provider that returns no cursor, and try-with-resources
            // closes the cursor even when a row throws.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // Rows missing either value are skipped, so no pipe gets a null name or a null
                // executable.
                if (name != null && number != null) {
                    putItemInMap(new Pipe(id, name, translator.getName(name), number));
                }
            }
        } catch (SecurityException e) {
            // contacts not allowed: the pipe stays empty
        }
        // Reached also when reading contacts was refused or no rows came back, so the listener
        // still learns that loading ended, with an empty pipe.
        listener.onItemsLoaded(this, loadFlag);
    }

    @Override
    protected void execute(Pipe pipe) {
        // ACTION_DIAL only fills the number into the dialler; it places no call.
        start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pipe.getExecutable())));
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        callback.onOutput(pipe.getExecutable());
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + pipe.getExecutable()));
        // Messaging apps read "sms_body" as the prefilled text; the output callback is never
        // called here.
        intent.putExtra("sms_body", input);
        start(intent);
    }

    private void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
