package com.apptimize;

/**
 * Condition operators; the wire name of each is its constant name.
 */
public enum Operator {
    EQUALS, NOT_EQUALS, MATCHES_REGEX, NOT_MATCHES_REGEX,
    GREATER_THAN, GREATER_OR_EQUAL, LESS_THAN, LESS_OR_EQUAL, IS_TRUE,
    ANY_AT_LEAST, ANY_OF, NONE_OF, ANY_IN_SET,
    ALL_OF, ANY_OF_GROUP, NOT_GROUP, NONE_OF_GROUP, NOT_ALL_OF_GROUP,
    IS_MISSING, EXISTS, HAS_ATTRIBUTE, NOT_HAS_ATTRIBUTE, VALID_OPERATOR, INVALID_OPERATOR,
    UNKNOWN;

    /**
     * Returns the operator with the given wire name, or UNKNOWN.
     */
    public static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator.toString().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
