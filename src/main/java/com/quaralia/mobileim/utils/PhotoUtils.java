/*
 * Static helpers that start the system album picker or camera with fixed request codes, decode
 * images from files, resources or content URIs with a sample size to limit memory, and shrink JPEG
 * output by lowering quality in steps of ten until it fits a kilobyte limit. Others apply drawing
 * effects: a vignette colour filter, rounded corners, a small rounded colour swatch, and rendering
 * a Drawable to a bitmap. The methods share no state and can be called in any order. Callers match
 * the two request codes in their result handling. Bitmaps passed to savePhotoToSDCard get recycled
 * there.
 */
package com.quaralia.mobileim.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片的压缩处理
 * 
 * 
 */
public class PhotoUtils {
    /**
     * Request codes given to startActivityForResult; the caller's result handler tells an album
     * pick from a camera shot by these values.
     */
    public static final int INTENT_REQUEST_CODE_ALBUM = 4097;//照片选择结果处理
    public static final int INTENT_REQUEST_CODE_CAMERA = 4098;//拍照返回结果

    /**
     * 调用系统照片库进行照片选取
     * 
     * @param activity
     */
    public static void selectPhoto(Activity activity) {
        Intent textIntent = new Intent(Intent.ACTION_PICK, null);
        // Picks from the external image store, limited to image MIME types; the chosen item's URI
        // arrives in the result intent and can be decoded with getBitmapFromUri.
        textIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(textIntent, INTENT_REQUEST_CODE_ALBUM);
    }

