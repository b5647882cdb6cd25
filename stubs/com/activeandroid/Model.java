// Stand-in for ActiveAndroid's Model: a row of the table named by the subclass's @Table,
// holding the subclass's @Column fields.
package com.activeandroid;

public abstract class Model {

    /** The row's Id, or null while the model is not stored. */
    Long rowId;

    /** Inserts the row, or updates it when it has an id; returns the id. */
    public Long save() {
        // Re-inserts when the update misses; ActiveAndroid does not.
        if (rowId == null || Tables.update(this) == 0) {
            rowId = Tables.insert(this);
        }
        return rowId;
    }

    /** Deletes the row, if it is stored. */
    public void delete() {
        if (rowId != null) {
            Tables.execute(getClass(), "DELETE FROM " + Tables.table(getClass()) + " WHERE Id = ?",
                    rowId);
            rowId = null;
        }
    }
}
