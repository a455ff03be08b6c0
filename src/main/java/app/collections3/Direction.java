/*
 * Each constant carries the text that toString returns in place of its constant name.
 */
package app.collections3;

public enum Direction {
  IN ("in"),
  OUT ("out"),
  INV ("");

  Direction(final String text) {
    this.m_text = text;
  }

  private final String m_text;

  @Override
  public String toString() {
    return this.m_text;
  }
}
