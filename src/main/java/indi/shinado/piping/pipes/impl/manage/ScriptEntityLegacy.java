/*
 * Holds a script record in the AppEntity table through ActiveAndroid. It stores the script's
 * executable text, name, preview, author, description, index and flags.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "AppEntity")
public class ScriptEntityLegacy extends Model implements Serializable {
    @Column(name = "executable")
    public String executable = "";

    @Column(name = "name")
    public String name = "";

    @Column(name = "preview")
    public String preview = "";

    @Column(name = "sId")
    public int sId = 0;

    @Column(name = "author")
    public String author = "";

    @Column(name = "description")
    public String desc = "";

    @Column(name = "cIndex")
    public int index = 0;

    @Column(name = "searchable")
    public boolean isSearchable = false;

    @Column(name = "forRename")
    public boolean forename = false;

    /**
     * This field has no Column annotation, so the ORM does not persist it.
     */
    public boolean enabled = false;

    /**
     * Rows created in code start out searchable, although the field's own default is false.
     */
    public ScriptEntityLegacy(){
        isSearchable = true;
    }

    public String getExecutable() {
        return executable;
    }


}
