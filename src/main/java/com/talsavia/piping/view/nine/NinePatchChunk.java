package com.talsavia.piping.view.nine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Makes drawables of downloaded pictures. A compiled nine-patch PNG carries its stretch areas
 * and padding in an "npTc" chunk (numbers written big-endian); that chunk is turned into the
 * form NinePatch takes. A PNG without one gives a plain BitmapDrawable.
 */
public class NinePatchChunk {

    /**
     * The fixed 8-byte signature every PNG file starts with.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    /**
     * The header NinePatch reads: 4 single bytes (a flag and three counts), two offsets, four
     * paddings and the offset of the colours, 32 bytes in all.
     */
    private static final int HEADER_SIZE = 32;

    /**
     * Reads the whole stream and closes it.
     *
     * @param density the density the picture was drawn for, such as DisplayMetrics.DENSITY_XHIGH
     * @return null when the stream cannot be read or holds no picture
     */
    public static Drawable createNinePatchDrawable(Context context, InputStream in, int density,
                                                   String srcName) {
        byte[] png;
        try {
            png = readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        if (bitmap == null) {
            return null;
        }
        // The density is set first so that the drawable scales the picture from the density it was
        // drawn for.
        bitmap.setDensity(density);
        byte[] chunk = findChunk(png);
        if (chunk == null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        // Native order, because toDeviceOrder wrote the chunk that way.
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        // The chunk keeps paddings as left, right, top, bottom at 12, 16, 20, 24, but Rect takes
        // left, top, right, bottom, so the order here is 12, 20, 16, 24.
        Rect padding = new Rect(buffer.getInt(12), buffer.getInt(20), buffer.getInt(16),
                buffer.getInt(24));
        return new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, srcName);
    }

    /**
     * The same for a picture drawn for DisplayMetrics.DENSITY_XHIGH.
     */
    public static Drawable createDrawable(Context context, InputStream in, String srcName) {
        return createNinePatchDrawable(context, in, DisplayMetrics.DENSITY_XHIGH, srcName);
    }

    /**
     * @return the npTc chunk in the device's byte order, or null when the PNG has none (or it is
     * cut short)
     */
    private static byte[] findChunk(byte[] png) {
        ByteBuffer file = ByteBuffer.wrap(png).order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            // A short file or one that is not a PNG counts as having no chunk, and the already
            // decoded bitmap becomes a plain drawable.
            if (png.length <= i || png[i] != PNG_SIGNATURE[i]) {
                return null;
            }
        }
        int position = PNG_SIGNATURE.length;
        // Each chunk is a 4-byte length and a 4-byte type, then the data, then a 4-byte CRC.
        while (position + 8 <= png.length) {
            int length = file.getInt(position);
            String type = new String(png, position + 4, 4);
            int data = position + 8;
            // A negative length, or one that runs past the end, ends the search with no chunk.
            if (length < 0 || data + length > png.length) {
                return null;
            }
            if ("npTc".equals(type)) {
                return toDeviceOrder(file, data, length);
            }
            // IEND is the last chunk of a PNG, so no npTc can follow it.
            if ("IEND".equals(type)) {
                return null;
            }
            // Skips the data and the CRC; the CRC is not checked.
            position = data + length + 4;
        }
        return null;
    }

    private static byte[] toDeviceOrder(ByteBuffer file, int start, int length) {
        if (length < HEADER_SIZE) {
            return null;
        }
        // The three counts are single bytes at 1, 2 and 3, read as unsigned.
        int xDivs = file.get(start + 1) & 0xff;
        int yDivs = file.get(start + 2) & 0xff;
        int colors = file.get(start + 3) & 0xff;
        // Each division and colour takes 4 bytes: 2 x, 2 y and 9 colours need 32 + 4 × 13 = 84
        // bytes.
        if (HEADER_SIZE + 4 * (xDivs + yDivs + colors) > length) {
            return null;
        }
        byte[] chunk = new byte[length];
        ByteBuffer device = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        for (int i = 0; i < 4; i++) {
            // Single bytes have no byte order, so they are copied as they are.
            chunk[i] = file.get(start + i);
        }
        // where the divisions and colours start, as NinePatch reads them
        device.putInt(4, HEADER_SIZE);
        // Offsets in the file are ignored and worked out again from the counts; 2 x divisions put
        // the y divisions at 40.
        device.putInt(8, HEADER_SIZE + 4 * xDivs);
        device.putInt(28, HEADER_SIZE + 4 * (xDivs + yDivs));
        // paddings left, right, top, bottom
        for (int offset = 12; offset < 28; offset += 4) {
            // The four paddings are turned into device order.
            device.putInt(offset, file.getInt(start + offset));
        }
        // the divisions, then the colours
        for (int offset = HEADER_SIZE; offset + 4 <= length; offset += 4) {
            device.putInt(offset, file.getInt(start + offset));
        }
        return chunk;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed here even when a read fails, as createNinePatchDrawable
            // promises.
            in.close();
        }
    }
}
