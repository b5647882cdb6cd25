/*
 * Holds one runnable command and the links it needs to run: the base pipe that runs it, the
 * instruction it was found by, and the pipe whose output it takes. startExecution fires a pending
 * intent if one is set; otherwise it hands the pipe to its base pipe, which walks the previous
 * pipes. Ordering uses the key index that search sets, so better matches sort first in result
 * sets. Equality and hash code use only id, executable and display name, and a parcel carries just
 * those three.
 */
package com.ss.aris.open.pipes.entity;

import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.BasePipe;

import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe;

/**
 * One command the console can find and run: an item of a base pipe (an app, a contact, an
 * action), known by its display name, found by its searchable name and told apart by its
 * executable. A pipe found after "->" carries the pipe whose output it takes.
 */
public class Pipe implements Comparable<Pipe>, Parcelable {

    private int id;
    private String displayName = "";
    private SearchableName searchableName = new SearchableName();
    private String executable = "";
    private int keyIndex = 0;
    private BasePipe basePipe;
    private Instruction instruction;
    /**
     * Never null, because the setter swaps null for an empty holder, so getPrevious().get() needs
     * no check.
     */
    private PreviousPipes previous = new PreviousPipes();

    /**
     * Fired, once, in place of the pipe's own execution, e.g. the intent of a notification.
     */
    public PendingIntent pendingIntent;

    public Pipe(int id) {
        this.id = id;
    }

    public Pipe(int id, String displayName, String executable) {
        this(id, displayName, new SearchableName(displayName), executable);
    }

    public Pipe(int id, String displayName, SearchableName searchableName, String executable) {
        this.id = id;
        setDisplayName(displayName);
        setSearchableName(searchableName);
        setExecutable(executable);
    }

    /**
     * Copies the identity, key index and base pipe, but not the instruction, previous pipe or
     * pending intent. The searchable name object is shared, not copied.
     */
    public Pipe(Pipe pipe) {
        this(pipe.id, pipe.displayName, pipe.searchableName, pipe.executable);
        keyIndex = pipe.keyIndex;
        basePipe = pipe.basePipe;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

    public SearchableName getSearchableName() {
        return searchableName;
    }

    public void setSearchableName(SearchableName searchableName) {
        this.searchableName = searchableName == null ? new SearchableName() : searchableName;
    }

    public String getExecutable() {
        return executable;
    }

    public void setExecutable(String executable) {
        this.executable = executable == null ? "" : executable;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public BasePipe getBasePipe() {
        return basePipe;
    }

    public void setBasePipe(BasePipe basePipe) {
        this.basePipe = basePipe;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    public PreviousPipes getPrevious() {
        return previous;
    }

    public void setPrevious(PreviousPipes previous) {
        this.previous = previous == null ? new PreviousPipes() : previous;
    }

    public void startExecution() {
        // The pending intent is cleared before sending, so it fires at most once. If it was
        // cancelled, the pipe runs through its base pipe instead.
        if (pendingIntent != null) {
            PendingIntent intent = pendingIntent;
            pendingIntent = null;
            try {
                intent.send();
                return;
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        // A pipe with no base pipe does nothing; a pipe rebuilt from a parcel is one such case.
        if (basePipe != null) {
            basePipe.startExecution(this);
        }
    }

    /**
     * Shows the pipe's icon in the layout: the drawable its base pipe gives for it, or for an app
     * the app's icon; no icon otherwise.
     */
    public void displayIcon(FolderItemLayout layout) {
        ImageView iconView = layout.getIconView();
        if (iconView == null || basePipe == null) {
            return;
        }
        // Cleared first, so no earlier icon stays when neither source gives one.
        iconView.setImageDrawable(null);
        // A non-zero resource from the base pipe wins; 0 means it gives none.
        int icon = basePipe.resolveDefaultIcon(this);
        if (icon != 0) {
            iconView.setImageResource(icon);
        } else if (basePipe instanceof ApplicationPipe) {
            try {
                // The package is the executable's text before the first comma, e.g. "a.b,a.b.Main"
                // gives "a.b". An unknown package leaves the view empty.
                iconView.setImageDrawable(basePipe.getContext().getPackageManager()
                        .getApplicationIcon(executable.split(",")[0]));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Better matches first (a lower key index), then by name.
     */
    @Override
    public int compareTo(Pipe o) {
        // Example: for the body "cam", "Camera" gets key 1 and "My Cam" gets key 2, so Camera
        // sorts first whatever the names.
        if (keyIndex != o.keyIndex) {
            return keyIndex < o.keyIndex ? -1 : 1;
        }
        // Ties fall through to case-insensitive name, exact name, id and executable. A TreeSet
        // drops a pipe only when it is alike in all of these and in key index.
        int c = displayName.compareToIgnoreCase(o.displayName);
        if (c == 0) c = displayName.compareTo(o.displayName);
        if (c == 0) c = Integer.compare(id, o.id);
        if (c == 0) c = executable.compareTo(o.executable);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pipe)) return false;
        Pipe p = (Pipe) o;
        // Key index, instruction and previous pipe are not compared, so the same command found two
        // ways is equal.
        return id == p.id && executable.equals(p.executable) && displayName.equals(p.displayName);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals.
        return (id * 31 + executable.hashCode()) * 31 + displayName.hashCode();
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id, display name and executable travel; createFromParcel reads them back in this
        // order.
        dest.writeInt(id);
        dest.writeString(displayName);
        dest.writeString(executable);
    }

    public static final Creator<Pipe> CREATOR = new Creator<Pipe>() {
        @Override
        public Pipe createFromParcel(Parcel in) {
            int id = in.readInt();
            String name = in.readString();
            return new Pipe(id, name, in.readString());
        }

        @Override
        public Pipe[] newArray(int size) {
            return new Pipe[size];
        }
    };

    /**
     * The pipe whose output this one takes; empty when it runs on its own.
     */
    public static class PreviousPipes {
        private Pipe pipe;

        public PreviousPipes() {
        }

        public PreviousPipes(Pipe pipe) {
            this.pipe = pipe;
        }

        public Pipe get() {
            return pipe;
        }

        public boolean isEmpty() {
            return pipe == null;
        }
    }
}
