/*
 * Turns a Serializable object into Base64 text and back using Java object serialization, so that
 * an object can be kept in string storage. The two methods are inverses of each other. serialize
 * yields an empty string for a null object, and deserialize yields null for null or empty input.
 */
package cn.com.rallato.ii.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCodec {
	 /**
     * Base64 string to object
     */
    public static Object deserialize(String str) throws IOException {
        Object targetObject = null;
        if (!TextUtils.isEmpty(str)) {
            // Base64.DEFAULT decoding tolerates the line breaks that the DEFAULT encoding in
            // serialize inserts every 76 characters.
            byte[] buffer = Base64.decode(str.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream objectInputStream = new ObjectInputStream(bais);
            try {
                // When the class is missing at read time, the error is logged and null is returned
                // instead of throwing.
                targetObject = objectInputStream.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                objectInputStream.close();
                bais.close();
            }
        }
        return targetObject;
    }

    /**
     * object to Base64 string
     */
    public static String serialize(Serializable object) throws IOException {
        String bytes = "";
        if (object != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(baos);
            objectOutputStream.writeObject(object);
            bytes = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            objectOutputStream.close();
            baos.close();
        }
        return bytes;
    }
}
