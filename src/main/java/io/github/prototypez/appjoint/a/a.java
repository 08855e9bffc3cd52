package io.github.prototypez.appjoint.a;

import java.util.HashMap;
import java.util.Map;

/**
 * A map under two keys: a(k1, k2) reads, a(k1, k2, v) writes. AppJoint keys it by interface and
 * binding name.
 */
public class a<K1, K2, V> {
    private final Map<K1, Map<K2, V>> map = new HashMap<>();

    public V a(K1 k1, K2 k2) {
        Map<K2, V> inner = map.get(k1);
        return inner == null ? null : inner.get(k2);
    }

    public void a(K1 k1, K2 k2, V v) {
        Map<K2, V> inner = map.get(k1);
        if (inner == null) {
            inner = new HashMap<>();
            map.put(k1, inner);
        }
        inner.put(k2, v);
    }
}
