/*
 * Top-level vars, so one set of figures is shared across the process and keeps its values until a
 * screen resets them.
 */
package com.bridavia.ebtframework.util

/*
 * Progress-meter figures of the running EBT update: written by the library when the commands
 * arrive, read and reset by the update screens.
 */
var countOfWriteCommands: Long = 0L
var countOfReadCommands: Long = 0L
var finalDelayInMs: Long = 0L
var delaysExceptFinalDelayInMs: Long = 0L
var timeForCommandsInMs: Long = 0L
