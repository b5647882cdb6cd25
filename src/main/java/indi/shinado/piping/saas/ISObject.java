package indi.shinado.piping.saas;

import java.util.Date;

/**
 * One object of a cloud table.
 */
public interface ISObject {

    String getString(String key);

    int getInt(String key);

    boolean getBoolean(String key);

    Date getDate(String key);

    void put(String key, Object value);

    void setObjectId(String objectId);

    /**
     * Adds one to a number, on the server when saved.
     */
    void increment(String key);

    /**
     * Saves the object; its id arrives through the callback.
     */
    void save(ISucceedCallback callback);
}
