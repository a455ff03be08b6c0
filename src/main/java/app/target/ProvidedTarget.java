package app.target;

import fc.d_2;

import pc.y_2;

public interface ProvidedTarget<T> extends d_2<T> {
  /**
   * Adds only this accessor to d_2, with T wrapped in y_2.
   */
  d_2<y_2<T>> getSourceTarget();
}
