/*
 * Gives the text after a file name's last dot, such as "gz" for "a.tar.gz", or an empty string
 * when there is no dot.
 */
package app.io

import java.io.File

val File.extension: String
    get() {
        return name.substringAfterLast('.', "")
    }
