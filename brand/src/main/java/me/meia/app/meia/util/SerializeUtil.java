/*
 * Converts Serializable objects to strings and back. Java serialization produces bytes, each byte
 * becomes one character through ISO-8859-1, and the result is URL-encoded as UTF-8.
 * deSerialization undoes these steps in reverse order. Failures are printed, not thrown, and the
 * caller gets null.
 */
package me.meia.app.meia.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 实现对象的序列化和反序列化的工具类
 */

public class SerializeUtil {

    public static String serialize(Object object){

        // An object whose class is not Serializable is only logged, and the method returns null.
        if ( Serializable.class.isAssignableFrom(object.getClass())){
            String serStr = null;
            // 创建字节输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // 创建字节对象输出流
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                // 现在对象转成字节流
                oos.writeObject(object);
                // ISO-8859-1 maps each byte value 0 to 255 to the char with the same code, so the
                // bytes survive the trip. For example, byte 172 becomes char 172 and back.
                serStr = baos.toString("ISO-8859-1");
                //对象转码（这么做是因为在Android中不能直接传送字节流）
                serStr = URLEncoder.encode(serStr,"UTF-8");
                // 关闭字节对象输出流
                oos.close();
                // 关闭字节输出流
                baos.close();
            } catch (IOException e) {
                // The exception is only printed. serStr is returned as it stood when the failure
                // happened.
                e.printStackTrace();
            }
            return serStr;
        } else {
            Log.e(SerializeUtil.class.toString(),object.getClass()+" not implements Serialiable");
        }
        return null;
    }

    /**
     * 反序列化对象
     * @param str
     * @return
     */
    public static Object deSerialization(String str){
        Object newObj = null;
        try {
            // The order is the reverse of serialize: URL-decode first, then recover the bytes
            // through ISO-8859-1.
            String redStr = URLDecoder.decode(str,"UTF-8");
            ByteArrayInputStream bais = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            newObj = ois.readObject();
            ois.close();
            bais.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null when any of the caught exceptions occurs. Callers cast the result themselves,
        // as the tests do for UserInfo.
        return newObj;
    }
}
