/*
 * Reads and writes whole text files by path with static helpers. Each helper opens its own stream.
 * Read failures are printed instead of thrown, so callers get null or an empty string rather than
 * an exception.
 */
package ctrip.vbooking.link.vbk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class FileUtil {
    /**
     * 创建一个指定路径的文件
     *
     * @param fileName (e.g. "myFolder/myFile.txt")
     * @return boolean
     */
    public static boolean createFileInSDCardRoot(String fileName) throws IOException {
        File file = new File(fileName);
        // Returns false without error when the file already exists, and throws IOException when
        // the parent directory does not exist.
        return file.createNewFile();
    }

    /**
     * 读取一行文本
     */
    public static String readALine(String fileName) {
        String readline = null;
        InputStreamReader inputStreamReader = null;

        try {
            File file = new File(fileName);
            inputStreamReader = new InputStreamReader(new FileInputStream(file));
            BufferedReader br = new BufferedReader(inputStreamReader);
            // Only the first line is read. The result is null for an empty file or when opening
            // the file fails.
            readline = br.readLine();
            if (readline != null) {
                inputStreamReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readline;

    }

    public static String readAll(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            File file = new File(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
            BufferedReader br = new BufferedReader(inputStreamReader);
            String readline = "";
            while ((readline = br.readLine()) != null) {
                // Line terminators are dropped, so a file holding the lines "a" and "b" yields
                // "ab".
                stringBuilder.append(readline);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static void WriteStringToFile(String filePath, String content) {
        PrintStream printStream = null;
        try {
            File file = new File(filePath);
            printStream = new PrintStream(new FileOutputStream(file));
            // The stream is opened without append mode, so any existing file is overwritten.
            // println adds a line separator after the content.
            printStream.println(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (printStream != null) {
                printStream.close();
            }
        }
    }

}
