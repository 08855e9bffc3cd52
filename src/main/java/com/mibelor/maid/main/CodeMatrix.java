package com.mibelor.maid.main;

/**
 * A QR code module grid, row-major: getArray()[y][x] is the module in row y, column x.
 */
public class CodeMatrix {
    private final byte[][] array;
    private final int width;
    private final int height;

    public CodeMatrix(int width, int height) {
        this.width = width;
        this.height = height;
        this.array = new byte[height][width];
    }

    public byte[][] getArray() {
        return array;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
