package com.obdemex.utils.common;

import java.util.List;
import java.util.Map;

public abstract interface MultiValueMap<K, V> extends Map<K, List<V>> {
    public abstract void add(K key, V value);

    public abstract V getFirst(K key);

    public abstract void set(K key, V value);

    public abstract void setAll(Map<K, V> values);

    public abstract Map<K, V> toSingleValueMap();
}
