/*
 * The view model reads CLEAR_EBT_FLOW to decide whether a tag update clears the tag.
 */
package com.bridavia.ebtframework.model

enum class FrameWorkFlowState {
    BOARDING_PASSES_FLOW,
    CHECK_IN_FLOW,
    REGISTER_EBT_FLOW,
    CLEAR_EBT_FLOW
}
