package indi.shinado.piping.saas;

import java.util.Date;

/**
 * A query on a cloud table; the conditions add up.
 */
public interface IQuery {

    IQuery equalTo(String key, Object value);

    IQuery greaterThan(String key, Date date);

    IQuery orderByDescending(String key);

    /**
     * Runs the query; results or failure arrive through the callback.
     */
    void find(IFoundCallback callback);
}
