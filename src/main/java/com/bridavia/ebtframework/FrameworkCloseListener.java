/*
 * Single callback that receives a list of UpdatedEbtInfo; the parameter has no nullability
 * annotation, so Kotlin sees it as a platform type.
 */
package com.bridavia.ebtframework;

import com.bridavia.ebtlibrary.model.UpdatedEbtInfo;

import java.util.List;

/**
 * Told when the framework's screens close, with the tags updated while they were open.
 * A Java interface, so Kotlin hosts may override it with List or MutableList.
 */
public interface FrameworkCloseListener {
    void onFrameworkClosed(List<UpdatedEbtInfo> updatedEbtInfoList);
}
