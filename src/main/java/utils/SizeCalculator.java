/*
 * Fits an image inside a canvas while keeping its aspect ratio, enlarging or shrinking it as
 * needed.
 */
package utils;

public class SizeCalculator {

    /**
     * The largest size with the image's aspect ratio that fits in the canvas, as {width, height}.
     * Example: canvas 1080x1600 and image 1000x500 give 1080x540.
     */
    public static double[] calculate(double canvasWidth, double canvasHeight, double imageWidth, double imageHeight) {
        // The smaller ratio decides. Canvas 1080x1600 and image 500x1000 give min(2.16, 1.6) =
        // 1.6, so 800x1600; a zero image width and height give NaN.
        double scale = Math.min(canvasWidth / imageWidth, canvasHeight / imageHeight);
        return new double[]{imageWidth * scale, imageHeight * scale};
    }
}
