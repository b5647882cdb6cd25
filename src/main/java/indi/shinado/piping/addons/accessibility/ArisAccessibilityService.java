package indi.shinado.piping.addons.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.activeandroid.query.Select;
import com.ss.aris.open.pipes.entity.SearchableName;

import indi.shinado.piping.pipes.impl.contacts.ArisContact;
import indi.shinado.piping.pipes.impl.contacts.OnArisContactAddEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks a contact inside a chat app once the app's window shows: clicks the item whose text is the
 * contact's name. A contact picked this way is stored, so the contact pipe finds it from then on.
 */
public class ArisAccessibilityService extends AccessibilityService {

    /** How long a chat app may take to show the contact after it was asked for. */
    private static final long WAIT_MILLIS = 10000;

    private static ArisAccessibilityService instance;

    /**
     * Only one request is pending at a time, so a new selectContact replaces the previous one.
     */
    private String pendingPackage;
    private String pendingContact;
    private long deadline;

    /** The service while the system has it connected, else null. */
    public static ArisAccessibilityService getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Clicks the contact in the app's window, now or when the window shows within a while.
     */
    public void selectContact(String packageName, String contact) {
        pendingPackage = packageName;
        pendingContact = contact;
        // Uptime rather than wall-clock time, so changing the clock does not shorten or stretch
        // the wait. For example, a request made at 5000 ms gives up after 15000 ms.
        deadline = SystemClock.uptimeMillis() + WAIT_MILLIS;
        // Tried at once in case the app's window already shows.
        trySelect();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events from other apps are ignored, and so is every event once nothing is pending.
        if (pendingContact != null && event.getPackageName() != null
                && pendingPackage.equals(event.getPackageName().toString())) {
            trySelect();
        }
    }

    @Override
    public void onInterrupt() {
    }

    private void trySelect() {
        // A late request is dropped only when the next event arrives after the deadline.
        if (SystemClock.uptimeMillis() > deadline) {
            pendingContact = null;
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // The active window must belong to the requested app; otherwise wait for that app's next
        // event.
        if (root == null || !pendingPackage.equals(String.valueOf(root.getPackageName()))) {
            return;
        }
        for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByText(pendingContact)) {
            CharSequence text = node.getText();
            // findAccessibilityNodeInfosByText matches any text that contains the name, in any
            // case. So only a node whose whole trimmed text equals the name counts.
            if (text == null || !pendingContact.equalsIgnoreCase(text.toString().trim())) {
                continue;
            }
            AccessibilityNodeInfo target = node;
            // The text node itself is often not clickable, so the nearest clickable ancestor takes
            // the click.
            while (target != null && !target.isClickable()) {
                target = target.getParent();
            }
            if (target != null && target.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                // Cleared first so that later events do not click again.
                pendingContact = null;
                // The name is stored as the app shows it, not as it was asked for.
                addContact(text.toString().trim(), pendingPackage);
                return;
            }
        }
    }

    private static void addContact(String name, String packageName) {
        // One row per name and app: picking a contact again adds nothing and posts no event.
        if (new Select().from(ArisContact.class)
                .where("name = ? AND packageName = ?", name, packageName).exists()) {
            return;
        }
        ArisContact contact = new ArisContact();
        contact.name = name;
        contact.packageName = packageName;
        contact.save();
        EventBus.getDefault().post(new OnArisContactAddEvent(contact, new SearchableName(name)));
    }
}
