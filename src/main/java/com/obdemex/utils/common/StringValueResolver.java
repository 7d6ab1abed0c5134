package com.obdemex.utils.common;

public abstract interface StringValueResolver {
    public abstract String resolveStringValue(String strVal);
}
