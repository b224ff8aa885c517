/*
 * Shrinks an image file to fit within a bounding box and writes it as a compressed copy,
 * delegating the work to ImageUtils.compressImage. The settings in the fields are fixed in the
 * constructor, and two chainable setters can change the format and the output folder before
 * compress is called.
 */
package com.galvenex.xyzw.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

public class ImageCompressor {
    private int maxWidth = 612;
    private int maxHeight = 816;
    private Bitmap.CompressFormat compressFormat;
    private int quality;
    private String destinationDir;

    /**
     * Defaults: a 612 x 816 bounding box, JPEG at quality 90, and a "Compressor" folder inside the
     * app cache directory.
     */
    public ImageCompressor(Context context) {
        this.maxWidth = 612;
        this.maxHeight = 816;
        this.compressFormat = Bitmap.CompressFormat.JPEG;
        this.quality = 90;
        this.destinationDir = context.getCacheDir().getPath() + File.separator + "Compressor";
    }

    public File compress(String imagePath) throws IOException {
        File file = new File(imagePath);
        // The source file's own name is reused for the output file name.
        return this.compressToFile(imagePath, file, file.getName());
    }

    public File compressToFile(String imagePath, File sourceFile, String compressedFileName)
            throws IOException {
        // The output path is destinationDir plus the separator plus the given name. For example,
        // "a.jpg" with the default folder becomes <cache>/Compressor/a.jpg.
        return ImageUtils.compressImage(imagePath, sourceFile, maxWidth, maxHeight,
                compressFormat, quality,
                destinationDir + File.separator + compressedFileName);
    }

    /**
     * Returns this so calls can be chained, for example
     * setCompressFormat(...).setDestinationDir(...).
     */
    public ImageCompressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public ImageCompressor setDestinationDir(String destinationDir) {
        this.destinationDir = destinationDir;
        return this;
    }
}
