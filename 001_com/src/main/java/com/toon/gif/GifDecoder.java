/*
 * Parses a GIF byte array once into a list of frames that hold offsets into the original bytes,
 * then decodes frames only when they are shown. Each advance call undoes the previous frame's
 * disposal, moves to the next frame index (wrapping to 0), and LZW-decodes that frame's colour
 * indices straight onto one shared ARGB canvas. Disposal mode 3 copies the canvas into a second
 * buffer before drawing, so the following advance can restore it. parse must return a decoder
 * before any other method can be used.
 */
package com.toon.gif;

import java.util.ArrayList;
import java.util.List;

/**
 * GIF (87a/89a) 解码器：解析出各帧的位置、延时和处置方式，按顺序把帧画到一块 ARGB 画布上。
 * 一次只保存一块画布，内存只与图片尺寸有关，与帧数无关。
 */
final class GifDecoder {

    /** 一帧：图像区域、颜色表位置、LZW 数据的位置、延时（毫秒）、透明色和处置方式 */
    private static final class Frame {
        /**
         * Position and size of the frame's image on the logical screen, in pixels.
         */
        int x, y, w, h;
        boolean interlace;
        /**
         * tablePos -1 means the frame has no local colour table, so draw falls back to the global
         * one.
         */
        int tablePos = -1, tableSize;
        /**
         * Offset of the LZW minimum-code-size byte that starts the image data.
         */
        int dataPos;
        /**
         * Milliseconds, already scaled from the file's hundredths of a second.
         */
        int delay;
        /**
         * -1 means there is no transparent index.
         */
        int transIndex = -1;
        /**
         * 2 clears the frame's area to transparent and 3 restores the canvas from before the
         * frame; other values leave the pixels as drawn.
         */
        int disposal;
    }

    private final byte[] data;
    private final List<Frame> frames = new ArrayList<>();
    private int width, height;
    /**
     * -1 means the file has no global colour table.
     */
    private int globalTablePos = -1, globalTableSize;
    private int[] canvas;
    /**
     * Snapshot for disposal 3; allocated the first time it is needed and reused after that.
     */
    private int[] saved;
    /**
     * -1 until the first advance.
     */
    private int current = -1;

    private GifDecoder(byte[] data) {
        this.data = data;
    }

