/*
 * Reads and writes small text files under a fixed "user0" folder in the app's private files
 * directory. The constants name the files that callers store there. readFile returns the whole
 * content or null; writeFile replaces the content, creating the folder first.
 */
package com.seltatro.snake.helper.util;

import com.seltatro.snake.rtv.RTVHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

/**
 * 文件读写工具类
 */

public class FileUtil {

    public static final String BAN_WORD_FILE = "ban_word.a";
    public static final String CONFIG_FILE = "config.a";
    public static final String PLUGIN_INFO_FILE = "plugin_info.a";
    public static final String RANK_FILE = "rank.a";
    public static final String SHARE_INFO_FILE = "share_info.a";
    public static final String SKIN_FILE = "skin.a";

    /**
     * 用户相关文件夹名
     * */
    private static final String USER_DIR = "user0";

    /**
     * 根据文件名读取文件内容
     *
     * @param fileName 文件名，不能包含路径，比如"abc.xml"
     * */
    public static String readFile(String fileName) {
        try {
            // Example: readFile(CONFIG_FILE) reads <filesDir>/user0/config.a.
            File file = new File(RTVHelper.getApplication().getFilesDir()+"/"+USER_DIR+"/"+ fileName);
            // A missing file, or any read error, returns null; an existing empty file returns "".
            if (file.exists()) {
                // FileReader decodes with the platform default charset, the same one writeFile's
                // OutputStreamWriter uses to encode.
                BufferedReader br = new BufferedReader(new FileReader(file));
                StringBuffer sb = new StringBuffer();
                String s = "";
                // readLine drops line breaks, so the lines come back joined together.
                while ((s = br.readLine()) != null) {
                    sb.append(s);
                }
                br.close();
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据文件名写文件, 如果文件夹不存在，则自动创建
     *
     * @param fileName 文件名，不能包含路径，比如"abc.xml"
     * @param data 要写入的内容
     * */
    public static void writeFile(String fileName, String data) {
        try {
            File file = new File(RTVHelper.getApplication().getFilesDir()+"/"+USER_DIR+"/"+ fileName);
            // mkdirs creates user0 on the first write and leaves an existing folder alone.
            file.getParentFile().mkdirs();
            // append=false truncates the file, so each write replaces the previous content. Errors
            // are printed and swallowed, so callers can't tell that a write failed.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false)));
            bw.write(data);
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
