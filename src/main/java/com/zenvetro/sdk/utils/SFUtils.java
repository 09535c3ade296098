/*
 * Keeps one string in the app-private file FILE_NAME and reads it back. save replaces the whole
 * file each time, and load returns only the file's first line. I/O errors are printed and
 * swallowed: a failed save leaves nothing behind, and load then returns its default "".
 */
package com.zenvetro.sdk.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SFUtils {
    private static final String TAG = "SFUtils";

    /**
     * 存储的文件名称
     */
    public static final String FILE_NAME = "zenvetro_data";

    /**
     * 保存数据到本地，多次保存则覆盖
     *
     * @param context 上下文
     * @param data 要保存的数据
     */
    public static void save(Context context, String data) {
        BufferedWriter output = null;
        try {
            // MODE_PRIVATE without the append flag truncates the file, so each save replaces the
            // earlier data; the writer uses the platform default charset.
            FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            output = new BufferedWriter(new OutputStreamWriter(out));
            output.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Closing flushes the buffered writer; skipping it could leave the written text in
            // memory and the file empty.
            if(output!=null){
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }




    /**
     * 加载数据
     *
     * @param context 上下文
     * @return 返回保存的数据，本地没有数据返回空字符串
     */
    public static String load(Context context) {
        BufferedReader input = null;
        // Returned as is when the file does not exist, since that failure is an IOException caught
        // below.
        String json = "";
        try {
            // 打开文件
            FileInputStream in = context.openFileInput(FILE_NAME);
            input = new BufferedReader(new InputStreamReader(in));// 缓冲流
            // Only text up to the first line break is returned, so data saved with newlines comes
            // back cut short; an empty file makes readLine return null.
            json = input.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(input!=null){
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}
