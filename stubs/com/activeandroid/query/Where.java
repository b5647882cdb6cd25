// Part of the ActiveAndroid stand-in: the WHERE clauses of a query and their arguments.
package com.activeandroid.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Where {

    private final StringBuilder sql = new StringBuilder();
    final List<Object> args = new ArrayList<>();

    /** Adds a clause, kept as written; several clauses must all hold. */
    void add(String clause, Object[] values) {
        sql.append(sql.length() == 0 ? " WHERE (" : " AND (").append(clause).append(')');
        args.addAll(Arrays.asList(values));
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
