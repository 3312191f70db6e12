/*
 * Builds the text of an SQL WHERE clause from field names, operators and values, for use in
 * Android database queries. Each static factory makes one comparison and formats its value through
 * toSafeString, so String values come out quoted and escaped while other objects use their own
 * toString. and and or then fold a second Where into the receiver, wrap both sides in parentheses,
 * and return the receiver so calls can be chained. toString hands back the finished text, and
 * field names are inserted unchanged.
 */
package com.renrotor.nowconferlite.contacts;

import android.database.DatabaseUtils;

import java.util.List;

final class Where {
    /**
     * Holds the clause built so far; and and or replace it with a wrapped copy rather than
     * appending to it.
     */
    private StringBuilder where;
    /**
     * Word operators carry surrounding spaces so they do not run into the field or value, while
     * symbolic ones are joined directly, as in age>=18.
     */
    private enum Operator {
        Equal("="),
        NotEqual("!="),
        GreaterThan(">"),
        GreaterThanOrEqual(">="),
        LessThan("<"),
        LessThanOrEqual("<="),
        Like(" LIKE "),
        NotLike(" NOT LIKE "),
        Is(" IS "),
        IsNot(" IS NOT "),
        In(" IN "),
        NotIn(" NOT IN ");

        private final String value;

        Operator(String value) {
            this.value = value;
        }

        public String toString(){
            return value;
        }
    }

    private Where(final String field, final String value,final Operator operator){
        where = new StringBuilder(field).append(operator.toString()).append(value);
    }

    /**
     * A list renders as a parenthesised, comma-separated set: in("id", [1, 2]) gives id IN (1, 2),
     * and an empty list gives id IN ().
     */
    private Where(final String field,final List<?> values,final Operator operator){
        where = new StringBuilder(field).append(operator).append("(");
        boolean isFirst = true;
        for (Object value:values){
            if (isFirst)
                isFirst = false;
            else
                where.append(", ");
            where.append(toSafeString(value));
        }
        where.append(")");
    }
    static Where in(final String field,final List<?> values){
        return new Where(field,values,Operator.In);
    }
    /**
     * The text after IN is appended unchanged, so it must already carry its own parentheses, such
     * as a subquery in brackets.
     */
    static Where in(final String field,final String sql){
        return new Where(field,sql,Operator.In);
    }
    static Where notIn(final String field,final List<?> values){
        return new Where(field,values,Operator.NotIn);
    }
    static Where greaterThan(final String field,final List<?> values){
        return new Where(field,values,Operator.GreaterThan);
    }
    static Where equalTo(final String field,final Object value){
        return new Where(field, toSafeString(value),Operator.Equal);
    }
    // LIKE patterns are single-quoted literals, so embedded quotes are doubled
    static Where startsWith(final String field,final Object value){
        return new Where(field, String.format("'%s%%'", value.toString().replace("'", "''")),Operator.Like);
    }

    static Where endsWith(final String field,final Object value){
        return new Where(field,String.format("'%%%s'",value.toString().replace("'", "''")),Operator.Like);
    }

    static Where contains(final String field,final Object value){
        return new Where(field,String.format("'%%%s%%'",value.toString().replace("'", "''")),Operator.Like);
    }

    static Where doesNotStartWith(final String field,final Object value){
        return new Where(field,String.format("'%s%%'",value.toString().replace("'", "''")),Operator.NotLike);
    }

    static Where notEqualTo(final String field,final Object value){
        return new Where(field,toSafeString(value),Operator.NotEqual);
    }

    static Where greaterThan(final String field,final Object value){
        return new Where(field,toSafeString(value),Operator.GreaterThan);
    }
    static Where greaterThanOrEqual(final String field,final Object value){
        return new Where(field,toSafeString(value),Operator.GreaterThanOrEqual);
    }
    static Where lessThan(final String field,final Object value){
        return new Where(field,toSafeString(value),Operator.LessThan);
    }
    static Where lessThanOrEqual(final String field,final Object value){
        return new Where(field,toSafeString(value),Operator.LessThanOrEqual);
    }
    static Where is(final String field,final Object value){
        return new Where(field,toSafeString(value),Operator.Is);
    }
    static Where isNot(final String field,final Object value){
        return new Where(field,toSafeString(value),Operator.IsNot);
    }
    /**
     * sqlEscapeString wraps a string in single quotes and doubles any quote inside it, so
     * equalTo("name", "O'Neil") gives name='O''Neil'. Numbers and other objects are written bare,
     * and a null value throws NullPointerException.
     */
    private static String toSafeString(Object obj){
        return obj instanceof String ? DatabaseUtils.sqlEscapeString(obj.toString()) : obj.toString();
    }
    /**
     * Changes and returns this, so a.and(b).or(c) yields ( ( a AND b ) OR c ); the parentheses
     * keep each pair grouped whatever SQL's precedence would do.
     */
    Where and(final Where lastWhere){
        where = new StringBuilder(String.format("( %s AND %s )",where.toString(),lastWhere.toString()));
        return this;
    }
    Where or(final Where lastWhere){
        where = new StringBuilder(String.format("( %s OR %s )",where.toString(),lastWhere.toString()));
        return this;
    }
    @Override
    public String toString(){
        return where.toString();
    }
}
