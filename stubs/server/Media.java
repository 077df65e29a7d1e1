/*
 * 替代后台服务器上的图片和音视频文件：记录里写到的地址才有文件。上传存下的文件放在临时目录，
 * 其余的是服务器自己做的占位文件：图片是一块纯色加边框的PNG，mp3是几秒静音，mp4/apk是小的占位文件。
 * 支持Range（206，Content-Range），下载可以断点续传。
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

	/** 上传存下的文件 */
	static File dir;
	private static final Map<String, byte[]> made = new ConcurrentHashMap<String, byte[]>();

	private Media() {
	}

	static void init() throws IOException {
		dir = Files.createTempDirectory("backend-server").toFile();
		dir.deleteOnExit();
	}

	/** 记录里的相对地址变成完整地址，空的还是空 */
	static String url(String base, String path) {
		return path.isEmpty() ? "" : base + "/" + path;
	}

	/** 小图的地址：a/b.png -> a/b_s.png */
	static String small(String path) {
		int dot = path.lastIndexOf('.');
		return dot < 0 ? path : path.substring(0, dot) + "_s" + path.substring(dot);
	}

	/** 文件的字节数，没有这个文件时是0 */
	static long length(String path) {
		byte[] b = bytes(path);
		return b == null ? 0 : b.length;
	}

	/** 给出路径（不带开头的/）上的文件，支持Range */
	static void serve(BackendServer.Req r, String path) throws IOException {
		byte[] b = bytes(path);
		if (b == null) {
			r.send(404, "text/plain; charset=utf-8", ("no file " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = type(path);
		String range = r.ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			r.send(200, type, b);
			return;
		}
		// bytes=开始-结束；结束位置超过文件就截到最后一个字节
		String spec = range.substring(6);
		int dash = spec.indexOf('-');
		long start = Long.parseLong(spec.substring(0, dash));
		long end = Math.min(Long.parseLong(spec.substring(dash + 1)), b.length - 1);
		if (start >= b.length) {
			r.ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			r.send(416, type, new byte[0]);
			return;
		}
		byte[] part = new byte[(int) (end - start + 1)];
		System.arraycopy(b, (int) start, part, 0, part.length);
		r.ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
		r.send(206, type, part);
	}

	// 不加Media的锁：调用的人可能正拿着store的锁
	private static byte[] bytes(String path) {
		if (path.contains("..")) {
			return null;
		}
		File f = new File(dir, path);
		if (f.isFile()) {
			try {
				return Files.readAllBytes(f.toPath());
			} catch (IOException e) {
				return null;
			}
		}
		byte[] b = made.get(path);
		if (b != null) {
			return b;
		}
		boolean isSmall = path.matches(".*_s\\.[^./]+");
		String base = isSmall ? path.replaceFirst("_s(\\.[^./]+)$", "$1") : path;
		boolean known;
		synchronized (BackendServer.store) {
			known = BackendServer.store.mentions(path) || BackendServer.store.mentions(base);
		}
		if (!known) {
			return null;
		}
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif")) {
			b = isSmall ? png(120, 90, base.hashCode()) : png(240, 180, base.hashCode());
		} else if (ext.equals("mp3")) {
			b = mp3(120);
		} else if (ext.equals("mp4") || ext.equals("3gp")) {
			b = mp4(64 * 1024);
		} else if (ext.equals("apk")) {
			b = apk(path);
		} else {
			return null;
		}
		made.put(path, b);
		return b;
	}

	private static String type(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")) {
			// 占位图都是PNG，上传的图按扩展名
			File f = new File(dir, path);
			return f.isFile() && !p.endsWith(".png") ? (p.endsWith(".gif") ? "image/gif" : "image/jpeg") : "image/png";
		}
		if (p.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		if (p.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (p.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	// 纯色加深色边框，颜色由地址决定，不同的图一眼能分开
	private static byte[] png(int w, int h, int seed) {
		float hue = (seed & 0xffff) / 65536f;
		int rgb = hsb(hue, 0.45f, 0.85f);
		int dark = hsb(hue, 0.6f, 0.45f);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = x < 4 || y < 4 || x >= w - 4 || y >= h - 4 ? dark : rgb;
				raw.write(c >> 16 & 0xff);
				raw.write(c >> 8 & 0xff);
				raw.write(c & 0xff);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, w);
		int32(ihdr, h);
		ihdr.write(8);
		ihdr.write(2);
		ihdr.write(0);
		ihdr.write(0);
		ihdr.write(0);
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static int hsb(float hue, float s, float v) {
		float h = hue * 6;
		int i = (int) h % 6;
		float f = h - (int) h;
		float p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
		float[][] c = { { v, t, p }, { q, v, p }, { p, v, t }, { p, q, v }, { t, p, v }, { v, p, q } };
		return (int) (c[i][0] * 255) << 16 | (int) (c[i][1] * 255) << 8 | (int) (c[i][2] * 255);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16 & 0xff);
		out.write(v >>> 8 & 0xff);
		out.write(v & 0xff);
	}

	// MPEG-1 Layer III，128kbps，44.1kHz，单声道；全零的帧是静音，每帧417字节
	private static byte[] mp3(int frames) {
		byte[] b = new byte[frames * 417];
		for (int i = 0; i < frames; i++) {
			b[i * 417] = (byte) 0xff;
			b[i * 417 + 1] = (byte) 0xfb;
			b[i * 417 + 2] = (byte) 0x90;
			b[i * 417 + 3] = (byte) 0xc4;
		}
		return b;
	}

	// ftyp头加上一段空的mdat
	private static byte[] mp4(int size) {
		byte[] b = new byte[size];
		byte[] ftyp = { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		System.arraycopy(ftyp, 0, b, 0, ftyp.length);
		int rest = size - ftyp.length;
		b[24] = (byte) (rest >>> 24);
		b[25] = (byte) (rest >>> 16);
		b[26] = (byte) (rest >>> 8);
		b[27] = (byte) rest;
		b[28] = 'm';
		b[29] = 'd';
		b[30] = 'a';
		b[31] = 't';
		return b;
	}

	// 一个zip，里面只有一个说明文字
	private static byte[] apk(String path) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("placeholder.txt"));
			zip.write(("placeholder for " + path).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
