/*
 * Stateless helpers that move bitmaps between the network, external storage and byte arrays. Each
 * method handles one direction on its own: downloading and decoding a URL, writing a full-quality
 * JPEG and registering it with the media store, or shrinking and compressing to bytes. Errors are
 * printed and swallowed, so callers get a null result, or nothing at all, rather than an
 * exception.
 */
package com.calvonex.smart.tasly.m.tool

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

object BitmapUtil {
    /**
     * Opens the connection, decodes the response body and disconnects, all on the calling thread,
     * so it blocks until the download finishes; a bad URL, an I/O error or an undecodable body all
     * give null.
     */
    fun returnBitMap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.doInput = true
                conn.connect()
                // The stream is closed by use before the finally block disconnects the connection.
                conn.inputStream.use { `is` -> bitmap = BitmapFactory.decodeStream(`is`) }
            } finally {
                conn.disconnect()
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * Writes the bitmap as a JPEG under a "tasly" folder on external storage, copies it into the
     * media store, then asks the media scanner to index the file.
     */
    fun saveBmp2Photo(context: Context, bmp: Bitmap?) {

        val sdcardDir = Environment.getExternalStorageDirectory()
        // mkdir creates only this last folder level, so the storage root must already exist.
        val path = File(sdcardDir, "tasly/")
        if (!path.exists()) {
            path.mkdir()
        }
        // A millisecond timestamp name keeps saves made at different moments from overwriting each
        // other.
        val filename = System.currentTimeMillis().toString() + ".jpg"
        val file = File(path, filename)
        try {
            val fos = FileOutputStream(file)
            // Quality 100 is the highest JPEG setting.
            bmp?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, filename, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // Returning here skips the scanner broadcast when the media store cannot find the
            // written file.
            return
        }

        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(file)
        intent.data = uri
        context.sendBroadcast(intent)

    }

    /*
     * @Description 将一个Bitmap类型转换为byte[]类型
     * @param src 待转换的bitmap
     * @return 转换后的byte数组
     */
    fun bitmap2ByteArray(src: Bitmap): ByteArray? {
        var src = src
        // Either side over 250 triggers extractThumbnail, which scales and center-crops to exactly
        // 250 by 250; for example, 1000 by 500 becomes a 250 by 250 crop of the middle, while 200
        // by 240 is left unchanged.
        if (src.width > 250 || src.height > 250) {
            src = ThumbnailUtils.extractThumbnail(src, 250, 250)
        }
        var data: ByteArray? = null
        var bos: ByteArrayOutputStream? = null
        try {
            bos = ByteArrayOutputStream()
            // Quality 85 trades some detail for a smaller byte array than the 100 used when saving
            // photos.
            src.compress(Bitmap.CompressFormat.JPEG, 85, bos)
            data = bos.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (bos != null) {
                try {
                    bos.flush()
                    bos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        }
        // Null only if compression threw; closing failures are printed and do not change the
        // result.
        return data
    }
}
