/*
 * Blurs a bitmap with two passes of the same one-dimensional blur. The first pass runs along rows
 * into a temporary array, the second along columns back into the pixel array. The result is
 * written into the bitmap that is returned.
 */
package cn.melvirio.dpw92.widgt;

import android.graphics.Bitmap;

/**
 * 快速模糊. Stack blur: each pixel becomes a weighted mean of its neighbours within radius, the
 * weight falling off linearly with distance (r+1 at the centre, 1 at the edge). Rows first, then
 * columns; edges repeat the border pixel.
 */
public class FastBlur {

	/**
	 * @param canReuseInBitmap true blurs sentBitmap itself (it must be mutable), false a copy
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		blur(pix, tmp, w, h, 1, w, radius);
		// Swapping len and lines and using step w and lineStep 1 makes each line a column, so the
		// same routine blurs vertically.
		blur(tmp, pix, h, w, w, 1, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs lines of length len: pixel i of line l sits at l*lineStep + i*step.
	 */
	private static void blur(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
		// The weights r+1-|k| for k from -r to r sum to (r+1)^2. For radius 2 they are 1,2,3,2,1,
		// which total 9, so dividing by div keeps the brightness unchanged.
		int div = (radius + 1) * (radius + 1);
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -radius; k <= radius; k++) {
					// Neighbours outside the line are clamped to its first or last pixel.
					int p = in[base + Math.min(len - 1, Math.max(0, i + k)) * step];
					int weight = radius + 1 - Math.abs(k);
					a += (p >>> 24) * weight;
					r += ((p >> 16) & 0xff) * weight;
					g += ((p >> 8) & 0xff) * weight;
					b += (p & 0xff) * weight;
				}
				out[base + i * step] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | (b / div);
			}
		}
	}
}
