package com.apptimize;

/** Whether the walk is inside a variant, whose values apply only when the variant is chosen. */
class TriggerHolder extends TypeConverter<ConvertibleValue, Boolean> {
    TriggerHolder() {
        super(ConvertibleValue.class, false);
    }

    @Override
    protected Boolean convert(ConvertibleValue in) {
        return true;
    }
}
