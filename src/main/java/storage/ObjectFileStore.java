/*
 * Writes one Java-serialized object to a file path and reads it back, creating missing parent
 * folders when writing. Both methods stream straight to or from the file, and try-with-resources
 * closes it.
 */
package storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Java-serialized objects kept in files. */
public final class ObjectFileStore {

    private ObjectFileStore() {
    }

    /** The object stored in the file, or null when there is no file. */
    public static Object readSerializableObjectFromFile(Context context, String path) throws IOException, ClassNotFoundException {
        File file = new File(path);
        // A missing path, or a path that names a folder, reads as null. A file that holds no valid
        // stream throws instead.
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        }
    }

    public static void saveSerializableObjectToFile(Context context, Serializable object, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // Creating the parents first lets a path in a new folder be written. A failed mkdirs
        // becomes an IOException.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        }
    }
}
