package indi.shinado.piping.pipes.impl.manage;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Update;

import java.io.Serializable;

import indi.shinado.piping.downloadable.GeneralEntity;

/**
 * A script kept in the folder (the desk menu), in the order the user gave it.
 */
@Table(name = "Script")
public class ScriptEntity extends Model implements Serializable {

    @Column(name = "sId")
    public int sId;

    @Column(name = "name")
    public String name;

    @Column(name = "executable")
    public String executable;

    @Column(name = "script")
    public String script;

    @Column(name = "cIndex")
    public int index;

    @Column(name = "author")
    public String author;

    @Column(name = "desc")
    public String desc;

    /**
     * Whether the store's script is kept here already; not stored.
     */
    public boolean installed;

    public ScriptEntity() {
    }

    public ScriptEntity(String name, String executable, String script, int index) {
        this.name = name;
        this.executable = executable;
        this.script = script;
        this.index = index;
    }

    /**
     * A script offered by the store: its name runs it.
     */
    public ScriptEntity(GeneralEntity entity) {
        // The store name is both name and executable; the index starts at 0.
        this(entity.name, entity.name, entity.script, 0);
        sId = entity.sid;
        author = entity.author;
        desc = entity.introduction;
    }

    /**
     * Keeps the store's script here, so that it counts as installed.
     */
    public void install() {
        // installed is set only after save() returns, and it is never written to the table.
        save();
        installed = true;
    }

    public String getScript() {
        return script;
    }

    public static void updateOrder(String executable, int index) {
        // Every row with this executable gets the new index, since the executable is the match
        // key.
        new Update(ScriptEntity.class).set("cIndex = ?", index).where("executable = ?", executable).execute();
    }
}
