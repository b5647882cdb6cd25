// Stand-in for ActiveAndroid's Update: sets columns of the rows of a model's table that match.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Tables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Update {

    private final Class<? extends Model> type;
    private String set = "";
    private final List<Object> setArgs = new ArrayList<>();
    private final Where where = new Where();

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    /** The SET part as written, such as "name = ?, url = ?", with its values. */
    public Update set(String set, Object... args) {
        this.set = set;
        setArgs.clear();
        setArgs.addAll(Arrays.asList(args));
        return this;
    }

    public Update where(String clause, Object... args) {
        where.add(clause, args);
        return this;
    }

    public void execute() {
        List<Object> args = new ArrayList<>(setArgs);
        args.addAll(where.args);
        Tables.execute(type, "UPDATE " + Tables.table(type) + " SET " + set + where, args.toArray());
    }
}
