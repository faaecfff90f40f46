package db.schema;

/**
 * A column of a SELECT list: a table column by its name, or an expression under an alias
 * (e.g. count(*) AS COUNT_TOTAL).
 */
public final class Column {

    public final String name;
    public final String expression;

    public Column(String name) {
        this(name, null);
    }

    public Column(String name, String expression) {
        this.name = name;
        this.expression = expression;
    }

    @Override
    public String toString() {
        return expression == null ? name : expression + " AS " + name;
    }
}
