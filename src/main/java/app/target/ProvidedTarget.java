package app.target;

import com.koushikdutta.async.future.Future;

import com.koushikdutta.ion.Response;

public interface ProvidedTarget<T> extends Future<T> {
  /**
   * Adds only this accessor to Future, with T wrapped in Response.
   */
  Future<Response<T>> getSourceTarget();
}
