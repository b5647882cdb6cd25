package indi.shinado.piping.pipes.impl.contacts;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A contact inside a chat app: the name the app shows it by, and the app's package.
 */
@Table(name = "ArisContact")
public class ArisContact extends Model {

    /**
     * Joined with packageName as "name@package" by the contact pipe.
     */
    @Column(name = "name")
    public String name;

    @Column(name = "packageName")
    public String packageName;
}
