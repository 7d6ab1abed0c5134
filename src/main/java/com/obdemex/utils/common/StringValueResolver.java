/*
 * Declares one method that maps a string to a resolved string value.
 */
package com.obdemex.utils.common;

public interface StringValueResolver {
    public String resolveStringValue(String strVal);
}
