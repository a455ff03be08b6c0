package core;

import java.util.Map;

/**
 * A callback interface that is used to build the request parameters for an event type.
 */
public interface RequestParamsProvider {
   /**
    * Called once per event type to supply that request's parameters.
    */
   Map<String, String> buildParams(EventType type);
}