    /**
     * 解析文件内容；不是 GIF 或没有一帧时返回 null
     */
    static GifDecoder parse(byte[] data) {
        // 13 bytes covers the header plus the logical screen descriptor; only the "GIF" signature
        // is checked, not the version.
        if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return null;
        }
        GifDecoder d = new GifDecoder(data);
        try {
            // Reading past the end is caught here, so a truncated file keeps every frame added
            // before the failing read.
            d.readStructure();
        } catch (ArrayIndexOutOfBoundsException e) {
            // 截断的文件：保留已完整读出的帧
        }
        if (d.frames.isEmpty() || d.width <= 0 || d.height <= 0) {
            return null;
        }
        // One int per pixel; for example 100×50 gives 5000 entries.
        d.canvas = new int[d.width * d.height];
        return d;
    }

    /**
     * Reads a little-endian unsigned 16-bit value, the form GIF uses for its numbers.
     */
    private int u16(int pos) {
        return (data[pos] & 0xff) | ((data[pos + 1] & 0xff) << 8);
    }

    /**
     * Walks sub-blocks, each a length byte followed by that many bytes, and returns the position
     * just past the zero-length terminator.
     */
    private int skipBlocks(int pos) {
        int len;
        while ((len = data[pos] & 0xff) != 0) {
            pos += len + 1;
        }
        return pos + 1;
    }

    private void readStructure() {
        // Bytes 6–9 hold the screen size and byte 10 the flags; bytes 11 and 12 are not used.
        width = u16(6);
        height = u16(8);
        int flags = data[10] & 0xff;
        int pos = 13;
        if ((flags & 0x80) != 0) {
            globalTablePos = pos;
            // The low three bits n give 2^(n+1) entries of 3 bytes each; for example n = 7 gives
            // 256 entries and skips 768 bytes.
            globalTableSize = 2 << (flags & 7);
            pos += 3 * globalTableSize;
        }
        // Collects graphic-control values until the next image descriptor takes it over, so a
        // control extension applies to the image that follows it.
        Frame pending = new Frame();
        while (pos < data.length) {
            int b = data[pos++] & 0xff;
            // 0x21 starts an extension; only the graphic control extension (0xF9) is read, and
            // every extension is then skipped as sub-blocks.
            if (b == 0x21) {
                int label = data[pos++] & 0xff;
                if (label == 0xF9) {
                    // pos is at the block-size byte, so pos+1 is the packed byte, pos+2 the delay
                    // and pos+4 the transparent index.
                    int packed = data[pos + 1] & 0xff;
                    pending.disposal = (packed >> 2) & 7;
                    pending.delay = u16(pos + 2) * 10;
                    pending.transIndex = (packed & 1) != 0 ? data[pos + 4] & 0xff : -1;
                }
                pos = skipBlocks(pos);
            } else if (b == 0x2C) {
                Frame f = pending;
                f.x = u16(pos);
                f.y = u16(pos + 2);
                f.w = u16(pos + 4);
                f.h = u16(pos + 6);
                int packed = data[pos + 8] & 0xff;
                f.interlace = (packed & 0x40) != 0;
                pos += 9;
                if ((packed & 0x80) != 0) {
                    f.tablePos = pos;
                    f.tableSize = 2 << (packed & 7);
                    pos += 3 * f.tableSize;
                }
                f.dataPos = pos;
                // pos + 1 steps over the minimum-code-size byte; the sub-blocks are only skipped
                // here and are decoded later in draw.
                pos = skipBlocks(pos + 1);
                // For example a stored delay of 1 (10 ms) or 0 becomes 100 ms, while 20 ms and
                // above are kept.
                if (f.delay < 20) {
                    f.delay = 100; // 与浏览器一致：过小的延时按 100 ms
                }
                frames.add(f);
                pending = new Frame();
            } else {
                break; // 0x3B 结束符或无法识别的数据
            }
        }
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getFrameCount() {
        return frames.size();
    }

    /**
     * 当前帧的延时（毫秒）
     */
    int getDelay() {
        // Before the first advance, this returns the first frame's delay.
        return frames.get(Math.max(current, 0)).delay;
    }

    /**
     * 画出下一帧（最后一帧之后回到第一帧），返回画布（ARGB，每行 width 个像素）
     */
    int[] advance() {
        if (current >= 0) {
            Frame prev = frames.get(current);
            if (prev.disposal == 2) {
                fill(prev, 0);
            } else if (prev.disposal == 3 && saved != null) {
                System.arraycopy(saved, 0, canvas, 0, canvas.length);
            }
        }
        // With 3 frames the index runs 0, 1, 2, 0 and so on.
        current = (current + 1) % frames.size();
        // Restarting the loop clears the whole canvas, so nothing from the last frame remains.
        if (current == 0) {
            java.util.Arrays.fill(canvas, 0);
        }
        Frame f = frames.get(current);
        // The snapshot is taken before drawing, so a restore brings back the canvas as it was
        // beneath this frame.
        if (f.disposal == 3) {
            if (saved == null) {
                saved = new int[canvas.length];
            }
            System.arraycopy(canvas, 0, saved, 0, canvas.length);
        }
        draw(f);
        // The live canvas is returned and is overwritten by the next call.
        return canvas;
    }

    private void fill(Frame f, int color) {
        // Clipped at the right and bottom edges of the logical screen.
        for (int row = f.y; row < Math.min(f.y + f.h, height); row++) {
            for (int col = f.x; col < Math.min(f.x + f.w, width); col++) {
                canvas[row * width + col] = color;
            }
        }
    }

    private void draw(Frame f) {
        // A local table wins over the global one; with neither, the frame is skipped and the
        // canvas is left unchanged.
        int tablePos = f.tablePos >= 0 ? f.tablePos : globalTablePos;
        int tableSize = f.tablePos >= 0 ? f.tableSize : globalTableSize;
        if (tablePos < 0) {
            return;
        }
        byte[] pixels;
        try {
            // If decoding runs past the end of the data, the frame is left undrawn.
            pixels = lzw(f.dataPos, f.w * f.h);
        } catch (ArrayIndexOutOfBoundsException e) {
            return;
        }
        // Interlaced images store rows in four passes (every 8th row from 0, every 8th from 4,
        // every 4th from 2, every 2nd from 1); row and step follow the current pass.
        int pass = 0, step = f.interlace ? 8 : 1, row = 0;
        for (int i = 0; i < f.h; i++) {
            int y = f.y + row;
            if (y < height) {
                for (int j = 0; j < f.w; j++) {
                    int index = pixels[i * f.w + j] & 0xff;
                    int x = f.x + j;
                    // Pixels off the screen, the transparent index and indices beyond the table
                    // leave the canvas pixel as it was.
                    if (x < width && index != f.transIndex && index < tableSize) {
                        int p = tablePos + 3 * index;
                        // Table entries are RGB triples; alpha is set to fully opaque.
                        canvas[y * width + x] = 0xff000000 | ((data[p] & 0xff) << 16) | ((data[p + 1] & 0xff) << 8) | (data[p + 2] & 0xff);
                    }
                }
            }
            row += step;
            // Example with h = 10, interlaced: pass 0 draws rows 0 and 8, pass 1 row 4, pass 2
            // rows 2 and 6, pass 3 rows 1, 3, 5, 7 and 9; that makes ten rows, matching the loop
            // count.
            while (f.interlace && row >= f.h && pass < 3) {
                pass++;
                row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
            }
        }
    }

    /**
     * 解出一帧的颜色索引（LZW，数据分布在若干子块中）
     */
    private byte[] lzw(int pos, int count) {
        int minCodeSize = data[pos++] & 0xff;
        byte[] out = new byte[count];
        // Sizes outside 1–11 give an all-zero frame instead of reading on.
        if (minCodeSize < 1 || minCodeSize > 11) {
            return out;
        }
        // Codes are read low bits first; clear is 2^minCodeSize, end is clear + 1, and new table
        // entries start at clear + 2.
        int clear = 1 << minCodeSize, end = clear + 1;
        int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
        // prefix and suffix make up the 4096-entry string table; a code's string is rebuilt
        // backwards through prefix onto stack.
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int datum = 0, bits = 0, blockLeft = 0, op = 0;
        while (op < count) {
            while (bits < codeSize) {
                if (blockLeft == 0) {
                    blockLeft = data[pos++] & 0xff;
                    // A zero-length sub-block ends the data early; the rest of out stays 0.
                    if (blockLeft == 0) {
                        return out; // 数据提前结束
                    }
                }
                datum |= (data[pos++] & 0xff) << bits;
                bits += 8;
                blockLeft--;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            // Clear resets the code width and table size, and old = -1 makes the next code be
            // emitted as a literal.
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            if (old == -1) {
                // The first code after a clear must be a literal index; a larger code stops
                // decoding.
                if (code >= clear) {
                    break;
                }
                out[op++] = suffix[code];
                old = first = code;
                continue;
            }
            int in = code, sp = 0;
            // A code not yet in the table stands for old's string plus that string's first index.
            if (code >= next) {
                stack[sp++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[sp++] = (byte) first;
            // The table stops growing at 4096 entries, and the code width then stays at 12 bits
            // until a clear.
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                // For example with minCodeSize 2, codes start at 3 bits and widen to 4 bits when
                // next reaches 8.
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = in;
            // Output stops at count, so surplus data cannot write past out.
            while (sp > 0 && op < count) {
                out[op++] = stack[--sp];
            }
        }
        return out;
    }
}
