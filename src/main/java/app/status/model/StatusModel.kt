/*
 * Holds a status file path plus a selection flag, and is Serializable so lists of it can pass
 * through intent extras.
 */
package app.status.model

import java.io.Serializable

class StatusModel(val imagePath: String) : Serializable {
    var selected = false
}
