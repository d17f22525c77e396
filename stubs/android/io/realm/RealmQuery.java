/*
 * Part of the stand-in for Realm for Android (see Realm.java): a query over the stored objects of
 * one class, with the members that the app calls.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Long> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * Keeps the objects whose numeric field equals the value.
     */
    public RealmQuery<E> equalTo(String fieldName, long value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    private List<E> matches() {
        List<E> result = new ArrayList<>();
        for (RealmObject object : realm.table(clazz).values()) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                match = ((Number) Realm.fieldValue(object, fields.get(i))).longValue() == values.get(i);
            }
            if (match) {
                result.add((E) object);
            }
        }
        return result;
    }

    public E findFirst() {
        List<E> result = matches();
        return result.isEmpty() ? null : result.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, matches());
    }

    public RealmResults<E> findAllSorted(final String fieldName, Sort sortOrder) {
        List<E> result = matches();
        Comparator<E> comparator = new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                return ((Comparable<Object>) Realm.fieldValue(a, fieldName)).compareTo(Realm.fieldValue(b, fieldName));
            }
        };
        Collections.sort(result, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        return new RealmResults<>(realm, result);
    }

    /**
     * The largest value of the numeric field, or null when nothing matches.
     */
    public Number max(String fieldName) {
        Long max = null;
        for (E object : matches()) {
            // Realm's own max returns the field's type, such as a Double for a double field, but
            // this stub cuts every value to a long, so a fraction is lost.
            long value = ((Number) Realm.fieldValue(object, fieldName)).longValue();
            if (max == null || value > max) {
                max = value;
            }
        }
        return max;
    }

    public long count() {
        return matches().size();
    }
}
