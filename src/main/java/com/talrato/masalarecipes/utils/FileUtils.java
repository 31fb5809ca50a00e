/*
 * Helpers that place files in the app's external Downloads directory: Base64 string writing and
 * reading, HTTP download through the HttpRequest library, plain file copying, plus AES/CBC
 * encryption and decryption of byte arrays with a SecretKey. Every path is built the same way,
 * from getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) plus a caller-given name, so one
 * method can read what another wrote. Failures are mostly logged and swallowed: writing returns
 * silently, reading decodes whatever its buffer holds, and download and copy return null.
 */
package com.talrato.masalarecipes.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * For writing and reading Base64-encoded files.
 *
 */
public class FileUtils
{
    public static final String TAG = "FileUtils";
    
    private final static String key = "";
    /**
     * Algorithm name used only when encodeFile rebuilds its key spec.
     */
    private final static String algorithm = "AES";

    /**
     * Base64-encodes file content and writes it to file.
     *
     * @param context Context.
     * @param fileName Name of the file.
     * @param fileContents Contents of the file.
     */
    public static void writeStringAsFile(Context context, final String fileName, final String fileContents)
    {
        try
        {
            final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            // getBytes() here and new String() in readFileAsString both use the platform default
            // charset, so text round-trips only under the same default encoding.
            final byte [] filesBytes = Base64.encode(fileContents.getBytes(), Base64.DEFAULT);
            // FileOutputStream replaces any existing file of that name. The inner finally closes
            // the stream even if the write fails, and the outer catch only logs.
            final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try
            {
                bos.write(filesBytes);
                bos.flush();
            }
            finally
            {
                bos.close();
            }
        }
        catch (IOException e)
        {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Reads a file and returns the Base64-decoded string.
     *
     * @param context Context.
     * @param fileName Name of the file.
     */
    public static String readFileAsString(Context context, final String fileName)
    {
        final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // File.length() returns 0 for a missing file, so the buffer is empty in that case and
        // nothing is thrown to the caller.
        final int size = (int)file.length();
        final byte[] contents = new byte[size];
        BufferedInputStream buf;
        try
        {
            buf = new BufferedInputStream(new FileInputStream(file));
            try
            {
                try
                {
                    buf.read(contents);
                }
                finally
                {
                    buf.close();
                }
            }
            catch (IOException e)
            {
                Log.d(TAG, e.getMessage());
            }
        }
        catch (FileNotFoundException e)
        {
            Log.d(TAG, e.getMessage());
        }

        // Decoding runs even after a logged failure, on whatever bytes the buffer holds.
        final byte [] filesBytes = Base64.decode(contents, Base64.DEFAULT);
        return new String(filesBytes);
    }

    /**
     * Downloads the file from the url to the app's downloads folder.
     *
     * @param context Context.
     * @param url Url of the file.
     * @param saveFileName Name of new local file.
     * @return File saved on the phone.
     */
    public static File downloadFile(Context context, final String url, final String saveFileName)
    {
        File file = null;
        try
        {
            // request.ok() is true only for status 200. Any other status leaves file null, so
            // callers see the same null as on a connection failure.
            final HttpRequest request = HttpRequest.get(url);
            if (request.ok())
            {
                file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), saveFileName);
                request.receive(file);
            }
        }
        catch (HttpRequest.HttpRequestException e)
        {
            file = null;
        }
        return file;
    }

    /**
     * Copies a file to downloads folder.
     *
     * @param context Context.
     * @param source Source file.
     * @param destFileName Name of new local file.
     * @return File saved on the phone.
     */
    public static File copyFile(Context context, File source, final String destFileName)
    {
        // The destination is always inside the Downloads directory, whatever folder the source is
        // in, and an existing file of that name is overwritten.
        final File dest = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), destFileName);

        InputStream in = null;
        OutputStream out = null;

        try 
        {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream and never 0 with a non-empty buffer, so the file is
            // copied in chunks of up to 1024 bytes.
            while ((len = in.read(buf)) > 0) 
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            Log.d(TAG, e.getMessage());
            // The finally block still closes both streams before this null is returned; a partly
            // written destination file may remain.
            return null;
        }
        finally 
        {
            // Close failures are ignored so they can't replace the method's result.
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e) 
            { }
        }
        return dest;
    }

    public static byte[] encodeFile(SecretKey secretKey, byte[] fileData) throws Exception
    {
        byte[] data = secretKey.getEncoded();
        // Rebuilds an AES key from the raw encoded bytes of secretKey; decodeFile skips this step
        // and hands secretKey straight to the cipher.
        SecretKeySpec skeySpec = new SecretKeySpec(data, 0, data.length, algorithm);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is a zero-filled array of the cipher's block size, 16 bytes for AES. decodeFile
        // builds the identical IV, which is what lets it reverse this output.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        // PKCS5 padding grows the output to the next multiple of 16 bytes: 20 input bytes give 32,
        // and exactly 16 also give 32.
        return cipher.doFinal(fileData);
    }

    public static byte[] decodeFile(SecretKey secretKey, byte[] fileData) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        // doFinal throws when the input length isn't a multiple of the block size or the padding
        // is invalid; the exception reaches the caller through throws Exception.
        return cipher.doFinal(fileData);
    }
}
