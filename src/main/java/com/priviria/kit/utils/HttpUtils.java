/*
 * Performs a blocking HTTP GET and returns the whole response body as a string. It reads the
 * stream in 4096-byte chunks into memory, with 5-second connect and read timeouts. getInputStream
 * throws IOException for error statuses such as 404, so those end in an exception rather than a
 * body.
 */
package com.priviria.kit.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtils {
    public static String get(String urlStr) throws MalformedURLException, IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        //设置连接超时时间和读取超时时间
        conn.setReadTimeout(5000);
        conn.setConnectTimeout(5000);
        InputStream inputStream = null;
        try {
            // The request is sent here, so the timeouts and method must already be set.
            inputStream = conn.getInputStream();
            // 封装一个字节数组输出流
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // 先定义一个字节数字存储数据
            byte[] buffer = new byte[4096];
            int len = 0;

            // 每次读取数据content
            while ((len = inputStream.read(buffer)) != -1) {
                // 在字节数组输出流中写出数据
                byteArrayOutputStream.write(buffer, 0, len);
            }

            // toString decodes the bytes with the platform default charset, not any charset the
            // response declares.
            return byteArrayOutputStream.toString();
        } finally {
            // The stream and the connection are released whether the read succeeds or fails.
            if (inputStream != null) {
                inputStream.close();
            }
            conn.disconnect();
        }
    }
}
