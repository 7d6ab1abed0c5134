/*
 * Declares a map whose values are lists, with single-value add, getFirst, set and setAll
 * operations and a flattening to one value per key.
 */
package com.obdemex.utils.common;

import java.util.List;
import java.util.Map;

public interface MultiValueMap<K, V> extends Map<K, List<V>> {
    public void add(K key, V value);

    public V getFirst(K key);

    public void set(K key, V value);

    public void setAll(Map<K, V> values);

    public Map<K, V> toSingleValueMap();
}
