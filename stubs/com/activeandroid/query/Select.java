// Stand-in for ActiveAndroid's Select: reads rows of a model's table as models.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Tables;

import java.util.List;

public final class Select {

    private Class<? extends Model> type;
    private final Where where = new Where();
    private String orderBy = "";

    /**
     * In this stub, from returns the Select itself, whereas ActiveAndroid's from returns a From
     * object that carries where, orderBy and execute.
     */
    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Select where(String clause, Object... args) {
        where.add(clause, args);
        return this;
    }

    public Select orderBy(String orderBy) {
        this.orderBy = " ORDER BY " + orderBy;
        return this;
    }

    public <T> List<T> execute() {
        return Tables.select(type, "SELECT * FROM " + Tables.table(type) + where + orderBy,
                where.args.toArray());
    }

    /** The first matching row, or null. */
    public <T> T executeSingle() {
        List<T> rows = Tables.select(type, "SELECT * FROM " + Tables.table(type) + where + orderBy
                + " LIMIT 1", where.args.toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean exists() {
        return Tables.number(type, "SELECT EXISTS (SELECT 1 FROM " + Tables.table(type) + where + ")",
                where.args.toArray()) != 0;
    }
}
