/*
 * Turns objects and lists into Base64 text with Java serialization and back, so they can be stored
 * as strings. The write methods serialize into a byte array, encode it with Base64.DEFAULT and
 * close the stream; the read methods decode the text and read one object.
 */
package com.renrorex.fs.Utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 对象和String相互转换
 */
public class SerializableUtil {

    /**
     * There is no null check: a null list is written as a serialized null, and a non-Serializable
     * element makes writeObject throw NotSerializableException.
     */
    public static <E> String list2String(List<E> list) throws IOException {
        String productBase64;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(list);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT adds line breaks, which decode accepts; the output is ASCII, so the
        // default charset leaves it unchanged.
        productBase64 = new String(Base64.encode(bytes, Base64.DEFAULT));
        objectOutputStream.close();
        return productBase64;
    }

    public static String obj2Str(Object object) throws IOException {
        String productBase64;
        // null maps to an empty string, which str2Obj maps back to null.
        if (object == null) {
            return "";
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        productBase64 = new String(Base64.encode(bytes, Base64.DEFAULT));
        objectOutputStream.close();
        return productBase64;
    }

    public static Object str2Obj(String string) throws IOException {
        Object product = null;
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            byte[] base64Bytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(arrayInputStream);
            product = objectInputStream.readObject();
        } catch (Exception e) {
            // Any failure, including bad Base64 or a missing class, comes out as an IOException.
            throw new IOException(e);
        }


        return product;
    }


    public static <E> List<E> string2List(String string) throws IOException {
        List<E> list = null;
        // Unlike str2Obj, a null string throws NullPointerException and bad Base64 throws
        // IllegalArgumentException unwrapped; only ClassNotFoundException is wrapped.
        try {
            byte[] base64Bytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(arrayInputStream);
            // The cast is unchecked, so a wrong element type only fails when an element is used.
            list = (List<E>) objectInputStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }


        return list;
    }

}
