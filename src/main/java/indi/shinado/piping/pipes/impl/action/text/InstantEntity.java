package indi.shinado.piping.pipes.impl.action.text;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A shortcut run on typed text: a pipe (type 0), a script (2), a website search (3) or the text
 * itself (4), in the order given by index.
 */
@Table(name = "InstantEntity")
public class InstantEntity extends Model implements MultiItemEntity {

    @Column(name = "executable")
    public String executable;

    @Column(name = "name")
    public String name;

    @Column(name = "cType")
    public int type;

    @Column(name = "cIndex")
    public int index;

    public InstantEntity() {
    }

    public InstantEntity(String executable, String name, int type) {
        this(executable, name, type, 0);
    }

    public InstantEntity(String executable, String name, int type, int index) {
        this.executable = executable;
        this.name = name;
        this.type = type;
        this.index = index;
    }

    /**
     * Writes the changed fields, such as the index, to the stored row.
     */
    public void update() {
        // Model.save() inserts a new row or updates an existing one.
        save();
    }

    @Override
    public int getItemType() {
        // The type also serves as the list's view type.
        return type;
    }

    /**
     * The same shortcut: the same executable and type, saved or not.
     */
    @Override
    public boolean equals(Object o) {
        // Name, index and row id are ignored, so a stored shortcut equals a fresh one built with
        // the same executable and type.
        return o instanceof InstantEntity && ((InstantEntity) o).type == type
                && String.valueOf(executable).equals(((InstantEntity) o).executable);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal shortcuts hash alike.
        return String.valueOf(executable).hashCode() * 31 + type;
    }
}
