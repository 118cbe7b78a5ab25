package app.velrabex.amazing.statussaver.status.activities

import android.os.Environment
import java.io.File

// Status files as the messenger leaves them (recent) and as the app keeps them (saved); each named
// file is one second newer than the one before
object StatusFiles {
    val recent get() = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses")
    val saved get() = File(Environment.getExternalStorageDirectory(), "Status Saver")

    fun make(folder: File, vararg names: String): List<File> {
        folder.mkdirs()
        return names.mapIndexed { i, name ->
            val file = File(folder, name)
            file.writeText(name)
            file.setLastModified(1_600_000_000_000L + i * 1000L)
            file
        }
    }
}
