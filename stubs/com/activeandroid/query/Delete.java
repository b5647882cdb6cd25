// Stand-in for ActiveAndroid's Delete: removes the rows of a model's table that match.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Tables;

public final class Delete {

    private Class<? extends Model> type;
    private final Where where = new Where();

    public Delete from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Delete where(String clause, Object... args) {
        where.add(clause, args);
        return this;
    }

    public void execute() {
        Tables.execute(type, "DELETE FROM " + Tables.table(type) + where, where.args.toArray());
    }
}
