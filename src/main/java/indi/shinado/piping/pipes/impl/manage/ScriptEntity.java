package indi.shinado.piping.pipes.impl.manage;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Update;

/**
 * A script kept in the folder (the desk menu), in the order the user gave it.
 */
@Table(name = "Script")
public class ScriptEntity extends Model {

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

    public ScriptEntity() {
    }

    public ScriptEntity(String name, String executable, String script, int index) {
        this.name = name;
        this.executable = executable;
        this.script = script;
        this.index = index;
    }

    public String getScript() {
        return script;
    }

    public static void updateOrder(String executable, int index) {
        new Update(ScriptEntity.class).set("cIndex = ?", index).where("executable = ?", executable).execute();
    }
}
