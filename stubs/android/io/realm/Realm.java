/*
 * Stand-in for Realm for Android (io.realm:realm-android-library), which needs its own Gradle
 * bytecode transformer and a native library built for devices, and so can't load here. A small
 * working replacement with the members that the app calls: one stored object per primary key and
 * class, kept in memory and written to a file under the app's files folder after each transaction
 * (the models are Serializable). getDefaultInstance hands out the same instance and counts its
 * references; close gives one back, and the instance is closed when none is left.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static File filesDir;
    private static RealmConfiguration defaultConfiguration = new RealmConfiguration.Builder().build();
    private static Realm defaultInstance;

    private final File file;
    private int references;
    private HashMap<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
        defaultInstance = null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        defaultInstance = null;
    }

    /**
     * The instance of the default file; Realm.init must have been called.
     */
    public static synchronized Realm getDefaultInstance() {
        if (filesDir == null) {
            throw new IllegalStateException("Call Realm.init(Context) before calling this method.");
        }
        if (defaultInstance == null) {
            defaultInstance = new Realm(new File(filesDir, defaultConfiguration.fileName), defaultConfiguration);
        }
        defaultInstance.references++;
        return defaultInstance;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /**
     * How many references to the instance of the configuration are open.
     */
    public static synchronized int getLocalInstanceCount(RealmConfiguration configuration) {
        return configuration == defaultConfiguration && defaultInstance != null ? defaultInstance.references : 0;
    }

    /**
     * Gives back one reference; with none left the instance is closed, and the next
     * getDefaultInstance reads the file again.
     */
    public void close() {
        synchronized (Realm.class) {
            if (references > 0 && --references == 0 && defaultInstance == this) {
                defaultInstance = null;
            }
        }
    }

    private void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    @SuppressWarnings("unchecked")
    private Realm(File file, RealmConfiguration configuration) {
        this.file = file;
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            tables = (HashMap<Class<?>, LinkedHashMap<Object, RealmObject>>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            if (!configuration.deleteRealmIfMigrationNeeded) {
                throw new IllegalStateException("Migration is needed for " + file, e);
            }
            file.delete();
        }
    }

    /**
     * Runs the transaction, then writes the data to its file.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        transaction.execute(this);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores the object under its primary key, replacing the one stored there, and returns the
     * stored object: a copy, unless the object given is the stored one.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        LinkedHashMap<Object, RealmObject> table = table(object.getClass());
        Object key = fieldValue(object, primaryKey(object.getClass()));
        if (table.get(key) == object) {
            return object;
        }
        E copy = copy(object);
        table.put(key, copy);
        return copy;
    }

    /**
     * Detached copies of the objects.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    public void deleteAll() {
        tables.clear();
    }

    LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        return table;
    }

    void delete(RealmObject object) {
        table(object.getClass()).remove(fieldValue(object, primaryKey(object.getClass())));
    }

    static String primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field.getName();
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + object.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return (E) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