    /**
     * 调用系统相机进行拍照
     * 
     * @param activity
     * @param fileName
     */
    public static void takePicture(Activity activity, String fileName) {
        File fileDir = new File(fileName);
        // The output file is created first when absent; a creation failure is only printed, and
        // the camera is still launched with that path.
        if (!fileDir.exists()) {
            try {
                fileDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to this file, so the caller reads
        // the file after the result arrives.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileDir));
        activity.startActivityForResult(intent, INTENT_REQUEST_CODE_CAMERA);
    }

    /**
     * 读文件，按指定宽度显示规则读取文件，可有效防止内存溢出
     * 
     * @param filename 文件路径名称
     * @param targetWidth 指定的宽度
     * 
     */
    public static Bitmap getBitmapFromFile(String filename, int targetWidth) {
        File f = new File(filename);
        if (!f.exists()) {
            return null;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without decoding pixels, so bm is null
        // after this call.
        opt.inJustDecodeBounds = true;
        FileInputStream fs = null;
        Bitmap bm = BitmapFactory.decodeFile(filename, opt);

        int width = opt.outWidth;
        int height = opt.outHeight;
        int clip = 1;
        // A targetWidth of 0 skips scaling and keeps sample size 1.
        if (targetWidth != 0) {
            if (width == 0 || height == 0) {
                return null;
            }
            // The longer side is divided by the target: a 4000x3000 photo with targetWidth 1000
            // gives clip 4 and decodes at about 1000x750.
            if (width > height) {
                clip = width / targetWidth;
                opt.outWidth = targetWidth;
                opt.outHeight = targetWidth * height / width;
            }
            else {
                clip = height / targetWidth;
                opt.outHeight = targetWidth;
                opt.outWidth = targetWidth * width / height;
            }
            // A target larger than the long side gives 0, which is raised to 1 so the image
            // decodes at full size.
            if (clip <= 0) clip = 1;
        }
        opt.inSampleSize = clip;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inJustDecodeBounds = false;
        try {
            // If the file cannot be opened, fs stays null and the null bm from the bounds pass is
            // returned.
            fs = new FileInputStream(f);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fs != null) {
            try {
                bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opt);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (fs != null) {
                    try {
                        fs.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // A failed close discards the decoded bitmap and returns null.
                        return null;
                    }
                }
            }
        }
        return bm;
    }

    /**
     * 加载资源图片，可有效防止内存溢出
     * 
     * @param pContext
     * @param resID 图片资源标识
     * @param targetWidth 指定的宽度
     * 
     */
    public static Bitmap getShrunkenBitmap(Context pContext, int resID, int targetWidth) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(pContext.getResources(), resID, opt);
        int width = opt.outWidth;
        int height = opt.outHeight;
        // Only the width picks the sample size, and targetWidth must be nonzero or this division
        // throws ArithmeticException; a 300x1200 resource with targetWidth 100 gets clip 3, which
        // the decoder lowers to 2.
        int clip = width / targetWidth;
        if (clip <= 0) {
            clip = 1;
        }
        // Returns null before the height calculation below would divide by a zero width.
        if (width == 0) {
            return null;
        }
        height = targetWidth * height / width;
        width = targetWidth;
        opt.outWidth = width;
        opt.outHeight = height;
        opt.inSampleSize = clip;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(pContext.getResources(), resID, opt);
    }

    /**
     * 将地址转换成 Bitmap 对象
     * 
     * @param cr
     * @param uri
     * @return
     */
    public static Bitmap getBitmapFromUri(ContentResolver cr, Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = cr.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (FileNotFoundException e) {
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * 将图片压缩至200kb以内，文件越大可能越糊；原图压缩后已不超过200kb时返回null
     * 
     * @param path
     * @return
     */
    public static Bitmap compressImageIn200kb(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 drops alpha and stores two bytes per pixel for the decoded source.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap input = BitmapFactory.decodeFile(path, opt);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 90;
        input.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Sizes are whole kilobytes by integer division, so up to 205823 bytes still counts as
        // 200.
        if (((baos.toByteArray().length) / 1024) > 200) {
            while ((baos.toByteArray().length) / 1024 > 200 && options > 0) {
                baos.reset();

                // Quality steps down 90, 80, 70, and so on until the JPEG fits or quality reaches 0.
                options -= 10;
                input.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            // The returned bitmap is decoded from the recompressed JPEG bytes, so it carries the
            // quality loss of the last step.
            Bitmap bitmap = BitmapFactory.decodeStream(bais, null, null);
            return bitmap;
        }
        else {
            // When the first JPEG already fits, the source is freed and null is returned to signal
            // that the original is small enough.
            input.recycle();
        }
        return null;
    }

    /**
     * 生成 Bitmap 对象
     * 
     * @param pathName
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap createBitmap(String pathName, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            int outwidth;
            int outheight;
            double ratio = 0;
            // 原图不小于所需高宽时按比例缩小，否则保持原始高宽
            if (width >= reqWidth && height >= reqHeight) {
                if (width > height) {
                    // Only the longer side sets the ratio: a 4000x3000 image with request 800x800
                    // gives ratio 5.0 and a target size of 800x600.
                    ratio = width / (double) reqWidth;
                    outwidth = reqWidth;
                    outheight = (int) (height / ratio);
                }
                else {
                    ratio = height / (double) reqHeight;
                    outheight = reqHeight;
                    outwidth = (int) (width / ratio);
                }
            }
            else {
                outwidth = width;
                outheight = height;
            }
            // A fresh Options object drops the bounds-only flag and the values left by the first
            // pass.
            opts = new BitmapFactory.Options();
            // The sample size is the whole part of ratio, so 5.0 becomes 5, which the decoder treats
            // as 4 (1000x750). If the image is smaller than the request, ratio stays 0 and the sample
            // size is 1.
            opts.inSampleSize = Math.max(1, (int) ratio);
            opts.inJustDecodeBounds = false;
            opts.outHeight = outheight;
            opts.outWidth = outwidth;
            return BitmapFactory.decodeFile(pathName, opts);

        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * 获取图片的宽度和高度
     * 
     * @param bitmap
     * @return
     */
    public static Bundle getBitmapWidthAndHeight(Bitmap bitmap) {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Bundle bundle = new Bundle();
            // The keys "width" and "height" are read back by bitmapIsLarge.
            bundle.putInt("width", w);
            bundle.putInt("height", h);
            return bundle;
        }
        return null;
    }

    /**
     * 查看图片规格，小图片不允许上传
     * 
     * @param bitmap
     * @return
     */
    public static boolean bitmapIsLarge(Bitmap bitmap) {
        Bundle bundle = getBitmapWidthAndHeight(bitmap);
        if (bundle != null) {
            int w = bundle.getInt("width");
            int h = bundle.getInt("height");
            // Both sides must exceed 60 pixels; a 61x60 bitmap or a null one counts as small.
            if (w > 60 && h > 60) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取压缩后的bitmap
     * 
     * @param x 压缩后的长度x
     * @param imgFullName 图片路径
     * @param bili 压缩比例
     * @return 压缩完毕后的 Bitmap 对象
     */
    public static Bitmap CompressionPhoto(float x, String imgFullName, int bili) {
        Bitmap bitmap = BitmapFactory.decodeFile(imgFullName);
        // Each side is scaled to x divided by bili: x 600, bili 2 and a 1200x800 bitmap give w
        // 0.25 and h 0.375, so both sides become 300 and the aspect ratio is not kept.
        float w = x / (bitmap.getWidth() * bili);
        float h = x / (bitmap.getHeight() * bili);
        Matrix m = new Matrix();
        m.postScale(w, h);
        Bitmap a = null;
        try {
            a = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        catch (Exception e) {
            // If scaling throws, the unscaled decoded bitmap is returned instead.
            return bitmap;// 返回本身
        }
        bitmap.recycle();
        return a;// 返回压缩过后的bitmap
    }

    /**
     * 指定大小保存到sd卡
     * 
     * @param mBitmap 要压缩的 Bitmap
     * @param fileName 要保存到的文件名称
     * @param maxSize 图片大小上限
     * 
     */
    public static void savePhotoToSDCard(Bitmap mBitmap, String fileName, int maxSize) {
        File saveFile = new File(fileName);
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        // Quality starts at 100: if the JPEG is 150 KB at 100 and 90 KB at 90 with maxSize 100,
        // the loop stops at 90.
        int options = 100;
        mBitmap.compress(Bitmap.CompressFormat.JPEG, options, arrayOutputStream);
        while ((arrayOutputStream.toByteArray().length / 1024) > maxSize && options > 0) {
            arrayOutputStream.reset();
            options -= 10;
            mBitmap.compress(Bitmap.CompressFormat.JPEG, options, arrayOutputStream);
        }

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(saveFile);
            // The bitmap is compressed again, straight to the file, at the quality found above;
            // the in-memory bytes only measure size.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, options, outStream);
        }
        catch (FileNotFoundException e) {
        }
        finally {
            // 关闭文件流失败时不再回收 Bitmap
            try {
                if (outStream != null) {
                    outStream.flush();
                    outStream.close();
                }
                // The caller's bitmap is recycled here, even when the file could not be opened, so
                // it must not be drawn or reused after this call.
                mBitmap.recycle();
                arrayOutputStream.close();
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * 添加 lomo 特效
     * 
     * @param bmp 原 Bitmap
     * @return 处理完毕的 Bitmap
     */
    public static Bitmap lomoFilter(Bitmap bmp) {
        // With 0.80, pixels whose squared distance from the centre exceeds 20 percent of max are
        // darkened.
        final float falloffRate = 0.80f;
        // Blue is halved and offset by cb, mapping 0..255 to 37..164.
        final int cb = 37;
        
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] mBitmapBuffer = new int[width*height];
        bmp.getPixels(mBitmapBuffer, 0, width, 0, 0, width, height);
        
        // 按短边与长边之比缩放长边方向的距离
        int fallSize = 0;
        if(width > height){
            // fallSize is the short-to-long side ratio in units of 1/32768: 1000x500 gives 16384,
            // which halves distances along the long side so the vignette follows the image shape.
            fallSize = (1<<15)*height/width;
        }else{
            fallSize = (1<<15)*width/height;
        }
        int cx = width>>1;
        int cy = height>>1;
        // max is the unscaled centre-to-corner squared distance, the top of the range that d is
        // measured against.
        int max = cx*cx + cy*cy;
        int min = (int)(max*(1-falloffRate));
        int diff = max - min;
        int ri, gi;
        int dx, dy, d, l;
        for(int y = 0; y < height; y++){
            for(int x = 0; x < width;x ++){
                int pos = y*width+x;
                
                int color = mBitmapBuffer[pos];
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                
                //R
                ri = (r < 128) ? r:256-r;
                // Red follows an S-curve: below 128 it becomes r cubed over 16384, so 64 becomes
                // 16; above 128 it mirrors, so 192 becomes 239.
                r = (r < 128) ? (ri*ri*ri/64)/256 : 255-(ri*ri*ri/64)/256;

                //G
                gi = (g < 128) ? g:256-g;
                // Green uses a squared curve: 64 becomes 32 and 192 becomes 223.
                g = (g < 128) ? (gi*gi)/(1<<7) : 255-(gi*gi)/(1<<7);
                //B
                b = (b/2 + cb);
                
                dx = cx - x;
                dy = cy - y;
                if(width>height){
                    dx = (dx*fallSize)>>15;
                }else{
                    dy = (dy*fallSize)>>15;
                }
                
                d = dx*dx+dy*dy;
                if (d > min)
                {
                    // l is the remaining share of the falloff band scaled to 0..256; squaring and
                    // shifting by 16 multiplies each channel by (l/256) squared, so a pixel just
                    // past min keeps nearly full brightness and one at max turns black.
                    l= ((max - d) << 8) / diff;
                    l *= l;
                    r = (r * l)>>16;
                    g = (g * l)>>16;
                    b = (b * l)>>16;

                    r = (r > 0xFF) ? 0xFF : (r < 0) ? 0 : r;
                    g = (g > 0xFF) ? 0xFF : (g < 0) ? 0 : g;
                    b = (b > 0xFF) ? 0xFF : (b < 0) ? 0 : b;
                }

                mBitmapBuffer[pos] =Color.rgb(r, g, b);
            }
        }
        // The result is a new RGB_565 bitmap, so alpha is dropped and the input bitmap's pixels
        // stay unchanged.
        Bitmap bmpReturn = Bitmap.createBitmap(width, height, Config.RGB_565);
        bmpReturn.setPixels(mBitmapBuffer, 0, width, 0, 0, width, height);
        
        return bmpReturn;
    }
    /**
     * 获取文字在指定画笔下的长度
     * 
     * @param paint
     * @param text
     * @return
     */
    public static float getFontlength(Paint paint, String text) {

        // 文字长度  
        float textLength = paint.measureText(text);
        return textLength;
    }

    /**
     * 根据画笔的字体获取其高度
     * 
     * @param paint
     * @return
     */
    public static float getFontHeight(Paint paint) {
        // 获取字体高度  
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative above the baseline, so this sum is the full glyph height without
        // leading.
        return fm.descent - fm.ascent;
    }

    /**
     * 根据画笔的字体获取 leading 与 ascent 之差
     * 
     * @param paint
     * @return
     */
    public static float getFontLeading(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Because ascent is negative, this adds the ascent's magnitude to the extra line leading.
        return fm.leading - fm.ascent;
    }

    /**
     * 图片边角处理
     * 
     * @param bitmap
     * @param pixels
     * @return
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);//透明  
        paint.setColor(0xff424242);
        // The rounded rectangle acts as an opaque mask; only its alpha matters, because the next
        // step keeps bitmap pixels just where the mask was drawn.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);//绘制圆角  

        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));//SRC_IN指取两层绘制交集。显示上层  
        canvas.drawBitmap(bitmap, rect, rect, paint);//绘制原图  

        return output;
    }

    /**
     * 生成指定颜色的圆角小图
     * 
     * @param pContext
     * @param currentColor
     * @return
     */
    public static Bitmap getRoundBitmap(Context pContext, int currentColor) {
        DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
        // Sizes are converted from dp to pixels: at density 2.0 the bitmap is 24x8 with corner
        // radii of 4 pixels.
        int diameter = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics));
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics));
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics));
        final Bitmap bitmap = Bitmap.createBitmap(diameter, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(currentColor);
        RectF rectF = new RectF(0, 0, diameter, height);
        canvas.drawRoundRect(rectF, padding, padding, paint);

        return bitmap;
    }

    /**
     * 将 Drawable 绘制为 Bitmap
     * 
     * @param pDrawable
     * @return
     */
    public static Bitmap convertDrawable2BitmapByCanvas(Drawable pDrawable) {
        Bitmap returnBitmap = null;
        int width = pDrawable.getIntrinsicWidth();
        int height = pDrawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report a non-positive value and get a 120x120
        // bitmap.
        width = width > 0 ? width : 120;
        height = height > 0 ? height : 120;
        // Only fully opaque drawables use RGB_565; any transparency keeps alpha through ARGB_8888.
        Config config = pDrawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565;
        returnBitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(returnBitmap);
        // The bounds must be set before drawing so the drawable fills the whole bitmap.
        pDrawable.setBounds(0, 0, width, height);
        pDrawable.draw(canvas);

        return returnBitmap;
    }

}
