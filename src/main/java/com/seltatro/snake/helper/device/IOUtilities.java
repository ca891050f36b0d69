/*
 * Static helpers for moving bytes and text between streams, files and directories, closing
 * resources without raising, copying or deleting file trees, and saving a Bundle as raw Parcel
 * bytes. The read and copy methods share one 4096-byte buffer loop. readString backs
 * readFileToString and readAsset, and copy backs readBundle. The directory-deletion overloads all
 * end in one of three recursive walkers: deleteDirectory(File, boolean) or one of the two filtered
 * deleteMatching methods, and differ only in whether the starting directory is removed. No state
 * is kept between calls.
 */
package com.seltatro.snake.helper.device;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

import org.apache.http.util.CharArrayBuffer;

/**
 * 
 * IO相关函数库集合
 */
public final class IOUtilities {
	
    private static final String TAG = "IOUtilities";

    /**
     * Chunk size for every read loop here; a 10,000-byte stream is read as 4096 + 4096 + 1808
     * bytes.
     */
    private static final int BUFFER_SIZE = 4096;
    
    //输入流复制到输出流
    public static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int nRead=0;
        // read returns -1 only at end of stream, and each short read is written exactly as
        // received; neither stream is closed, so the caller still owns both.
        while ((nRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, nRead);
        }
    }
    
    /**
     * A null database is ignored and any exception from close is swallowed.
     */
    public static void closeQuietly(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            }
            catch (Exception ignored) {
            }
        }
    }
    
    public static void closeQuietly(Cursor cursor) {
        if(cursor != null){
        	try{
        		cursor.close();
        	}catch(Exception ignored){
        		
        	}
        }
    }

    //关闭
    public static void closeQuietly(Closeable closeable) {
        // Only IOException is swallowed here; a RuntimeException thrown by close still reaches the
        // caller.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
    
    /**
     * 读取流的文本
     */
    public static String readString(InputStream in, String enc)
            throws IOException {
        InputStreamReader reader = new InputStreamReader(in, enc);
        // available() only sizes the initial capacity; the buffer grows as characters are
        // appended, so a result of 0 is fine.
        CharArrayBuffer buffer = new CharArrayBuffer(in.available());
        try {
            char[] tmp = new char[BUFFER_SIZE];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
            
            int startPos=0;
            // A UTF-8 byte-order mark decodes to U+FEFF as the first character and is dropped, but
            // only when enc equals "utf-8" ignoring case; a name such as "UTF8" keeps it.
            if ("utf-8".equalsIgnoreCase(enc) && buffer.length() > 0
                    && buffer.charAt(0) == 0xfeff) {
                startPos=1;
            }
            return buffer.substring(startPos, buffer.length());
        } finally {
            // Closing the reader also closes in, so the caller's stream is both consumed and
            // closed.
            closeQuietly(reader);
        }
    }
    
    /**
     * 写文本到文件
     */
    public static void writeString(File file, String data, String encoding)
            throws Throwable {
        OutputStreamWriter outw = null;
        try {
            // FileOutputStream overwrites any existing content; if construction throws, outw stays
            // null and closeQuietly ignores it.
            outw = new OutputStreamWriter(new FileOutputStream(file),
                    encoding);
            outw.write(data);
        } finally {
            closeQuietly(outw);
        }
    }

    //复制文件到另一个文件
    public static void copyFile(File src, File dest) throws IOException {
        // A missing source is silently skipped; dest is created or overwritten and both channels
        // close even if transferTo throws.
        if (src.exists()) {
            try (FileChannel srcChannel = new FileInputStream(src).getChannel();
                 FileChannel dstChannel = new FileOutputStream(dest).getChannel()) {
                srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            }
        }
    }
    
    //删除文件
    public static void deleteFile(File file,boolean bWait) {
        // When delete returns false, for example on a non-empty directory, the shell command rm
        // -rf is run on the path; with bWait false this returns while that process may still be
        // running, and errors are only printed.
        if(!file.delete()) {
        	try {
				java.lang.Process p = Runtime.getRuntime().exec(new String[]{"rm", "-rf", file.toString()});
				if(bWait) {
					p.waitFor();
				}
        	} catch(IOException e) {
        		e.printStackTrace();
        	} catch(InterruptedException e) {
        		e.printStackTrace();
        	}       	
        }
    }    
    
    //删除文件,等待命令执行
    public static void deleteFile(File file) {
    	deleteFile(file,true);
    }
    
    //删除文件夹
    public static void deleteDirectory(String path,boolean bWait) {
    	deleteDirectory(new File(path),bWait);
    }
    
    //删除文件夹
    public static void deleteDirectory(String path) {
        deleteDirectory(new File(path));
    }
    
    /**
     * 如果目录不存在,创建新的
     */
    public static boolean ensureDirectory(File dir) {
        // An existing path returns true even when it is a plain file; mkdirs also creates missing
        // parents.
        if (dir == null) {
            return false;
        } else if (dir.exists()) {
            return true;
        }
        return dir.mkdirs();
    }
    
    //复制文件夹
    public static void copyDirectory(File src, File dest) throws IOException {
        if (src.exists()) {
            // The mkdirs result is not checked; each child is copied under the same name, and a
            // null listing copies nothing.
            dest.mkdirs();
            File[] files = src.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        copyDirectory(file, new File(dest, file.getName()));
                    } else {
                        copyFile(file, new File(dest, file.getName()));
                    }
                }
            }
        }
    }
    
    //读取流的字节数组
    public static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            return baos.toByteArray();
        } finally {
            // Unlike copy, this closes the input stream once reading ends or fails.
            closeQuietly(is);
        }
    }
    
    /**
     * 清空一个目录
     */
    public static void clearDirectory(File dir) {
        // Passes false, so the directory itself is kept; see the recursive deleteDirectory for
        // what remains of subdirectories.
        deleteDirectory(dir,false);
    }
    
    /**
     * 删除目录下匹配的文件,不含目录本身
     */
    public static void deleteMatching(File dir, FilenameFilter fileFilter) {
        deleteMatching(dir, false, fileFilter);
    }

    /**
     * 删除目录下匹配的文件,不含目录本身
     */
    public static void deleteMatching(File dir, FileFilter fileFilter) {
        deleteMatching(dir, false, fileFilter);
    }

    /**
     * 删除文件夹
     */
    public static void removeDirectory(String path) {
        deleteDirectory(new File(path));
    }
    
    /**
     * 删除文件夹
     */
    public static void deleteDirectory(File file) {
        deleteDirectory(file,true);
    }
    
    //删除文件树
    public static void deleteTree(File root, FileFilter fileFilter) {
        deleteMatching(root, true, fileFilter);
    }

    //删除文件树
    public static void deleteTree(File root, FilenameFilter filenameFilter) {
        deleteMatching(root, true, filenameFilter);
    }
    
    //删除文件夹
    public static void deleteDirectory(File file,boolean deleteSelf) {
        // A null or non-directory argument deletes nothing, so this never removes a plain file.
        // Children are deleted before their parent because File.delete fails on a non-empty
        // directory.
        if (file == null || !file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File child : files) {
                if (child.isDirectory()) {
                    // deleteSelf is passed down, so with false every subdirectory stays as an
                    // empty shell: clearing a/ holding b/c.txt leaves a/b empty.
                    deleteDirectory(child, deleteSelf);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }
    
    public static void deleteMatching(File root, boolean deleteSelf,  FileFilter fileFilter) {
        if (root == null || !root.isDirectory()) {
            return;
        }
        // The filter is applied at each level to directories as well, so a subdirectory is
        // descended into only if it matches itself.
        File[] files = root.listFiles(fileFilter);
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteMatching(child, deleteSelf, fileFilter);
                } else {
                    child.delete();
                }
            }
        }
        // The root is deleted whether or not it matched the filter, but File.delete succeeds only
        // if every child was removed.
        if (deleteSelf) {
            root.delete();
        }
    }
    
    public static void deleteMatching(File root, boolean deleteSelf, FilenameFilter filenameFilter) {
        if (root == null || !root.isDirectory()) {
            return;
        }
        
        // Same walk as the FileFilter version, except that the filter receives the parent
        // directory and the child's name.
        File[] files = root.listFiles(filenameFilter);
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteMatching(child, deleteSelf, filenameFilter);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            root.delete();
        }
    }
    
    /**
     * 创建独特的文件夹,当父目录存在同名文件夹则自动命名,如path/name(2) 或 false,如果父目录不存在
     */
    public static boolean createUniqueDirectory(File base) {
        if (base == null) {
            return false;
        }
        // If path/name exists, path/name(1) is tried next, then path/name(2), until a free name is
        // found.
        int i = 1;
        File file = base;
        while (file.exists()) {
            file = new File(base.getParent(), base.getName() + "(" + i
                    + ")");
            i++;
        }
        // mkdir does not create parents, so this returns false when the parent directory is
        // missing.
        return file.mkdir();
    }
    
    public static String readFileToString(String filename) {
        
        FileInputStream is = null;
        try {
            is = new FileInputStream(filename);
            // Any Exception or OutOfMemoryError yields null; readString has already closed the
            // stream, so the finally block only closes it a second time.
            return readString(is, "utf-8");
        } catch (Exception e) {
            
        }
        catch (OutOfMemoryError e) {
            
        }
        finally {
            IOUtilities.closeQuietly(is);
        }
        return null;
    }
    
    
    //截尾函数,空文件直接返回true
    public static boolean truncateFile(File file) throws Throwable {
    	
    	// A missing file returns false and an empty one returns true without being opened.
    	if(file==null || !file.exists()){
    		return false;
    	}
    	if(file.length()==0){
    		return true;
    	}
    	
    	BufferedOutputStream outStream=null;
    	boolean ret=true;
    	try {
			// Opening without append truncates the file to zero length; the empty write adds
			// nothing.
			outStream=new BufferedOutputStream(new FileOutputStream(file));
			outStream.write("".getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			ret=false;
		} catch (IOException e) {
			ret=false;
		}finally{
			IOUtilities.closeQuietly(outStream);
		}
    	
    	return ret;
    }
    
    public static String readAsset(Context ctx, String name) {
        String ret;
        // An empty name and any read failure both give "", so a missing asset looks the same as an
        // empty one.
        if (TextUtils.isEmpty(name)) {
            ret = "";
        } else {
            try {
                ret = readString(ctx.getAssets().open(name), "utf-8");
            } catch (Exception e) {
                ret = "";
            }
        }
        return ret;
    }
    
    /**
     * 将Bundle写入到文件流
     * @param savedInstanceState
     * @param out
     * @throws IOException 
     */
    public static void writeBundle(Bundle savedInstanceState, OutputStream out) throws IOException {
    	//先序列化成Parcel
		Parcel p = Parcel.obtain();
		// Only the marshalled Parcel bytes are written, with no length prefix, and out is left
		// open; readBundle therefore expects exactly these bytes through to end of stream.
		savedInstanceState.writeToParcel(p, 0);
		//在将Parcel写入到文件流
		out.write(p.marshall());
		p.recycle();
    }
    
    /**
     * 从文件流中读取Bundle
     */
    public static Bundle readBundle(InputStream in) throws IOException {
    	//从文件流中读出字节数组
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// Reads in to its end without closing it.
    	copy(in, baos);
    	//将字节数组反序列化成Parcel
    	Parcel p = Parcel.obtain();
    	byte[] buffer = baos.toByteArray();
		p.unmarshall(buffer, 0, buffer.length);
		// The position is reset to 0 so that readFromParcel starts at the first unmarshalled byte
		// instead of the end.
		p.setDataPosition(0);
		Bundle bundle = new Bundle();
		bundle.readFromParcel(p);
		p.recycle();
		return bundle;
    }

    
    public static InputStreamReader newUtf8Reader(InputStream input) {
        InputStreamReader ret;
        try {
            // Java requires every runtime to support UTF-8, so the fallback to the platform
            // default charset is not expected to run.
            ret = new InputStreamReader(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ret = new InputStreamReader(input);
        }
        return ret;
    }
    
    public static OutputStreamWriter newUtf8Writer(OutputStream output) {
        OutputStreamWriter ret;
        try {
            ret = new OutputStreamWriter(output, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ret = new OutputStreamWriter(output);
        }
        return ret;
    }
    
}
