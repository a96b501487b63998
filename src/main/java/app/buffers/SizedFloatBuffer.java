/*
 * Holds an int array and a float array whose length is computed from that int array by
 * Shapes.elementCount.
 */
package app.buffers;

public final class SizedFloatBuffer {
    /**
     * floats float配列
     */
    public float floats[];
    /**
     * ints int配列
     */
    public int ints[];
    /**
     * length float配列長
     */
    public int length;

    public SizedFloatBuffer(int ints[]) {
        this.ints = ints;
        // int配列から必要な要素数を求める
        length = Shapes.elementCount(ints);
        floats = new float[length];
    }
}
