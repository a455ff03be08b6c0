/*
 * Keeps a fixed set of BadgeManager slots sized from one size value, steps a cursor through them,
 * and drains them into an array of rows. advance must run before currentBuffer, because the cursor
 * starts at -1.
 */
package app.buffer;

public final class RingBuffer {
  private final int slotCount;
  private final int stride;
  private final BadgeManager[] buffers;
  private int cursor;

  RingBuffer(int slotCount, int size) {
    this.buffers = new BadgeManager[slotCount];
    for (int index = 0; index < this.buffers.length; index++) {
      // Each slot's capacity is (size + 4) * 17 + 1; for size 10 that is 14 * 17 + 1 = 239.
      this.buffers[index] = new BadgeManager((size + 4) * 17 + 1);
    }
    this.stride = size * 17;
    this.slotCount = slotCount;
    this.cursor = -1;
  }

  BadgeManager currentBuffer() {
    return this.buffers[this.cursor];
  }

  public byte[][] drain(int height, int width) {
    byte[][] result = new byte[this.slotCount * width][this.stride * height];
    int total = this.slotCount * width;
    // Rows are filled from the bottom up, each slot repeated width times.
    for (int k = 0; k < total; k++) {
      // With two slots and width 3, total is 6: slot 0 fills rows 5, 4 and 3, and slot 1 fills
      // rows 2, 1 and 0.
      result[total - k - 1] = this.buffers[k / width].getScaledRow(height);
    }
    return result;
  }

  void advance() {
    this.cursor++;
  }
}
