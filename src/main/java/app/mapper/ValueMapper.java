/*
 * Adapts the generic Transformer call to ValueEncoder.encode by casting each argument to
 * ValueHolder.
 */
package app.mapper;

import function.Transformer;

import value.ValueHolder;

class ValueMapper implements Transformer {

    public static final ValueMapper INSTANCE = new ValueMapper();

    public ValueMapper() {}

    @Override
    public Object invoke(Object value) {
        // A non-ValueHolder argument throws ClassCastException here; null passes the cast
        // unchanged.
        return ValueEncoder.encode((ValueHolder) value);
    }
}
