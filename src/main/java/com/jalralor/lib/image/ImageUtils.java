/*
 * Reads a local image and downsamples it when both sides exceed twice the 600-pixel target. It
 * returns the result re-encoded as JPEG at quality 90 in an in-memory stream.
 */
package com.jalralor.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理工具类
 */
public class ImageUtils {
    
    /**
     * 获取压缩后的图片
     * 
     * @param path 图片本地路径
     * @return InputStream
     */
    public static InputStream getShrinkedImage(String path) throws IOException{
        // The first pass reads only the dimensions. The file is opened again for the real decode
        // because the bounds pass has consumed this stream.
        final InputStream input = new FileInputStream(path);
        final BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, option);
        input.close();

        int imageSizeMax = 600;

        final InputStream input2 = new FileInputStream(path);
        // Find the correct scale value. It should be the power of 2.
        int scale = 1;
        float sw,sh;
        Bitmap b;
        
        sw = (float)option.outWidth/imageSizeMax;
        sh = (float)option.outHeight/imageSizeMax;

        if(sw > 2 && sh > 2)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            float ss = sw > sh ? sh : sw;
            scale = (int)Math.floor(ss);
            // Picks the largest power of two strictly below the floored smaller ratio. For
            // 3000×2400 the ratios are 5 and 4, scale is 4 and the sample size is 2. If scale is 2
            // the loop never runs and the image decodes at full size.
            for (int i = 2; i < scale; i *= 2) {
                options.inSampleSize = i;
            }
            b = BitmapFactory.decodeStream(input2, null, options);
        }
        else
        {
            b = BitmapFactory.decodeStream(input2);
        }
        input2.close();
        if (b == null) {
            throw new IOException("Unable to decode image: " + path);
        }

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    
        b.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }
}
