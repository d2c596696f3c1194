/*
 * Type converter for ConvertibleValue that hands each value back unchanged, passing null as the
 * superclass's second argument.
 */
package com.apptimize;

/**
 * Converter that returns its input unchanged.
 */
class IdentityConverter extends TypeConverter<ConvertibleValue, ConvertibleValue> {

	public IdentityConverter() {
		super(ConvertibleValue.class, null);
	}

    @Override
    protected ConvertibleValue convert(ConvertibleValue value) {
        return value;
    }
}
